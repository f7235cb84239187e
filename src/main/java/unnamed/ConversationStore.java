/*
 * Keeps the open conversations as a list of number, chat screen and unread flag, searched linearly
 * by number. openChat creates an entry only when find returns none, so each number has at most one
 * entry and one ChatScreen. closeChat drops the entry, and a later openChat starts a fresh
 * ChatScreen. The unread flags feed getUnreadCount, while isOnline reads the contact book's status
 * rather than anything stored here.
 */
package unnamed;

import Common.Main;

import java.util.Vector;

/**
 * Otwarte rozmowy: jeden ChatScreen na numer, w kolejnosci otwarcia, kazda ze znacznikiem
 * nieprzeczytanej wiadomosci.
 */
public final class ConversationStore {
	private Vector entries;

	public ConversationStore() {
		entries = new Vector();
	}

	private Conversation find(int uin) {
		for ( int i=0; i < entries.size(); i++ ) {
			Conversation current = (Conversation) entries.elementAt(i);
			if ( current.uin == uin )
				return current;
		}
		return null;
	}

	public final ChatScreen findChat(int uin) {
		Conversation current = find(uin);
		if ( current != null )
			return current.chat;
		return null;
	}

	/**
	 * Rozmowa z numerem uin, otwierana gdy jeszcze jej nie ma.
	 */
	public final ChatScreen openChat(int uin) {
		Conversation current = find(uin);
		if ( current == null ) {
			current = new Conversation(uin);
			entries.addElement(current);
		}
		return current.chat;
	}

	public final void closeChat(int uin) {
		Conversation current = find(uin);
		if ( current != null )
			entries.removeElement(current);
	}

	/**
	 * Unknown numbers are ignored by markRead and markUnread.
	 */
	public final void markRead(int uin) {
		Conversation current = find(uin);
		if ( current != null )
			current.unread = false;
	}

	public final void markUnread(int uin) {
		Conversation current = find(uin);
		if ( current != null )
			current.unread = true;
	}

	public final int conversationCount() {
		return entries.size();
	}

	/**
	 * Copies numbers in opening order and stops at the shorter of the list and the array, so a
	 * short array is filled only partly and a long one keeps its extra slots.
	 */
	public final void fillIds(int[] idList) {
		for ( int i=0; i < entries.size() && i < idList.length; i++ )
			idList[i] = ((Conversation) entries.elementAt(i)).uin;
	}

	/**
	 * Dostepny lub zajety (z opisem lub bez) wedlug ostatniego statusu w ContactBook.
	 */
	public final boolean isOnline(int uin) {
		int status = Main.getInstance().getKontakty().getStatus(uin);
		return status == 2 || status == 3 || status == 4 || status == 5;
	}

	public final int getUnreadCount() {
		int count = 0;
		for ( int i=0; i < entries.size(); i++ ) {
			if ( ((Conversation) entries.elementAt(i)).unread )
				count++;
		}
		return count;
	}

	static class Conversation {
		public int uin;
		public ChatScreen chat;
		public boolean unread;

		Conversation(int uin) {
			this.uin = uin;
			this.chat = new ChatScreen(uin);
			this.unread = false;
		}
	}
}
