/*
 * Follows the first browse of the camera. After the notice it expects the guide dialog, the
 * connected toast and the camera-info message, and a grid listing the three sample files with
 * sizes equal to the camera's files. Ticking the guide's checkbox before OK must turn the detail
 * guide off.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.WifiRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class J08BrowseTest extends AppTest {

	@Test
	public void j8_findTheCameraAndBrowse() throws Exception {
		startCamera();
		WifiRadio.offer(CAMERA_AP, "02:c0:ff:ee:00:01", "[ESS]", -45);
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		Dialog guide = waitForDialog(R.string.ml_alert_guide_detail_content);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.ml_connected)));
		assertTrue(wasShown(R.string.ml_init_camera_info));

		assertEquals(3, grid().getAdapter().getCount());
		for (Item item : FileSharing.mContainerList) {
			// Item sizes are decimal strings, parsed here to compare with the file length in
			// bytes.
			assertEquals(new File(cameraFolder, item.getTitle()).length(), Long.parseLong(item.getSize()));
		}
		assertEquals("0   " + app.getString(R.string.ml_item_selected), label());

		((CheckBox) shadowOf((AlertDialog) guide).getView().findViewById(R.id.ml_noticecheckbox)).setChecked(true);
		press(guide, AlertDialog.BUTTON_POSITIVE);
		assertFalse(Utils.getDisplayDetailGuide(app));
	}
}
