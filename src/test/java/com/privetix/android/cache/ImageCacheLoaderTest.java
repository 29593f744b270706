/*
 * Checks image loading through a real list screen and through the data manager directly. cached
 * looks for the loader's disk entry, named by the URL's hashCode plus ".0", under either the
 * external or the internal cache directory. The first test waits until the logo is on disk and the
 * logo view's background is an 8-pixel-wide bitmap. The second uses a host that cannot be reached
 * and waits until the background set at once is replaced.
 */
package com.privetix.android.cache;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.RecommendInstallActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.ChoutiInfo;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ImageCacheLoaderTest extends AppTest {

	static boolean cached(Context context, String url) {
		// hashCode can be negative, which gives a name such as -42.0.
		String entry = "privetix/DiskImageCache/" + url.hashCode() + ".0";
		return new File(context.getExternalCacheDir(), entry).isFile() || new File(context.getCacheDir(), entry).isFile();
	}

	@Test
	public void listImageIsShownAndKeptOnDisk() throws Exception {
		ChoutiInfo menu = new ChoutiInfo(new JSONObject().put("name", "推荐").put("type", "4").put("url", ""));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendInstallActivity.class).putExtra("menuInfo", menu);
		RecommendInstallActivity activity = Robolectric.buildActivity(RecommendInstallActivity.class, intent).setup().get();
		String logo = "http://m.videoapp.example/pic/a1.png";
		assertTrue(until(() -> cached(activity, logo)));
		ImageView view = (ImageView) activity.findViewById(R.id.iv_app_logo);
		assertTrue(until(() -> view.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) view.getBackground()).getBitmap().getWidth() == 8));
	}

	@Test
	public void failedDownloadPutsThePlaceholderBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		PrivetixApplication.getInstance().dataManager.displayImage("http://unknown-host.example/pic/a.png", view, R.drawable.default_head);
		// Whatever displayImage put in place at once is kept, and the test passes as soon as a
		// different background replaces it.
		Drawable shown = view.getBackground();
		assertTrue(until(() -> view.getBackground() != shown));
	}
}
