/*
 * Keeps the contacts as ContactEntry objects in a Vector, loaded from the record store "kontakty",
 * where each record is an int id followed by a UTF name. Every insert, removal or rename re-sorts
 * the list by case-insensitive name with an in-place quicksort. Lookups scan linearly and leave
 * their result in the shared current field. List changes are mirrored into the store, and the
 * engine hears of added or removed ids unless its state is 1 or 21; status and description stay in
 * memory only.
 */
package unnamed;

import Common.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Lista kontaktow przechowywana w magazynie rekordow "kontakty"
 */
public final class ContactBook {
	/**
	 * Scratch reference overwritten by every lookup and loop. Methods read it right after their
	 * own scan, so its value between calls means nothing.
	 */
	private ContactEntry current;
	private RecordStore store;
	private RecordEnumeration records;
	private Vector entries;

	public ContactBook() {
		entries = new Vector();
		loadContacts();	// wczytuje dane o wszystkich kontaktach z pamieci 
		sort(0, entries.size() - 1);	// sortuje rekordy w vectorze
	}

	private void loadContacts() {
		try {
			// Each record must fit in 66 bytes: 4 for the id, 2 for the UTF length and at most 60
			// for the name: the forms' 20 characters, each of up to 3 bytes in UTF.
			byte[] tmp = new byte[66];
			store = RecordStore.openRecordStore("kontakty", true);
			records = store.enumerateRecords(null, null, true);
			ByteArrayInputStream contactsBIS = new ByteArrayInputStream(tmp);
			DataInputStream contactsDIS = new DataInputStream(contactsBIS);
			
			int count = store.getNumRecords();
			for ( int i=0; i < count; i++ ) {
				// The enumeration has no comparator, so record order is not defined; the sort in
				// the constructor puts the entries in name order.
				store.getRecord(records.nextRecordId(),tmp,0);
				int id = contactsDIS.readInt();
				String name = contactsDIS.readUTF();
				// Rewinds the stream to the start of tmp, which getRecord refills from offset 0 on
				// each pass. Without it, the next read would continue past the previous record.
				contactsBIS.reset();
				entries.addElement(new ContactEntry(id, name));
			}

			contactsBIS.close();
			contactsDIS.close();
			records.destroy();
			store.closeRecordStore();
		} catch (Exception ex) {
			// Entries read before the failure stay in the list. This call relies on Main having
			// created its screen manager before the contact book.
			Main.getInstance().getScreenManager().showError("Błąd!","Nie udało się załadować listy kontaktów...\n\n"+ex.toString());
		}
	}

	private void swap(int a, int b) {
		Object t = entries.elementAt(a);
		entries.setElementAt(entries.elementAt(b), a);
		entries.setElementAt(t, b);
	}

	/**
	 * Quicksort with the right-most name as pivot, comparing lower-cased names. Example for [b, a,
	 * c]: pivot c, i stops at 2 and j at 1, so swap(2,2) changes nothing. Then sort(0,1) with
	 * pivot a stops i at 0, j runs down to 0, and swap(0,1) gives [a, b, c].
	 */
	private void sort( int l, int r ) {
		if ( r <= l )
			return;

		String v = ((ContactEntry) entries.elementAt(r)).name;
		int i = l - 1;
		int j = r;
		for (;;) {
			while ( ((ContactEntry) entries.elementAt(++i)).name.toLowerCase().compareTo( v.toLowerCase() ) < 0 );

			while ( j > 0 ) {
				if ( ((ContactEntry) entries.elementAt(--j)).name.toLowerCase().compareTo( v.toLowerCase() ) <= 0)
					break;
			}

			if ( i >= j )
				break;

			swap( i, j );
		}

		swap( i, r );
		sort( l, i - 1 );
		sort( i + 1, r );
	}

