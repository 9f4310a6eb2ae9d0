/*
 * Starts with Wi-Fi off and expects the app to turn it on to reach the camera and to leave it on
 * across a pause. At exit the app must turn it off again and leave no configured network with a
 * camera prefix.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.WifiRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class J17WifiStateTest extends AppTest {

	@Test
	public void j17_wifiStateKeptAndRestored() throws Exception {
		WifiRadio.offer(CAMERA_AP, "02:c0:ff:ee:00:01", "[ESS]", -45);
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		launch(); // Wi-Fi is off at start
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		waitForControlPoint();
		assertTrue(wifi().isWifiEnabled());

		// A pause (Home, a call) keeps the camera's Wi-Fi; the state at start comes back at exit.
		controller.pause();
		assertTrue(wifi().isWifiEnabled());
		controller.resume();

		back();
		press(waitForDialog(R.string.ml_exit_question), AlertDialog.BUTTON_POSITIVE);
		waitForFinish();
		// The rest of the lifecycle after finishing is expected to give exactly one exit in
		// exitsOf's count.
		assertEquals(1, exitsOf(new Runnable() {
			public void run() {
				controller.pause().stop().destroy();
			}
		}));
		assertFalse(wifi().isWifiEnabled());
		for (WifiConfiguration wc : wifi().getConfiguredNetworks()) {
			assertFalse(wc.SSID, Utils.supportDSCPrefix(wc.SSID));
		}
	}
}
