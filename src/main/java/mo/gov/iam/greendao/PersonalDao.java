/*
 * Maps Personal objects to rows of the SQLite table PERSONAL and back, for greenDAO's AbstractDao
 * to use in its insert, update and query calls. The Properties ordinals, the column order in
 * createTable, the bind indexes in both bindValues overloads and the cursor offsets in readEntity
 * all follow one layout, so they must change together. The two list fields are stored as single
 * TEXT columns through the two converter fields. The SQLite row id in "_id" is the entity's local
 * key, written back after insert by updateKeyAfterInsert.
 */
package mo.gov.iam.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import mo.gov.iam.personal.domain.Personal;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.converter.ListStringConverter;

/** 
 * DAO for table &quot;PERSONAL&quot;.
*/ 
public class PersonalDao extends AbstractDao<Personal, Long> {

    /**
     * Must stay equal to the quoted table name in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "PERSONAL";

    /**
     * Properties of entity Personal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */ 
    public static class Properties { 
        /**
         * Each ordinal is the column's position in the CREATE TABLE statement and its cursor
         * offset, and the bind index used in bindValues is ordinal + 1 because SQLite parameters
         * count from 1; LocalId is the one property flagged as primary key.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property CreatedTime = new Property(2, String.class, "createdTime", false, "CREATED_TIME");
        public final static Property CreatedBy = new Property(3, String.class, "createdBy", false, "CREATED_BY");
        public final static Property ModifiedTime = new Property(4, String.class, "modifiedTime", false, "MODIFIED_TIME");
        public final static Property ModifiedBy = new Property(5, String.class, "modifiedBy", false, "MODIFIED_BY");
        /**
         * A primitive int, so it can never be null and its column is declared NOT NULL.
         */
        public final static Property Order = new Property(6, int.class, "order", false, "ORDER");
        public final static Property DisplayNameTc = new Property(7, String.class, "displayNameTc", false, "DISPLAY_NAME_TC");
        public final static Property DisplayNameSc = new Property(8, String.class, "displayNameSc", false, "DISPLAY_NAME_SC");
        public final static Property DisplayNamePt = new Property(9, String.class, "displayNamePt", false, "DISPLAY_NAME_PT");
        public final static Property DisplayNameEn = new Property(10, String.class, "displayNameEn", false, "DISPLAY_NAME_EN");
        public final static Property IconUrl = new Property(11, String.class, "iconUrl", false, "ICON_URL");
        public final static Property WebUrlTc = new Property(12, String.class, "webUrlTc", false, "WEB_URL_TC");
        public final static Property WebUrlSc = new Property(13, String.class, "webUrlSc", false, "WEB_URL_SC");
        public final static Property WebUrlPt = new Property(14, String.class, "webUrlPt", false, "WEB_URL_PT");
        public final static Property WebUrlEn = new Property(15, String.class, "webUrlEn", false, "WEB_URL_EN");
        /**
         * Declared as String although the entity holds lists, because this column and Children
         * hold the text form produced by the converters.
         */
        public final static Property AuthLevels = new Property(16, String.class, "authLevels", false, "AUTH_LEVELS");
        public final static Property Children = new Property(17, String.class, "children", false, "CHILDREN");
    }

    /**
     * Per-DAO converter instances used by both bindValues overloads on write and both readEntity
     * methods on read to turn authLevels and children into TEXT and back.
     */
    public final ListStringConverter authLevelsConverter = new ListStringConverter();    public final Personal.PersonalListConverter childrenConverter = new Personal.PersonalListConverter();

