package com.privetix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ScreenUtil {

    /**
     * Fills PrivetixApplication's screen size fields.
     */
    public static void init(Activity activity) {
        ((PrivetixApplication) activity.getApplication()).measureScreen();
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Dialog content 90% of the screen wide, as high as its content.
     */
    public static ViewGroup.LayoutParams getDialogLayoutParams() {
        return new ViewGroup.LayoutParams(PrivetixApplication.screenWidth * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Spins the loading image while shown, stops it otherwise.
     */
    public static void setLoadingAnimation(ImageView imageView, boolean show) {
        if (show) {
            RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(1000);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            imageView.startAnimation(anim);
        } else {
            imageView.clearAnimation();
        }
    }

    /**
     * Seconds since 1970, as the server's "time" parameters take it.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Body of a blocking GET, or null when the request fails. Call it off the main thread.
     */
    public static String getContent(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return FileUtils.streamToString(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
    }

    /**
     * An ad link that downloads an APK rather than opening a page.
     */
    public static boolean isDownloadLink(String url) {
        return url != null && url.trim().toLowerCase().endsWith(".apk");
    }
}
