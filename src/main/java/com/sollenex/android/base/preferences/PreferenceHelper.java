/*
 * Thin static access to the app's default SharedPreferences: typed getters return the caller's
 * default for a missing key, and typed putters write the value. Gson helpers store and load any
 * object as JSON in a SharedPreferences that the caller supplies. Most writes use apply, which
 * returns before the disk write finishes; putStringCommit and putObject use commit, which blocks
 * until it does. Every method takes its own Context, and appContext is only assigned from outside
 * and never read here.
 */
package com.sollenex.android.base.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class PreferenceHelper {

	public static Context appContext;
	
	/**
	 * putObject writes this when no type is given; SharedPreferences treats a null string as a
	 * removal, so the key is deleted and getObject then returns null.
	 */
	public final static String placeholderString = null;

	@SuppressLint ( "NewApi" )
	public static void putObject ( SharedPreferences sp, Object obj, Type type, String key ) {
		SharedPreferences.Editor editor = sp.edit ();
		if ( type != null ) {
			Gson gson = new Gson ();
			editor.putString ( key, gson.toJson ( obj, type ) );
		} else {
			editor.putString ( key, placeholderString );
		}
		editor.commit ();
	}

	@SuppressLint ( "NewApi" )
	public static Object getObject ( SharedPreferences sp, String key, Type type ) {
		// A missing key, an empty stored string and JSON that fails to parse as the given type all
		// come back as null, so callers cannot tell them apart and must cast the Object result
		// themselves.
		String object = sp.getString ( key, "" );
		if ( !object.equals ( "" ) ) {
			Gson gson = new Gson ();
			try {
				return gson.fromJson ( object, type );
			}
			catch ( JsonSyntaxException e ) {
				return null;
			}
		}
		return null;
	}


	public static int getCurrentVersionCode(Context context) {
		// Reads 0 until setCurrentVersionCode has stored a value.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("current_version_code", 0);
	}

	public static void setCurrentVersionCode(Context context, int versionCode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_version_code", versionCode).apply();
	}

	public static SharedPreferences getDefaultPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(String key, String defaultValue, Context context) {
		return getDefaultPreferences(context).getString(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue, Context context) {
		return getDefaultPreferences(context).getInt(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue, Context context) {
		return getDefaultPreferences(context).getLong(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue, Context context) {
		return getDefaultPreferences(context).getBoolean(key, defaultValue);
	}

	public static SharedPreferences.Editor edit(Context context) {
		return getDefaultPreferences(context).edit();
	}

	public static void putString(String key, String value, Context context) {
		edit(context).putString(key, value).apply();
	}

	/**
	 * 使用commit同步写入
	 */
	public static void putStringCommit(String key, String value, Context context) {
		edit(context).putString(key, value).commit();
	}

	public static void putInt(String key, int value, Context context) {
		edit(context).putInt(key, value).apply();
	}

	public static void putLong(String key, long value, Context context) {
		edit(context).putLong(key, value).apply();
	}

	public static void putBoolean(String key, boolean value, Context context) {
		edit(context).putBoolean(key, value).apply();
	}

	public static void remove(String key, Context context) {
		edit(context).remove(key).apply();
	}
}
