package tx.TXplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.security.Permission;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone that Robolectric plays for the tests and the Launcher: its Wi-Fi, System.exit, and
 * the dialogs that it shows.
 */
final class Phone
{
	/** Thrown in place of System.exit while exits are trapped. */
	static final class Exit extends SecurityException
	{
		final int status;

		Exit(int status)
		{
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	/** Joins the Wi-Fi network ssid at address; a null ssid turns Wi-Fi off. */
	static void wifi(String ssid, InetAddress address)
	{
		Context app = RuntimeEnvironment.getApplication();
		boolean on = ssid != null;
		NetworkInfo network = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (on) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(info).setInetAddress(address);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	static void trapExit()
	{
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new Exit(status);
			}
		});
	}

	static void releaseExit()
	{
		System.setSecurityManager(null);
	}

	/** The latest dialog, checked to show message. */
	static AlertDialog dialog(int message)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(d).getMessage().toString());
		assertTrue(d.isShowing());
		return d;
	}

	static void click(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The trapped exit that caused t, or null. */
	static Exit exitOf(Throwable t)
	{
		while (t != null && !(t instanceof Exit)) {
			t = t.getCause();
		}
		return (Exit) t;
	}
}
