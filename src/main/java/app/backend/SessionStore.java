/*
 * Persists a user email in the private "tcrm" preferences file; reads return an empty string until
 * an email is saved.
 */
package app.backend;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	
	private SharedPreferences prefs;
	private SharedPreferences deviceIdPrefs;
	/**
	 * Static, so each new instance replaces the editor that all instances write through; every
	 * instance targets the same file.
	 */
	private static SharedPreferences.Editor editor;
	
	public SessionStore(Context context) {
		// Opening shared preferences file
		prefs = context.getSharedPreferences("tcrm", Context.MODE_PRIVATE);
		// Getting editor object from shared preference
		editor = prefs.edit();
		
		deviceIdPrefs = context.getSharedPreferences("deviceID", Context.MODE_PRIVATE);
		deviceIdPrefs.edit();
		
	}
	
	public String getUserEmail() {
		return prefs.getString("userEmailKey", "");
	}
	
	public void setUserEmail(String userEmail) {
		editor.putString("userEmailKey", userEmail);
		editor.commit();
	}
	
	
	
}
