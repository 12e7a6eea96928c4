package tx.TXplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player's view. Open() listens on TCP port 5550 for the TX; each frame it sends (a 4-byte
 * big-endian length, then a PNG or JPEG picture) is decoded and drawn. Touches, keys and text go
 * back to the TX as a kind byte and its data: 'T' length packet, 'K' key code, 'M' length UTF-8.
 */
public class GlBufferView extends View
{
	protected static final String TAG = "GlBufferView";
	static final int PORT = 5550;
	static final String VERSION = "1.0";
	
	int codec = 0;
	/** Configure's values by param: 0 is the screen duplicate, 3 the buffer mode. */
	final int config[] = new int[4];
	/** bit 0: paired, bit 2: first frame decoded */
	private volatile int status = 0;
	private volatile boolean running = false;
	private volatile Bitmap frame = null;
	private ServerSocket server = null;
	private volatile Socket tx = null;
	private volatile DataOutputStream out = null;
	/** Android refuses network calls on the main thread, so sends run here. */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final Rect dst = new Rect();
	
	public GlBufferView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void Build(Activity activity)
	{
		// Focusable, so that the keyboard's input connection reaches this view.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	public String version()
	{
		return VERSION;
	}
	
	public void Open(int codec, int n)
	{
		this.codec = codec;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(PORT));
		} catch (IOException e) {
			Log.e(TAG, "Open: cannot listen on " + PORT, e);
			return;
		}
		running = true;
		final ServerSocket listening = server;
		new Thread() {
			public void run() {
				receive(listening);
			}
		}.start();
	}
	
	private void receive(ServerSocket listening)
	{
		try {
			Socket s = listening.accept();
			DataInputStream in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
			tx = s;
			status |= 1;
			while (true) {
				byte data[] = new byte[in.readInt()];
				in.readFully(data);
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (b != null) {
					frame = b;
					status |= 4;
					postInvalidate();
				}
			}
		} catch (IOException e) {
			// The TX closed the connection, or Close() did.
			Log.i(TAG, "stream ended: " + e);
		}
		running = false;
	}
	
	public void Configure(int param, int value)
	{
		config[param] = value;
		postInvalidate();
	}
	
	public int Status()
	{
		return status;
	}
	
	public boolean AV_run()
	{
		return running;
	}
	
	/** The phone's Wi-Fi address as WifiManager gives it, the lowest byte first. */
	public int getLocalIpAddress()
	{
		WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getIpAddress();
	}
	
	public void TouchEvent(byte packet[], int length)
	{
		send('T', Arrays.copyOf(packet, length), length);
	}
	
	public void SetControl(int keyCode)
	{
		send('K', null, keyCode);
	}
	
	public void SetMessage(String text)
	{
		byte data[] = text.getBytes(StandardCharsets.UTF_8);
		send('M', data, data.length);
	}
	
	/** Writes the kind, the int value, then data if any; before pairing there is nobody to send to. */
	private void send(final int kind, final byte data[], final int value)
	{
		final DataOutputStream o = out;
		if (o == null) {
			return;
		}
		sender.execute(new Runnable() {
			public void run() {
				try {
					o.writeByte(kind);
					o.writeInt(value);
					if (data != null) {
						o.write(data);
					}
					o.flush();
				} catch (IOException e) {
					Log.e(TAG, "send failed", e);
				}
			}
		});
	}
	
	public void Close()
	{
		running = false;
		out = null;
		try {
			if (server != null) {
				server.close();
			}
			if (tx != null) {
				tx.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Close", e);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);
		Bitmap b = frame;
		if (b == null) {
			return;
		}
		// The latest frame config[0]+1 times side by side, each in its share of the width.
		int n = config[0] + 1;
		int w = getWidth() / n;
		for (int i = 0; i < n; i++) {
			dst.set(i * w, 0, (i + 1) * w, getHeight());
			canvas.drawBitmap(b, null, dst, null);
		}
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		OwnerInputConnection ic = new OwnerInputConnection(this, false);
		ic.SetEchoView(this);
		return ic;
	}
}
