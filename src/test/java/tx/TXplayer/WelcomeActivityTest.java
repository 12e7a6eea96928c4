/*
 * Checks the welcome screen under Robolectric with Wi-Fi states made by Phone.wifi: the layout for
 * each screen width, the dialogs for Wi-Fi that is off or on the wrong network, the delayed and
 * the manual start of the player in GlBufferMode0, the information dialog, and the process ending
 * on other keys. Starts of the player are read from the shadow activity's queue of started
 * intents.
 */
package tx.TXplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest
{
	private WelcomeActivity open(String ssid)
	{
		// Wi-Fi is set before setup(), so the check the activity makes on resume sees it.
		Phone.wifi(ssid, null);
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** The player start that the app asked for within seconds, or null. */
	private static Intent started(WelcomeActivity a, double seconds) throws InterruptedException
	{
		Intent i = shadowOf(a).getNextStartedActivity();
		// Checks every 100 ms, so 2 seconds gives 20 tries before null is returned.
		for (int t = 0; i == null && t < seconds * 10; t++) {
			Thread.sleep(100);
			i = shadowOf(a).getNextStartedActivity();
		}
		return i;
	}

	private static void assertPlayerMode0(Intent i)
	{
		assertEquals(GlBufferActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("GlBufferMode0", i.getStringExtra("GlBufferMode"));
	}

	@Test
	public void layoutFollowsWidthClass()
	{
		// Each layout's buttons are a quarter of its width class wide.
		for (int width : new int[] {800, 960, 1280, 1920, 2560}) {
			// Heights keep 16:9, so width 1280 gives 720, and the buttons must be 320 wide.
			RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + width * 9 / 16 + "dp-mdpi");
			WelcomeActivity a = open("Office");
			assertEquals(width / 4, a.findViewById(R.id.btconnect).getLayoutParams().width);
			assertEquals(width / 4, a.findViewById(R.id.btinformation).getLayoutParams().width);
		}
	}

	@Test
	public void wifiCheckOnResume() throws Exception
	{
		WelcomeActivity a = open(null);
		Phone.click(Phone.dialog(R.string.wifi_message), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		a = open("Office");
		Phone.click(Phone.dialog(R.string.wifi_incorrect), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());

		a = open("HallTX");
		// On HallTX the player must not start within 2 s but must start within the next 3 s.
		assertNull(started(a, 2));
		assertPlayerMode0(started(a, 3));
		assertTrue(a.isFinishing());
	}

	@Test
	public void connectStartsPlayerOnce() throws Exception
	{
		Phone.wifi("HallTX", null);
		// Paused and back within the 3 s: Connect must leave no earlier start behind.
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().resume().get();
		a.findViewById(R.id.btconnect).performClick();
		assertPlayerMode0(shadowOf(a).getNextStartedActivity());
		// 3.5 s covers the whole automatic delay, proving that a click leaves only one start.
		assertNull(started(a, 3.5));
	}

	@Test
	public void informationAndDpadShowVersion()
	{
		WelcomeActivity a = open("Office");
		a.findViewById(R.id.btinformation).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(R.drawable.infor, shadowOf(d).getIconId());
		assertTrue(shadowOf(d).getMessage().toString().contains("Version " + WelcomeActivity.version));
		// DPAD_UP to DPAD_RIGHT are four consecutive key codes (up, down, left, right), and each
		// must open a new information dialog.
		for (int key = KeyEvent.KEYCODE_DPAD_UP; key <= KeyEvent.KEYCODE_DPAD_RIGHT; key++) {
			assertTrue(a.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
			d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(R.drawable.infor, shadowOf(d).getIconId());
		}
	}

	@Test
	public void otherKeyEndsProcess()
	{
		WelcomeActivity a = open("Office");
		// A key with no other use in the activity must kill the app's own process.
		a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
