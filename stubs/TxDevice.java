/*
 * Stand-in for the TX transmitter, a device that is not rebuilt here. It connects to the player
 * (trying again until the player listens), sends each PICTURE file as one frame (a 4-byte
 * big-endian length, then its bytes), prints each message that the player sends back, decoded,
 * and closes the connection after SECONDS, which ends the stream.
 *
 *   java stubs/TxDevice.java HOST PORT SECONDS PICTURE...
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TxDevice
{
	public static void main(String[] args) throws Exception
	{
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(args[2]);
		Socket player = null;
		while (player == null) {
			try {
				player = new Socket(args[0], Integer.parseInt(args[1]));
			} catch (IOException notYet) {
				if (System.currentTimeMillis() > end) {
					throw notYet;
				}
				Thread.sleep(500);
			}
		}
		System.out.println("TX: paired with " + player.getRemoteSocketAddress());
		DataInputStream in = new DataInputStream(player.getInputStream());
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					System.out.println("TX received " + decode(in));
				}
			} catch (IOException closed) {
			}
		});
		reader.setDaemon(true);
		reader.start();

		DataOutputStream out = new DataOutputStream(player.getOutputStream());
		for (int i = 3; i < args.length; i++) {
			byte picture[] = Files.readAllBytes(Paths.get(args[i]));
			out.writeInt(picture.length);
			out.write(picture);
			out.flush();
			System.out.println("TX: sent " + args[i]);
			Thread.sleep(1000);
		}
		Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
		player.close();
		System.out.println("TX: closed");
	}

	/** One message: a kind byte and an int, then for 'T' and 'M' that many bytes. */
	static String decode(DataInputStream in) throws IOException
	{
		int kind = in.readByte();
		int value = in.readInt();
		if (kind == 'K') {
			return "key " + value;
		}
		byte data[] = new byte[value];
		in.readFully(data);
		if (kind == 'M') {
			return "text " + new String(data, StandardCharsets.UTF_8);
		}
		// 'T': screen width and height, action, pointer index and count, then id, x, y per pointer.
		StringBuilder touch = new StringBuilder("touch action " + data[4] + ", pointer " + data[5] + " of "
				+ data[6] + ", screen " + u16(data, 0) + "x" + u16(data, 2));
		for (int p = 0; p < data[6]; p++) {
			touch.append(", id " + data[7 + p * 5] + " at " + u16(data, 8 + p * 5) + "," + u16(data, 10 + p * 5));
		}
		return touch.toString();
	}

	static int u16(byte data[], int at)
	{
		return (data[at] & 0xff) << 8 | (data[at + 1] & 0xff);
	}
}
