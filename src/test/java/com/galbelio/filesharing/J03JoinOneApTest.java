/*
 * Covers joining the one secured camera AP in range, and relaunching while already on it; both
 * runs reach message 3.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;

import org.junit.Test;

import standin.WifiRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class J03JoinOneApTest extends AppTest {

	@Test
	public void j3_joinOneCameraAp() throws Exception {
		WifiRadio.offer(CAMERA_AP, "02:c0:ff:ee:00:01", "[WPA2-PSK-CCMP][ESS]", -50);
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		// The wait dialog shows the phone's Wi-Fi MAC address.
		assertTrue(textOf(waitForDialog(R.string.ml_waitconnect)).contains(Utils.getMacAddress(app)));
		waitForControlPoint();
		// The chosen scan result and the SSID kept as preconnected are both the camera's AP. The
		// receiver for closing on a Wi-Fi change is also registered.
		assertEquals(CAMERA_AP, FileSharing.mPreconnectedSsid);
		assertEquals(CAMERA_AP, app.mSelectedSr.SSID);
		assertTrue(Utils.supportDSCPrefix(wifi().getConnectionInfo().getSSID()));
		assertNotNull(app.mWifiStateChangedReceiverForAppClose);

		// Already on the camera's AP: no scan, no join, straight to message 3.
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		waitForControlPoint();
		// No scan result is chosen when the phone is already joined.
		assertNull(app.mSelectedSr);
		assertTrue(Utils.supportDSCPrefix(FileSharing.mPreconnectedSsid));
	}
}
