/*
 * Checks the long-press preview. With the item's thumbnail cached, a dialog shows the image and a
 * tap on it closes the dialog. With the cache file deleted, a no-thumbnail toast appears and no
 * new dialog opens.
 */
package com.galbelio.filesharing;

import android.app.Dialog;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class J11LargeThumbnailTest extends AppTest {

	@Test
	public void j11_largeThumbnail() throws Exception {
		browse();
		// The cache file is named by the hash code of the item's thumbnail URL string, inside the
		// thumbnail storage folder.
		final File cached = new File(Utils.getThumbStorage(),
				String.valueOf(FileSharing.mContainerList.get(0).getThumbRes().hashCode()));
		waitUntil("the cached thumbnail", new Callable<Boolean>() {
			public Boolean call() {
				return cached.length() > 0;
			}
		});
		cell(0).performLongClick();
		waitUntil("message 42", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.ml_iv_detail) != null;
			}
		});
		Dialog detail = ShadowDialog.getLatestDialog();
		ImageView image = (ImageView) detail.findViewById(R.id.ml_iv_detail);
		assertNotNull(image.getDrawable());
		tap(image);
		assertFalse(detail.isShowing());

		// None cached: toast 7.
		cached.delete();
		cell(0).performLongClick();
		waitUntil("toast 7", new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.ml_alert_no_thumbnail).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The latest dialog is still the closed detail dialog, so the second long press opened
		// none.
		assertEquals(detail, ShadowDialog.getLatestDialog());
	}
}
