/*
 * Checks that a refused scan ends the search in the connection guide, and that stopping a running
 * connector returns well before its timeout.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import standin.WifiRadio;

import static org.junit.Assert.assertTrue;

public class J04ScanEndsTest extends AppTest {

	@Test
	public void aRefusedScanOrAStopEndsTheSearch() throws Exception {
		launch();
		WifiRadio radio = Shadow.extract(wifi());
		// Refusing startScan before OK makes the connector's first scan fail.
		radio.setStartScanSucceeds(false);
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		waitForDialog(R.string.ml_alert_conn_guide);

		// stop() ends a search that has found nothing at once, not after CONNECT_TIMEOUT.
		radio.setStartScanSucceeds(true);
		WifiConnector.getInstance().start();
		long start = System.currentTimeMillis();
		WifiConnector.getInstance().stop();
		assertTrue(System.currentTimeMillis() - start < WifiConnector.CONNECT_TIMEOUT);
	}
}
