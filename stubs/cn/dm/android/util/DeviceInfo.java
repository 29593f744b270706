// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.util.DeviceInfo).
package cn.dm.android.util;

import java.io.File;
import java.io.FileReader;
import java.io.BufferedReader;
import java.security.MessageDigest;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device, app and screen facts sent with the wall's requests. The coordinate getters describe the
 * fix that getCoordinates last read.
 */
public class DeviceInfo {

	private static Location lastLocation;
	private static int coordStatus;

	public static String getModel(Context context) {
		return Build.MODEL;
	}

	public static String getCarrier(Context context) {
		return telephony(context).getNetworkOperatorName();
	}

	public static String getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "h" : "v";
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** "latitude,longitude" of the last known fix, or null when there is none. */
	public static String getCoordinates(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			coordStatus = lastLocation == null ? 1 : 0;
		} catch (SecurityException e) {
			lastLocation = null;
			coordStatus = 2;
		}
		return lastLocation == null ? null : lastLocation.getLatitude() + "," + lastLocation.getLongitude();
	}

	public static long getCoordTimestamp() {
		return lastLocation == null ? 0 : lastLocation.getTime();
	}

	/** 0: a fix was read, 1: no fix known, 2: no permission to read one. */
	public static int getCoordStatus() {
		return coordStatus;
	}

	public static float getCoordAccuracy() {
		return lastLocation == null ? 0 : lastLocation.getAccuracy();
	}

	/** The active network's type name, or null when not connected. */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null ? null : info.getTypeName();
	}

	public static String getMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return manager.getConnectionInfo() == null ? "" : manager.getConnectionInfo().getMacAddress();
	}

	/** The wired interface's address, read from sysfs. */
	public static String getAltMacAddress(Context context) {
		return readLine("/sys/class/net/eth0/address");
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** ODIN-1: the SHA-1 of the Android id, in hex; null without an Android id. */
	public static String getOdinId(Context context) {
		String androidId = getAndroidId(context);
		if (androidId == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("ISO-8859-1"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isRoot() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/** Available memory in bytes. */
	public static String getMemoryInfo(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		return String.valueOf(info.availMem);
	}

	public static String getSimInfo(Context context) {
		return telephony(context).getSimOperator();
	}

	public static String getCpuInfo(Context context) {
		return Build.CPU_ABI;
	}

	public static String getDeviceId(Context context) {
		try {
			return telephony(context).getDeviceId();
		} catch (SecurityException e) {
			return getAndroidId(context);
		}
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	private static String readLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				return reader.readLine();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
