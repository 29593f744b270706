/*
 * Confirms a reward chosen in a dialog. The checked radio button picks a preset from a tier set by
 * the amount field, while rb_all picks the all-amount string. The choice goes to sendReward with
 * the target, adapter and position, and then the dialog closes and an analytics event is logged.
 * The confirm button is disabled before anything else.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class SendRewardClickListener implements View.OnClickListener {
    /**
     * The only value compared against the tier thresholds below, so it alone decides which preset
     * each radio button yields.
     */
    final int amount;
    final String allAmount;
    final Button button;
    final VideoDetailListViewAdapter3 adapter;
    final String targetId;
    final String targetName;
    final VideoDetailActivity activity;
    final Context context;
    final Dialog dialog;
    final RadioGroup group;
    final int position;

    SendRewardClickListener(VideoDetailActivity activity, Button button, RadioGroup group, int amount, String allAmount, Context context, String targetId, String targetName, VideoDetailListViewAdapter3 adapter, int position, Dialog dialog) {
        this.activity = activity;
        this.button = button;
        this.group = group;
        this.amount = amount;
        this.allAmount = allAmount;
        this.context = context;
        this.targetId = targetId;
        this.targetName = targetName;
        this.adapter = adapter;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.button.setEnabled(false);
        // Stays empty when no case below matches, for instance when nothing is checked and the
        // group reports -1; sendReward is then called with the empty string.
        String rewardBalance = "";
        // The preset amounts grow with the user's balance
        switch (this.group.getCheckedRadioButtonId()) {
            // Every preset button uses the same thresholds, 300, 1500, 5000 and 15000: below 300
            // is the lowest tier and each threshold reached moves one tier up. Example: amount
            // 2000 passes 300 and 1500 but not 5000, so rb_1 gives "200".
            case R.id.rb_1:
                if (this.amount >= 300) {
                    if (this.amount >= 1500) {
                        if (this.amount >= 5000) {
                            if (this.amount >= 15000) {
                                rewardBalance = "1000";
                                break;
                            }
                            rewardBalance = "500";
                            break;
                        }
                        rewardBalance = "200";
                        break;
                    }
                    rewardBalance = "100";
                    break;
                }
                rewardBalance = "10";
                break;
            // rb_2 tiers from lowest: 50, 200, 500, 2000, 5000; amount exactly 300 already gives
            // "200" because each test uses >=.
            case R.id.rb_2:
                if (this.amount >= 300) {
                    if (this.amount >= 1500) {
                        if (this.amount >= 5000) {
                            if (this.amount >= 15000) {
                                rewardBalance = "5000";
                                break;
                            }
                            rewardBalance = "2000";
                            break;
                        }
                        rewardBalance = "500";
                        break;
                    }
                    rewardBalance = "200";
                    break;
                }
                rewardBalance = "50";
                break;
            // rb_3 tiers from lowest: 100, 500, 1000, 5000, 10000; amount 299 stays in the lowest
            // tier and gives "100".
            case R.id.rb_3:
                if (this.amount >= 300) {
                    if (this.amount >= 1500) {
                        if (this.amount >= 5000) {
                            if (this.amount >= 15000) {
                                rewardBalance = "10000";
                                break;
                            }
                            rewardBalance = "5000";
                            break;
                        }
                        rewardBalance = "1000";
                        break;
                    }
                    rewardBalance = "500";
                    break;
                }
                rewardBalance = "100";
                break;
            // rb_4 tiers from lowest: 200, 1000, 3000, 10000, 20000; any amount of 15000 or more
            // gives "20000".
            case R.id.rb_4:
                if (this.amount >= 300) {
                    if (this.amount >= 1500) {
                        if (this.amount >= 5000) {
                            if (this.amount >= 15000) {
                                rewardBalance = "20000";
                                break;
                            }
                            rewardBalance = "10000";
                            break;
                        }
                        rewardBalance = "3000";
                        break;
                    }
                    rewardBalance = "1000";
                    break;
                }
                rewardBalance = "200";
                break;
            // rb_all sends allAmount unchanged instead of a preset.
            case R.id.rb_all:
                rewardBalance = this.allAmount;
                break;
        }
        this.activity.sendReward(this.context, this.targetId, this.targetName, rewardBalance, this.adapter, this.position);
        this.dialog.dismiss();
        com.umeng.analytics.MobclickAgent.onEvent(this.context, "send_reward_btn_click_count");
    }
}
