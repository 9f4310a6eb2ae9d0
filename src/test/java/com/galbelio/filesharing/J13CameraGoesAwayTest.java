/*
 * Stops the camera server after browsing and expects the app to finish with the
 * network-disconnected message.
 */
package com.galbelio.filesharing;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class J13CameraGoesAwayTest extends AppTest {

	@Test
	public void j13_cameraGoesAway() throws Exception {
		browse();
		camera.stop(); // byebye, then the device is removed
		camera = null;
		waitForFinish();
		assertTrue(wasShown(R.string.ml_network_disconnect));
	}
}
