/*
 * Maps Message objects to rows of the SQLite table MESSAGE for greenDAO, whose AbstractDao base
 * class calls these methods. createTable and dropTable manage the schema. On write, a bindValues
 * overload copies each entity field into a reused prepared statement, and after an insert
 * updateKeyAfterInsert stores the generated row id back as localId. On read, readEntity either
 * builds a new Message or overwrites an existing one from a cursor row, and readKey, getKey and
 * hasKey expose the localId primary key. The column order in createTable, the Properties ordinals,
 * the 1-based bind indices and the cursor offsets must all agree, so adding or moving a column
 * means editing each of them together.
 */
package mo.gov.iam.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import mo.gov.iam.message.domain.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which write the name out
     * again instead of using this constant.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which is both its column position in
         * createTable and its cursor offset in readEntity; bindValues uses the ordinal plus one
         * because statement parameters are 1-based. The fourth argument marks the primary key, so
         * LocalId, stored in the _id column, is the key this DAO reads and writes.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        /**
         * Distinct from LocalId: a text column declared UNIQUE, so inserting a second row with the
         * same non-null id fails the constraint, while any number of rows may leave it NULL.
         */
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property AppCode = new Property(2, String.class, "appCode", false, "APP_CODE");
        public final static Property TraceId = new Property(3, String.class, "traceId", false, "TRACE_ID");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property TitleTc = new Property(6, String.class, "titleTc", false, "TITLE_TC");
        public final static Property TitleSc = new Property(7, String.class, "titleSc", false, "TITLE_SC");
        public final static Property TitlePt = new Property(8, String.class, "titlePt", false, "TITLE_PT");
        public final static Property TitleEn = new Property(9, String.class, "titleEn", false, "TITLE_EN");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property ContentTc = new Property(11, String.class, "contentTc", false, "CONTENT_TC");
        public final static Property ContentSc = new Property(12, String.class, "contentSc", false, "CONTENT_SC");
        public final static Property ContentPt = new Property(13, String.class, "contentPt", false, "CONTENT_PT");
        public final static Property ContentEn = new Property(14, String.class, "contentEn", false, "CONTENT_EN");
        /**
         * The six Date properties are stored as INTEGER milliseconds from Date.getTime() and
         * rebuilt with new Date(long); a null Date becomes SQL NULL and reads back as null.
         */
        public final static Property ModifiedTime = new Property(15, java.util.Date.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property SentTime = new Property(16, java.util.Date.class, "sentTime", false, "SENT_TIME");
        public final static Property TopStartTime = new Property(17, java.util.Date.class, "topStartTime", false, "TOP_START_TIME");
        public final static Property TopEndTime = new Property(18, java.util.Date.class, "topEndTime", false, "TOP_END_TIME");
        public final static Property PublishStartTime = new Property(19, java.util.Date.class, "publishStartTime", false, "PUBLISH_START_TIME");
        public final static Property PublishEndTime = new Property(20, java.util.Date.class, "publishEndTime", false, "PUBLISH_END_TIME");
        /**
         * Boolean properties are primitive, so their columns are NOT NULL and hold 1 for true and
         * 0 for false; the reader treats any non-zero value as true.
         */
        public final static Property Active = new Property(21, boolean.class, "active", false, "ACTIVE");
        public final static Property Topic = new Property(22, String.class, "topic", false, "TOPIC");
        public final static Property Read = new Property(23, boolean.class, "read", false, "READ");
        public final static Property Archived = new Property(24, boolean.class, "archived", false, "ARCHIVED");
        public final static Property Silent = new Property(25, boolean.class, "silent", false, "SILENT");
        public final static Property MessageType = new Property(26, String.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property IsDisable = new Property(27, boolean.class, "isDisable", false, "IS_DISABLE");
        public final static Property IsTop = new Property(28, boolean.class, "isTop", false, "IS_TOP");
        public final static Property CheckMode = new Property(29, boolean.class, "checkMode", false, "CHECK_MODE");
    }


    /**
     * Builds the DAO from its configuration alone, without a DaoSession.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO with its configuration and the DaoSession it belongs to, passing both to
     * AbstractDao.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing; with false SQLite raises an error in
        // that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The trailing comment on each column gives its ordinal. AUTOINCREMENT on _id lets SQLite
        // assign the key when the inserted localId is NULL, and only the boolean columns carry NOT
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"APP_CODE\" TEXT," + // 2: appCode
                "\"TRACE_ID\" TEXT," + // 3: traceId
                "\"TYPE\" TEXT," + // 4: type
                "\"TITLE\" TEXT," + // 5: title
                "\"TITLE_TC\" TEXT," + // 6: titleTc
                "\"TITLE_SC\" TEXT," + // 7: titleSc
                "\"TITLE_PT\" TEXT," + // 8: titlePt
                "\"TITLE_EN\" TEXT," + // 9: titleEn
                "\"CONTENT\" TEXT," + // 10: content
                "\"CONTENT_TC\" TEXT," + // 11: contentTc
                "\"CONTENT_SC\" TEXT," + // 12: contentSc
                "\"CONTENT_PT\" TEXT," + // 13: contentPt
                "\"CONTENT_EN\" TEXT," + // 14: contentEn
                "\"MODIFIED_TIME\" INTEGER," + // 15: modifiedTime
                "\"SENT_TIME\" INTEGER," + // 16: sentTime
                "\"TOP_START_TIME\" INTEGER," + // 17: topStartTime
                "\"TOP_END_TIME\" INTEGER," + // 18: topEndTime
                "\"PUBLISH_START_TIME\" INTEGER," + // 19: publishStartTime
                "\"PUBLISH_END_TIME\" INTEGER," + // 20: publishEndTime
                "\"ACTIVE\" INTEGER NOT NULL ," + // 21: active
                "\"TOPIC\" TEXT," + // 22: topic
                "\"READ\" INTEGER NOT NULL ," + // 23: read
                "\"ARCHIVED\" INTEGER NOT NULL ," + // 24: archived
                "\"SILENT\" INTEGER NOT NULL ," + // 25: silent
                "\"MESSAGE_TYPE\" TEXT," + // 26: messageType
                "\"IS_DISABLE\" INTEGER NOT NULL ," + // 27: isDisable
                "\"IS_TOP\" INTEGER NOT NULL ," + // 28: isTop
                "\"CHECK_MODE\" INTEGER NOT NULL );"); // 29: checkMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS, which does nothing when the table is missing;
        // false makes a missing table an error. Dropping removes every stored message along with
        // the schema.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Message entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Clearing first resets every parameter to NULL; without it, a null field would
        // keep the previous entity's value.
        stmt.clearBindings();
 
        // A null localId is left unbound, so the _id parameter stays NULL and SQLite assigns the
        // next row id on insert.
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String appCode = entity.getAppCode();
        if (appCode != null) {
            stmt.bindString(3, appCode);
        }
 
        String traceId = entity.getTraceId();
        if (traceId != null) {
            stmt.bindString(4, traceId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String titleTc = entity.getTitleTc();
        if (titleTc != null) {
            stmt.bindString(7, titleTc);
        }
 
        String titleSc = entity.getTitleSc();
        if (titleSc != null) {
            stmt.bindString(8, titleSc);
        }
 
        String titlePt = entity.getTitlePt();
        if (titlePt != null) {
            stmt.bindString(9, titlePt);
        }
 
        String titleEn = entity.getTitleEn();
        if (titleEn != null) {
            stmt.bindString(10, titleEn);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        String contentTc = entity.getContentTc();
        if (contentTc != null) {
            stmt.bindString(12, contentTc);
        }
 
        String contentSc = entity.getContentSc();
        if (contentSc != null) {
            stmt.bindString(13, contentSc);
        }
 
        String contentPt = entity.getContentPt();
        if (contentPt != null) {
            stmt.bindString(14, contentPt);
        }
 
        String contentEn = entity.getContentEn();
        if (contentEn != null) {
            stmt.bindString(15, contentEn);
        }
 
        // Dates are bound as epoch milliseconds; for example a sentTime of new Date(1500) binds
        // 1500 at parameter 17, which is SENT_TIME, ordinal 16.
        java.util.Date modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindLong(16, modifiedTime.getTime());
        }
 
        java.util.Date sentTime = entity.getSentTime();
        if (sentTime != null) {
            stmt.bindLong(17, sentTime.getTime());
        }
 
        java.util.Date topStartTime = entity.getTopStartTime();
        if (topStartTime != null) {
            stmt.bindLong(18, topStartTime.getTime());
        }
 
        java.util.Date topEndTime = entity.getTopEndTime();
        if (topEndTime != null) {
            stmt.bindLong(19, topEndTime.getTime());
        }
 
        java.util.Date publishStartTime = entity.getPublishStartTime();
        if (publishStartTime != null) {
            stmt.bindLong(20, publishStartTime.getTime());
        }
 
        java.util.Date publishEndTime = entity.getPublishEndTime();
        if (publishEndTime != null) {
            stmt.bindLong(21, publishEndTime.getTime());
        }
        // Booleans are always bound, as 1 or 0, so the NOT NULL columns are satisfied whatever the
        // entity holds.
        stmt.bindLong(22, entity.isActive() ? 1L: 0L);
 
        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(23, topic);
        }
        // Parameters 24 to 26 are READ, ARCHIVED and SILENT, ordinals 23 to 25, following TOPIC at
        // parameter 23.
        stmt.bindLong(24, entity.isRead() ? 1L: 0L);
        stmt.bindLong(25, entity.isArchived() ? 1L: 0L);
        stmt.bindLong(26, entity.isSilent() ? 1L: 0L);
 
        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(27, messageType);
        }
        // The last three parameters, 28 to 30, match the final three columns of createTable:
        // IS_DISABLE, IS_TOP and CHECK_MODE.
        stmt.bindLong(28, entity.isDisable() ? 1L: 0L);
        stmt.bindLong(29, entity.isTop() ? 1L: 0L);
        stmt.bindLong(30, entity.isCheckMode() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, Message entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement.
        // The two must stay identical in parameter order and null handling, or rows written
        // through one path would differ from rows written through the other.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String appCode = entity.getAppCode();
        if (appCode != null) {
            stmt.bindString(3, appCode);
        }
 
        String traceId = entity.getTraceId();
        if (traceId != null) {
            stmt.bindString(4, traceId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String titleTc = entity.getTitleTc();
        if (titleTc != null) {
            stmt.bindString(7, titleTc);
        }
 
        String titleSc = entity.getTitleSc();
        if (titleSc != null) {
            stmt.bindString(8, titleSc);
        }
 
        String titlePt = entity.getTitlePt();
        if (titlePt != null) {
            stmt.bindString(9, titlePt);
        }
 
        String titleEn = entity.getTitleEn();
        if (titleEn != null) {
            stmt.bindString(10, titleEn);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        String contentTc = entity.getContentTc();
        if (contentTc != null) {
            stmt.bindString(12, contentTc);
        }
 
        String contentSc = entity.getContentSc();
        if (contentSc != null) {
            stmt.bindString(13, contentSc);
        }
 
        String contentPt = entity.getContentPt();
        if (contentPt != null) {
            stmt.bindString(14, contentPt);
        }
 
        String contentEn = entity.getContentEn();
        if (contentEn != null) {
            stmt.bindString(15, contentEn);
        }
 
        java.util.Date modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindLong(16, modifiedTime.getTime());
        }
 
        java.util.Date sentTime = entity.getSentTime();
        if (sentTime != null) {
            stmt.bindLong(17, sentTime.getTime());
        }
 
        java.util.Date topStartTime = entity.getTopStartTime();
        if (topStartTime != null) {
            stmt.bindLong(18, topStartTime.getTime());
        }
 
        java.util.Date topEndTime = entity.getTopEndTime();
        if (topEndTime != null) {
            stmt.bindLong(19, topEndTime.getTime());
        }
 
        java.util.Date publishStartTime = entity.getPublishStartTime();
        if (publishStartTime != null) {
            stmt.bindLong(20, publishStartTime.getTime());
        }
 
        java.util.Date publishEndTime = entity.getPublishEndTime();
        if (publishEndTime != null) {
            stmt.bindLong(21, publishEndTime.getTime());
        }
        // As in the other overload, booleans become 1 or 0 and are never skipped.
        stmt.bindLong(22, entity.isActive() ? 1L: 0L);
 
        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(23, topic);
        }
        stmt.bindLong(24, entity.isRead() ? 1L: 0L);
        stmt.bindLong(25, entity.isArchived() ? 1L: 0L);
        stmt.bindLong(26, entity.isSilent() ? 1L: 0L);
 
        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(27, messageType);
        }
        stmt.bindLong(28, entity.isDisable() ? 1L: 0L);
        stmt.bindLong(29, entity.isTop() ? 1L: 0L);
        stmt.bindLong(30, entity.isCheckMode() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which sits at the given offset because _id is ordinal 0; a
        // NULL there yields null rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // Tolerates null: a null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Message entity) {
        // Unlike getKey, this dereferences entity directly, so it expects a non-null Message; a
        // Message not yet inserted has a null localId and returns false.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true declares that Message can be changed in place through setters, which the
        // setter-based readEntity overload and updateKeyAfterInsert rely on.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position, so their order must match both the Message
        // constructor's parameter order and the column order. offset shifts every column: with
        // offset 5, localId is read from cursor column 5 and checkMode from column 34. Nullable
        // columns go through isNull because getLong on a NULL column would give 0 rather than
        // null. Boolean columns are read with getShort and compared to 0.
        Message entity = new Message(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // traceId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // titleTc
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // titleSc
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // titlePt
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // titleEn
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // content
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // contentTc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // contentSc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // contentPt
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // contentEn
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // modifiedTime
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // sentTime
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // topStartTime
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // topEndTime
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // publishStartTime
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // publishEndTime
            cursor.getShort(offset + 21) != 0, // active
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // topic
            cursor.getShort(offset + 23) != 0, // read
            cursor.getShort(offset + 24) != 0, // archived
            cursor.getShort(offset + 25) != 0, // silent
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // messageType
            cursor.getShort(offset + 27) != 0, // isDisable
            cursor.getShort(offset + 28) != 0, // isTop
            cursor.getShort(offset + 29) != 0 // checkMode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Overwrites every field of an existing instance from the row, using the same offsets as
        // the constructor-based overload and including localId. A NULL in any nullable column
        // therefore clears the matching field instead of keeping its old value.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTraceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitleTc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitleSc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitlePt(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitleEn(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setContentTc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContentSc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContentPt(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContentEn(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Dates come back from epoch milliseconds, so a stored 1500 becomes new Date(1500), the
        // same instant bindValues wrote.
        entity.setModifiedTime(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setSentTime(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setTopStartTime(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setTopEndTime(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setPublishStartTime(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setPublishEndTime(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        // Boolean columns are NOT NULL, so no isNull check is needed; getShort returns the stored
        // 1 or 0, and any non-zero value sets the flag true.
        entity.setActive(cursor.getShort(offset + 21) != 0);
        entity.setTopic(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRead(cursor.getShort(offset + 23) != 0);
        entity.setArchived(cursor.getShort(offset + 24) != 0);
        entity.setSilent(cursor.getShort(offset + 25) != 0);
        entity.setMessageType(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // setDisable and setTop are the setters for the isDisable and isTop properties, read from
        // columns 27 and 28 past offset.
        entity.setDisable(cursor.getShort(offset + 27) != 0);
        entity.setTop(cursor.getShort(offset + 28) != 0);
        entity.setCheckMode(cursor.getShort(offset + 29) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Called after an insert with the row id SQLite assigned, so the entity's localId now
        // matches its _id column and hasKey becomes true; the same value is returned as the key.
        entity.setLocalId(rowId);
        return rowId;
    }
}
