/*
 * Handles a tap on an information row in the grid header. The row's view id is its index into the
 * adapter's infoList, which fillInformation sets. When UmengCountUtils.isReleased is true, it
 * first reports a STICK_CLICKED event to MobclickAgent with the type and the device id. It then
 * dispatches on the numeric type through JumpControl or VideoLauncher to a download page, a video
 * page, a web view, the browser, the credits store or the player. Any other type does nothing.
 */
package com.privetix.android.adapter2;

import android.util.Log;
import android.view.View;

import com.privetix.android.entity.Information;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.tools.JumpControl;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.VideoLauncher;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

class InformationClickListener implements View.OnClickListener {
    final StaggeredGridAdapter adapter;

    InformationClickListener(StaggeredGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Information info = adapter.infoList.get(v.getId());
        // type must be a decimal string, or Integer.valueOf throws NumberFormatException before
        // anything is reported.
        int it = Integer.valueOf(info.type);
        // Reporting failures are caught here so that the navigation below still runs.
        try {
            if (UmengCountUtils.isReleased) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("stick_type", "" + it);

                map.put("divice_id", DeviceUtil.getDeviceId(adapter.context));
                MobclickAgent.onEvent(adapter.context, "STICK_CLICKED", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (it) {
            case 1:
                JumpControl.jumpToDownload(adapter.context, info.content);
                break;
            case 3:
                Log.e("zixun", "video == " + info.content);
                // compactMode is passed on, so the adapter's mode decides how the video page
                // opens.
                VideoLauncher.openVideoPage(adapter.context, info.content, adapter.compactMode);
                break;
            case 5:
                Log.e("zixun", "mInformation.info == " + info.content);
                // Types 5 and 11 both open a web view and differ only in the title passed: empty
                // here, 详情 for type 11.
                JumpControl.openLinkInWebView(adapter.context, info.content, "");
                break;
            case 6:
                JumpControl.openLinkInBrowser(adapter.context, info.content);
                break;
            case 8:
                JumpControl.jumpToCreditsStore(adapter.context);
                break;
            case 11:
                Log.e("zixun", "mInformation.info == " + info.content);
                JumpControl.openLinkInWebView(adapter.context, info.content, "详情");
                break;
            case 13:
                // Type 13 plays directly. A VideoInfo is built from an empty JSONObject and filled
                // from the row, with zhanwai set to "1".
                VideoInfo video = new VideoInfo(new JSONObject());
                video.videoId = info.videoId;
                video.zhanwai = "1";
                video.title = info.title;
                video.url = info.content;
                video.userVideo = info.userVideo;
                video.authorName = info.authorName;
                VideoLauncher.playVideo(adapter.context, video);
                break;
        }
    }

}
