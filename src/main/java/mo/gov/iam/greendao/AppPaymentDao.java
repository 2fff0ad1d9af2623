/*
 * Maps AppPayment entities to the APP_PAYMENT table for greenDAO. It creates and drops the table,
 * binds entity fields to statement parameters and builds entities from cursor rows. Every column
 * after the local key is TEXT and may be NULL, the amount included, so values go in and out as the
 * strings the entity holds. A column's Properties ordinal, its place in CREATE TABLE, its cursor
 * offset and its bind index minus one are the same number, so a field change must update all of
 * them.
 */
package mo.gov.iam.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import mo.gov.iam.payment.domain.AppPayment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table &quot;APP_PAYMENT&quot;.
*/ 
public class AppPaymentDao extends AbstractDao<AppPayment, Long> {

    public static final String TABLENAME = "APP_PAYMENT";

    /**
     * Properties of entity AppPayment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */ 
    public static class Properties { 
        /**
         * localId is the primary key, kept in the _id column that SQLite fills on insert.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public final static Property PayId = new Property(1, String.class, "payId", false, "PAY_ID");
        public final static Property OrderInfo = new Property(2, String.class, "orderInfo", false, "ORDER_INFO");
        public final static Property Amount = new Property(3, String.class, "amount", false, "AMOUNT");
        public final static Property PayChannel = new Property(4, String.class, "payChannel", false, "PAY_CHANNEL");
        /**
         * PAY_INFO is the last column: ordinal 5, bind index 6, cursor offset 5.
         */
        public final static Property PayInfo = new Property(5, String.class, "payInfo", false, "PAY_INFO");
    }


    public AppPaymentDao(DaoConfig config) {
        super(config);
    }
    
    public AppPaymentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PAY_ID is UNIQUE: the payment code keeps one row per payment id.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_PAYMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"PAY_ID\" TEXT UNIQUE ," + // 1: payId
                "\"ORDER_INFO\" TEXT," + // 2: orderInfo
                "\"AMOUNT\" TEXT," + // 3: amount
                "\"PAY_CHANNEL\" TEXT," + // 4: payChannel
                "\"PAY_INFO\" TEXT);"); // 5: payInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_PAYMENT\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AppPayment entity) {
        // Bindings are cleared first because a null field binds nothing. Its parameter then reads
        // as NULL instead of keeping a value from an earlier entity.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            // A null localId leaves _id NULL, and SQLite then picks the next row id.
            stmt.bindLong(1, localId);
        }
 
        String payId = entity.getPayId();
        if (payId != null) {
            stmt.bindString(2, payId);
        }
 
        String orderInfo = entity.getOrderInfo();
        if (orderInfo != null) {
            stmt.bindString(3, orderInfo);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            // The amount is bound as text, exactly as the entity holds it; nothing here parses or
            // checks it.
            stmt.bindString(4, amount);
        }
 
        String payChannel = entity.getPayChannel();
        if (payChannel != null) {
            stmt.bindString(5, payChannel);
        }
 
        String payInfo = entity.getPayInfo();
        if (payInfo != null) {
            stmt.bindString(6, payInfo);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, AppPayment entity) {
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        String payId = entity.getPayId();
        if (payId != null) {
            stmt.bindString(2, payId);
        }
 
        String orderInfo = entity.getOrderInfo();
        if (orderInfo != null) {
            stmt.bindString(3, orderInfo);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(4, amount);
        }
 
        String payChannel = entity.getPayChannel();
        if (payChannel != null) {
            stmt.bindString(5, payChannel);
        }
 
        String payInfo = entity.getPayInfo();
        if (payInfo != null) {
            stmt.bindString(6, payInfo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset, the first of this entity's columns in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppPayment readEntity(Cursor cursor, int offset) {
        // Each column is null-checked because none is NOT NULL, and a NULL column gives a null
        // field.
        AppPayment entity = new AppPayment(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // payId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // orderInfo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // amount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // payChannel
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // payInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppPayment entity, int offset) {
        // Fills an existing entity with the same mapping as the constructor call above.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPayId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrderInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAmount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPayChannel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPayInfo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(AppPayment entity, long rowId) {
        // Puts the SQLite row id of the new row into localId, which getKey then returns.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppPayment entity) {
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppPayment entity) {
        // A localId of null marks an entity that has not been inserted yet.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
