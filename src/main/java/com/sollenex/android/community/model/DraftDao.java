/*
 * Maps Draft objects to rows of the DRAFT table for greenDAO. Properties lists the six columns
 * with their positions, and the static helpers create and drop the table. bindValues fills an
 * insert or update statement, while readKey and the two readEntity methods turn a cursor row back
 * into a key or a Draft. After an insert, updateKeyAfterInsert writes the row id back into the
 * object.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DRAFT".
*/
public class DraftDao extends AbstractDao<Draft, Long> {

    public static final String TABLENAME = "DRAFT";

    /**
     * Properties of entity Draft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position used by readEntity and by queries;
         * bindValues uses that position plus one because SQLite parameters start at 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property ImageName = new Property(3, String.class, "imageName", false, "IMAGE_NAME");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Timestamp = new Property(5, long.class, "timestamp", false, "TIMESTAMP");
    }


    public DraftDao(DaoConfig config) {
        super(config);
    }
    
    public DraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match Properties and every bind and read index; _id is INTEGER
        // PRIMARY KEY, so SQLite uses it as the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"DRAFT\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ,"  + // 0: id
                "\"TITLE\" TEXT,"  + // 1: title
                "\"TEXT\" TEXT,"  + // 2: text
                "\"IMAGE_NAME\" TEXT,"  + // 3: imageName
                "\"TYPE\" INTEGER NOT NULL ,"  + // 4: type
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 5: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRAFT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Draft entity) {
        // The statement is reused, and a null string is skipped rather than bound, so only this
        // clearing makes it store NULL instead of the previous draft's value.
        stmt.clearBindings();
 
        // The primitive id is always bound, so a Draft whose id was never set is written with key
        // 0 instead of getting a new row id.
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindString(4, imageName);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Draft entity) {
        // Same binding as above for the raw Android statement type; the two overrides must change
        // together.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
 
        String imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindString(4, imageName);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity starts in the cursor, which allows reading from
        // joined results; with offset 3, id is column 3 and title is column 4.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Draft readEntity(Cursor cursor, int offset) {
        // The isNull checks keep absent text columns as null strings; type and timestamp are NOT
        // NULL columns, so they are read directly.
        Draft entity = new Draft( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageName
            cursor.getInt(offset + 4), // type
            cursor.getLong(offset + 5) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Draft entity, int offset) {
        // Overwrites every field of an existing object in place, as greenDAO needs when it
        // refreshes an entity it already holds.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setTimestamp(cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Draft entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the SQLite row id is the _id value, so this keeps the
        // object in step with its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Draft entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Draft entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