	private ContactEntry findById(int id) {
		for ( int i=0; i < entries.size(); i++ ) {
			current = (ContactEntry) entries.elementAt(i);
			if ( current.id == id )
				return current;
		}
		return null;
	}

	private ContactEntry findByName(String name) {
		for ( int i=0; i < entries.size(); i++ ) {
			current = (ContactEntry) entries.elementAt(i);
			if ( current.name.equals(name) )
				return current;
		}
		return null;
	}

	public final int getCount() {
		return entries.size();
	}

	/**
	 * Returns false and writes nothing when the array is too small. Ids come out in sorted-name
	 * order, and slots beyond getCount() are untouched.
	 */
	public final boolean fillIds(int[] idList) {
		if ( idList.length < entries.size() ) {
			return false;
		}
		for ( int i=0; i < entries.size(); i++ ) {
			idList[i] = ((ContactEntry) entries.elementAt(i)).id;
		}
		return true;
	}

	/**
	 * Returns -1 for an unknown name. For an unknown id, getName returns null and getStatus
	 * returns -1; for an unknown name, getDescription returns an empty string.
	 */
	public final int getIdByName(String name) {
		current = findByName(name);
		if ( current != null )
			return current.id;
		return -1;
	}

	public final String getName(int id) {
		current = findById(id);
		if ( current != null )
			return current.name;
		return null;
	}

	public final int getStatus(int id) {
		current = findById(id);
		if ( current != null )
			return current.status;
		return -1;
	}

	public final String getDescription(String name) {
		current = findByName(name);
		if ( current != null )
			return current.description;
		return "";
	}

	public final void updateEntry(int id, int status, String description) {
		int pos = 0;
		for ( pos=0; pos < entries.size(); pos++ ) {
			current = (ContactEntry) entries.elementAt(pos);
			if ( current.id == id )
				break;
		}
		// When the list is non-empty and no id matched, current is the last entry, whose id
		// differs, so nothing changes.
		if ( current.id == id ) {
			current.status = status;
			current.description = description;
			entries.setElementAt(current,pos);
		}
	}

	/**
	 * No duplicate check: an id or name already present gets a second entry and a second record.
	 */
	public final void addContact(int id, String name) throws Exception {
		current = new ContactEntry(id, name);
		entries.addElement(current);
		sort(0,entries.size() - 1);
		
		store = RecordStore.openRecordStore("kontakty", true);
		ByteArrayOutputStream contactOS = new ByteArrayOutputStream();
		DataOutputStream contactDOS = new DataOutputStream(contactOS);
		contactDOS.writeInt(id);
		contactDOS.writeUTF(name);
		contactDOS.flush();

		byte[] tmp;
		tmp = contactOS.toByteArray();
		store.addRecord(tmp,0,tmp.length);
		contactOS.reset();
		contactOS.close();
		contactDOS.close();
		store.closeRecordStore();
		
		// The engine is notified only when its state is neither 1 nor 21; the list and the store
		// are updated either way.
		if ( (Main.getInstance().getEngine().state != 1)&&(Main.getInstance().getEngine().state != 21) )
			Main.getInstance().getEngine().contactAdded(id);
	}

	public final void remove(String name) {
		int pos = 0;
		// The id is looked up before removal, because the stored record is matched by id, not by
		// name.
		int id = getIdByName(name);

		for ( pos=0; pos < entries.size(); pos++ ) {
			current = (ContactEntry) entries.elementAt(pos);
			if ( current.name.equals(name) )
				break;
		}
		if ( current.name.equals(name) ) {
			entries.removeElementAt(pos);
			sort(0,entries.size() - 1);
				try {
				byte[] tmp = new byte[66];
				store = RecordStore.openRecordStore("kontakty", true);
				records = store.enumerateRecords(null, null, true);
				ByteArrayInputStream contactsBIS = new ByteArrayInputStream(tmp);
				DataInputStream contactsDIS = new DataInputStream(contactsBIS);
				
				int count = store.getNumRecords();
				int rid = 0;
				for ( int i=0; i < count; i++ ) {
					rid = records.nextRecordId();
					store.getRecord(rid,tmp,0);
					if ( contactsDIS.readInt() == id ) {
						store.deleteRecord(rid);
						break;
					}
					contactsBIS.reset();
				}
				contactsBIS.close();
				contactsDIS.close();
				records.destroy();
				store.closeRecordStore();
			} catch (Exception ex) { }
			if ( (Main.getInstance().getEngine().state != 1)&&(Main.getInstance().getEngine().state != 21) )
				Main.getInstance().getEngine().contactRemoved(id);
		}
	}

