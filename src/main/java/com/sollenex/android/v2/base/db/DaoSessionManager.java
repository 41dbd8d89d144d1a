/*
 * Keeps one greenDAO session for the current user. getInstance compares the stored user id with
 * UserInfoPreferences, and on a change it releases the old manager and creates a new one.
 * getSession opens the helper, then the master, then the session, each only once. The database
 * file name includes the user id, so each user has a separate file. Every method synchronizes on
 * the same static lock.
 */
package com.sollenex.android.v2.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.DaoMaster;
import com.sollenex.android.community.model.DaoSession;

import java.util.Locale;

public class DaoSessionManager {
    private static DaoSessionManager instance;
    /**
     * This one static lock guards both the singleton swap and the per-instance lazy setup.
     */
    private static Object lock = new Object();

    public static DaoSessionManager getInstance() {
        synchronized (lock) {
            long currentUserId = UserInfoPreferences.getUserId();
            // Example: if the instance was built for user 5 and the preferences now give 7, the
            // old one is released and a manager for 7 replaces it.
            if (instance == null || instance.userId != currentUserId) {
                if (instance != null) {
                    instance.release();
                }
                instance = new DaoSessionManager(currentUserId);
            }
            return instance;
        }
    }

    private long userId;

    private Context context;
    private DatabaseOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession session;

    public DaoSessionManager(long userId) {
        context = ThemeManager.getInstance().getContext();
        this.userId = userId;
    }

    public DaoSession getSession() {
        synchronized (lock) {
            // The order matters: the master needs the helper's writable database, and the session
            // comes from the master.
            if (helper == null) {
                helper = new DatabaseOpenHelper(context, getDbPath());
            }
            if (daoMaster == null) {
                SQLiteDatabase db = helper.getWritableDatabase();
                daoMaster = new DaoMaster(db);
            }
            if (session == null) {
                session = daoMaster.newSession();
            }
            return session;
        }
    }

    public void clear() {
        synchronized (lock) {
            getSession().clear();
        }
    }

    /**
     * Works on the static instance, not necessarily this object. It closes the helper, drops the
     * master and session, and nulls the singleton so the next getInstance builds a new one.
     */
    public void release() {
        synchronized (lock) {
            if (instance.helper != null) {
                instance.helper.close();
                instance.helper = null;
            }
            instance.session = null;
            instance.daoMaster = null;
            instance = null;
        }
    }

    private String getDbPath() {
        // For user 42 this gives "sn_green_dao_db_v1_42", resolved to a full path in the app's
        // database directory. The fixed locale keeps the number format the same on every device.
        String dbName = String.format(Locale.CHINA, "%s_%d", "sn_green_dao_db_v1", userId);
        return context.getDatabasePath(dbName).getAbsolutePath();
    }
}
