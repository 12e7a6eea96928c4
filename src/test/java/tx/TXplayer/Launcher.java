package tx.TXplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: Robolectric plays the phone, with its Wi-Fi network and screen size from the
 * properties ssid (none: Wi-Fi off), width and height. It opens the manifest's launcher activity,
 * runs the main looper in real time, starts each activity that the app starts, prints each dialog
 * and toast as it shows, and saves target/screen.png when the app exits or after seconds. Given
 * the property type, it plays the keyboard: once the player has paired, it types that text.
 * Not a test: run it with mvn -B -q test -Dtest=Launcher -Dssid=HallTX (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void run() throws Exception
	{
		int width = Integer.getInteger("width", 1280), height = Integer.getInteger("height", 720);
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");
		Phone.wifi(System.getProperty("ssid"), null);
		Application app = RuntimeEnvironment.getApplication();
		Activity shown = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		int seconds = Integer.getInteger("seconds", 60);
		long end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos();
		int dialogs = 0, toasts = 0;
		String type = System.getProperty("type");
		Phone.trapExit();
		try {
			for (long last = System.nanoTime(), now; (now = System.nanoTime()) < end; last = now) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
				List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
				for (; dialogs < shownDialogs.size(); dialogs++) {
					AlertDialog d = (AlertDialog) shownDialogs.get(dialogs);
					System.out.println("DIALOG: " + shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage());
				}
				if (toasts < ShadowToast.shownToastCount()) {
					toasts = ShadowToast.shownToastCount();
					System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
				}
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null) {
					System.out.println("START: " + next);
					if (next.getComponent() != null) {
						shown = start(next);
					}
				}
				if (type != null && shown instanceof GlBufferActivity && (((GlBufferActivity) shown).gv.Status() & 1) == 1) {
					((GlBufferActivity) shown).gv.onCreateInputConnection(new EditorInfo()).commitText(type, 1);
					System.out.println("TYPED: " + type);
					type = null;
				}
				Thread.sleep(20);
			}
			System.out.println("EXIT: after " + seconds + " s");
		} catch (RuntimeException e) {
			if (Phone.exitOf(e) == null) {
				throw e;
			}
			System.out.println("EXIT: the app ended itself, status " + Phone.exitOf(e).status);
		} finally {
			Phone.releaseExit();
			View screen = shown.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (OutputStream png = new FileOutputStream("target/screen.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("SCREENSHOT: target/screen.png");
		}
	}

	private static Activity start(Intent intent) throws ClassNotFoundException
	{
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
