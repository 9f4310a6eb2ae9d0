/*
 * Checks the path that sends the user to the system Wi-Fi picker. After the notice and the
 * settings prompt it expects an activity started for result and a receiver waiting for the
 * settings to close. It then expects the joined SSID to be recorded from Wi-Fi events and, once
 * the picker returns, the wait-connect dialog and the camera to be found.
 */
package com.galbelio.filesharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.WifiRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class J07WifiSettingsTest extends AppTest {

	@Test
	public void j7_systemWifiSettings() throws Exception {
		Const.Config.DUMMY_WIFI_CONNECT_TYPE = 2;
		WifiRadio.offer(CAMERA_AP, "02:c0:ff:ee:00:01", "[ESS]", -45);
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		press(waitForDialog(R.string.ml_alert_needs_wifi_setting_file), AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult settings = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(101, settings.requestCode);
		assertEquals("com.android.settings.wifi.WifiPickerActivity", settings.intent.getComponent().getClassName());
		assertNotNull(app.mWifiStateChangedReceiverForSettingClose);

		// The user joins the camera's AP on the settings screen; the receiver learns its SSID.
		WifiConfiguration camera = new WifiConfiguration();
		// WifiConfiguration holds the SSID in double quotes; the assertion below strips them
		// before comparing.
		camera.SSID = "\"" + CAMERA_AP + "\"";
		wifi().enableNetwork(wifi().addNetwork(camera), true);
		waitForJoinedSsid();
		assertEquals(CAMERA_AP, FileSharing.mPreconnectedSsid.replace("\"", ""));

		// A cancelled result is still expected to lead on to the wait-connect dialog, as the SSID
		// is already known.
		shadowOf(app).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		waitForDialog(R.string.ml_waitconnect);
		waitForControlPoint();
	}

	private void waitForJoinedSsid() throws Exception {
		waitUntil("the joined SSID", new Callable<Boolean>() {
			public Boolean call() {
				return FileSharing.mPreconnectedSsid != null;
			}
		});
	}
}
