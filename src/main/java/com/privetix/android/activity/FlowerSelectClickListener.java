/*
 * Confirms a flower gift chosen in a dialog. On click it disables the confirm button and maps the
 * checked radio button to a count string. That string is either the button's own label or the
 * all-flowers value given at construction. The count, target and adapter then go to sendFlower
 * before the dialog closes. With nothing checked it only dismisses the dialog and shows a toast.
 * An analytics event is logged on every click.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;

class FlowerSelectClickListener implements View.OnClickListener {
    final VideoDetailListViewAdapter3 adapter;
    final String allFlowerCount;
    final Button button;
    final VideoDetailActivity activity;
    final Context context;
    final Dialog dialog;
    final RadioButton radioFour;
    final RadioGroup group;
    final RadioButton radioOne;
    final RadioButton radioThree;
    final RadioButton radioTwo;
    final String targetId;
    final String targetName;

    FlowerSelectClickListener(VideoDetailActivity activity, Button button, RadioGroup group, RadioButton radioOne, RadioButton radioTwo, RadioButton radioThree, RadioButton radioFour, String allFlowerCount, Dialog dialog, Context context, String targetId, String targetName, VideoDetailListViewAdapter3 adapter) {
        this.activity = activity;
        this.button = button;
        this.group = group;
        this.radioOne = radioOne;
        this.radioTwo = radioTwo;
        this.radioThree = radioThree;
        this.radioFour = radioFour;
        this.allFlowerCount = allFlowerCount;
        this.dialog = dialog;
        this.context = context;
        this.targetId = targetId;
        this.targetName = targetName;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        this.button.setEnabled(false);
        // The sentinel survives only when no checked id matches a case, for example when
        // getCheckedRadioButtonId returns -1 because nothing is checked; the check below uses it
        // to choose the no-selection path.
        String flowerCount = "no_selection";
        switch (this.group.getCheckedRadioButtonId()) {
            case R.id.rb_1:
                // The label text is sent as it is, so a button labelled "10" passes "10" as the
                // count to sendFlower.
                flowerCount = this.radioOne.getText().toString();
                break;
            case R.id.rb_2:
                flowerCount = this.radioTwo.getText().toString();
                break;
            case R.id.rb_3:
                flowerCount = this.radioThree.getText().toString();
                break;
            case R.id.rb_4:
                flowerCount = this.radioFour.getText().toString();
                break;
            case R.id.rb_all:
                flowerCount = this.allFlowerCount;
                break;
        }
        if ("no_selection".equals(flowerCount)) {
            this.dialog.dismiss();
            Toast.makeText(this.activity, "未选择鲜花数", Toast.LENGTH_SHORT).show();
        } else {
            this.activity.sendFlower(this.context, this.targetId, this.targetName, flowerCount, this.adapter);
            this.dialog.dismiss();
        }
        com.umeng.analytics.MobclickAgent.onEvent(this.context, "send_flower_btn_click_count");
    }
}
