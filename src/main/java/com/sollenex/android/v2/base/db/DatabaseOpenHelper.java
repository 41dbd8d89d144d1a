/*
 * Opens the per-user greenDAO database. On a schema upgrade through the Database overload, it
 * drops every table if present and recreates them all, so data stored before the upgrade is lost.
 */
package com.sollenex.android.v2.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sollenex.android.community.model.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DatabaseOpenHelper extends DaoMaster.OpenHelper {

    public DatabaseOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
    }
}
