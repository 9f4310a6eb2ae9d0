/*
 * Both tests use joinCamera(), which offers one camera AP and waits for the control point. They
 * then break the link, either by a Wi-Fi disconnect or by advancing the main looper's clock.
 */
package com.galbelio.filesharing;

import android.app.AlertDialog;

import org.junit.Test;
import android.os.Looper;

import java.time.Duration;

import standin.WifiRadio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's link goes without the camera saying so; each ends in the exit. */
public class J13LinkLostTest extends AppTest {

	private void waitForExit() throws Exception {
		waitForFinish();
		assertTrue(wasShown(R.string.ml_network_disconnect));
	}

	private void joinCamera() throws Exception {
		WifiRadio.offer(CAMERA_AP, "02:c0:ff:ee:00:01", "[ESS]", -45);
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		waitForControlPoint();
	}

	@Test
	public void wifiDisconnectEndsTheApp() throws Exception {
		joinCamera();
		wifi().disconnect();
		waitForExit();
	}

	@Test
	public void noCameraIn180SecondsEndsTheApp() throws Exception {
		joinCamera();
		// After 181 seconds of idle main-looper time with no camera reply, the app is expected to
		// have given up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		waitForExit();
	}
}
