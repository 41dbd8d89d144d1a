/*
 * A greenDAO data-access class that maps Talk entities to the 15-column TALK table. Each
 * Properties ordinal (0–14) is the cursor offset used by both readEntity methods and is one less
 * than the 1-based bind index used in bindValues. Booleans are stored as INTEGER 0/1 and Dates as
 * INTEGER epoch milliseconds. The four text columns and three date columns are the only nullable
 * ones, and a null in any of them is left unbound. The primary key is the long _id column, and
 * updateKeyAfterInsert writes the new row id back into the entity.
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
 * DAO for table "TALK".
*/
public class TalkDao extends AbstractDao<Talk, Long> {

    /**
     * Must match the quoted table name used by createTable and dropTable.
     */
    public static final String TABLENAME = "TALK";

    /**
     * Properties of entity Talk, mapped to their column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, entity property name, whether it is the primary
         * key, and column name; only Id is the key, and it maps to "_id".
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property IsTop = new Property(1, boolean.class, "isTop", false, "IS_TOP");
        public final static Property IsNotify = new Property(2, boolean.class, "isNotify", false, "IS_NOTIFY");
        public final static Property IsGroup = new Property(3, boolean.class, "isGroup", false, "IS_GROUP");
        public final static Property Unread = new Property(4, int.class, "unread", false, "UNREAD");
        public final static Property ProfileImageUrl = new Property(5, String.class, "profileImageUrl", false, "PROFILE_IMAGE_URL");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Pinyin = new Property(7, String.class, "pinyin", false, "PINYIN");
        public final static Property Summary = new Property(8, String.class, "summary", false, "SUMMARY");
        /**
         * The three Date properties are stored as millisecond longs, not as text.
         */
        public final static Property LastTime = new Property(9, Date.class, "lastTime", false, "LAST_TIME");
        public final static Property TargetReadAt = new Property(10, Date.class, "targetReadAt", false, "TARGET_READ_AT");
        public final static Property ReadAt = new Property(11, Date.class, "readAt", false, "READ_AT");
        public final static Property Active = new Property(12, boolean.class, "active", false, "ACTIVE");
        public final static Property Collapsed = new Property(13, boolean.class, "collapsed", false, "COLLAPSED");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
    }


    public TalkDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant also gives the DAO the session it belongs to.
     */
    public TalkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, true produces CREATE TABLE IF NOT EXISTS "TALK" (...), which does nothing
        // when the table already exists. With false, the statement fails if the table is there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TALK\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"IS_TOP\" INTEGER NOT NULL ," + // 1: isTop
                "\"IS_NOTIFY\" INTEGER NOT NULL ," + // 2: isNotify
                "\"IS_GROUP\" INTEGER NOT NULL ," + // 3: isGroup
                "\"UNREAD\" INTEGER NOT NULL ," + // 4: unread
                "\"PROFILE_IMAGE_URL\" TEXT," + // 5: profileImageUrl
                "\"NAME\" TEXT," + // 6: name
                "\"PINYIN\" TEXT," + // 7: pinyin
                "\"SUMMARY\" TEXT," + // 8: summary
                "\"LAST_TIME\" INTEGER," + // 9: lastTime
                "\"TARGET_READ_AT\" INTEGER," + // 10: targetReadAt
                "\"READ_AT\" INTEGER," + // 11: readAt
                "\"ACTIVE\" INTEGER NOT NULL ," + // 12: active
                "\"COLLAPSED\" INTEGER NOT NULL ," + // 13: collapsed
                "\"STATUS\" INTEGER NOT NULL );"); // 14: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TALK\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Talk entity) {
        // Clearing first means that a column skipped below because its value is null is bound as
        // SQL NULL. Without it, the column could keep the value bound for a previous entity.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, so property ordinal n goes to index n+1.
        stmt.bindLong(1, entity.getId());
        // Booleans become 1L or 0L; readEntity turns them back with != 0.
        stmt.bindLong(2, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(3, entity.getIsNotify() ? 1L: 0L);
        stmt.bindLong(4, entity.getIsGroup() ? 1L: 0L);
        stmt.bindLong(5, entity.getUnread());
 
        // The text columns are nullable, so a null value is simply not bound.
        String profileImageUrl = entity.getProfileImageUrl();
        if (profileImageUrl != null) {
            stmt.bindString(6, profileImageUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(8, pinyin);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(9, summary);
        }
 
        // The Date is stored as getTime() milliseconds; a Date 1000 ms after the epoch stores 1000
        // and reads back as new Date(1000).
        Date lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(10, lastTime.getTime());
        }
 
        Date targetReadAt = entity.getTargetReadAt();
        if (targetReadAt != null) {
            stmt.bindLong(11, targetReadAt.getTime());
        }
 
        Date readAt = entity.getReadAt();
        if (readAt != null) {
            stmt.bindLong(12, readAt.getTime());
        }
        // These three NOT NULL columns come from primitive getters and are always bound.
        stmt.bindLong(13, entity.getActive() ? 1L: 0L);
        stmt.bindLong(14, entity.getCollapsed() ? 1L: 0L);
        stmt.bindLong(15, entity.getStatus());
    }

    /**
     * The same binding for Android's SQLiteStatement; it must stay identical to the
     * DatabaseStatement version above, or the two statement paths would write different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Talk entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(3, entity.getIsNotify() ? 1L: 0L);
        stmt.bindLong(4, entity.getIsGroup() ? 1L: 0L);
        stmt.bindLong(5, entity.getUnread());
 
        String profileImageUrl = entity.getProfileImageUrl();
        if (profileImageUrl != null) {
            stmt.bindString(6, profileImageUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(8, pinyin);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(9, summary);
        }
 
        Date lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(10, lastTime.getTime());
        }
 
        Date targetReadAt = entity.getTargetReadAt();
        if (targetReadAt != null) {
            stmt.bindLong(11, targetReadAt.getTime());
        }
 
        Date readAt = entity.getReadAt();
        if (readAt != null) {
            stmt.bindLong(12, readAt.getTime());
        }
        stmt.bindLong(13, entity.getActive() ? 1L: 0L);
        stmt.bindLong(14, entity.getCollapsed() ? 1L: 0L);
        stmt.bindLong(15, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column, the first one at the given offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Talk readEntity(Cursor cursor, int offset) {
        // Builds a new Talk by passing the columns to its constructor in property order. offset is
        // where this entity's columns begin in the cursor row; with offset 3, isTop is read from
        // column 4 and status from column 17.
        Talk entity = new Talk(
            cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // isTop
            cursor.getShort(offset + 2) != 0, // isNotify
            cursor.getShort(offset + 3) != 0, // isGroup
            cursor.getInt(offset + 4), // unread
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // profileImageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pinyin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // summary
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // lastTime
            cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)), // targetReadAt
            cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)), // readAt
            cursor.getShort(offset + 12) != 0, // active
            cursor.getShort(offset + 13) != 0, // collapsed
            cursor.getInt(offset + 14) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Talk entity, int offset) {
        // Fills an existing entity in place using the same offsets as the constructor path, so the
        // two readEntity methods must change together.
        entity.setId(cursor.getLong(offset + 0));
        entity.setIsTop(cursor.getShort(offset + 1) != 0);
        entity.setIsNotify(cursor.getShort(offset + 2) != 0);
        entity.setIsGroup(cursor.getShort(offset + 3) != 0);
        entity.setUnread(cursor.getInt(offset + 4));
        entity.setProfileImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPinyin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSummary(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastTime(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setTargetReadAt(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
        entity.setReadAt(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        entity.setActive(cursor.getShort(offset + 12) != 0);
        entity.setCollapsed(cursor.getShort(offset + 13) != 0);
        entity.setStatus(cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Talk entity, long rowId) {
        // Copies the database row id into the entity; an insert that yields row 42 leaves the
        // entity's id at 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Talk entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Talk entity) {
        // Always throws UnsupportedOperationException, whatever the entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
