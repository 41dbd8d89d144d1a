/*
 * Keeps one process-wide list of recent search keywords and stores it in preferences as a JSON
 * string array, under the current theme's preference scope. The constructor loads the stored list.
 * addRecord and clearRecords change the in-memory list and then write it back. loadHistory
 * replaces the in-memory list with whatever is stored.
 */
package com.sollenex.android.common.search;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {
    private static final String TAG = "SearchHistoryManager";
    private static final String PREF_KEY_SEARCH_HISTORY = "search_history";
    private List<String> searchHistory;
    private static SearchHistoryManager instance;

    private Gson gson = new Gson();

    private SearchHistoryManager(){
        searchHistory = new ArrayList<>();
        initHistory();
    }

    private void initHistory(){
        loadHistory();
    }

    public synchronized static SearchHistoryManager getInstance(){
        if(instance == null){
            instance = new SearchHistoryManager();
        }
        return instance;
    }

    /**
     * An existing keyword is moved to the end instead of being duplicated. A new keyword added
     * while 30 are held first drops the oldest at index 0, so the newest is always last. Null or
     * empty keys are ignored.
     */
    public void addRecord(String key){
        if(TextUtils.isEmpty(key)){
            return;
        }
        if (searchHistory.contains(key)) {
            searchHistory.remove(key);
        } else if(searchHistory.size() >= 30){
            searchHistory.remove(0);
        }
        searchHistory.add(key);
        saveHistory();
    }

    private void saveHistory() {
        String json = gson.toJson(searchHistory);
        PreferenceHelper.putString(PREF_KEY_SEARCH_HISTORY, json, ThemeManager.getInstance().getPreferenceScope());
    }

    public void clearRecords() {
        Logger2.debug(TAG, "clearSearchRecord");
        searchHistory.clear();
        saveHistory();
    }

    /**
     * Gson parses a missing preference (null) to null, which falls back to an empty list.
     */
    public List<String> loadHistory() {
        String json = PreferenceHelper.getString(PREF_KEY_SEARCH_HISTORY, null, ThemeManager.getInstance().getPreferenceScope());
        Object object =  gson.fromJson(json, new TypeToken<List<String>>(){}.getType());
        if(object != null){
            searchHistory = gson.fromJson(json, new TypeToken<List<String>>(){}.getType());
        } else {
            searchHistory = new ArrayList<>();
        }
        return searchHistory;
    }
}
