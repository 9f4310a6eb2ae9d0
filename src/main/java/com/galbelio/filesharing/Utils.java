/*
 * Static helpers shared by the app: recognizing camera access points by SSID prefix, checking and
 * preparing external storage, picking free file names, reading extensions and MIME types,
 * formatting sizes, detecting the other camera app and device models, building the user agent,
 * keeping show-once flags in one private preferences file, and polling a condition with a timeout.
 * The methods keep no state between calls except mUserAgent, which setUseragent must fill before
 * getUserAgent returns anything useful.
 */
package com.galbelio.filesharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.galbelio.filesharing.util.Logger;

import java.io.File;
import java.util.Locale;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	// SSID prefixes of the cameras' access points: supported ones (such as DSC_QF30_xxxx and
	// DSC_EX2_xxxx) and the older models that this app can't browse.
	public static final String SUPPORTED_SSID_PREFIX = "DSC_";
	/**
	 * OLD_DSC_ does not start with DSC_, so an SSID matches at most one of the two prefix tests.
	 */
	public static final String UNSUPPORTED_SSID_PREFIX = "OLD_DSC_";

	// The other camera app; dialog 28 and the store link of dialog 29 name it.
	public static final String ANOTHER_CAMERA_APP = "com.galbelio.connectionmanager";

	// Below this much free space the external storage counts as full.
	public static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

	// Models that have Wi-Fi but no telephony.
	private static final String[] NO_TELEPHONY_MODELS = { "GT-P7510", "GT-P7310", "GT-P6810", "GT-N8010" };
	/**
	 * Also listed in NO_TELEPHONY_MODELS.
	 */
	private static final String TAB101_MODEL = "GT-P7510";

	private static final String PREFS = "filesharing";
	private static final String PREF_DISPLAY_NOTICE = "display_notice";
	private static final String PREF_DISPLAY_DETAIL_GUIDE = "display_detail_guide";
	private static final String PREF_DISPLAY_CONN_GUIDE = "display_conn_guide";

	private static String mUserAgent = "";

	public interface IFunc {
		boolean func();
	}

	// WifiInfo.getSSID() and WifiConfiguration.SSID wrap the name in double quotes.
	private static String unquote(String ssid) {
		// The length check keeps a lone quote character as it is. A quoted name loses its two
		// quotes, and an unquoted name passes through unchanged.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static boolean supportDSCPrefix(String ssid) {
		ssid = unquote(ssid);
		// A null SSID answers false instead of throwing.
		return ssid != null && ssid.startsWith(SUPPORTED_SSID_PREFIX);
	}

	public static boolean unsupportDSCPrefix(String ssid) {
		ssid = unquote(ssid);
		return ssid != null && ssid.startsWith(UNSUPPORTED_SSID_PREFIX);
	}

	public static boolean isMountedExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableSpace(String path) {
		return new StatFs(path).getAvailableBytes();
	}

	public static boolean isMemoryFull() {
		// MIN_FREE_SPACE is 10 * 1024 * 1024 = 10,485,760 bytes.
		return getAvailableSpace(Environment.getExternalStorageDirectory().getPath()) < MIN_FREE_SPACE;
	}

	private static String makeDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static String getDefaultStorage() {
		return makeDir(new File(Environment.getExternalStorageDirectory(), "DCIM/FileSharing"));
	}

	public static String getThumbStorage() {
		return makeDir(new File(Environment.getExternalStorageDirectory(), "FileSharing/.thumb"));
	}

	// A name that is not yet taken in dir: a second "A.JPG" becomes "A_1.JPG", a third "A_2.JPG".
	public static String renameFile(String dir, String name) {
		int dot = name.lastIndexOf('.');
		// dot > 0 treats a leading dot as part of the name, so ".thumb" has no extension and its
		// copy becomes ".thumb_1".
		String base = (dot > 0) ? name.substring(0, dot) : name;
		String ext = (dot > 0) ? name.substring(dot) : "";
		String newName = name;
		// Suffixes are built from the original base, so they never stack. With A.JPG and A_1.JPG
		// taken the result is A_2.JPG, not A_1_1.JPG.
		for (int i = 1; new File(dir, newName).exists(); i++) {
			newName = base + "_" + i + ext;
		}
		return newName;
	}

	public static String getExtention(String url) {
		String path = url;
		// The query and the directories are cut off first, so "/d/B.JPG?x=1" gives "JPG", and a
		// last segment without a dot gives an empty string.
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		path = path.substring(path.lastIndexOf('/') + 1);
		int dot = path.lastIndexOf('.');
		return (dot >= 0) ? path.substring(dot + 1) : "";
	}

	public static String getMimetype(String path) {
		// Locale.US makes "JPG" become "jpg" the same way whatever the device locale is.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtention(path).toLowerCase(Locale.US));
	}

	public static String formatSize(long size) {
		// Uses steps of 1024 with one decimal: 1536 gives "1.5 KB", 3,145,728 gives "3.0 MB", and
		// anything from 1024^3 up is shown in GB.
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1f KB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.1f GB", size / (1024.0 * 1024 * 1024));
	}

	public static boolean detectAnotherSdicApp(Context context) {
		try {
			// Only whether the package exists matters; the lookup throws NameNotFoundException
			// when it isn't installed.
			context.getPackageManager().getPackageInfo(ANOTHER_CAMERA_APP, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns true for the models in NO_TELEPHONY_MODELS, that is for devices without telephony,
	 * matched without regard to case.
	 */
	public static boolean CheckTelephonyDevice(String model) {
		for (String m : NO_TELEPHONY_MODELS) {
			if (m.equalsIgnoreCase(model)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTab101() {
		return TAB101_MODEL.equalsIgnoreCase(Build.MODEL);
	}

	public static void setUseragent(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "no package info", e);
		}
		// Yields "<app name without spaces>/<versionName> (Android <release>)". If the package
		// lookup failed, the version part stays empty.
		mUserAgent = context.getString(R.string.ml_app_name).replace(" ", "") + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
	}

	public static String getUserAgent() {
		return mUserAgent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean getDisplayNotice(Context context) {
		// Defaults to true, so the notice shows until setDisplayNotice stores false.
		return prefs(context).getBoolean(PREF_DISPLAY_NOTICE, true);
	}

	public static void setDisplayNotice(Context context, boolean display) {
		// commit finishes the write before returning.
		prefs(context).edit().putBoolean(PREF_DISPLAY_NOTICE, display).commit();
	}

	public static boolean getDisplayDetailGuide(Context context) {
		return prefs(context).getBoolean(PREF_DISPLAY_DETAIL_GUIDE, true);
	}

	public static void setDisplayDetailGuide(Context context, boolean display) {
		prefs(context).edit().putBoolean(PREF_DISPLAY_DETAIL_GUIDE, display).commit();
	}

	public static boolean getDisplayConnGuide(Context context) {
		return prefs(context).getBoolean(PREF_DISPLAY_CONN_GUIDE, true);
	}

	public static void noop(long ms) {
		try {
			// An interrupt just ends the sleep early and is logged.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Logger.d(TAG, "noop interrupted");
		}
	}

	// Polls func until it answers true or timeout passes; returns the milliseconds that passed,
	// so a result below timeout means success.
	public static long waitFor(long timeout, IFunc func) {
		long start = System.currentTimeMillis();
		long passed = 0;
		// func is tried before any waiting and then about every 100 ms. With timeout 1000 and func
		// first true at 300 ms the result is about 300. If func never answers true, the first
		// measurement at or over 1000 is returned.
		while (!func.func()) {
			passed = System.currentTimeMillis() - start;
			if (passed >= timeout) {
				return passed;
			}
			noop(100);
		}
		return System.currentTimeMillis() - start;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