	/**
	 * Finds the entry by oldName but the stored record by oldId. The entry takes both new values
	 * in place, and the list is re-sorted.
	 */
	public final void renameEntry(int oldId, int newId, String oldName, String newName) {
		int pos = 0;
		for ( pos=0; pos < entries.size(); pos++ ) {
			current = (ContactEntry) entries.elementAt(pos);
			if ( current.name.equals(oldName) )
				break;
		}
		if ( current.name.equals(oldName) ) {
			current = (ContactEntry) entries.elementAt(pos);
			current.id = newId;
			current.name = newName;
			entries.setElementAt(current,pos);
			sort(0,entries.size() - 1);
			try{
				int rid = 0;
				byte[] tmp = new byte[66];
				store = RecordStore.openRecordStore("kontakty", true);
				records = store.enumerateRecords(null, null, true);
				ByteArrayInputStream contactsBIS = new ByteArrayInputStream(tmp);
				DataInputStream contactsDIS = new DataInputStream(contactsBIS);
				
				int count = store.getNumRecords();
				for ( int i=0; i < count; i++ ) {
					rid = records.nextRecordId();
					store.getRecord(rid,tmp,0);
					if ( contactsDIS.readInt() == oldId )
						break;
					contactsBIS.reset();
					// Reset on every miss, so after the loop rid is nonzero only if a record held
					// oldId. RMS record ids start at 1, so 0 cannot be a real id.
					rid = 0;
				}
				contactsBIS.close();
				contactsDIS.close();
				
				ByteArrayOutputStream contactOS = new ByteArrayOutputStream();
				DataOutputStream contactDOS = new DataOutputStream(contactOS);
				contactDOS.writeInt(newId);
				contactDOS.writeUTF(newName);
				contactDOS.flush();

				byte[] tmp2;
				tmp2 = contactOS.toByteArray();
				// No record holds oldId: no other contact's record is overwritten.
				if ( rid != 0 )
					store.setRecord(rid,tmp2,0,tmp2.length);
				contactOS.reset();
				contactOS.close();
				contactDOS.close();

				records.destroy();
				store.closeRecordStore();
			}catch(Exception ex){}
			// A changed id is reported as removal of oldId and then addition of newId; a rename
			// that keeps the id tells the engine nothing.
			if ((Main.getInstance().getEngine().state != 1)&&(Main.getInstance().getEngine().state != 21)&&(oldId != newId)){
				Main.getInstance().getEngine().contactRemoved(oldId);
				Main.getInstance().getEngine().contactAdded(newId);
			}
		}
	}

	/**
	 * Sets every entry back to the values a new ContactEntry starts with: status 1 and an empty
	 * description.
	 */
	public final void resetAll() {
		int size = entries.size();
		for ( int i=0; i < size; i++ )
			updateEntry(((ContactEntry) entries.elementAt(i)).id, 1, "");
	}

	/**
	 * Mutable holder: renameEntry changes id and name in place, and updateEntry changes status and
	 * description. Only id and name reach the record store.
	 */
	static class ContactEntry {
		public int id;
		public int status;
		public String name;
		public String description;

		ContactEntry(int id, String name) {
			this.id = id;
			this.name = name;
			this.status = 1;
			this.description = "";
		}
	}
}
