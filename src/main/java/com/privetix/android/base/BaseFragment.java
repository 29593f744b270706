/*
 * Abstract base for the app's fragments: onCreate is logged through Logger under one tag, and
 * every subclass must supply notifyShowFragment.
 */
package com.privetix.android.base;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.privetix.android.util.Logger;

public abstract class BaseFragment extends  SherlockFragment {
    
    private static final String TAG = "BaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
    }

    public abstract void notifyShowFragment();

}
