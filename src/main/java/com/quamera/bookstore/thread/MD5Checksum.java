/*
 * Checks a downloaded book file against the MD5 digest the server gives for that book.
 * getChecksumFromServer posts the user id, access token and book id and stores the returned digest
 * in the default shared preferences; isChecksumMatch hashes the local file and compares it with
 * that stored value. Both read the bookID field, so setBookID must be called first, and the HTTP
 * call runs on the calling thread.
 */
package com.quamera.bookstore.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quamera.bookstore.Configuration;
import com.quamera.bookstore.network.HTTPRequest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MD5Checksum {
	private final String APIURL = "https://store.example/api/web_services/book_md5_checksum";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static final String KEY = "checksum";
    public static char[] hexDigits = "0123456789abcdef".toCharArray();
    private int bookID;
    
    public MD5Checksum(Context context)
    {
    	this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = preferences.edit();
    }
    
    private Boolean getChecksum() {
    	Boolean success = false;
    	
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>(1);
		
		postParameters.add(new BasicNameValuePair("uid", String.valueOf(Configuration.UID)));
		postParameters.add(new BasicNameValuePair("access_token", Configuration.AccessToken));
		postParameters.add(new BasicNameValuePair("id", String.valueOf(bookID)));
		
		HTTPRequest apiCall = new HTTPRequest();
		JSONObject json = apiCall.getJSONFromUrl_POST(APIURL,postParameters);
		
		// optInt gives 0 when the field is missing, so only an explicit 1 stores a digest; a
		// failed request leaves any earlier value in place.
		if(json.optInt("success") == 1) {
			success = true;
	    	editor.putString(getKey(bookID), json.optString("md5_checksum"));
	    	editor.commit();
		} else {
			success = false;
		}
		return success;
	}
    
    public void getChecksumFromServer() {
    	getChecksum();
    }
    
    /**
     * Each book gets its own preference key, for example book 42 maps to "checksum42".
     */
    public static String getKey(int bookID) {
    	return MD5Checksum.KEY + bookID;
    }
    
    /**
     * Reads the file in 1024-byte chunks into one MD5 digest and returns it as lowercase hex, or
     * null when opening or reading fails, for example when the file does not exist.
     */
    public String getFileChecksum(String filepath) {
    	
    	String checksum = null;
    	InputStream fis = null;
    	
    	try {
    		  fis =  new FileInputStream(filepath);
    		  
    		  byte[] buffer = new byte[1024];
    		  MessageDigest complete = MessageDigest.getInstance("MD5");
    		  int numRead = 0;
    		  do {
    		   numRead = fis.read(buffer);
    		   if (numRead > 0) {
    		    complete.update(buffer, 0, numRead);
    		   }
    		  } while (numRead != -1);
    		  byte[] hashBytes = complete.digest();
    		  checksum = convertHashToString(hashBytes);
    	} catch (Exception e) {
    		return null;
    	} catch(Throwable e) {
    		throw e;
    		 
    	} finally {
    		 if(fis!= null)
				try {
					fis.close();
				} catch (Exception e) {}
    	}
    	
    	return checksum;
    }
    
    /**
     * Adding 0x100 forces three hex digits, and dropping the first keeps two with a leading zero:
     * byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
     */
    private String convertHashToString(byte[] hashBytes) {
       String returnVal = "";
       for (int i = 0; i < hashBytes.length; i++) {
        returnVal += Integer.toString(( hashBytes[i] & 0xff ) + 0x100, 16).substring(1);
       }
       return returnVal;
   }
    
    public boolean isChecksumMatch(String filepath) {
    	boolean success = false;
    	
    	String fileChecksum = getFileChecksum(filepath);
    	// A book with no stored digest gets "", which never equals a computed hex digest, so the
    	// check fails.
    	String apiChecksum = preferences.getString(getKey(bookID), "");
    	Log.i("GRAMEDIANA", "FILE     CHECKSUM " + bookID + ":" + fileChecksum);
    	Log.i("GRAMEDIANA", "EXPECTED CHECKSUM " + bookID + ":" + preferences.getString(getKey(bookID), "Not checksum found"));
    	success = fileChecksum != null && fileChecksum.equals(apiChecksum);
    	
    	return success;
    }
    
    public void setBookID(int id){
    	this.bookID = id;
    }

}
