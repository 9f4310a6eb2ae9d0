/*
 * The host's part of the start: the stand-in camera on a folder, then FileSharing in Robolectric
 * (the phone) with the stand-in radio offering the camera's AP. It walks the app as its user
 * would, prints what each screen shows, saves a PNG of the grid, and leaves with Back and Yes;
 * the process then ends where appClose ends it.
 *   java standin.Start FOLDER   (the README's start command runs it)
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galbelio.filesharing.FileSharing;
import com.galbelio.filesharing.Item;
import com.galbelio.filesharing.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiRadio.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private static File folder;
	private Dialog shown;
	private Dialog pressed;
	private long clock = System.nanoTime();
	private CharSequence toast;

	public static void main(String[] args) throws Exception {
		folder = new File(args.length > 0 ? args[0] : "target/camera").getAbsoluteFile();
		String[] files = folder.list();
		if (files == null || files.length == 0) {
			System.out.println("Camera folder " + folder + " is empty: made samples " + CameraMediaServer.sample(folder));
		}
		final CameraMediaServer camera = new CameraMediaServer(folder);
		camera.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				camera.stop();
			}
		});
		System.out.println("Camera stand-in serves " + folder);
		JUnitCore.runClasses(Start.class);
		System.exit(2); // reached only when the app did not end the process itself
	}

	@Test
	public void run() throws Exception {
		// The phone: storage mounted with room, Wi-Fi on, the camera's AP in the air.
		Loopback.check();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		WifiRadio.powerOn();
		WifiRadio.offer("DSC_QF30_0001", "02:c0:ff:ee:00:01", "[ESS]", -45);

		ActivityController<FileSharing> controller = Robolectric.buildActivity(FileSharing.class).setup();
		FileSharing app = controller.get();
		press(waitForDialog(app), DialogInterface.BUTTON_POSITIVE);      // the notice
		press(waitForDialog(app), DialogInterface.BUTTON_POSITIVE);      // the detail guide
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
			step(app); // the thumbnails arrive
		}
		System.out.println("Grid:");
		for (Item item : FileSharing.mContainerList) {
			System.out.println("  " + item.getTitle() + "  " + item.getSize() + " bytes");
		}
		System.out.println("Label: " + ((TextView) app.findViewById(R.id.ml_texttitle)).getText());
		screenshot(app, new File("target/start.png"));

		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		press(waitForDialog(app), DialogInterface.BUTTON_POSITIVE);      // the exit query: Yes
		while (!app.isFinishing()) {
			step(app);
		}
		// The host destroys a finishing activity; onDestroy ends the process through appClose.
		controller.pause().stop().destroy();
	}

	// The phone's clock runs as the host's does: each step lets the main looper catch up with it.
	private void step(Activity app) throws InterruptedException {
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
		clock = now;
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != shown && d.isShowing()) {
			shown = d;
			System.out.println("Dialog: " + describe(d));
		}
		CharSequence t = ShadowToast.getTextOfLatestToast();
		if (t != null && !t.equals(toast)) {
			toast = t;
			System.out.println("Toast: " + t);
		}
		Thread.sleep(2);
	}

	private Dialog waitForDialog(Activity app) throws InterruptedException {
		Dialog d;
		do {
			step(app);
			d = ShadowDialog.getLatestDialog();
		} while (d == pressed || !(d instanceof AlertDialog) || d instanceof ProgressDialog || !d.isShowing());
		return pressed = d;
	}

	private static String describe(Dialog d) {
		StringBuilder s = new StringBuilder();
		CharSequence title = shadowOf(d).getTitle();
		if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
			title = shadowOf((AlertDialog) d).getTitle();
			CharSequence message = shadowOf((AlertDialog) d).getMessage();
			View custom = shadowOf((AlertDialog) d).getView();
			if ((message == null || message.length() == 0) && custom != null && custom.findViewById(R.id.ml_infotext2) != null) {
				message = ((TextView) custom.findViewById(R.id.ml_infotext2)).getText();
			}
			s.append(message);
		} else if (d instanceof ProgressDialog) {
			s.append(shadowOf((AlertDialog) d).getMessage());
		}
		return (title == null || title.length() == 0 ? "" : "[" + title + "] ") + s.toString().replace('\n', ' ');
	}

	private static void press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void screenshot(Activity app, File file) throws Exception {
		View root = app.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}
}
