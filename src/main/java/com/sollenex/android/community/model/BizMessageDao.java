/*
 * Maps BizMessage objects to rows of the SQLite table BIZ_MESSAGE through greenDAO's AbstractDao,
 * and creates and drops that table. One column order ties the code together: each Property ordinal
 * (0 to 15) is the column's position in createTable, its bind index minus one in both bindValues
 * methods, and its distance from offset in both readEntity methods. createdAt is stored as a long
 * produced by DateConverter, and systemEvent as text produced by SystemEventConverter. The primary
 * key is a primitive long id held in "_id"; it is bound on every insert, and updateKeyAfterInsert
 * writes the row id back into the entity.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalrino.messageplatform.data.SystemEvent;
import com.sollenex.android.v2.base.converter.DateConverter;
import com.sollenex.android.v2.base.converter.SystemEventConverter;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BIZ_MESSAGE".
*/
public class BizMessageDao extends AbstractDao<BizMessage, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "BIZ_MESSAGE";

    /**
     * Properties of entity BizMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (first argument) must equal the column's position in createTable and its
         * cursor offset in readEntity. Id alone is flagged as primary key and maps to "_id" rather
         * than an upper-case name.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property TaldId = new Property(1, long.class, "taldId", false, "TALD_ID");
        public final static Property Sequence = new Property(2, long.class, "sequence", false, "SEQUENCE");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property Summary = new Property(6, String.class, "summary", false, "SUMMARY");
        public final static Property FromId = new Property(7, long.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(8, long.class, "toId", false, "TO_ID");
        public final static Property IsFromGroup = new Property(9, boolean.class, "isFromGroup", false, "IS_FROM_GROUP");
        public final static Property IsToGroup = new Property(10, boolean.class, "isToGroup", false, "IS_TO_GROUP");
        public final static Property IsGroup = new Property(11, boolean.class, "isGroup", false, "IS_GROUP");
        /**
         * Declared as Long, not Date, because the column holds the long that DateConverter
         * produces from the entity's Date.
         */
        public final static Property CreatedAt = new Property(12, Long.class, "createdAt", false, "CREATED_AT");
        /**
         * Declared as String because the column holds the text form written by
         * SystemEventConverter.serialize.
         */
        public final static Property SystemEvent = new Property(13, String.class, "systemEvent", false, "SYSTEM_EVENT");
        public final static Property EventText = new Property(14, String.class, "eventText", false, "EVENT_TEXT");
        public final static Property IsNotify = new Property(15, boolean.class, "isNotify", false, "IS_NOTIFY");
    }

    /** Converter for BizMessage.createdAt to Date. */
    private final DateConverter createdAtConverter = new DateConverter();
    /**
     * Used in both directions: serialize when binding and deserialize when reading, so the two
     * must stay inverses or stored events will not load back.
     */
    private final SystemEventConverter systemEventConverter = new SystemEventConverter();

    public BizMessageDao(DaoConfig config) {
        super(config);
    }
    
    public BizMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: with ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS
        // "BIZ_MESSAGE". Only TEXT, SUMMARY, CREATED_AT, SYSTEM_EVENT and EVENT_TEXT lack NOT
        // NULL, matching the fields that bindValues may leave unbound.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BIZ_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TALD_ID\" INTEGER NOT NULL ," + // 1: taldId
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 2: sequence
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"TEXT\" TEXT," + // 5: text
                "\"SUMMARY\" TEXT," + // 6: summary
                "\"FROM_ID\" INTEGER NOT NULL ," + // 7: fromId
                "\"TO_ID\" INTEGER NOT NULL ," + // 8: toId
                "\"IS_FROM_GROUP\" INTEGER NOT NULL ," + // 9: isFromGroup
                "\"IS_TO_GROUP\" INTEGER NOT NULL ," + // 10: isToGroup
                "\"IS_GROUP\" INTEGER NOT NULL ," + // 11: isGroup
                "\"CREATED_AT\" INTEGER," + // 12: createdAt
                "\"SYSTEM_EVENT\" TEXT," + // 13: systemEvent
                "\"EVENT_TEXT\" TEXT," + // 14: eventText
                "\"IS_NOTIFY\" INTEGER NOT NULL );"); // 15: isNotify
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Example: with ifExists false this runs DROP TABLE "BIZ_MESSAGE", which fails if the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIZ_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BizMessage entity) {
        // Clearing first makes any index skipped below for a null field bind as NULL, not as a
        // value left from an earlier entity on a reused statement.
        stmt.clearBindings();
 
        // Bind index is ordinal plus one. id is a primitive long, so it is bound every time, even
        // when it was never set.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTaldId());
        stmt.bindLong(3, entity.getSequence());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStatus());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
        stmt.bindLong(8, entity.getFromId());
        stmt.bindLong(9, entity.getToId());
        // Booleans are stored as 1 or 0; readEntity turns them back with getShort != 0.
        stmt.bindLong(10, entity.getIsFromGroup() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsToGroup() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsGroup() ? 1L: 0L);
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // A null createdAt leaves index 13 unbound, so the column gets NULL.
            stmt.bindLong(13, createdAtConverter.toTimestamp(createdAt));
        }
 
        SystemEvent systemEvent = entity.getSystemEvent();
        if (systemEvent != null) {
            stmt.bindString(14, systemEventConverter.serialize(systemEvent));
        }
 
        String eventText = entity.getEventText();
        if (eventText != null) {
            stmt.bindString(15, eventText);
        }
        stmt.bindLong(16, entity.getIsNotify() ? 1L: 0L);
    }

    /**
     * Same mapping as the DatabaseStatement variant above. Any change to columns or order must be
     * made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BizMessage entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTaldId());
        stmt.bindLong(3, entity.getSequence());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStatus());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
        stmt.bindLong(8, entity.getFromId());
        stmt.bindLong(9, entity.getToId());
        stmt.bindLong(10, entity.getIsFromGroup() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsToGroup() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsGroup() ? 1L: 0L);
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(13, createdAtConverter.toTimestamp(createdAt));
        }
 
        SystemEvent systemEvent = entity.getSystemEvent();
        if (systemEvent != null) {
            stmt.bindString(14, systemEventConverter.serialize(systemEvent));
        }
 
        String eventText = entity.getEventText();
        if (eventText != null) {
            stmt.bindString(15, eventText);
        }
        stmt.bindLong(16, entity.getIsNotify() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the Id ordinal 0 relative to offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BizMessage readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column offset+n holds
        // ordinal n. Nullable columns are tested with isNull so that NULL comes back as null. NOT
        // NULL columns are read directly.
        BizMessage entity = new BizMessage( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // taldId
            cursor.getLong(offset + 2), // sequence
            cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // summary
            cursor.getLong(offset + 7), // fromId
            cursor.getLong(offset + 8), // toId
            cursor.getShort(offset + 9) != 0, // isFromGroup
            cursor.getShort(offset + 10) != 0, // isToGroup
            cursor.getShort(offset + 11) != 0, // isGroup
            cursor.isNull(offset + 12) ? null : createdAtConverter.toDate(cursor.getLong(offset + 12)), // createdAt
            cursor.isNull(offset + 13) ? null : systemEventConverter.deserialize(cursor.getString(offset + 13)), // systemEvent
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // eventText
            cursor.getShort(offset + 15) != 0 // isNotify
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BizMessage entity, int offset) {
        // Fills an existing instance in place with the same column mapping as the constructing
        // readEntity. Both must change together.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTaldId(cursor.getLong(offset + 1));
        entity.setSequence(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSummary(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFromId(cursor.getLong(offset + 7));
        entity.setToId(cursor.getLong(offset + 8));
        entity.setIsFromGroup(cursor.getShort(offset + 9) != 0);
        entity.setIsToGroup(cursor.getShort(offset + 10) != 0);
        entity.setIsGroup(cursor.getShort(offset + 11) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 12) ? null : createdAtConverter.toDate(cursor.getLong(offset + 12)));
        entity.setSystemEvent(cursor.isNull(offset + 13) ? null : systemEventConverter.deserialize(cursor.getString(offset + 13)));
        entity.setEventText(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsNotify(cursor.getShort(offset + 15) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BizMessage entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so it matches the stored "_id".
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BizMessage entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BizMessage entity) {
        // The key is long, so it can never be null
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that existing BizMessage rows may be updated through this DAO.
        return true;
    }
    
}
