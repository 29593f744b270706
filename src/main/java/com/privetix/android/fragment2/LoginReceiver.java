/*
 * Redraws the owner's star list when a LOGIN_ACTION broadcast arrives; every other action is
 * ignored. StarFragment2 registers it in onActivityCreated and unregisters it in onDestroy.
 */
package com.privetix.android.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

  class LoginReceiver extends BroadcastReceiver {

     final StarFragment2 owner;

    LoginReceiver(StarFragment2 starFragment2) {
		owner = starFragment2;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("LOGIN_ACTION".equals(action) ) {
        	 Log.i("StarFragment", "mReceive--->onReceive action == " + action);
        	 owner.adapter.notifyDataSetChanged();
        }
      
    }
}
