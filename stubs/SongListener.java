/*
 * Stand-in for osu!songListener.exe, the Windows helper that reads osu!'s window title
 * ("Artist - Title" in the menus, "Artist - Title [Playing on <difficulty>]" while playing)
 * and sends it to the overlay on port 5764.
 *
 * Run:   java stubs/SongListener.java "Artist - Title [Playing on Hard]"
 * It connects to 127.0.0.1:5764, writes the text (UTF-8), and closes the connection.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SongListener {

	/**
	 * Sends one song name to the overlay.
	 * @param args The song name (the arguments joined by spaces)
	 */
	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("Usage: java stubs/SongListener.java \"Artist - Title [Playing on Hard]\"");
			System.exit(2);
		}
		String message = String.join(" ", args);
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 5764);
				OutputStream out = socket.getOutputStream()) {
			out.write(message.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		System.out.println("Sent: " + message);
	}

}
