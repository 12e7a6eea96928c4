/*
 * Drives the player activity through Robolectric while each test acts as the TX over a loopback
 * socket on port 5550: start() opens the activity in a mode and waits for its decoder, pair()
 * connects and waits for status bit 0, and sendFrame() writes one length-prefixed PNG and waits
 * for status bit 2. Assertions then read the drawn view, toasts, dialogs, config values and the
 * messages that come back on the socket. stop() must run before the next start() so that port 5550
 * is free to bind again.
 */
package tx.TXplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The player's tests; each one plays the TX with its own socket on port 5550. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlBufferActivityTest
{
	private GlBufferActivity act;
	private Socket tx;

	private GlBufferActivity start(String mode) throws Exception
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GlBufferActivity.class);
		act = Robolectric.buildActivity(GlBufferActivity.class, i.putExtra("GlBufferMode", mode)).setup().get();
		// The activity sets decoder_started, not the view; waiting on it keeps pair() from
		// connecting before the receiver listens.
		waitFor(() -> act.decoder_started);
		return act;
	}

	/** Ends the decoder thread's polling and closes the receiver, so the next test can listen. */
	@After
	public void stop() throws IOException
	{
		// Closing the TX side first ends the receive loop with an IOException, and gv.Close() then
		// releases the listening port.
		if (tx != null) {
			tx.close();
		}
		if (act != null) {
			act.monitor_started = false;
			act.decoder_started = false;
			act.gv.Close();
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 10 ms and fails after 500 tries, so any wait gives up after about 5 seconds.
		for (int t = 0; !condition.getAsBoolean(); t++) {
			assertTrue("timed out", t < 500);
			Thread.sleep(10);
		}
	}

	private static void idle()
	{
		// Runs the main looper's pending work, which is where toasts, dialogs and posted
		// invalidations take effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Connects as the TX and waits until the player has paired. */
	private DataInputStream pair() throws Exception
	{
		tx = new Socket(InetAddress.getLoopbackAddress(), GlBufferView.PORT);
		// With a read timeout, a message the player never sends fails the test after 5 s instead
		// of hanging it.
		tx.setSoTimeout(5000);
		// Bit 0 is set only after accept() has also made the output stream, so send() can reach
		// the TX from here on.
		waitFor(() -> (act.gv.Status() & 1) == 1);
		return new DataInputStream(tx.getInputStream());
	}

	/** Sends a 2x1 PNG picture, left and right pixel colours, and waits for its decoding. */
	private void sendFrame(int left, int right) throws Exception
	{
		Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		b.setPixel(0, 0, left);
		b.setPixel(1, 0, right);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		DataOutputStream out = new DataOutputStream(tx.getOutputStream());
		out.writeInt(png.size());
		out.write(png.toByteArray());
		out.flush();
		// Bit 2 is set only by a successful decode, so a PNG the decoder rejects ends in the
		// timeout.
		waitFor(() -> (act.gv.Status() & 4) == 4);
	}

	private Bitmap screen()
	{
		Bitmap b = Bitmap.createBitmap(act.gv.getWidth(), act.gv.getHeight(), Bitmap.Config.ARGB_8888);
		act.gv.draw(new Canvas(b));
		return b;
	}

	private void key(int keyCode)
	{
		act.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void opensReceiverWithCodecOfMode() throws Exception
	{
		// The fourth, unknown mode must behave like GlBufferMode0: codec 23, buffer mode 0.
		String modes[] = {"GlBufferMode0", "GlBufferMode1", "GlBufferMode2", "other"};
		int codecs[] = {23, 3, 71, 23};
		for (int m = 0; m < modes.length; m++) {
			start(modes[m]);
			idle();
			assertEquals("Open decoder\nVersion:" + act.gv.version(), ShadowToast.getTextOfLatestToast());
			assertEquals(codecs[m], act.gv.codec);
			assertEquals(0, act.gv.config[0]);
			// m % 3 gives 0, 1, 2, 0, the buffer mode that each of the four modes must set.
			assertEquals(m % 3, act.gv.config[3]);
			assertTrue(act.gv.AV_run());
			// Each loop pass must free port 5550 before the next start() binds it.
			stop();
		}
	}

	@Test
	public void showsThePictureOfThePairedTx() throws Exception
	{
		start("GlBufferMode0");
		assertEquals(0, act.gv.Status());
		pair();
		assertEquals(1, act.gv.Status());
		sendFrame(Color.RED, Color.RED);
		// 5 is bit 0 (paired) plus bit 2 (frame decoded).
		assertEquals(5, act.gv.Status());
		Bitmap shown = screen();
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void pairingTimeoutDialog() throws Exception
	{
		start("GlBufferMode0");
		// Fifteen looper seconds pass with no TX, which must bring up the connect timeout dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		AlertDialog timeout = Phone.dialog(R.string.timeout_connect);
		pair();
		// Pairing must clear the activity's dialog field from another thread, so this polls before
		// checking the dialog itself.
		waitFor(() -> act.dialog == null);
		idle();
		assertFalse(timeout.isShowing());
		stop();

		start("GlBufferMode0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Phone.click(Phone.dialog(R.string.timeout_connect), DialogInterface.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void streamEndClosesReceiverAndExits() throws Exception
	{
		start("GlBufferMode0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		pair();
		// From here System.exit throws Phone.Exit, so the app's exit surfaces as an exception out
		// of idle() instead of ending the test JVM.
		Phone.trapExit();
		try {
			tx.close();
			for (int t = 0; ; t++) {
				assertTrue("no exit", t < 300);
				try {
					idle();
				} catch (RuntimeException e) {
					// The exit may come wrapped in other exceptions; exitOf walks the causes to
					// find it.
					assertNotNull(e.toString(), Phone.exitOf(e));
					assertEquals(0, Phone.exitOf(e).status);
					break;
				}
				Thread.sleep(10);
			}
		} finally {
			Phone.releaseExit();
		}
		assertTrue(act.isFinishing());
		try {
			// A refused connection shows the player closed its listening socket after the stream
			// ended.
			new Socket(InetAddress.getLoopbackAddress(), GlBufferView.PORT).close();
			fail("receiver still listens");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void floatButtonDuplicatesScreen() throws Exception
	{
		start("GlBufferMode0");
		pair();
		sendFrame(Color.RED, Color.BLUE);
		for (int n = 1; n <= 8; n++) {
			// Clicks step config[0] through 1 to 7 and back to 0, so eight clicks end at 0.
			act.mFloatView.performClick();
			assertEquals(n % 8, act.gv.config[0]);
		}
		// One more click sets config[0] to 1, which onDraw turns into two copies, each w/2 wide.
		act.mFloatView.performClick();
		Bitmap shown = screen();
		int w = shown.getWidth(), y = shown.getHeight() / 2;
		// Two copies side by side: red, blue, red, blue.
		assertEquals(Color.RED, shown.getPixel(w / 8, y));
		assertEquals(Color.BLUE, shown.getPixel(w * 3 / 8, y));
		assertEquals(Color.RED, shown.getPixel(w * 5 / 8, y));

		assertTrue(act.mFloatView.performLongClick());
		assertEquals(View.INVISIBLE, act.mFloatView.getVisibility());
		// After the long click hides the button, a touch at x 150 must leave it hidden, while the
		// touch at x 50 below must show it again.
		act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 50, 0));
		assertEquals(View.INVISIBLE, act.mFloatView.getVisibility());
		act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertEquals(View.VISIBLE, act.mFloatView.getVisibility());
	}

	@Test
	public void menuKeyStepsAndTellsPairingState() throws Exception
	{
		Phone.wifi("HallTX", InetAddress.getByAddress(new byte[] {10, 0, 0, 42}));
		start("GlBufferMode0");
		// The menu key cycles through seven values, 1 to 6 and then 0, one fewer than the float
		// button.
		for (int n = 1; n <= 7; n++) {
			key(KeyEvent.KEYCODE_MENU);
			assertEquals(n % 7, act.gv.config[0]);
		}
		// The toast shows the Wi-Fi address that Phone.wifi set.
		assertEquals("Auto pairing (10.0.0.42)", ShadowToast.getTextOfLatestToast());
		pair();
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("Decoder to be start (waiting first frame)", ShadowToast.getTextOfLatestToast());
		sendFrame(Color.RED, Color.RED);
		int toasts = ShadowToast.shownToastCount();
		key(KeyEvent.KEYCODE_MENU);
		// Once a frame has been decoded, the menu key must show no toast at all.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void backKeyAsksBeforeExit() throws Exception
	{
		start("GlBufferMode0");
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog ask = Phone.dialog(R.string.exit_ask);
		Phone.click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertFalse(act.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		Phone.click(Phone.dialog(R.string.exit_ask), DialogInterface.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void touchGoesToTxAsPacket() throws Exception
	{
		start("GlBufferMode0");
		DataInputStream in = pair();
		// Touches reach the TX only with mirrorTouch set.
		act.mirrorTouch = 1;
		act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
		assertEquals('T', in.readByte());
		assertEquals(64, in.readInt());
		byte packet[] = new byte[64];
		in.readFully(packet);
		// The packet's first four bytes are the screen width and height, each a big-endian 16-bit
		// value.
		assertEquals(act.scr_width, (packet[0] & 0xff) << 8 | (packet[1] & 0xff));
		assertEquals(act.scr_height, (packet[2] & 0xff) << 8 | (packet[3] & 0xff));
		// action down, pointer index 0 of 1, pointer id 0 at 300,200
		byte expected[] = {0, 0, 1, 0, 1, 44, 0, (byte) 200};
		for (int b = 0; b < expected.length; b++) {
			assertEquals(expected[b], packet[4 + b]);
		}
	}

	@Test
	public void keyboardReachesTx() throws Exception
	{
		start("GlBufferMode0");
		DataInputStream in = pair();
		InputConnection ic = act.gv.onCreateInputConnection(new EditorInfo());
		ic.commitText("hé", 1);
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		ic.performEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals('M', in.readByte());
		// "hé" is 3 UTF-8 bytes, since é takes two.
		byte text[] = new byte[in.readInt()];
		in.readFully(text);
		assertEquals("hé", new String(text, "UTF-8"));
		// Only these three keys may follow the text: the A down is not forwarded, the DEL key goes
		// on its up event, and the GO action arrives as ENTER.
		int keys[] = {KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER};
		for (int k : keys) {
			assertEquals('K', in.readByte());
			assertEquals(k, in.readInt());
		}
	}
}
