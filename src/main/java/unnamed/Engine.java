/*
 * Turns user actions and server events into outgoing packets and screen updates. onSeed answers
 * the server's seed with the login packet. onLoggedIn then sends the contact list and shows the
 * roster, and only afterwards marks the connection logged in. Outgoing text passes through
 * encodeChar, the reverse of PacketHandler.decodeChar. The ping timer, own status and pending
 * directory number are state shared across calls.
 */
package unnamed;

import Common.Main;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Silnik protokolu: decyduje co wyslac do serwera i co pokazac po odebraniu pakietu.
 */
public final class Engine {
	private Main app = Main.getInstance();

	public int state = 1;			// wlasny status: 1 do zalogowania i po rozlaczeniu
	public String description = "";	// wlasny opis
	public int catalogUin = 0;		// numer z oczekujacego zapytania do katalogu, 0 gdy brak

	private Timer pingTimer;
	private int messageSeq = 0;

	/**
	 * Haslo zakodowane z ziarnem od serwera.
	 */
	static long hash(String password, long seed) {
		// Each character replaces only the low byte of x; after the previous round's three shifts
		// that byte is zero and the top byte still holds the previous character.
		int x = 0;
		int y = (int) seed;
		for (int i = 0; i < password.length(); i++) {
			x = (x & 0xffffff00) | encodeChar(password.charAt(i));
			y ^= x;
			y += x;
			x <<= 8;
			y ^= x;
			x <<= 8;
			y -= x;
			x <<= 8;
			y ^= x;
			int z = y & 31;
			// Rotates y left by its low five bits; when z is 0 the shift by 32 is masked to 0 in
			// Java, so both halves are y and y stays unchanged.
			y = (y << z) | (y >>> (32 - z));
		}
		// The mask gives the unsigned 32-bit value, so a negative int comes back as a positive
		// long.
		return y & 0xffffffffL;
	}

	// Polish letters go out as the byte that PacketHandler.decodeChar reads back as them.
	static char encodeChar(char character) {
		if (character < 0x80)
			return character;
		// Scans every high byte until decodeChar maps one to the character; a character with no
		// such byte is sent as '?'.
		for (char code = 0x80; code <= 0xff; code++) {
			if (PacketHandler.decodeChar(code) == character)
				return code;
		}
		return '?';
	}

	private static void writeText(PacketBuffer packet, String text) {
		for (int i = 0; i < text.length(); i++)
			packet.writeChar(encodeChar(text.charAt(i)));
	}

	private static boolean hasDescription(int status) {
		return status == 4 || status == 5 || status == 21 || status == 22;
	}

	// status z flaga "tylko dla znajomych"
	private int withFriends(int status) {
		return app.friends ? status | 0x8000 : status;
	}

	/**
	 * Writes one number followed by the byte 3, the same entry layout onLoggedIn uses for each
	 * listed contact.
	 */
	private void send(int packetId, int uin) {
		PacketBuffer packet = new PacketBuffer();
		packet.packetId = packetId;
		packet.writeUInt32(uin);
		packet.writeChar((char) 3);
		app.getConnection().send(packet);
	}

	public final void onSeed(long seed) {
		PacketBuffer packet = new PacketBuffer();
		packet.packetId = 0x15;
		// The login must parse as a number, otherwise parseLong throws before anything is sent.
		packet.writeUInt32(Long.parseLong(app.login));
		packet.writeUInt32(hash(app.haslo, seed));
		packet.writeUInt32(withFriends(app.status));
		packet.writeUInt32(0x22);		// wersja klienta
		packet.writeChar((char) 0);
		packet.writeUInt32(0);			// lokalny adres i port
		packet.writeUInt16(0);
		packet.writeUInt32(0);			// zewnetrzny adres i port
		packet.writeUInt16(0);
		packet.writeChar((char) 0);		// rozmiar obrazkow
		packet.writeChar((char) 0xbe);
		if (hasDescription(app.status))
			writeText(packet, description);
		app.getConnection().send(packet);
	}

	public final void onLoggedIn() {
		state = app.status;

		ContactBook contacts = app.getKontakty();
		int[] ids = new int[contacts.getCount()];
		contacts.fillIds(ids);
		PacketBuffer packet = new PacketBuffer();
		// An empty contact list still sends a packet, with id 0x12 and no entries.
		packet.packetId = ids.length > 0 ? 0x10 : 0x12;
		for (int i = 0; i < ids.length; i++) {
			packet.writeUInt32(ids[i]);
			packet.writeChar((char) 3);
		}
		app.getConnection().send(packet);
		// the roster again, now with the own status
		app.getScreenManager().showRoster();
		// Set last, so anything waiting on loggedIn finds the roster already shown.
		app.getConnection().loggedIn = true;
	}

