/*
 * Checks that ticking the notice's checkbox before OK stores the flag as off and lets the start go
 * on to the connector. It also checks that the notice stays away at the next launch while another
 * dialog still shows.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class J02NoticeTest extends AppTest {

	@Test
	public void j2_firstRunNotice() throws Exception {
		launch();
		Dialog notice = waitForDialog(R.string.ml_notice);
		((CheckBox) shadowOf((AlertDialog) notice).getView().findViewById(R.id.ml_noticecheckbox)).setChecked(true);
		press(notice, AlertDialog.BUTTON_POSITIVE);
		assertFalse(Utils.getDisplayNotice(app));
		// startWifiEnabler went on: the connector's spinner shows.
		waitForDialog(R.string.ml_waitconnect);

		launch();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing() && textOf(d).contains(app.getString(R.string.ml_notice)));
		}
		// Some dialog other than the notice is up after the relaunch.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
