package com.galbelio.filesharing;

import android.app.AlertDialog;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cybergarage.http.HTTPRequest;

import standin.CameraMediaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class J12CopyStopsTest extends AppTest {

	// The camera holds back the file until Cancel is pressed, so the cancel lands mid-copy.
	private volatile CountDownLatch cancelled = new CountDownLatch(1);

	@Override
	CameraMediaServer newCamera(File folder) throws Exception {
		return new CameraMediaServer(folder) {
			@Override
			public void httpRequestRecieved(HTTPRequest req) {
				try {
					if (req.getURI().startsWith("/files/")) {
						cancelled.await(60, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				super.httpRequestRecieved(req);
			}
		};
	}

	private final Callable<Boolean> copyEnded = new Callable<Boolean>() {
		public Boolean call() {
			return !app.CopyModeState;
		}
	};

	private void cancelMidCopy() throws Exception {
		tap(app.findViewById(R.id.ml_copybtn1));
		press(waitForDialog(R.string.ml_saving), AlertDialog.BUTTON_NEGATIVE);
		cancelled.countDown();
		waitUntil("the copy to end", copyEnded);
		assertFalse(new File(Utils.getDefaultStorage(), "MOV_0003.MP4").exists());
		assertEquals(2, FileSharing.mContainerList.get(2).getItemState());
	}

	@Test
	public void cancelStopsTheCopyAndFullStorageEndsIt() throws Exception {
		browse();
		tap(cell(2));
		cancelMidCopy();
		// Another camera: the plain download leaves no part of the file either.
		FileSharing.mPreconnectedSsid = "DSC_A100_0001";
		cancelled = new CountDownLatch(1);
		cancelMidCopy();
		assertFalse(wasShown(R.string.ml_copycomplete));

		// A file the camera no longer has (404) stops the copy, and nothing of it is kept.
		new File(cameraFolder, "DSC_0002.JPG").delete();
		tap(cell(1));
		tap(app.findViewById(R.id.ml_copybtn1));
		waitUntil("the copy to end", copyEnded);
		assertFalse(new File(Utils.getDefaultStorage(), "DSC_0002.JPG").exists());
		assertFalse(new File(Utils.getDefaultStorage(), "MOV_0003.MP4").exists());
		assertFalse(wasShown(R.string.ml_copycomplete));
		tap(cell(1));

		// The storage fills up with the copy: message 21, dialog 22.
		freeSpace(100);
		tap(app.findViewById(R.id.ml_copybtn1));
		waitForDialog(R.string.ml_alert_sdcard_out_of_sd_space);
		assertFalse(wasShown(R.string.ml_copycomplete));
	}
}