	public final void startPing() {
		// Cancelling the old timer first keeps only one ping running; with ping 30 the first ping
		// goes after 30000 ms and then every 30000 ms.
		stopPing();
		pingTimer = new Timer();
		pingTimer.schedule(new TimerTask() {
			public void run() {
				PacketBuffer packet = new PacketBuffer();
				packet.packetId = 0x08;
				app.getConnection().send(packet);
			}
		}, app.ping * 1000L, app.ping * 1000L);
	}

	private void stopPing() {
		if (pingTimer != null)
			pingTimer.cancel();
		pingTimer = null;
	}

	public final void applySettings() {
		startPing();
	}

	public final void setStatus(int status, String description) {
		state = status;
		this.description = description;
		Connection connection = app.getConnection();
		if (connection.connected) {
			PacketBuffer packet = new PacketBuffer();
			packet.packetId = 0x02;
			packet.writeUInt32(withFriends(status));
			if (hasDescription(status))
				writeText(packet, description);
			// The status packet is sent before the close, so the server still receives the change
			// to status 1 or 21.
			connection.send(packet);
			if (status == 1 || status == 21) {
				connection.close();
				stopPing();
				// resetAll clears the contact statuses; the own-status test then reads status 1
				// for a listed contact.
				app.getKontakty().resetAll();
			}
		}
		app.getScreenManager().showRoster();
	}

	public final void updateContact(int uin, int status, String description) {
		app.getKontakty().updateEntry(uin, status, description);
		app.getScreenManager().refreshRoster();
		app.getScreenManager().refreshConversations();
	}

	public final void receiveMessage(int uin, String text, int time) {
		ConversationStore conversations = app.getRozmowy();
		ScreenManager screenManager = app.getScreenManager();
		ChatScreen chat = conversations.openChat(uin);
		chat.addMessage(uin, text);
		// A message for a chat already on screen is not flagged unread.
		if (!chat.isShown())
			conversations.markUnread(uin);
		screenManager.playSound();
		screenManager.vibrate(500);
		screenManager.refreshActiveChat();
		screenManager.refreshRoster();
		screenManager.refreshConversations();
	}

	public final void sendMessage(int uin, String text) {
		PacketBuffer packet = new PacketBuffer();
		packet.packetId = 0x0b;
		packet.writeUInt32(uin);
		packet.writeUInt32(++messageSeq);
		packet.writeUInt32(8);
		writeText(packet, text);
		packet.writeChar((char) 0);
		app.getConnection().send(packet);

		ChatScreen chat = app.getRozmowy().openChat(uin);
		chat.addMessage(Integer.parseInt(app.login), text);
		app.getScreenManager().showChatForm(chat);
	}

	public final void requestContactInfo(int uin) {
		// receiveCatalog shows the card under this stored number.
		catalogUin = uin;
		PacketBuffer packet = new PacketBuffer();
		packet.packetId = 0x14;
		packet.writeChar((char) 3);
		packet.writeUInt32(uin);
		writeText(packet, "FmNumber");
		packet.writeChar((char) 0);
		writeText(packet, Integer.toString(uin));
		packet.writeChar((char) 0);
		app.getScreenManager().showDataProgress();
		app.getConnection().send(packet);
	}

	/**
	 * Odpowiedz katalogu: pary nazwa, zero, wartosc, zero.
	 */
	public final void receiveCatalog(String text) {
		String first = "", last = "", nick = "", city = "";
		int pos = 0;
		while (pos < text.length()) {
			int nameEnd = text.indexOf('\0', pos);
			if (nameEnd < 0)
				break;
			// For "firstname\0Jan\0city\0X" the first pass finds zeros at 9 and 13 and takes Jan.
			// From pos 14 it finds the zero at 18 but no second zero, so the value runs to the end
			// and is X. A name without its zero ends the loop, and unknown names are skipped.
			int valueEnd = text.indexOf('\0', nameEnd + 1);
			if (valueEnd < 0)
				valueEnd = text.length();
			String name = text.substring(pos, nameEnd);
			String value = text.substring(nameEnd + 1, valueEnd);
			if (name.equals("firstname"))
				first = value;
			else if (name.equals("lastname"))
				last = value;
			else if (name.equals("nickname"))
				nick = value;
			else if (name.equals("city"))
				city = value;
			pos = valueEnd + 1;
		}
		app.getScreenManager().showDetails(catalogUin, first, last, nick, city);
		catalogUin = 0;
	}

	public final void onBack() {
		catalogUin = 0;
	}

	public final void contactAdded(int uin) {
		send(0x0d, uin);
	}

	public final void contactRemoved(int uin) {
		send(0x0e, uin);
	}
}
