/*
 * Lazily created singleton wrapping the app's private SharedPreferences file, named after the
 * package. Getters return fixed defaults when a key is missing, and each save method writes one
 * key and commits synchronously. Several save methods skip zero or empty input, so an earlier
 * stored value is kept rather than overwritten.
 */
package com.calnolor.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
	private static PreferenceStore instance = null;
	private Context context;
	private SharedPreferences preferences;
	private String packageName = "";
	
	private PreferenceStore(Context context) {
		this.context = context;
		packageName = this.context.getPackageName();
		// MODE_PRIVATE keeps the file readable only by this app.
		preferences = this.context.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
	}

	public static PreferenceStore getInstance(Context context) {
		// The context from the first call is kept for the life of the process; context arguments
		// on later calls are ignored.
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}
	
	/** 获取登录用户标识 */
	public final String getLoginUserId() {
		
		// Returns the placeholder text when no user id has been stored.
		return preferences.getString("login_user_id", "Default_Value");
	}

	
	public final void saveRandom(int random) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("random", random);
		// commit writes synchronously and blocks the calling thread until the file is written.
		editor.commit();
	}
	
	public final void saveTempTime(long time){
		// Zero is treated as no value and ignored, matching the default of 0 in getTempTime.
		if(time != 0){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("temptime", time);
			editor.commit();
		}
	}
	public final void saveTempId(String tempId){
		// Null or empty ids are dropped, so an earlier id stays; getTempId returns an empty string
		// when none was saved.
		if(tempId != null && !"".equals(tempId)){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("tempid", tempId);
			editor.commit();
		}
		
	}
	public final String getTempId(){
		return preferences.getString("tempid", "");
	}
	public final void saveImsi(String imsi) {
		// Same rule as saveTempId: null or empty input leaves the stored value unchanged.
		if(imsi != null && !"".equals(imsi)){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("imsi", imsi);
			editor.commit();
		}
	}
	
	public final long getTempTime(){
		return preferences.getLong("temptime", 0);
	}
	
	public final String getImsi(){
		return preferences.getString("imsi", "");
	}
	
	public final int getRandom() {
		return preferences.getInt("random", 0);
	}
	
	public final int getCounter() {
		
		return preferences.getInt("counter", 0);
	}

	public final boolean isFirstNet(){
		// Defaults to true when the key has never been written.
		return preferences.getBoolean("first_net", true);
	}

}
