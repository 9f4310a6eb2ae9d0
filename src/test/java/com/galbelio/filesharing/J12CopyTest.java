/*
 * Copies items from the test camera server to the phone and checks that the bytes match and that
 * the media scanner got each copy's path. The overridden camera records each file request's Range
 * header before passing the request on, and those headers tell which download path ran. copy()
 * ticks cells, presses Copy and confirms the completion dialog.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.http.HTTPRequest;

import standin.CameraMediaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class J12CopyTest extends AppTest {

	// The Range header of each file request that reaches the camera.
	private final List<String> ranges = new CopyOnWriteArrayList<String>();

	@Override
	CameraMediaServer newCamera(File folder) throws Exception {
		return new CameraMediaServer(folder) {
			@Override
			public void httpRequestRecieved(HTTPRequest req) {
				if (req.getURI().startsWith("/files/")) {
					ranges.add(req.getHeaderValue("Range"));
				}
				super.httpRequestRecieved(req);
			}
		};
	}

	private void copy(int... positions) throws Exception {
		for (int p : positions) {
			tap(cell(p));
		}
		tap(app.findViewById(R.id.ml_copybtn1));
		press(waitForDialog(R.string.ml_copycomplete), AlertDialog.BUTTON_POSITIVE);
		assertTrue(wasShown(R.string.ml_saving));
		for (int p : positions) {
			assertEquals(3, FileSharing.mContainerList.get(p).getItemState());
		}
	}

	private void assertCopied(String camera, String phone) throws Exception {
		File copy = new File(Utils.getDefaultStorage(), phone);
		assertArrayEquals(Files.readAllBytes(new File(cameraFolder, camera).toPath()), Files.readAllBytes(copy.toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
	}

	@Test
	public void j12_copyToThePhone() throws Exception {
		browse();
		// A QF30 camera: the resumable download.
		copy(0, 2);
		assertCopied("DSC_0001.JPG", "DSC_0001.JPG");
		assertCopied("MOV_0003.MP4", "MOV_0003.MP4");
		assertEquals("0   " + app.getString(R.string.ml_item_selected), label());
		// The QF30 path asks for every file from byte 0, so two copies give two bytes=0- headers.
		assertEquals(Arrays.asList("bytes=0-", "bytes=0-"), ranges);

		// Another camera: the plain download, under a name not yet taken.
		FileSharing.mPreconnectedSsid = "DSC_A100_0001";
		// An existing DSC_0002.JPG makes the copy land as DSC_0002_1.JPG, the first free name.
		new File(Utils.getDefaultStorage(), "DSC_0002.JPG").createNewFile();
		copy(1);
		assertCopied("DSC_0002.JPG", "DSC_0002_1.JPG");
		// The third request, the plain download, is expected to carry an empty Range value.
		assertEquals("", ranges.get(2));
	}
}
