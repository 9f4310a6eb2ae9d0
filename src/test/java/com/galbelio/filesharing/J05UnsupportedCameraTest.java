/*
 * With only an older camera's AP in range, the app shows the unsupported-camera dialog. Its store
 * link opens the other camera app's store page, and its OK ends the process once.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;

import standin.WifiRadio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class J05UnsupportedCameraTest extends AppTest {

	@Test
	public void j5_unsupportedCamera() throws Exception {
		WifiRadio.offer("OLD_DSC_0001", "02:c0:ff:ee:00:09", "[ESS]", -40);
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		final Dialog dialog = waitForDialog(R.string.ml_unsupported_camera);

		// The link is a view inside the dialog, clicked directly rather than through a dialog
		// button.
		dialog.findViewById(R.id.ml_link_playstore_samsung_smart_camera).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + Utils.ANOTHER_CAMERA_APP, store.getData().toString());

		assertEquals(1, exitsOf(new Runnable() {
			public void run() {
				press(dialog, AlertDialog.BUTTON_POSITIVE);
			}
		}));
	}
}
