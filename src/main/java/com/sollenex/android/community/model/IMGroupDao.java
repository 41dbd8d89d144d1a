/*
 * Maps IMGroup objects to rows of the IMGROUP table for greenDAO. Properties gives the ten columns
 * and their positions, and the static helpers create and drop the table. bindValues writes an
 * object into a statement, turning flags into 0 or 1 and the Date into epoch milliseconds. readKey
 * and the readEntity pair turn a cursor row back into a key or an object. The master User field
 * has no column, so this class neither writes nor reads it.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IMGROUP".
*/
public class IMGroupDao extends AbstractDao<IMGroup, Long> {

    public static final String TABLENAME = "IMGROUP";

    /**
     * Properties of entity IMGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A Property's position is its column offset from the start of the entity in a cursor; the
         * statement bind index is that position plus one.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Count = new Property(2, int.class, "count", false, "COUNT");
        public final static Property LimitCount = new Property(3, int.class, "limitCount", false, "LIMIT_COUNT");
        public final static Property MasterId = new Property(4, long.class, "masterId", false, "MASTER_ID");
        /**
         * Declared boolean but stored in an INTEGER column holding 0 or 1, which the bind and read
         * code below converts.
         */
        public final static Property Pub = new Property(5, boolean.class, "pub", false, "PUB");
        public final static Property Joined = new Property(6, boolean.class, "joined", false, "JOINED");
        public final static Property Truncated = new Property(7, boolean.class, "truncated", false, "TRUNCATED");
        public final static Property EmptyName = new Property(8, boolean.class, "emptyName", false, "EMPTY_NAME");
        /**
         * Stored as INTEGER milliseconds since the epoch; the column allows NULL for a missing
         * date.
         */
        public final static Property CreatedAt = new Property(9, Date.class, "createdAt", false, "CREATED_AT");
    }


    public IMGroupDao(DaoConfig config) {
        super(config);
    }
    
    public IMGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match Properties and every bind and read index below, so adding a
        // column means updating all of them.
        db.execSQL("CREATE TABLE " + constraint + "\"IMGROUP\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ,"  + // 0: id
                "\"NAME\" TEXT,"  + // 1: name
                "\"COUNT\" INTEGER NOT NULL ,"  + // 2: count
                "\"LIMIT_COUNT\" INTEGER NOT NULL ,"  + // 3: limitCount
                "\"MASTER_ID\" INTEGER NOT NULL ,"  + // 4: masterId
                "\"PUB\" INTEGER NOT NULL ,"  + // 5: pub
                "\"JOINED\" INTEGER NOT NULL ,"  + // 6: joined
                "\"TRUNCATED\" INTEGER NOT NULL ,"  + // 7: truncated
                "\"EMPTY_NAME\" INTEGER NOT NULL ,"  + // 8: emptyName
                "\"CREATED_AT\" INTEGER);"); // 9: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMGROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IMGroup entity) {
        // Clearing first makes the skipped nulls (name, createdAt) store NULL instead of values
        // left from the previous entity on a reused statement.
        stmt.clearBindings();
 
        // The primitive id is always bound, so an IMGroup with an unset id is written with key 0.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getCount());
        stmt.bindLong(4, entity.getLimitCount());
        stmt.bindLong(5, entity.getMasterId());
        // Flags become 1L or 0L; with pub true and joined false, index 6 gets 1 and index 7 gets
        // 0.
        stmt.bindLong(6, entity.getPub() ? 1L: 0L);
        stmt.bindLong(7, entity.getJoined() ? 1L: 0L);
        stmt.bindLong(8, entity.getTruncated() ? 1L: 0L);
        stmt.bindLong(9, entity.getEmptyName() ? 1L: 0L);
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Date.getTime gives epoch milliseconds, which readEntity turns back into a Date; a
            // null createdAt stays unbound and reads back as null.
            stmt.bindLong(10, createdAt.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IMGroup entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getCount());
        stmt.bindLong(4, entity.getLimitCount());
        stmt.bindLong(5, entity.getMasterId());
        stmt.bindLong(6, entity.getPub() ? 1L: 0L);
        stmt.bindLong(7, entity.getJoined() ? 1L: 0L);
        stmt.bindLong(8, entity.getTruncated() ? 1L: 0L);
        stmt.bindLong(9, entity.getEmptyName() ? 1L: 0L);
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(10, createdAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity begins in the cursor, so joined queries can place
        // it after other columns.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public IMGroup readEntity(Cursor cursor, int offset) {
        // Any nonzero value in a flag column reads as true; createdAt checks isNull first because
        // getLong alone would give 0 for NULL and produce a Date at epoch zero.
        IMGroup entity = new IMGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // count
            cursor.getInt(offset + 3), // limitCount
            cursor.getLong(offset + 4), // masterId
            cursor.getShort(offset + 5) != 0, // pub
            cursor.getShort(offset + 6) != 0, // joined
            cursor.getShort(offset + 7) != 0, // truncated
            cursor.getShort(offset + 8) != 0, // emptyName
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)) // createdAt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IMGroup entity, int offset) {
        // Refreshes an existing object in place without touching master, so it keeps whatever User
        // it held before.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.getInt(offset + 2));
        entity.setLimitCount(cursor.getInt(offset + 3));
        entity.setMasterId(cursor.getLong(offset + 4));
        entity.setPub(cursor.getShort(offset + 5) != 0);
        entity.setJoined(cursor.getShort(offset + 6) != 0);
        entity.setTruncated(cursor.getShort(offset + 7) != 0);
        entity.setEmptyName(cursor.getShort(offset + 8) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IMGroup entity, long rowId) {
        // The SQLite row id equals _id for an INTEGER PRIMARY KEY column, so the object gets the
        // key it was stored under.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IMGroup entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IMGroup entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
