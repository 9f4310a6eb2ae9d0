/*
 * Drives the in-app Wi-Fi list for camera APs. One test joins the stronger of two offered APs and
 * expects the app to reach the camera. The other writes scan results straight into the connector
 * and checks the key dialogs and the refusal of an unsupported camera. row() reads rows through
 * the list adapter's getView, so text and icons come from the adapter's current data.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.WifiRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class J06PickCameraApTest extends AppTest {

	private WifiDialog wifiDialog;

	private TextView row(int position) {
		ListView list = (ListView) wifiDialog.findViewById(R.id.ml_ac_list);
		return (TextView) list.getAdapter().getView(position, null, list);
	}

	@Test
	public void j6_pickOneOfSeveralCameraAps() throws Exception {
		// EX2 at -40 is expected in row 0, above QF30 at -70, so the list is checked to put the
		// stronger signal first.
		WifiRadio.offer("DSC_QF30_0001", "02:c0:ff:ee:00:01", "[ESS]", -70);
		WifiRadio.offer("DSC_EX2_0002", "02:c0:ff:ee:00:02", "[ESS]", -40);
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		waitUntil("the Wi-Fi list", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof WifiDialog;
			}
		});
		wifiDialog = (WifiDialog) ShadowDialog.getLatestDialog();
		// J07WifiSettingsTest writes 2 to the same static and expects the system settings screen
		// instead of this list.
		assertEquals(3, Const.Config.DUMMY_WIFI_CONNECT_TYPE);
		tap(wifiDialog.findViewById(R.id.ml_wifi_refresh));
		assertEquals("DSC_EX2_0002", row(0).getText().toString());
		assertEquals("DSC_QF30_0001", row(1).getText().toString());
		// Index 2 of the compound drawables is the right-hand one. The -40 row expects the full
		// plain Wi-Fi icon, while the secured rows in the next test expect the lock variant.
		assertEquals(R.drawable.ml_ap_connection_wifi_04,
				shadowOf(row(0).getCompoundDrawables()[2]).getCreatedFromResId());

		tap(row(0));
		final Button close = (Button) wifiDialog.findViewById(R.id.ml_close_wifi_setting);
		waitUntil("joined", new Callable<Boolean>() {
			public Boolean call() {
				return close.getText().toString().equals(app.getString(R.string.ml_wifi_close));
			}
		});
		assertEquals(0xff8cba63, row(0).getCurrentTextColor());
		tap(close);
		// Once closed, the dialog's receiver must be gone from network state broadcasts.
		assertFalse(shadowOf(app.getApplication()).getReceiversForIntent(
				new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).contains(wifiDialog.wifiStateChangedReceiver));
		waitForDialog(R.string.ml_waitconnect);
		waitForControlPoint();
		assertTrue(wifi().getConnectionInfo().getSSID().contains("DSC_EX2_0002"));
	}

	@Test
	public void wifiListRowsAskForKeysAndReportUnsupportedCameras() throws Exception {
		launch();
		// Writing srs after init supplies the scan results without a Refresh; the three APs differ
		// only in capabilities and name.
		WifiConnector.getInstance().init(app, app.mHandler).srs = new ArrayList<ScanResult>(Arrays.asList(
				ShadowScanResult.newInstance("DSC_WEP_0001", "02:c0:ff:ee:00:03", "[WEP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("DSC_WPA_0002", "02:c0:ff:ee:00:04", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("OLD_DSC_0003", "02:c0:ff:ee:00:05", "[ESS]", -50, 2437)));
		wifiDialog = new WifiDialog(app, app.mHandler);
		wifiDialog.show();
		assertEquals(R.drawable.ml_ap_lock_connection_wifi_04,
				shadowOf(row(0).getCompoundDrawables()[2]).getCreatedFromResId());

		// Keys are tried per row, in order, and only the last must enable OK. In the WEP row,
		// empty and 27 characters leave it disabled and 5 enable it. In the WPA2 row, 7 characters
		// leave it disabled and 8 enable it.
		String[][] keys = { { "", "12345678901234567890123456X", "12345" }, { "1234567", "12345678" } };
		for (int r = 0; r < 2; r++) {
			tap(row(r));
			AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
			EditText entry = (EditText) password.findViewById(R.id.ml_password);
			for (int k = 0; k < keys[r].length; k++) {
				entry.setText(keys[r][k]);
				assertEquals(keys[r][k], k == keys[r].length - 1, password.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
			}
			// The WEP dialog is cancelled and the WPA2 one confirmed, so only the WPA2 key is
			// looked for below.
			press(password, r == 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
		}
		// OK hands the key typed to the network it joins.
		boolean keyed = false;
		for (WifiConfiguration wc : wifi().getConfiguredNetworks()) {
			keyed |= wc.SSID.equals("\"DSC_WPA_0002\"") && "\"12345678\"".equals(wc.preSharedKey);
		}
		assertTrue(keyed);

		tap(row(2));
		Dialog unsupported = waitForDialog(R.string.ml_unsupported_camera);
		assertTrue(unsupported.isShowing());
		assertFalse(WifiConnector.getInstance().wi().getSSID().contains("OLD_DSC"));
	}
}
