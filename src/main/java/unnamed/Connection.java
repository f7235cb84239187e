package unnamed;

import Common.Main;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Polaczenie TCP z serwerem GG. Pakiety odbiera osobny watek i przekazuje do PacketHandlera.
 */
public final class Connection implements Runnable {
	/**
	 * Set before the reader thread starts and cleared first by close, so the reader loop and its
	 * error report both depend on it.
	 */
	public boolean connected = false;	// gniazdo otwarte
	public boolean loggedIn = false;	// po poprawnym logowaniu
	public int receivedBytes = 0;		// wszystkie bajty, razem z naglowkami
	public int sentBytes = 0;

	private StreamConnection socket;
	private InputStream input;
	private OutputStream output;
	private PacketHandler handler;

	/**
	 * Otwiera polaczenie z Main.server na porcie 8074 i uruchamia watek odbioru.
	 */
	public final void connect(PacketHandler handler) throws Exception {
		this.handler = handler;
		socket = (StreamConnection) Connector.open("socket://" + Main.getInstance().server + ":8074");
		input = socket.openInputStream();
		output = socket.openOutputStream();
		connected = true;
		new Thread(this).start();
	}

	public final void run() {
		// Each thread reads its own stream, so one left from an earlier connection ends quietly.
		InputStream in = input;
		try {
			while (connected && in == input) {
				PacketBuffer packet = new PacketBuffer();
				// The header is two little-endian unsigned 32-bit fields, so bytes 15 00 00 00
				// give 0x15.
				packet.packetId = (int) readUInt32(in);
				// A length of 2^31 or more turns negative here. The StringBuffer constructor then
				// throws, and the catch below ends the thread.
				int length = (int) readUInt32(in);
				StringBuffer data = new StringBuffer(length);
				for (int i = 0; i < length; i++) {
					// Each byte becomes one char from 0 to 255. send reverses this by keeping only
					// the low byte.
					data.append((char) readByte(in));
				}
				// Counts the 8-byte header plus the body, so a 5-byte body adds 13.
				receivedBytes += 8 + length;
				packet.setData(data.toString());
				handler.handlePacket(packet);
			}
		} catch (Exception e) {
			// A close that the client asked for ends the thread quietly.
			if (connected && in == input) {
				handler.showConnectionError(e instanceof EOFException ? "Serwer GG zamkn\u0105\u0142 po\u0142\u0105czenie..." : e.toString());
			}
		}
	}

	private static int readByte(InputStream in) throws Exception {
		int value = in.read();
		if (value < 0)
			throw new EOFException();
		return value;
	}

	private static long readUInt32(InputStream in) throws Exception {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			value |= ((long) readByte(in)) << (8 * i);
		}
		return value;
	}

	/**
	 * Wysyla naglowek (typ, dlugosc) i tresc pakietu, znak na bajt.
	 */
	public final synchronized void send(PacketBuffer packet) {
		// Synchronized because the ping timer thread and other callers send concurrently. Each
		// packet goes out in one write and never interleaves with another.
		if (!connected)
			return;
		String data = packet.getData();
		byte[] bytes = new byte[8 + data.length()];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (packet.packetId >> (8 * i));
			bytes[4 + i] = (byte) (data.length() >> (8 * i));
		}
		for (int i = 0; i < data.length(); i++) {
			// Chars above 0xff lose their high bits, so text must be encoded to single bytes
			// first.
			bytes[8 + i] = (byte) data.charAt(i);
		}
		try {
			output.write(bytes);
			output.flush();
			// Counted only after a successful flush.
			sentBytes += bytes.length;
		} catch (Exception e) {
			// The reader thread reports a broken connection.
		}
	}

	public final void close() {
		// Cleared before the streams close, so the reader thread's catch sees a requested close
		// and stays silent.
		connected = false;
		loggedIn = false;
		try {
			input.close();
			output.close();
			socket.close();
		} catch (Exception e) {
		}
	}
}
