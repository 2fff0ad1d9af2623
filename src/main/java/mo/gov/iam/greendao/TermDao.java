/*
 * Maps Term objects to rows of the SQLite table TERM and back for greenDAO's AbstractDao. The
 * Properties ordinals, CREATE TABLE column order, bind indexes and cursor offsets follow one
 * layout and must change together. The two boolean fields are stored as INTEGER 1 or 0 and read
 * back as true for any non-zero value. The row id in "_id" is the entity's local key and is copied
 * into the entity after insert.
 */
package mo.gov.iam.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import mo.gov.iam.setting.domain.Term;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table &quot;TERM&quot;.
*/ 
public class TermDao extends AbstractDao<Term, Long> {

    /**
     * Kept equal to the quoted table name in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "TERM";

    /**
     * Properties of entity Term.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */ 
    public static class Properties { 
        /**
         * Ordinal = column position = cursor offset, and bind index = ordinal + 1; LocalId is the
         * one primary key.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property CreatedTime = new Property(2, String.class, "createdTime", false, "CREATED_TIME");
        public final static Property ModifiedTime = new Property(3, String.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property ContentTc = new Property(4, String.class, "contentTc", false, "CONTENT_TC");
        public final static Property ContentSc = new Property(5, String.class, "contentSc", false, "CONTENT_SC");
        public final static Property ContentEn = new Property(6, String.class, "contentEn", false, "CONTENT_EN");
        public final static Property ContentPt = new Property(7, String.class, "contentPt", false, "CONTENT_PT");
        /**
         * Version and the two booleans are primitives, which is why their columns are NOT NULL.
         */
        public final static Property Version = new Property(8, int.class, "version", false, "VERSION");
        public final static Property LocalAgreed = new Property(9, boolean.class, "localAgreed", false, "LOCAL_AGREED");
        public final static Property Euid = new Property(10, String.class, "euid", false, "EUID");
        public final static Property ServerAgreed = new Property(11, boolean.class, "serverAgreed", false, "SERVER_AGREED");
    }


    public TermDao(DaoConfig config) {
        super(config);
    }
    
    public TermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" with AUTOINCREMENT is the row id and is never reused after a delete; ID is UNIQUE,
        // so a plain insert with an existing non-null id fails.
        db.execSQL("CREATE TABLE " + constraint + "\"TERM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"CREATED_TIME\" TEXT," + // 2: createdTime
                "\"MODIFIED_TIME\" TEXT," + // 3: modifiedTime
                "\"CONTENT_TC\" TEXT," + // 4: contentTc
                "\"CONTENT_SC\" TEXT," + // 5: contentSc
                "\"CONTENT_EN\" TEXT," + // 6: contentEn
                "\"CONTENT_PT\" TEXT," + // 7: contentPt
                "\"VERSION\" INTEGER NOT NULL ," + // 8: version
                "\"LOCAL_AGREED\" INTEGER NOT NULL ," + // 9: localAgreed
                "\"EUID\" TEXT," + // 10: euid
                "\"SERVER_AGREED\" INTEGER NOT NULL );"); // 11: serverAgreed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TERM\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Term entity) {
        // Clears old bindings so that columns skipped for null fields are written as NULL and do
        // not keep the previous entity's values.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            // Left unbound when null, so SQLite assigns the row id on insert.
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
 
        String contentTc = entity.getContentTc();
        if (contentTc != null) {
            stmt.bindString(5, contentTc);
        }
 
        String contentSc = entity.getContentSc();
        if (contentSc != null) {
            stmt.bindString(6, contentSc);
        }
 
        String contentEn = entity.getContentEn();
        if (contentEn != null) {
            stmt.bindString(7, contentEn);
        }
 
        String contentPt = entity.getContentPt();
        if (contentPt != null) {
            stmt.bindString(8, contentPt);
        }
        // Version is an int and is bound every time; parameter 9 is ordinal 8 plus one.
        stmt.bindLong(9, entity.getVersion());
        // Booleans are stored as 1 or 0, so localAgreed true writes 1 into LOCAL_AGREED.
        stmt.bindLong(10, entity.isLocalAgreed() ? 1L: 0L);
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(11, euid);
        }
        // serverAgreed uses the same 1 or 0 encoding in the last column.
        stmt.bindLong(12, entity.isServerAgreed() ? 1L: 0L);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Term entity) {
        // Mirrors the DatabaseStatement overload for Android SQLiteStatement, with the same
        // indexes.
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
 
        String contentTc = entity.getContentTc();
        if (contentTc != null) {
            stmt.bindString(5, contentTc);
        }
 
        String contentSc = entity.getContentSc();
        if (contentSc != null) {
            stmt.bindString(6, contentSc);
        }
 
        String contentEn = entity.getContentEn();
        if (contentEn != null) {
            stmt.bindString(7, contentEn);
        }
 
        String contentPt = entity.getContentPt();
        if (contentPt != null) {
            stmt.bindString(8, contentPt);
        }
        stmt.bindLong(9, entity.getVersion());
        stmt.bindLong(10, entity.isLocalAgreed() ? 1L: 0L);
 
        String euid = entity.getEuid();
        if (euid != null) {
            stmt.bindString(11, euid);
        }
        stmt.bindLong(12, entity.isServerAgreed() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads "_id" from the start of this entity's block, or null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Term readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward; a stored 1 in LOCAL_AGREED gives getShort 1, and 1
        // != 0 yields true, while 0 yields false.
        Term entity = new Term(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createdTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // modifiedTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contentTc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // contentSc
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contentEn
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // contentPt
            cursor.getInt(offset + 8), // version
            cursor.getShort(offset + 9) != 0, // localAgreed
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // euid
            cursor.getShort(offset + 11) != 0 // serverAgreed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Term entity, int offset) {
        // Overwrites every field of an existing object from the row, using the same offsets as the
        // constructor-based readEntity.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModifiedTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContentTc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContentSc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContentEn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentPt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVersion(cursor.getInt(offset + 8));
        // Any non-zero stored value reads back as true.
        entity.setLocalAgreed(cursor.getShort(offset + 9) != 0);
        entity.setEuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setServerAgreed(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Term entity, long rowId) {
        // Copies the row id chosen by SQLite into the entity.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Term entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Term entity) {
        // False until the entity has a row id.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // True, so greenDAO accepts update calls for this entity.
        return true;
    }
    
}
