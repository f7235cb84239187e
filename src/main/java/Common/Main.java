/*
 * Acts as the MIDlet entry point and the single holder of the shared components, which other
 * classes reach through the static getInstance(). The constructor records the instance and builds
 * the screen manager, connection, contact book, engine, packet handler and conversation store. It
 * then restores user settings from the record store "ustawienia". The settings live in public
 * fields, which saveSettings writes back as one record.
 */
package Common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.ContactBook;
import unnamed.Engine;
import unnamed.Connection;
import unnamed.ConversationStore;
import unnamed.PacketHandler;
import unnamed.ScreenManager;

public class Main extends MIDlet {
	
    private static Main instance;
    private RecordStore settingsStore;
    private RecordEnumeration settingsRecords;
    private ScreenManager screenManager;	// Menadzer ekranow
    private Connection connection;			// Klasa polaczenia do serwera
    private ContactBook contacts;				// Klasa kontaktow
    private Engine engine;					// Silnik
    private PacketHandler listener;		// Klasa parsujaca pakiety
    private ConversationStore conversations;			// historia komunikacji

    public String login, haslo, server;
    public int ping;
    public int status;
    /**
     * All of these except zablokowany are written by saveSettings and restored by loadSettings, so
     * zablokowany starts false on every launch.
     */
    public boolean vibrate, sound, friends, showopis, zablokowany, przewijaj;
    
	public Main() {
		// Set before any component is built. ContactBook's constructor loads contacts and, on
		// failure, calls Main.getInstance().getScreenManager(), so both instance and screenManager
		// must exist before contacts is created.
		instance = this;

		screenManager = new ScreenManager();
		connection = new Connection();
        contacts = new ContactBook();
        engine = new Engine();
        listener = new PacketHandler();
        conversations = new ConversationStore();
		zablokowany = false;
	    
        loadSettings();
    }

    public void startApp() {
		screenManager.showRoster();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
		listener.disconnect();
        System.gc();
    }
    
    /**
     * @param text Tekst do wypisania w konsoli
     */
    public static void debug(String text){
    	System.out.println(text);
    }
    
    /**
     * @return Instancja MIDleta
     */
    public static Main getInstance() {
        return instance;
    }
    
    /**
     * @return Ekran wyswietlacza
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }
    
    /**
     * @return Obiekt zarzadzajacy wyswietlanym ekranamyu
     */
    public ScreenManager getScreenManager(){
    	return screenManager;
    }
    
    
    public Connection getConnection(){
    	return connection;
    }
    
    public ContactBook getKontakty(){
    	return contacts;
    }
    
    public Engine getEngine(){
    	return engine;
    }
    
    public PacketHandler getListener(){
    	return listener;
    }
    
    public ConversationStore getRozmowy(){
    	return conversations;
    }

    /**
     * Zapisuje na stale wszystkie ustawienia...
     */
    public void saveSettings() throws Exception{
    	settingsStore = RecordStore.openRecordStore("ustawienia", true);
    	settingsRecords = settingsStore.enumerateRecords(null, null, true);
    	ByteArrayOutputStream settingsOS = new ByteArrayOutputStream();
    	DataOutputStream settingsDOS = new DataOutputStream(settingsOS);
    	
    	// The write order here is the record format. loadSettings reads the same ten values in the
    	// same order, so adding or reordering a field means changing both methods.
    	settingsDOS.writeUTF(login);
    	settingsDOS.writeUTF(haslo);
    	settingsDOS.writeInt(ping);
    	settingsDOS.writeBoolean(vibrate);
    	settingsDOS.writeBoolean(sound);
    	settingsDOS.writeBoolean(showopis);
    	settingsDOS.writeBoolean(przewijaj);
    	settingsDOS.writeUTF(server);
    	settingsDOS.writeInt(status);
    	settingsDOS.writeBoolean(friends);
    	settingsDOS.flush();
    	
    	byte[] tmp;
    	tmp = settingsOS.toByteArray();
    	// Settings are kept as a single record. When one exists, the first id the enumeration
    	// yields is overwritten; otherwise a new record is added.
    	if (settingsStore.getNumRecords() >= 1){
    		settingsStore.setRecord(settingsRecords.nextRecordId(),tmp,0,tmp.length);
    	}else {
    		settingsStore.addRecord(tmp,0,tmp.length);
    	}
    	settingsOS.reset();
    	settingsOS.close();
    	settingsDOS.close();
    	settingsRecords.destroy();
    	settingsStore.closeRecordStore();
    }
    
    /**
     * Zczytuje ustawienia uzytkownika z zapisanego pliku
     */
    private void loadSettings(){
    	try {
	    	settingsStore = RecordStore.openRecordStore("ustawienia", true);
	    	settingsRecords = settingsStore.enumerateRecords(null, null, true);
	    	// The record must fit in 256 bytes. The fixed part is 19 bytes (three 2-byte UTF
	    	// lengths, two 4-byte ints and five 1-byte booleans), which leaves 237 bytes for the
	    	// encoded login, password and server.
	    	byte[] tmp = new byte[256];
	        ByteArrayInputStream settingsBIS = new ByteArrayInputStream(tmp);
	        DataInputStream settingsDIS = new DataInputStream(settingsBIS);	        
	        // On first run the store is empty, so nextRecordId throws and the catch block supplies
	        // defaults. getRecord copies into tmp, which the DataInputStream already wraps.
	        settingsStore.getRecord(settingsRecords.nextRecordId(),tmp,0);
	        this.login = settingsDIS.readUTF();
	        this.haslo = settingsDIS.readUTF();
	        this.ping = settingsDIS.readInt();
	        this.vibrate = settingsDIS.readBoolean();
	        this.sound = settingsDIS.readBoolean();
	        this.showopis = settingsDIS.readBoolean();
	        this.przewijaj = settingsDIS.readBoolean();
	        this.server = settingsDIS.readUTF();
	        this.status = settingsDIS.readInt();
	        this.friends = settingsDIS.readBoolean();
	        settingsBIS.reset();
	        settingsBIS.close();
	        settingsDIS.close();
	        settingsRecords.destroy();
	        settingsStore.closeRecordStore();
        } catch (Exception ex) {
        	this.login = "";
        	this.haslo = "";
        	this.server = "217.17.41.85";
        	this.status = 20;
        	this.friends = false;
        	this.przewijaj = true;
        	this.showopis = true;
        	this.ping = 60;
        	this.vibrate = false;
        	this.sound = true;
        }	
    }
}
