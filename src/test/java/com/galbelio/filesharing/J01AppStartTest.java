/*
 * Drives the app through the start checks and the paths that open no connection. These are a
 * missing SD card, too little free space, the other camera app being installed, a card removed
 * while running, the exit question, and the Wi-Fi and hotspot helpers. Each case launches the
 * activity and waits for the dialog whose string it expects.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import standin.WifiRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that start no connection: the start checks, the SD card, leaving, the Wi-Fi helpers. */
public class J01AppStartTest extends AppTest {

	@Test
	public void j1_startChecks() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		waitForDialog(R.string.ml_alert_sdcard_message_removed);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Too few free blocks for MIN_FREE_SPACE, so the space check's dialog replaces the normal
		// start.
		freeSpace(100);
		launch();
		waitForDialog(R.string.ml_alert_sdcard_out_of_sd_space);

		freeSpace(1 << 19);
		PackageInfo other = new PackageInfo();
		other.packageName = Utils.ANOTHER_CAMERA_APP;
		// With enough space again, installing the other camera app's package makes
		// detectAnotherSdicApp true.
		shadowOf(app.getPackageManager()).installPackage(other);
		launch();
		press(waitForDialog(R.string.ml_msg_detected_samsung_smart_camera), AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
	}

	@Test
	public void j14_sdCardRemoved() throws Exception {
		launch();
		// The removal arrives as a broadcast while the app is running, not at start.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		press(waitForDialog(R.string.ml_alert_sdcard_message_removed), AlertDialog.BUTTON_POSITIVE);
		waitForFinish();
	}

	@Test
	public void j15_leaveTheApp() throws Exception {
		launch();
		back();
		// Cancel keeps the app running.
		press(waitForDialog(R.string.ml_exit_question), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(app.isFinishing());

		back();
		press(waitForDialog(R.string.ml_exit_question), AlertDialog.BUTTON_POSITIVE);
		// OK shows the close message and the activity finishes. System.exit(1) comes only when the
		// activity is destroyed, counted once by AppTest's security manager.
		assertTrue(wasShown(R.string.ml_appclose));
		waitForFinish();
		assertEquals(1, exitsOf(new Runnable() {
			public void run() {
				controller.pause().stop().destroy();
			}
		}));
	}

	@Test
	public void j18_wifiHelpers() throws Exception {
		launch();
		// A backup followed by turning Wi-Fi off lets restore turn it back on; a second restore
		// returns false.
		assertTrue(WifiUtils.backupWifiConnection(app));
		wifi().setWifiEnabled(false);
		assertTrue(WifiUtils.restoreWifiConection(app));
		assertTrue(wifi().isWifiEnabled());
		assertFalse(WifiUtils.restoreWifiConection(app));

		assertEquals("192.168.0.1", WifiUtils.intToIp(0x0100A8C0));

		// The hotspot's state is read in the platform's numbers; setWifiApEnabled is gone from
		// this platform and falls back.
		WifiApManager ap = new WifiApManager(app);
		assertFalse(ap.isWifiApEnabled());
		WifiRadio.hotspot(WifiManager.WIFI_AP_STATE_ENABLED);
		assertTrue(ap.isWifiApEnabled());
		assertFalse(ap.setWifiApEnabled(true));
		// Even though enabling the hotspot fails, station Wi-Fi is left off.
		assertFalse(wifi().isWifiEnabled());
	}
}
