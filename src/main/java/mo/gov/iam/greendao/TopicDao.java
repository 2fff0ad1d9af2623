/*
 * Maps Topic entities to the TOPIC table for greenDAO. It creates and drops the table, binds the
 * sixteen fields of an entity to statement parameters and builds entities from cursor rows. Each
 * column has one position everywhere, so its Properties ordinal, CREATE TABLE order, cursor offset
 * and bind index minus one must move together when a field is added or moved. Strings, the two
 * times included, are nullable TEXT. The index and the global, visible and subscribed flags come
 * from primitive fields and are NOT NULL integers. The local row id is the key, and the server id
 * is unique.
 */
package mo.gov.iam.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import mo.gov.iam.message.domain.Topic;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table &quot;TOPIC&quot;.
*/ 
public class TopicDao extends AbstractDao<Topic, Long> {

    public static final String TABLENAME = "TOPIC";

    /**
     * Properties of entity Topic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */ 
    public static class Properties { 
        /**
         * localId is the primary key, held in _id and filled by SQLite on insert.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        /**
         * Both times are stored as text exactly as the entity holds them; nothing here parses
         * them.
         */
        public final static Property CreatedTime = new Property(2, String.class, "createdTime", false, "CREATED_TIME");
        public final static Property ModifiedTime = new Property(3, String.class, "modifiedTime", false, "MODIFIED_TIME");
        /**
         * INDEX is an SQL keyword, usable as a column name only because the names in CREATE TABLE
         * are quoted.
         */
        public final static Property Index = new Property(4, int.class, "index", false, "INDEX");
        public final static Property Code = new Property(5, String.class, "code", false, "CODE");
        /**
         * Stored as INTEGER 1 or 0.
         */
        public final static Property Global = new Property(6, boolean.class, "global", false, "GLOBAL");
        public final static Property LocalizedName = new Property(7, String.class, "localizedName", false, "LOCALIZED_NAME");
        public final static Property NameSc = new Property(8, String.class, "nameSc", false, "NAME_SC");
        public final static Property NameTc = new Property(9, String.class, "nameTc", false, "NAME_TC");
        public final static Property NameEn = new Property(10, String.class, "nameEn", false, "NAME_EN");
        public final static Property NamePt = new Property(11, String.class, "namePt", false, "NAME_PT");
        public final static Property Language = new Property(12, String.class, "language", false, "LANGUAGE");
        public final static Property Status = new Property(13, String.class, "status", false, "STATUS");
        public final static Property Visible = new Property(14, boolean.class, "visible", false, "VISIBLE");
        /**
         * The last column: ordinal 15, bind index 16, cursor offset 15.
         */
        public final static Property Subscribed = new Property(15, boolean.class, "subscribed", false, "SUBSCRIBED");
    }


    public TopicDao(DaoConfig config) {
        super(config);
    }
    
