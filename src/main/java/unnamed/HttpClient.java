package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Klasa zawierajaca metodę pobierającą z serwera http stronę
 */
public final class HttpClient {
	private HttpConnection connection = null;
	private DataInputStream input = null;
	private DataOutputStream output = null;
	private String cookies;
	
	public HttpClient(){
		cookies = "";
	}
	
    /**
     * Pobiera strone z serwera http
     * @param link Adres strony (host/sciezka)
     * @param data Parametry zapytania
     * @param offset 	liczba pomijanych znakow od poczatku strony
     * @param length 	<0  - do konca strony
     * 					>0  - porcja danych o sztywnym rozmiarze
     * @return Pobrana tresc strony
     * @throws Exception W przypadku niepowodzenia
     */
    public final String fetch(String link, String data, int offset, int length) throws Exception {
    	String response = null;
    	// Parametry zapytania w postaci (param1=value1&param2=value2&param3=value3)
    	String url = link.substring(0,link.indexOf('/'));
    	String params = link.substring(link.indexOf('/')+1);

	    try {
	    	connection = (HttpConnection) Connector.open( url + "/" + params + "?" + data);
	    	connection = prepareConnection(connection);
	    	if ( connection == null ) {
	    		throw new Exception("Nieprawidłowe ustawienie nagłowów...");
	    	} else {
	    		// Only cookies from the first response are stored. Those from a redirect target
	    		// are not.
	    		if ( ! storeCookies(connection) ) {
	    			throw new Exception("Nieprawidłowe wczytanie ciasteczek...");
	    		}
	    	}

	    	if ( connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) {
	    		link = connection.getHeaderField("Location");
	    		if ( link .indexOf("http://") < 0 ) {
	    			link = url + link;
	    		}
	    		connection.close();
	    		connection = (HttpConnection) Connector.open( link );
	    		connection = prepareConnection(connection);
	    	}
	    	
	    	if ( connection.getResponseCode() == HttpConnection.HTTP_OK){
	    		input = connection.openDataInputStream();
	    		int ch;
	    		int i = 0;
	    		StringBuffer htmlcode = new StringBuffer();
	    		// The first offset bytes are skipped. A positive length counts down to 0 and stops
	    		// the read; a negative length never reaches 0, so reading runs to the end. With
	    		// offset 10 and length 5, bytes 10 to 14 are kept. Each byte becomes one char,
	    		// with no charset decoding.
	    		while ( ((ch = input.read()) != -1 ) && ( length != 0  ) ){
	    			if ( i >= offset ) {
	    				htmlcode.append((char)ch);
	    				length--;
	    			}
				i++;
	    		}
	    		input.close();
				connection.close();
	    		response = htmlcode.toString();
	    	} else 
	    		throw new Exception("Nieprawidłowa odpowiedź serwera ("+connection.getResponseCode()+")...");
			
	    } catch(Exception e) {
			// Only the message is kept in the rethrown exception.
			throw new Exception(e.getMessage());
		} finally { 
			try {
				if ( input != null )
					input.close();
				if ( output != null ) 
					output.close();
				if ( connection != null ) {
					connection.close();
				}
			} catch (Exception ex) { }
			
			// Cleared so that the next call starts without stale streams.
			input = null;
			output = null;
			connection = null;
	    }
	    
	    return response;
    }

    private HttpConnection prepareConnection(HttpConnection connect) {
    	try {
	    	connect.setRequestProperty("User-Agent", "FotkaMobile; Profile/MIDP-1.0 Configuration/CLDC-1.0");
	    	connect.setRequestProperty("Accept-Language","pl,en-us;q=0.7,en;q=0.3");
	    	connect.setRequestProperty("Accept","text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
	    	if (cookies.length() > 0)
	    		connect.setRequestProperty("Cookie",cookies);
	
	    	connect.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
	    	
	  	    return connect;
    	} catch (Exception ex) { 
    		return null;
    	}
    }

    private boolean storeCookies(HttpConnection connect) {
	try {
		int i = 0;
		String temp;
		String cookie;
		int startIndex;
		while ( connect.getHeaderField(i) != null ) {
		  // For each Set-Cookie header, the part up to and including the first ';' is kept as
		  // "name=value;"; a header with no ';' is kept whole, with one added.
		  if ( connect.getHeaderFieldKey(i).toLowerCase().indexOf("set-cookie") >= 0 ) {
		    temp = connect.getHeaderField(i) + ";";
		    startIndex = temp.indexOf(';');
		    cookie = temp.substring(0,startIndex+1);
		    startIndex = cookie.indexOf('=');
		    // ";name=", so that a name is not found inside a longer one
		    temp = ";" + cookie.substring(0,startIndex) + "=";
		    // A pair with the same name is cut out before the new one is appended. With cookies
		    // "a=1;b=2;" and a new "a=3;", the result is "b=2;a=3;".
		    startIndex = (";" + cookies).indexOf(temp);
		    if (startIndex >= 0) {
		       String t1 = cookies.substring(0,startIndex);
		       String t2 = cookies.substring(startIndex);
		       t2 = t2.substring(t2.indexOf(";")+1);
		       cookies = t1 + t2;
		    }
		    cookies += cookie;
		  }
		  i++;
		}
		return true;
     } catch (Exception ex) { 
    	 return false;
     }
    }
}
