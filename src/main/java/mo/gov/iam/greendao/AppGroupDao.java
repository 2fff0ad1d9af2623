/*
 * Maps AppGroup entities to the APP_GROUP table for greenDAO. It creates and drops the table,
 * binds an entity's fields to statement parameters and builds entities back from cursor rows. Each
 * column keeps one position throughout: its Properties ordinal, its place in CREATE TABLE, its
 * readEntity offset and its bind index minus one all agree. A new or moved field must therefore
 * change all four together. The key is the local row id, and the server id is a separate unique
 * column.
 */
package mo.gov.iam.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import mo.gov.iam.appdata.domain.AppGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table &quot;APP_GROUP&quot;.
*/ 
public class AppGroupDao extends AbstractDao<AppGroup, Long> {

    public static final String TABLENAME = "APP_GROUP";

    /**
     * Properties of entity AppGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */ 
    public static class Properties { 
        /**
         * The true flag marks localId as the primary key, kept in SQLite's _id column.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Order = new Property(2, int.class, "order", false, "ORDER");
        public final static Property DisplayNameTc = new Property(3, String.class, "displayNameTc", false, "DISPLAY_NAME_TC");
        public final static Property DisplayNameSc = new Property(4, String.class, "displayNameSc", false, "DISPLAY_NAME_SC");
        public final static Property DisplayNamePt = new Property(5, String.class, "displayNamePt", false, "DISPLAY_NAME_PT");
        public final static Property DisplayNameEn = new Property(6, String.class, "displayNameEn", false, "DISPLAY_NAME_EN");
        /**
         * Stored in the table as INTEGER 1 or 0, converted by bindValues and readEntity.
         */
        public final static Property Employee = new Property(7, boolean.class, "employee", false, "EMPLOYEE");
    }


    public AppGroupDao(DaoConfig config) {
        super(config);
    }
    
    public AppGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ORDER is an SQL keyword, which the quoted names allow as a column. ORDER and EMPLOYEE
        // are NOT NULL because they come from primitive fields, while the text columns may be
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_GROUP\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"ORDER\" INTEGER NOT NULL ," + // 2: order
                "\"DISPLAY_NAME_TC\" TEXT," + // 3: displayNameTc
                "\"DISPLAY_NAME_SC\" TEXT," + // 4: displayNameSc
                "\"DISPLAY_NAME_PT\" TEXT," + // 5: displayNamePt
                "\"DISPLAY_NAME_EN\" TEXT," + // 6: displayNameEn
                "\"EMPLOYEE\" INTEGER NOT NULL );"); // 7: employee
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AppGroup entity) {
        // Clearing first matters because a null field binds nothing. Its parameter must then read
        // as NULL, not as a value left over from the entity bound before.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            // With localId null, the _id parameter stays NULL and SQLite assigns the next row id
            // on insert.
            stmt.bindLong(1, localId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
        stmt.bindLong(3, entity.getOrder());
 
        String displayNameTc = entity.getDisplayNameTc();
        if (displayNameTc != null) {
            stmt.bindString(4, displayNameTc);
        }
 
        String displayNameSc = entity.getDisplayNameSc();
        if (displayNameSc != null) {
            stmt.bindString(5, displayNameSc);
        }
 
        String displayNamePt = entity.getDisplayNamePt();
        if (displayNamePt != null) {
            stmt.bindString(6, displayNamePt);
        }
 
        String displayNameEn = entity.getDisplayNameEn();
        if (displayNameEn != null) {
            stmt.bindString(7, displayNameEn);
        }
        // Example: isEmployee() true binds 1, and false binds 0.
        stmt.bindLong(8, entity.isEmployee() ? 1L: 0L);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, AppGroup entity) {
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
        stmt.bindLong(3, entity.getOrder());
 
        String displayNameTc = entity.getDisplayNameTc();
        if (displayNameTc != null) {
            stmt.bindString(4, displayNameTc);
        }
 
        String displayNameSc = entity.getDisplayNameSc();
        if (displayNameSc != null) {
            stmt.bindString(5, displayNameSc);
        }
 
        String displayNamePt = entity.getDisplayNamePt();
        if (displayNamePt != null) {
            stmt.bindString(6, displayNamePt);
        }
 
        String displayNameEn = entity.getDisplayNameEn();
        if (displayNameEn != null) {
            stmt.bindString(7, displayNameEn);
        }
        stmt.bindLong(8, entity.isEmployee() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppGroup readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. NULL text columns become
        // null fields, while order and employee are read directly because their columns are NOT
        // NULL.
        AppGroup entity = new AppGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.getInt(offset + 2), // order
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayNameTc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayNameSc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // displayNamePt
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // displayNameEn
            cursor.getShort(offset + 7) != 0 // employee
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppGroup entity, int offset) {
        // Uses the same column mapping as above, but fills an existing entity instead of creating
        // one.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrder(cursor.getInt(offset + 2));
        entity.setDisplayNameTc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayNameSc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisplayNamePt(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDisplayNameEn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any non-zero stored value reads as true.
        entity.setEmployee(cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(AppGroup entity, long rowId) {
        // Writes the row id SQLite gave the new row back into the entity, so getKey returns it
        // from now on.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppGroup entity) {
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppGroup entity) {
        // An entity not yet inserted, with localId null, has no key.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
