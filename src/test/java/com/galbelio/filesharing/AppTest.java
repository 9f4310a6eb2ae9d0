package com.galbelio.filesharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.CameraMediaServer;
import standin.Loopback;
import standin.WifiRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone for the job tests: FileSharing in Robolectric with the stand-in radio, and, where a
 * test asks for it, the stand-in camera on a folder of sample files. Each test class runs in a
 * JVM of its own, since the app keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiRadio.class)
public abstract class AppTest {
	public static final String CAMERA_AP = "DSC_QF30_0001";

	// appClose and systemExit end the process with status 1; here they only count.
	static volatile int exits = 0;
	static {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				if (status == 1) {
					exits++;
					throw new SecurityException("System.exit(1)");
				}
			}
		});
	}

	protected ActivityController<FileSharing> controller;
	protected FileSharing app;
	protected CameraMediaServer camera;
	protected File cameraFolder;
	private long clock;

	@Before
	public void phone() {
		Loopback.check();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		freeSpace(1 << 19);
		WifiRadio.powerOn();
	}

	@After
	public void stopCamera() {
		if (camera != null) {
			camera.stop();
		}
	}

	static void freeSpace(int blocks) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, blocks, blocks);
	}

	void startCamera() throws Exception {
		cameraFolder = new File(Environment.getExternalStorageDirectory().getParentFile(), "camera");
		CameraMediaServer.sample(cameraFolder);
		camera = newCamera(cameraFolder);
		camera.start();
	}

	CameraMediaServer newCamera(File folder) throws Exception {
		return new CameraMediaServer(folder);
	}

	FileSharing launch() {
		controller = Robolectric.buildActivity(FileSharing.class).setup();
		app = controller.get();
		clock = System.nanoTime();
		return app;
	}

	// Runs the main looper with the host's clock until the condition holds.
	void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(2);
			long now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
			clock = now;
		}
	}

	// Runs the main looper until the app is finishing.
	void waitForFinish() throws Exception {
		waitUntil("the app to finish", new Callable<Boolean>() {
			public Boolean call() {
				return app.isFinishing();
			}
		});
	}

	// Waits for a showing dialog whose text (title, message or custom text) contains the string.
	Dialog waitForDialog(final int textRes) throws Exception {
		final String text = app.getString(textRes);
		final Dialog[] found = new Dialog[1];
		waitUntil("dialog " + text, new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && textOf(d).contains(text)) {
						found[0] = d;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	static String textOf(Dialog d) {
		StringBuilder s = new StringBuilder();
		if (d instanceof AlertDialog) {
			s.append(shadowOf((AlertDialog) d).getTitle()).append('|').append(shadowOf((AlertDialog) d).getMessage());
			if (!(d instanceof ProgressDialog)) {
				texts(shadowOf((AlertDialog) d).getView(), s);
			}
		}
		return s.toString();
	}

	private static void texts(View v, StringBuilder s) {
		if (v instanceof TextView) {
			s.append('|').append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	boolean wasShown(int textRes) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (textOf(d).contains(app.getString(textRes))) {
				return true;
			}
		}
		return false;
	}

	// Counts the app's own ends of the process (System.exit(1)) that the action reaches.
	int exitsOf(Runnable action) {
		int before = exits;
		try {
			action.run();
		} catch (RuntimeException e) {
			// the exit, thrown back through the looper
		}
		return exits - before;
	}

	GridView grid() {
		return (GridView) app.findViewById(R.id.ml_gridview);
	}

	View cell(int position) {
		return grid().getAdapter().getView(position, null, grid());
	}

	void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The job's trigger for message 3 happened: the 180 s timeout that message 3 arms is queued.
	void waitForControlPoint() throws Exception {
		waitUntil("message 3", new Callable<Boolean>() {
			public Boolean call() {
				return app.mHandler.hasMessages(7);
			}
		});
	}

	void press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	String label() {
		return ((TextView) app.findViewById(R.id.ml_texttitle)).getText().toString();
	}

	// The user's way in: OK on the notice, then the app joins the AP, finds the camera and browses.
	void browse() throws Exception {
		startCamera();
		WifiRadio.offer(CAMERA_AP, "02:c0:ff:ee:00:01", "[ESS]", -45);
		launch();
		press(waitForDialog(R.string.ml_notice), AlertDialog.BUTTON_POSITIVE);
		Dialog guide = waitForDialog(R.string.ml_alert_guide_detail_content);
		press(guide, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, FileSharing.mContainerList.size());
	}
}
