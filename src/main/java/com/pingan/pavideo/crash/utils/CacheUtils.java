/*
 * Static helpers around one SharedPreferences file named config_pingan, opened lazily from
 * whichever Context first reaches a getter or putter and then reused by every later call. Writes
 * go through commit, so they finish before the method returns. login keeps a comma-terminated list
 * of names under a caller-chosen key; it reads the current list from the static cacheStr and
 * writes through mcontext, so both must be assigned first. showPopup likewise needs mPopupWindow
 * and mListView set. Nothing here updates cacheStr after login writes.
 */
package com.pingan.pavideo.crash.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

public class CacheUtils {

    public static final String HAS_LAST_REG = "hasLastReg";
    private static final String NAME = "config_pingan";
    /**
     * Shared preferences handle; once it is set, later calls ignore their Context argument.
     */
    private static SharedPreferences sp;
    private static String TAG = CacheUtils.class.getSimpleName();
    public static ListView mListView;
    public static Context mcontext;
    public static String cacheStr;
    public static PopupWindow mPopupWindow;
    public static LinkedList<String> cacheList;
    static EditText meditText;

    public static boolean getBoolean(Context ctx, String key, Boolean defaultValue){
        if (sp == null) {
            sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        
        PaPhoneLog.i("sp", "sp="+sp);
        return sp.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context ctx, String key, Boolean value){
        if (sp == null){
            sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public static void putString(Context ctx, String key, String value) {
        try {
            if (sp == null) {
                sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            }
            sp.edit().putString(key, value).commit();
        } catch (Exception e) {
            PaPhoneLog.e(TAG, "getString---Exception --", e);
            e.printStackTrace();
        }
    }
    
    public static String getString(Context ctx, String key, String defaultValue) {
        try {
            if (sp == null) {
                sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            PaPhoneLog.e(TAG, "getString---Exception --", e);
            e.printStackTrace();
        }
        return sp.getString(key, defaultValue);
    }
    
    static class HolderView {
        TextView tvCache;
    }
    
    
    /**
     * cacheStr and mcontext must be set before calling. Names are kept as a comma-terminated list.
     * A name already present is removed and re-appended, so it moves to the end: "ann,bob," with
     * "ann" becomes "bob,ann,". Presence and removal match whole entries, and the name is taken
     * literally.
     */
    public static void login(EditText etName,String key){
        String name = etName.getText().toString().trim();
        PaPhoneLog.i(TAG, cacheStr);
        // Prefixing a comma lets the first entry match as well. With cacheStr "ann,bob,", the text
        // ",ann,bob," contains ",ann,", while a name "an" does not match.
        if((","+cacheStr).contains(","+name+",")){
           // Replacing ",name," with a single comma cuts the entry out, and substring(1) drops the
           // added leading comma before the name is appended at the end.
           String s = (","+cacheStr).replace(","+name+",", ",").substring(1);
           putString(mcontext, key, s+name+",");
        }else{
           putString(mcontext, key, cacheStr+name+",");
           // The toast appears only when the name was not yet in the list.
           Toast.makeText(mcontext, name, Toast.LENGTH_SHORT).show();
        }
    } 
    
    public static void showPopup(){
        mPopupWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
    }
}
