/*
 * Receives load callbacks from the Adwo SDK for its AdwoOfferController: a received ad is only
 * logged, while a failed load is logged and also shown to the user as a short toast that uses the
 * controller's stored context.
 */
package com.privetix.android.ads;

import android.util.Log;
import android.widget.Toast;

import com.androidfeb.sdk.OfferListener;

class AdwoOfferListener implements OfferListener {

    final AdwoOfferController o;

    AdwoOfferListener(AdwoOfferController o){
        this.o = o;
    }

    @Override
    public void onReceiveAd() {
        Log.i(o.tag, "mOfferListener --> onReceiveAd");

    }

    @Override
    public void onFailedToReceiveAd() {
        Log.e(o.tag, "mOfferListener --> onFailedToReceiveAd");
        Toast.makeText(o.context, "加载失败，请一分钟后重试!", Toast.LENGTH_SHORT).show();
    }

}
