/*
 * With no camera AP offered, the notice leads to the connection guide, and OK there ends the
 * process once.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class J04NoCameraApTest extends AppTest {

	@Test
	public void j4_noCameraAp() throws Exception {
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		final Dialog guide = waitForDialog(R.string.ml_alert_conn_guide);
		assertEquals(1, exitsOf(new Runnable() {
			public void run() {
				press(guide, AlertDialog.BUTTON_POSITIVE);
			}
		}));
	}
}
