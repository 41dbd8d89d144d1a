/*
 * Keeps one process-wide list of recently mentioned users and one list of stock maps, both stored
 * as JSON strings in preferences. The first getInstance call builds the instance, which creates a
 * Gson and loads both lists through the context returned by ThemeManager. addRecentUser moves or
 * appends a user at the end of the list, drops the oldest entry when ten are held and writes the
 * user list back.
 */
package com.sollenex.android.community;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentMentionCache {

    private Gson gson;
    private List<User> recentUsers = new ArrayList<>();
    private List<Map<String, String>> recentStocks = new ArrayList<>();

    private final static String TAG = "RecentMentionCache";
    private static RecentMentionCache instance;

    private RecentMentionCache() {
        init();
    }

    private void init() {
        gson = new Gson();
        loadRecentUsers();
        loadRecentStocks();
    }

    public synchronized static RecentMentionCache getInstance() {
        if (instance == null)
            instance = new RecentMentionCache();
        return instance;
    }

    /**
     * A user already present, matched by User equality, moves to the end. A new user is appended,
     * and index 0 is dropped first when the list holds ten or more, so a list of ten stays at ten
     * with the newest last.
     */
    public void addRecentUser(User user) {
        if (user == null) return;

        if (recentUsers.contains(user)) {
            recentUsers.remove(user);
        } else if (recentUsers.size() >= 10) {
            recentUsers.remove(0);
        }
        recentUsers.add(user);

        save();
    }

    private void save() {
        PreferenceHelper.putString("recently_mentioned_user_new",
                gson.toJson(recentUsers), ThemeManager.getInstance().getContext());
    }

    public List<User> loadRecentUsers() {
        String s = PreferenceHelper.getString("recently_mentioned_user_new",
                null, ThemeManager.getInstance().getContext());
        // Gson yields null for a missing preference (a null string), which falls back to a fresh
        // empty list. Otherwise the string is parsed a second time and that list is kept.
        if (gson.fromJson(s, new TypeToken<List<User>>() {
        }.getType()) != null) {
            this.recentUsers = gson.fromJson(s, new TypeToken<List<User>>() {
            }.getType());
        } else {
            this.recentUsers = new ArrayList<>();
        }

        return recentUsers;
    }

    /**
     * Uses the same null fallback as loadRecentUsers, for the stock list under its own key; each
     * entry is a string-to-string map.
     */
    public List<Map<String, String>> loadRecentStocks() {
        String s = PreferenceHelper.getString("recently_mentioned_stock",
                null, ThemeManager.getInstance().getContext());
        if (gson.fromJson(s, new TypeToken<List<Map<String, String>>>() {
        }.getType()) != null) {
            this.recentStocks = gson.fromJson(s, new TypeToken<List<Map<String, String>>>() {
            }.getType());
        } else {
            this.recentStocks = new ArrayList<>();
        }
        return recentStocks;
    }

}