    public TopicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing if TOPIC already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is UNIQUE, so two rows can never share one non-null server id. The booleans and the
        // index are NOT NULL, matching their primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"TOPIC\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"CREATED_TIME\" TEXT," + // 2: createdTime
                "\"MODIFIED_TIME\" TEXT," + // 3: modifiedTime
                "\"INDEX\" INTEGER NOT NULL ," + // 4: index
                "\"CODE\" TEXT," + // 5: code
                "\"GLOBAL\" INTEGER NOT NULL ," + // 6: global
                "\"LOCALIZED_NAME\" TEXT," + // 7: localizedName
                "\"NAME_SC\" TEXT," + // 8: nameSc
                "\"NAME_TC\" TEXT," + // 9: nameTc
                "\"NAME_EN\" TEXT," + // 10: nameEn
                "\"NAME_PT\" TEXT," + // 11: namePt
                "\"LANGUAGE\" TEXT," + // 12: language
                "\"STATUS\" TEXT," + // 13: status
                "\"VISIBLE\" INTEGER NOT NULL ," + // 14: visible
                "\"SUBSCRIBED\" INTEGER NOT NULL );"); // 15: subscribed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOPIC\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Topic entity) {
        // Cleared first because null strings bind nothing. Their parameters must read as NULL
        // rather than as values left from the entity bound before.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            // If localId is null, _id stays NULL and SQLite assigns the next row id.
            stmt.bindLong(1, localId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(3, createdTime);
        }
 
        String modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindString(4, modifiedTime);
        }
        // The index is a primitive int, so it is bound on every call and never left NULL.
        stmt.bindLong(5, entity.getIndex());
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(6, code);
        }
        // Example: isGlobal() true binds 1 at index 7, and false binds 0.
        stmt.bindLong(7, entity.isGlobal() ? 1L: 0L);
 
        String localizedName = entity.getLocalizedName();
        if (localizedName != null) {
            stmt.bindString(8, localizedName);
        }
 
        String nameSc = entity.getNameSc();
        if (nameSc != null) {
            stmt.bindString(9, nameSc);
        }
 
        String nameTc = entity.getNameTc();
        if (nameTc != null) {
            stmt.bindString(10, nameTc);
        }
 
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(11, nameEn);
        }
 
        String namePt = entity.getNamePt();
        if (namePt != null) {
            stmt.bindString(12, namePt);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(13, language);
        }
 
        // Status and language are stored as given text; no value is checked here.
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(14, status);
        }
        // Visible and subscribed are bound as 1 or 0 at indexes 15 and 16, the last two columns.
        stmt.bindLong(15, entity.isVisible() ? 1L: 0L);
        stmt.bindLong(16, entity.isSubscribed() ? 1L: 0L);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Topic entity) {
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(3, createdTime);
        }
 
        String modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindString(4, modifiedTime);
        }
        stmt.bindLong(5, entity.getIndex());
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(6, code);
        }
        stmt.bindLong(7, entity.isGlobal() ? 1L: 0L);
 
        String localizedName = entity.getLocalizedName();
        if (localizedName != null) {
            stmt.bindString(8, localizedName);
        }
 
        String nameSc = entity.getNameSc();
        if (nameSc != null) {
            stmt.bindString(9, nameSc);
        }
 
        String nameTc = entity.getNameTc();
        if (nameTc != null) {
            stmt.bindString(10, nameTc);
        }
 
        String nameEn = entity.getNameEn();
        if (nameEn != null) {
            stmt.bindString(11, nameEn);
        }
 
        String namePt = entity.getNamePt();
        if (namePt != null) {
            stmt.bindString(12, namePt);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(13, language);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(14, status);
        }
        stmt.bindLong(15, entity.isVisible() ? 1L: 0L);
        stmt.bindLong(16, entity.isSubscribed() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset, the first of this entity's columns in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Topic readEntity(Cursor cursor, int offset) {
        // Text columns are null-checked and give null fields when NULL. NOT NULL columns are read
        // directly, and for the three flags any non-zero short means true.
        Topic entity = new Topic(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createdTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // modifiedTime
            cursor.getInt(offset + 4), // index
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // code
            cursor.getShort(offset + 6) != 0, // global
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // localizedName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nameSc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // nameTc
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // nameEn
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // namePt
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // language
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // status
            cursor.getShort(offset + 14) != 0, // visible
            cursor.getShort(offset + 15) != 0 // subscribed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Topic entity, int offset) {
        // Fills an existing entity with the same column mapping as the constructor call above;
        // both must change together.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModifiedTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Read without a null check because INDEX is NOT NULL.
        entity.setIndex(cursor.getInt(offset + 4));
        entity.setCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGlobal(cursor.getShort(offset + 6) != 0);
        entity.setLocalizedName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNameSc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNameTc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNameEn(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNamePt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLanguage(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStatus(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVisible(cursor.getShort(offset + 14) != 0);
        // Subscribed is the last column, at offset + 15.
        entity.setSubscribed(cursor.getShort(offset + 15) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Topic entity, long rowId) {
        // Stores the new row's SQLite row id in localId, which getKey returns from now on.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Topic entity) {
        if(entity != null) {
            // A null entity gives a null key rather than failing.
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Topic entity) {
        // A null localId marks a topic not yet inserted.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
