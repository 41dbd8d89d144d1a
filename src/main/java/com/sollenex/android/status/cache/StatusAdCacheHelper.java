/*
 * Takes the first ad status (mark 2) out of a feed list and stores it as JSON in private
 * SharedPreferences, along with the id of the status it followed. It then puts the stored ad back
 * into the list. insertAd runs the sequence: findAdIndex finds the ad, extractAd records the
 * anchor and the ad and then removes it, and restoreAd reinserts whatever is stored. Because of
 * this, an ad saved by an earlier call can appear in a later list that has no ad of its own.
 * clearCache wipes the store, after which restoreAd does nothing.
 */
package com.sollenex.android.status.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;

public class StatusAdCacheHelper {

    /**
     * A null or empty list returns before storage is touched. Any exception is printed and
     * swallowed, and the list stays in whatever state it had reached.
     */
    public static void insertAd(Context context, ArrayList<Status> statusList) {
        if (statusList == null || statusList.size() == 0) return;
        try {
            int position = findAdIndex(statusList);
            Log.e("StatusAdCacheHelper", "position=" + position);
            if (position != -1) {
                extractAd(context, statusList, position);
            }
            // This runs even when no ad was found, so an ad cached from an earlier list is
            // reinserted here.
            restoreAd(context, statusList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad is read before the remove, because removing shifts every later entry down one slot.
     */
    public static void extractAd(Context context, ArrayList<Status> statusList, int position) {
        Status ad = statusList.get(position);
        savePrePosition(context, statusList, position);
        saveAd(context, ad);
        statusList.remove(position);
    }

    public static void clearCache(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(STATUS_AD_CACHE_STORE, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * If no earlier status qualifies, for example when the ad sits at index 0, nothing is written
     * and any previously stored anchor id is kept.
     */
    public static void savePrePosition(Context context, ArrayList<Status> statusList, int position) {
        // remember the id of the nearest preceding status whose mark is not 3
        for (int i = position - 1; i >= 0; i--) {
            Status status = statusList.get(i);
            if (status.getMark() != 3) {
                SharedPreferences preferences = context.getSharedPreferences(STATUS_AD_CACHE_STORE, Context.MODE_PRIVATE);
                preferences.edit().putLong(STATUS_AD_CACHE_PRE_POSITION_KEY, status.getStatusId()).commit();
                break;
            }
        }
    }

    /**
     * A result of -1 means no anchor was ever stored, and restoreAd then leaves the list
     * untouched.
     */
    public static long getPrePositionId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(STATUS_AD_CACHE_STORE, Context.MODE_PRIVATE);
        return preferences.getLong(STATUS_AD_CACHE_PRE_POSITION_KEY, -1);
    }

    public static void saveAd(Context context, Status status) {
        SharedPreferences preferences = context.getSharedPreferences(STATUS_AD_CACHE_STORE, Context.MODE_PRIVATE);
        preferences.edit().putString(STATUS_AD_CACHE_KEY, GsonUtil.getGson().toJson(status)).commit();
    }

    public static Status getAd(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(STATUS_AD_CACHE_STORE, Context.MODE_PRIVATE);
        String gsonStr = preferences.getString(STATUS_AD_CACHE_KEY, "");
        Status statusAd = GsonUtil.getGson().fromJson(gsonStr, new TypeToken<Status>() {
        }.getType());
        return statusAd;
    }

    public static void restoreAd(Context context, ArrayList<Status> statusList) {
        long preAdStatusId = getPrePositionId(context);
        Status adStatus = getAd(context);
        if (preAdStatusId == -1 || adStatus == null) return;
        Log.e("StatusAdCacheHelper", "preAdStatusId=" + preAdStatusId);
        Log.e("StatusAdCacheHelper", "adStatus=" + adStatus.getStatusId());
        boolean inserted = false;
        // The anchor search only runs while this switch is off. With the switch on, the ad always
        // goes to the fixed slot below.
        if (!PrivilegePreferences.isStatusAdSwitchOn()) {
            for (int i = 0; i < statusList.size(); i++) {
                Status status = statusList.get(i);
                Log.e("StatusAdCacheHelper", "status.getStatusId()=" + status.getStatusId());
                Log.e("StatusAdCacheHelper", "status.getScreenName()=" + status.getScreenName());
                if (status.getStatusId() == preAdStatusId) {
                    // The ad lands directly after its anchor, so an anchor at index 4 puts the ad
                    // at index 5.
                    statusList.add(i + 1, adStatus);
                    inserted = true;
                    break;
                }
            }
        }

        if (!inserted) {
            // This is the fallback when the anchor is missing or was skipped. The ad goes in the
            // fourth slot, or at the end of a shorter list: size 2 gives index 2, and size 10
            // gives index 3.
            statusList.add(Math.min(statusList.size(), 3), adStatus);
        }
    }

    /**
     * Returns the index of the first mark 2 entry, or -1 if there is none. Only one ad is handled
     * per insertAd call.
     */
    public static int findAdIndex(ArrayList<Status> statusList) {
        int position = -1;
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i).getMark() == 2) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Every helper uses this one preferences file. The two keys below hold the anchor status id
     * and the ad's JSON.
     */
    private static final String STATUS_AD_CACHE_STORE = "STATUS_AD_CACHE_STORE";
    private static final String STATUS_AD_CACHE_PRE_POSITION_KEY = "STATUS_AD_CACHE_PRE_POSITION_KEY";
    private static final String STATUS_AD_CACHE_KEY = "STATUS_AD_CACHE_KEY";
}
