package com.privetix.android.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtils {

	/**
	 * <external cache dir>/uniqueName when external storage is mounted, else <cache dir>/uniqueName.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Intent that opens a downloaded file. The files downloaded here are APKs, so it is the
	 * package installer's intent.
	 */
	public static Intent getOpenFileIntent(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * Reads the stream to its end as UTF-8 text; the caller closes it. A read error is logged and
	 * the text read so far returned.
	 */
	public static String streamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		try {
			Reader reader = new InputStreamReader(is, "UTF-8");
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
