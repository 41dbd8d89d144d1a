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
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("current_version_code", 0);
	}

	public static void setCurrentVersionCode(Context context, int versionCode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_version_code", versionCode).apply();
	}

	public static SharedPreferences getDefaultPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString2(String key, String defaultValue, Context context) {
		return getDefaultPreferences(context).getString(key, defaultValue);
	}

	public static int getInt2(String key, int defaultValue, Context context) {
		return getDefaultPreferences(context).getInt(key, defaultValue);
	}

	public static long getLong2(String key, long defaultValue, Context context) {
		return getDefaultPreferences(context).getLong(key, defaultValue);
	}

	public static boolean getBoolean2(String key, boolean defaultValue, Context context) {
		return getDefaultPreferences(context).getBoolean(key, defaultValue);
	}

	public static SharedPreferences.Editor edit2(Context context) {
		return getDefaultPreferences(context).edit();
	}

	public static void putString2(String key, String value, Context context) {
		edit2(context).putString(key, value).apply();
	}

	/**
	 * 使用commit同步写入
	 */
	public static void putStringCommit(String key, String value, Context context) {
		edit2(context).putString(key, value).commit();
	}

	public static void putInt2(String key, int value, Context context) {
		edit2(context).putInt(key, value).apply();
	}

	public static void putLong2(String key, long value, Context context) {
		edit2(context).putLong(key, value).apply();
	}

	public static void putBoolean2(String key, boolean value, Context context) {
		edit2(context).putBoolean(key, value).apply();
	}

	public static void remove2(String key, Context context) {
		edit2(context).remove(key).apply();
	}
}