    /**
     * Builds the DAO with no session.
     */
    public PersonalDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO tied to a session.
     */
    public PersonalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS the statement does nothing when the table is already there, so it can
        // be run on every database open.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ORDER is an SQL keyword, which is why every column name is double-quoted; "_id" with
        // AUTOINCREMENT means SQLite never reuses the row id of a deleted row, and ID is UNIQUE,
        // so a second row with the same non-null id fails on a plain insert while several NULL ids
        // are allowed.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSONAL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"CREATED_TIME\" TEXT," + // 2: createdTime
                "\"CREATED_BY\" TEXT," + // 3: createdBy
                "\"MODIFIED_TIME\" TEXT," + // 4: modifiedTime
                "\"MODIFIED_BY\" TEXT," + // 5: modifiedBy
                "\"ORDER\" INTEGER NOT NULL ," + // 6: order
                "\"DISPLAY_NAME_TC\" TEXT," + // 7: displayNameTc
                "\"DISPLAY_NAME_SC\" TEXT," + // 8: displayNameSc
                "\"DISPLAY_NAME_PT\" TEXT," + // 9: displayNamePt
                "\"DISPLAY_NAME_EN\" TEXT," + // 10: displayNameEn
                "\"ICON_URL\" TEXT," + // 11: iconUrl
                "\"WEB_URL_TC\" TEXT," + // 12: webUrlTc
                "\"WEB_URL_SC\" TEXT," + // 13: webUrlSc
                "\"WEB_URL_PT\" TEXT," + // 14: webUrlPt
                "\"WEB_URL_EN\" TEXT," + // 15: webUrlEn
                "\"AUTH_LEVELS\" TEXT," + // 16: authLevels
                "\"CHILDREN\" TEXT);"); // 17: children
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSONAL\"";
        db.execSQL(sql);
    }

    /**
     * Fills insert and update statements through greenDAO's DatabaseStatement; must bind the same
     * indexes as the SQLiteStatement overload below.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Personal entity) {
        // Clears earlier bindings first, since a column skipped for a null field would otherwise
        // keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            // When localId is null nothing is bound, "_id" receives NULL on insert and SQLite
            // assigns the next row id, which updateKeyAfterInsert then copies into the entity.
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
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(4, createdBy);
        }
 
        String modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindString(5, modifiedTime);
        }
 
        String modifiedBy = entity.getModifiedBy();
        if (modifiedBy != null) {
            stmt.bindString(6, modifiedBy);
        }
        // Bound every time because getOrder returns an int; for example order 3 goes to parameter
        // 7, which is Order's ordinal 6 plus one.
        stmt.bindLong(7, entity.getOrder());
 
        String displayNameTc = entity.getDisplayNameTc();
        if (displayNameTc != null) {
            stmt.bindString(8, displayNameTc);
        }
 
        String displayNameSc = entity.getDisplayNameSc();
        if (displayNameSc != null) {
            stmt.bindString(9, displayNameSc);
        }
 
        String displayNamePt = entity.getDisplayNamePt();
        if (displayNamePt != null) {
            stmt.bindString(10, displayNamePt);
        }
 
        String displayNameEn = entity.getDisplayNameEn();
        if (displayNameEn != null) {
            stmt.bindString(11, displayNameEn);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(12, iconUrl);
        }
 
        String webUrlTc = entity.getWebUrlTc();
        if (webUrlTc != null) {
            stmt.bindString(13, webUrlTc);
        }
 
        String webUrlSc = entity.getWebUrlSc();
        if (webUrlSc != null) {
            stmt.bindString(14, webUrlSc);
        }
 
        String webUrlPt = entity.getWebUrlPt();
        if (webUrlPt != null) {
            stmt.bindString(15, webUrlPt);
        }
 
        String webUrlEn = entity.getWebUrlEn();
        if (webUrlEn != null) {
            stmt.bindString(16, webUrlEn);
        }
 
        List<String> authLevels = entity.getAuthLevels();
        if (authLevels != null) {
            // The list is turned into one string by the converter; a null list leaves AUTH_LEVELS
            // NULL, and readEntity turns that back into a null list.
            stmt.bindString(17, authLevelsConverter.convertToDatabaseValue(authLevels));
        }
 
        List<Personal> children = entity.getChildren();
        if (children != null) {
            // Children are stored as text through the converter, so they live inside this row and
            // not as rows of their own.
            stmt.bindString(18, childrenConverter.convertToDatabaseValue(children));
        }
    }

    /**
     * Same layout as the DatabaseStatement overload, for statements given as Android
     * SQLiteStatement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Personal entity) {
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
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(4, createdBy);
        }
 
        String modifiedTime = entity.getModifiedTime();
        if (modifiedTime != null) {
            stmt.bindString(5, modifiedTime);
        }
 
        String modifiedBy = entity.getModifiedBy();
        if (modifiedBy != null) {
            stmt.bindString(6, modifiedBy);
        }
        stmt.bindLong(7, entity.getOrder());
 
        String displayNameTc = entity.getDisplayNameTc();
        if (displayNameTc != null) {
            stmt.bindString(8, displayNameTc);
        }
 
        String displayNameSc = entity.getDisplayNameSc();
        if (displayNameSc != null) {
            stmt.bindString(9, displayNameSc);
        }
 
        String displayNamePt = entity.getDisplayNamePt();
        if (displayNamePt != null) {
            stmt.bindString(10, displayNamePt);
        }
 
        String displayNameEn = entity.getDisplayNameEn();
        if (displayNameEn != null) {
            stmt.bindString(11, displayNameEn);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(12, iconUrl);
        }
 
        String webUrlTc = entity.getWebUrlTc();
        if (webUrlTc != null) {
            stmt.bindString(13, webUrlTc);
        }
 
        String webUrlSc = entity.getWebUrlSc();
        if (webUrlSc != null) {
            stmt.bindString(14, webUrlSc);
        }
 
        String webUrlPt = entity.getWebUrlPt();
        if (webUrlPt != null) {
            stmt.bindString(15, webUrlPt);
        }
 
        String webUrlEn = entity.getWebUrlEn();
        if (webUrlEn != null) {
            stmt.bindString(16, webUrlEn);
        }
 
        List<String> authLevels = entity.getAuthLevels();
        if (authLevels != null) {
            stmt.bindString(17, authLevelsConverter.convertToDatabaseValue(authLevels));
        }
 
        List<Personal> children = entity.getChildren();
        if (children != null) {
            stmt.bindString(18, childrenConverter.convertToDatabaseValue(children));
        }
    }

    /**
     * Reads the key from the first column of this entity's block, returning null when "_id" is
     * NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Personal readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 3 localId
        // comes from column 3 and children from column 20; order is read with getInt and no null
        // check because its column is NOT NULL.
        Personal entity = new Personal(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createdTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createdBy
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // modifiedTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // modifiedBy
            cursor.getInt(offset + 6), // order
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // displayNameTc
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // displayNameSc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // displayNamePt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // displayNameEn
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // iconUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // webUrlTc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // webUrlSc
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // webUrlPt
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // webUrlEn
            cursor.isNull(offset + 16) ? null : authLevelsConverter.convertToEntityProperty(cursor.getString(offset + 16)), // authLevels
            cursor.isNull(offset + 17) ? null : childrenConverter.convertToEntityProperty(cursor.getString(offset + 17)) // children
        );
        // Returns a new object holding one row; the list fields are rebuilt by the converters.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Personal entity, int offset) {
        // Fills an existing object from the row, using the same offsets as the constructor-based
        // readEntity above.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedBy(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModifiedTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModifiedBy(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // An int field, so it is read straight with no null check.
        entity.setOrder(cursor.getInt(offset + 6));
        entity.setDisplayNameTc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDisplayNameSc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDisplayNamePt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDisplayNameEn(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIconUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWebUrlTc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWebUrlSc(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setWebUrlPt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWebUrlEn(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // A NULL column gives a null list, not an empty one.
        entity.setAuthLevels(cursor.isNull(offset + 16) ? null : authLevelsConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setChildren(cursor.isNull(offset + 17) ? null : childrenConverter.convertToEntityProperty(cursor.getString(offset + 17)));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Personal entity, long rowId) {
        // Stores the row id SQLite chose so the entity carries its key after insert.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Personal entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Personal entity) {
        // A null localId means the entity has no row id yet.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // True, so greenDAO accepts update calls for this entity.
        return true;
    }
    
}
