/*
 * Sets up the greenDAO schema for six entity tables at version 1 and hands out sessions over one
 * database. The static helpers create or drop the tables in a fixed order. The constructors
 * register the same six DAO classes, and newSession passes their configs on to DaoSession.
 * OpenHelper links table creation to the Android open-helper lifecycle, so a new database file
 * gets every table when it is first opened.
 */
package com.sollenex.android.community.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper; raising it makes SQLiteOpenHelper run its
     * upgrade path on an existing database file.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        StatusDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        TalkDao.createTable(db, ifNotExists);
        BizMessageDao.createTable(db, ifNotExists);
        DraftDao.createTable(db, ifNotExists);
        IMGroupDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        StatusDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        TalkDao.dropTable(db, ifExists);
        BizMessageDao.dropTable(db, ifExists);
        DraftDao.dropTable(db, ifExists);
        IMGroupDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database so the greenDAO constructor below does the registration.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each class registered here gets an entry in daoConfigMap, and DaoSession looks up all
        // six by class, so a new DAO needs a line here and in DaoSession.
        registerDaoClass(StatusDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(TalkDao.class);
        registerDaoClass(BizMessageDao.class);
        registerDaoClass(DraftDao.class);
        registerDaoClass(IMGroupDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false, so CREATE TABLE has no IF NOT EXISTS guard; onCreate runs only for a
            // new database, where no table exists yet.
            createAllTables(db, false);
        }
    }
}
