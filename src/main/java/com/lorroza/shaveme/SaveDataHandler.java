/*
 * A static wrapper over the app's default SharedPreferences that loads and saves booleans,
 * integers and strings by key, with the key names kept as constants here. setContext must be
 * called before any load or save, because every method looks up the preferences through the stored
 * context. Each save edits one key and commits it synchronously, so the value is written before
 * the call returns.
 */
package com.lorroza.shaveme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SaveDataHandler
{
	public static final String SAVE_STATE_POSITION = "shaveStatePosition";
	public static final String SAVE_BLOOD_ENABLED = "bloodEnabled";
	public static final String SAVE_SHAKE_ENABLED = "shakeEnabled";
	public static final String SAVE_VIBRATE_ENABLED = "vibrateEnabled";

	public static final String SAVE_TOUCH_HELP = "touchHelp";
	public static final String SAVE_SHAKE_HELP = "shakeHelp";
	public static final String SAVE_SKIN_TYPE = "configSkinType";
	public static final String SAVE_HAIR_TYPE = "configHairType";
	public static final String SAVE_HAIR = "hair";
	public static final String SAVE_UNDO = "undo";
	public static final String SAVE_VERSION = "version";
	public static final String SAVE_ACTIVE = "active";
	
	/**
	 * Shared by all methods and null until setContext runs.
	 */
	private static Context context = null;

	public static void setContext(Context c) {
		context = c;
	}
	
    /**
     * Returns valueDefault when the key is absent. A key stored with another type makes getBoolean
     * throw ClassCastException.
     */
    public static boolean loadBooleanForKey(String key, boolean valueDefault) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	return settings.getBoolean(key, valueDefault);
    }
    
    public static void saveBooleanForKey(String key, boolean value) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor editor = settings.edit();
        editor.putBoolean(key, value);
        
        // Commit the edits!
        editor.commit();
    }

    /**
     * The Integer parameters are unboxed for getInt and putInt, so a null default or value throws
     * NullPointerException.
     */
    public static Integer loadIntegerForKey(String key, Integer valueDefault) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	return settings.getInt(key, valueDefault);
    }

    public static void saveIntegerForKey(String key, Integer value) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor editor = settings.edit();
        editor.putInt(key, value);
        
        // Commit the edits!
        editor.commit();
    }

    /**
     * Same pattern for strings. getString can hand back a null valueDefault unchanged.
     */
    public static String loadStringForKey(String key, String valueDefault) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	return settings.getString(key, valueDefault);
    }
    
    public static void saveStringForKey(String key, String value) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor editor = settings.edit();
        editor.putString(key, value);
        
        // Commit the edits!
        editor.commit();
    }
	
}
