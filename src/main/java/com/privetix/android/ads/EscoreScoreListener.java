/*
 * Receives score-update results from the Yjf SDK for its EscoreOfferController. Both the success
 * callback and the failure callback only log at error level under the controller's tag, and they
 * ignore the amounts, ids and names passed in.
 */
package com.privetix.android.ads;

import android.util.Log;

import com.eadver.offer.sdk.widget.UpdateScordNotifier;

class EscoreScoreListener implements UpdateScordNotifier {

    final EscoreOfferController o;
    EscoreScoreListener(EscoreOfferController o){
        this.o = o;
    }

    @Override
    public void updateScoreSuccess(int mainAmount, int subAmount,
                                   int mainPriorId, String mainPriorName) {
        Log.e(o.tag, "updateScoreSuccess");
    }

    @Override
    public void updateScoreFailed(int errorId, int mainPriorId,
                                  String mainPriorName) {
        Log.e(o.tag, "updateScoreFailed");
    }
}
