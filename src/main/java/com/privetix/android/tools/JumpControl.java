package com.privetix.android.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.service.DownloadFileService;
import com.privetix.android.tools.thirdParty.AdControler;

/**
 * Where a tapped link goes: the system browser, the in-app web page, a download, the credits store.
 */
public class JumpControl {

	public static void openLinkInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	public static void openLinkInWebView(Context context, String url, String title) {
		Intent intent = new Intent(context, LieyouActivity.class);
		intent.putExtra("baseUrl", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/**
	 * Downloads the file at url into the Download folder, named by the last part of its path.
	 */
	public static void jumpToDownload(Context context, String url) {
		Intent intent = new Intent(context, DownloadFileService.class);
		intent.putExtra("fileName", Uri.parse(url).getLastPathSegment());
		intent.putExtra("fileUrl", url);
		intent.putExtra("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
		context.startService(intent);
	}

	public static void jumpToCreditsStore(Context context) {
		AdControler.getInstance().gotoCreditsStore(context);
	}
}
