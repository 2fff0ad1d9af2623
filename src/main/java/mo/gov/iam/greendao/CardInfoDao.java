/*
 * Maps CardInfo entities to and from rows of the CARD_INFO table for greenDAO. The Properties
 * ordinals, the CREATE TABLE column list, both bindValues methods and both readEntity methods all
 * follow one column order, so adding or moving a column means changing all of them together. On
 * writes, the entity passes through bindValues into 1-based statement parameters. On reads, a
 * cursor plus a column offset passes through readEntity back into an entity. The membership
 * summary list goes through one shared converter in both directions, and the localId key is
 * written back after insert and read by getKey and hasKey.
 */
package mo.gov.iam.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.iamfriends.domain.CardSummary;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CARD_INFO".
*/
public class CardInfoDao extends AbstractDao<CardInfo, Long> {

    /**
     * Must agree with the quoted table name written out in createTable and dropTable, which do not
     * read this constant.
     */
    public static final String TABLENAME = "CARD_INFO";

    /**
     * Properties of entity CardInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is read at cursor offset+0 and bound as parameter 1. The true flag marks it as
         * the primary key, stored in the "_id" column rather than a name built from the field.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        public final static Property MemberKey = new Property(1, String.class, "memberKey", false, "MEMBER_KEY");
        public final static Property MemberNameCn = new Property(2, String.class, "memberNameCn", false, "MEMBER_NAME_CN");
        public final static Property MemberNamePt = new Property(3, String.class, "memberNamePt", false, "MEMBER_NAME_PT");
        public final static Property MemberNameEn = new Property(4, String.class, "memberNameEn", false, "MEMBER_NAME_EN");
        public final static Property MemberNumber = new Property(5, String.class, "memberNumber", false, "MEMBER_NUMBER");
        public final static Property Photo = new Property(6, String.class, "photo", false, "PHOTO");
        /**
         * Declared as primitive boolean, so the column is INTEGER NOT NULL and holds 0 or 1.
         */
        public final static Property Main = new Property(7, boolean.class, "main", false, "MAIN");
        public final static Property Euid = new Property(8, String.class, "euid", false, "EUID");
        /**
         * Same storage as Main: a primitive boolean kept as a NOT NULL 0/1 integer.
         */
        public final static Property Binded = new Property(9, boolean.class, "binded", false, "BINDED");
        public final static Property OwnerMobilePhoneCountryCode = new Property(10, String.class, "ownerMobilePhoneCountryCode", false, "OWNER_MOBILE_PHONE_COUNTRY_CODE");
        public final static Property OwnerMobilePhoneNumber = new Property(11, String.class, "ownerMobilePhoneNumber", false, "OWNER_MOBILE_PHONE_NUMBER");
        public final static Property OwnerGender = new Property(12, String.class, "ownerGender", false, "OWNER_GENDER");
        public final static Property OwnerBirthday = new Property(13, String.class, "ownerBirthday", false, "OWNER_BIRTHDAY");
        public final static Property IdentityCardNumber = new Property(14, String.class, "identityCardNumber", false, "IDENTITY_CARD_NUMBER");
        public final static Property NeedUpdatePersonalInfo = new Property(15, String.class, "needUpdatePersonalInfo", false, "NEED_UPDATE_PERSONAL_INFO");
        public final static Property NeedUpdateInfoPt = new Property(16, String.class, "needUpdateInfoPt", false, "NEED_UPDATE_INFO_PT");
        public final static Property MemberCardStyleID = new Property(17, String.class, "memberCardStyleID", false, "MEMBER_CARD_STYLE_ID");
        public final static Property NeedUpdateInfoEn = new Property(18, String.class, "needUpdateInfoEn", false, "NEED_UPDATE_INFO_EN");
        public final static Property IdentityCardType = new Property(19, String.class, "identityCardType", false, "IDENTITY_CARD_TYPE");
        public final static Property NeedUpdateInfoCn = new Property(20, String.class, "needUpdateInfoCn", false, "NEED_UPDATE_INFO_CN");
        /**
         * The last ordinal, 21, is read at offset+21 and bound as parameter 22. It holds the text
         * form that the converter produces from the List<CardSummary>.
         */
        public final static Property MembershipSummary = new Property(21, String.class, "membershipSummary", false, "MEMBERSHIP_SUMMARY");
    }

    /**
     * One converter instance per DAO, shared by both bindValues methods and both readEntity
     * methods to turn the list into a single TEXT value and back.
     */
    public final CardInfo.MembershipSummaryConverter membershipSummaryConverter = new CardInfo.MembershipSummaryConverter();

    /**
     * Builds a DAO without a session.
     */
    public CardInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form, so the DAO is tied to that session's own config copy.
     */
    public CardInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, true gives CREATE TABLE IF NOT EXISTS "CARD_INFO", which makes a repeat
        // call a no-op. With false, SQLite rejects the statement if the table already exists.
        // OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With INTEGER PRIMARY KEY AUTOINCREMENT, a row inserted with NULL _id gets a new id, and
        // SQLite does not reuse ids of deleted rows. MEMBER_KEY UNIQUE rejects a second row with
        // the same non-null key, while several NULL keys are allowed.
        db.execSQL("CREATE TABLE " + constraint + "\"CARD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"MEMBER_KEY\" TEXT UNIQUE ," + // 1: memberKey
                "\"MEMBER_NAME_CN\" TEXT," + // 2: memberNameCn
                "\"MEMBER_NAME_PT\" TEXT," + // 3: memberNamePt
                "\"MEMBER_NAME_EN\" TEXT," + // 4: memberNameEn
                "\"MEMBER_NUMBER\" TEXT," + // 5: memberNumber
                "\"PHOTO\" TEXT," + // 6: photo
                "\"MAIN\" INTEGER NOT NULL ," + // 7: main
                "\"EUID\" TEXT," + // 8: euid
                "\"BINDED\" INTEGER NOT NULL ," + // 9: binded
                "\"OWNER_MOBILE_PHONE_COUNTRY_CODE\" TEXT," + // 10: ownerMobilePhoneCountryCode
                "\"OWNER_MOBILE_PHONE_NUMBER\" TEXT," + // 11: ownerMobilePhoneNumber
                "\"OWNER_GENDER\" TEXT," + // 12: ownerGender
                "\"OWNER_BIRTHDAY\" TEXT," + // 13: ownerBirthday
                "\"IDENTITY_CARD_NUMBER\" TEXT," + // 14: identityCardNumber
                "\"NEED_UPDATE_PERSONAL_INFO\" TEXT," + // 15: needUpdatePersonalInfo
                "\"NEED_UPDATE_INFO_PT\" TEXT," + // 16: needUpdateInfoPt
                "\"MEMBER_CARD_STYLE_ID\" TEXT," + // 17: memberCardStyleID
                "\"NEED_UPDATE_INFO_EN\" TEXT," + // 18: needUpdateInfoEn
                "\"IDENTITY_CARD_TYPE\" TEXT," + // 19: identityCardType
                "\"NEED_UPDATE_INFO_CN\" TEXT," + // 20: needUpdateInfoCn
                "\"MEMBERSHIP_SUMMARY\" TEXT);"); // 21: membershipSummary
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true yields DROP TABLE IF EXISTS "CARD_INFO", so dropping a table
        // that is not present is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CARD_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills parameters 1 to 22 of greenDAO's statement wrapper in column order, one more than each
     * Properties ordinal. The SQLiteStatement overload below must bind exactly the same way.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, CardInfo cardInfo) {
        // Null fields are skipped rather than bound. On a reused statement, clearing first is what
        // leaves them NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        Long localId = cardInfo.getLocalId();
        if (localId != null) {
            // A null localId leaves parameter 1 NULL, so SQLite assigns a new _id on insert.
            stmt.bindLong(1, localId);
        }
 
        String memberKey = cardInfo.getMemberKey();
        if (memberKey != null) {
            stmt.bindString(2, memberKey);
        }
 
        String memberNameCn = cardInfo.getMemberNameCn();
        if (memberNameCn != null) {
            stmt.bindString(3, memberNameCn);
        }
 
        String memberNamePt = cardInfo.getMemberNamePt();
        if (memberNamePt != null) {
            stmt.bindString(4, memberNamePt);
        }
 
        String memberNameEn = cardInfo.getMemberNameEn();
        if (memberNameEn != null) {
            stmt.bindString(5, memberNameEn);
        }
 
        String memberNumber = cardInfo.getMemberNumber();
        if (memberNumber != null) {
            stmt.bindString(6, memberNumber);
        }
 
        String photo = cardInfo.getPhoto();
        if (photo != null) {
            stmt.bindString(7, photo);
        }
        // Bound with no null check because the field is primitive. For example, true is bound as 1
        // and false as 0, which meets the NOT NULL constraint.
        stmt.bindLong(8, cardInfo.isMain() ? 1L: 0L);
 
        String euid = cardInfo.getEuid();
        if (euid != null) {
            stmt.bindString(9, euid);
        }
        // Same 0/1 encoding as main, for the NOT NULL BINDED column.
        stmt.bindLong(10, cardInfo.isBinded() ? 1L: 0L);
 
        String ownerMobilePhoneCountryCode = cardInfo.getOwnerMobilePhoneCountryCode();
        if (ownerMobilePhoneCountryCode != null) {
            stmt.bindString(11, ownerMobilePhoneCountryCode);
        }
 
        String ownerMobilePhoneNumber = cardInfo.getOwnerMobilePhoneNumber();
        if (ownerMobilePhoneNumber != null) {
            stmt.bindString(12, ownerMobilePhoneNumber);
        }
 
        String ownerGender = cardInfo.getOwnerGender();
        if (ownerGender != null) {
            stmt.bindString(13, ownerGender);
        }
 
        String ownerBirthday = cardInfo.getOwnerBirthday();
        if (ownerBirthday != null) {
            stmt.bindString(14, ownerBirthday);
        }
 
        String identityCardNumber = cardInfo.getIdentityCardNumber();
        if (identityCardNumber != null) {
            stmt.bindString(15, identityCardNumber);
        }
 
        String needUpdatePersonalInfo = cardInfo.getNeedUpdatePersonalInfo();
        if (needUpdatePersonalInfo != null) {
            stmt.bindString(16, needUpdatePersonalInfo);
        }
 
        String needUpdateInfoPt = cardInfo.getNeedUpdateInfoPt();
        if (needUpdateInfoPt != null) {
            stmt.bindString(17, needUpdateInfoPt);
        }
 
        String memberCardStyleID = cardInfo.getMemberCardStyleID();
        if (memberCardStyleID != null) {
            stmt.bindString(18, memberCardStyleID);
        }
 
        String needUpdateInfoEn = cardInfo.getNeedUpdateInfoEn();
        if (needUpdateInfoEn != null) {
            stmt.bindString(19, needUpdateInfoEn);
        }
 
        String identityCardType = cardInfo.getIdentityCardType();
        if (identityCardType != null) {
            stmt.bindString(20, identityCardType);
        }
 
        String needUpdateInfoCn = cardInfo.getNeedUpdateInfoCn();
        if (needUpdateInfoCn != null) {
            stmt.bindString(21, needUpdateInfoCn);
        }
 
        // The whole list becomes one string via the converter. A null list leaves the column NULL,
        // and readEntity then gives back null without calling the converter.
        List<CardSummary> membershipSummary = cardInfo.getMembershipSummary();
        if (membershipSummary != null) {
            stmt.bindString(22, membershipSummaryConverter.convertToDatabaseValue(membershipSummary));
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but directly on Android's
     * SQLiteStatement. The two must stay identical parameter by parameter.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, CardInfo cardInfo) {
        // Same reason as in the other overload: skipped nulls rely on the cleared bindings to stay
        // NULL.
        stmt.clearBindings();
 
        Long localId = cardInfo.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        String memberKey = cardInfo.getMemberKey();
        if (memberKey != null) {
            stmt.bindString(2, memberKey);
        }
 
        String memberNameCn = cardInfo.getMemberNameCn();
        if (memberNameCn != null) {
            stmt.bindString(3, memberNameCn);
        }
 
        String memberNamePt = cardInfo.getMemberNamePt();
        if (memberNamePt != null) {
            stmt.bindString(4, memberNamePt);
        }
 
        String memberNameEn = cardInfo.getMemberNameEn();
        if (memberNameEn != null) {
            stmt.bindString(5, memberNameEn);
        }
 
        String memberNumber = cardInfo.getMemberNumber();
        if (memberNumber != null) {
            stmt.bindString(6, memberNumber);
        }
 
        String photo = cardInfo.getPhoto();
        if (photo != null) {
            stmt.bindString(7, photo);
        }
        // Same 0/1 encoding for main, bound unconditionally.
        stmt.bindLong(8, cardInfo.isMain() ? 1L: 0L);
 
        String euid = cardInfo.getEuid();
        if (euid != null) {
            stmt.bindString(9, euid);
        }
        stmt.bindLong(10, cardInfo.isBinded() ? 1L: 0L);
 
        String ownerMobilePhoneCountryCode = cardInfo.getOwnerMobilePhoneCountryCode();
        if (ownerMobilePhoneCountryCode != null) {
            stmt.bindString(11, ownerMobilePhoneCountryCode);
        }
 
        String ownerMobilePhoneNumber = cardInfo.getOwnerMobilePhoneNumber();
        if (ownerMobilePhoneNumber != null) {
            stmt.bindString(12, ownerMobilePhoneNumber);
        }
 
        String ownerGender = cardInfo.getOwnerGender();
        if (ownerGender != null) {
            stmt.bindString(13, ownerGender);
        }
 
        String ownerBirthday = cardInfo.getOwnerBirthday();
        if (ownerBirthday != null) {
            stmt.bindString(14, ownerBirthday);
        }
 
        String identityCardNumber = cardInfo.getIdentityCardNumber();
        if (identityCardNumber != null) {
            stmt.bindString(15, identityCardNumber);
        }
 
        String needUpdatePersonalInfo = cardInfo.getNeedUpdatePersonalInfo();
        if (needUpdatePersonalInfo != null) {
            stmt.bindString(16, needUpdatePersonalInfo);
        }
 
        String needUpdateInfoPt = cardInfo.getNeedUpdateInfoPt();
        if (needUpdateInfoPt != null) {
            stmt.bindString(17, needUpdateInfoPt);
        }
 
        String memberCardStyleID = cardInfo.getMemberCardStyleID();
        if (memberCardStyleID != null) {
            stmt.bindString(18, memberCardStyleID);
        }
 
        String needUpdateInfoEn = cardInfo.getNeedUpdateInfoEn();
        if (needUpdateInfoEn != null) {
            stmt.bindString(19, needUpdateInfoEn);
        }
 
        String identityCardType = cardInfo.getIdentityCardType();
        if (identityCardType != null) {
            stmt.bindString(20, identityCardType);
        }
 
        String needUpdateInfoCn = cardInfo.getNeedUpdateInfoCn();
        if (needUpdateInfoCn != null) {
            stmt.bindString(21, needUpdateInfoCn);
        }
 
        // Null list leaves parameter 22 NULL; otherwise the converter's string is bound.
        List<CardSummary> membershipSummary = cardInfo.getMembershipSummary();
        if (membershipSummary != null) {
            stmt.bindString(22, membershipSummaryConverter.convertToDatabaseValue(membershipSummary));
        }
    }

    /**
     * Reads only the key column at offset+0. It returns null rather than 0 when that column is
     * NULL, which is why the key type is Long.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * The offset is where _id sits in the cursor. For example, with offset 3, memberKey is read at
     * 4 and membershipSummary at 24. Booleans are read as getShort != 0 without an isNull check,
     * since those columns are NOT NULL. The arguments must follow CardInfo's constructor order;
     * most are Strings, so swapping two would still compile.
     */
    @Override
    public CardInfo readEntity(Cursor cursor, int offset) {
        CardInfo entity = new CardInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // memberKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // memberNameCn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // memberNamePt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // memberNameEn
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // memberNumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // photo
            cursor.getShort(offset + 7) != 0, // main
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // euid
            cursor.getShort(offset + 9) != 0, // binded
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ownerMobilePhoneCountryCode
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ownerMobilePhoneNumber
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ownerGender
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ownerBirthday
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // identityCardNumber
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // needUpdatePersonalInfo
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // needUpdateInfoPt
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // memberCardStyleID
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // needUpdateInfoEn
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // identityCardType
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // needUpdateInfoCn
            cursor.isNull(offset + 21) ? null : membershipSummaryConverter.convertToEntityProperty(cursor.getString(offset + 21)) // membershipSummary
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity in place, including setting fields to null
     * where the column is NULL. It uses the same offsets and conversions as the constructor form
     * above.
     */
    @Override
    public void readEntity(Cursor cursor, CardInfo entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemberKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMemberNameCn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMemberNamePt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemberNameEn(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMemberNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhoto(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A stored 1 becomes true and 0 becomes false.
        entity.setMain(cursor.getShort(offset + 7) != 0);
        entity.setEuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBinded(cursor.getShort(offset + 9) != 0);
        entity.setOwnerMobilePhoneCountryCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOwnerMobilePhoneNumber(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOwnerGender(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOwnerBirthday(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIdentityCardNumber(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNeedUpdatePersonalInfo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNeedUpdateInfoPt(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMemberCardStyleID(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNeedUpdateInfoEn(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIdentityCardType(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setNeedUpdateInfoCn(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // The converter is called only for non-null text. A NULL column sets the list to null.
        entity.setMembershipSummary(cursor.isNull(offset + 21) ? null : membershipSummaryConverter.convertToEntityProperty(cursor.getString(offset + 21)));
     }
    
    /**
     * greenDAO calls this after an insert with SQLite's rowid. Because _id is INTEGER PRIMARY KEY,
     * the rowid is the key. For example, rowid 42 sets localId to 42 and returns 42, so later
     * update and delete calls can find the row.
     */
    @Override
    public final Long updateKeyAfterInsert(CardInfo entity, long rowId) {
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /**
     * Accepts a null entity and returns null for it.
     */
    @Override
    public Long getKey(CardInfo entity) {
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /**
     * True once localId is set by insert, load or the caller; false for an entity not yet
     * inserted.
     */
    @Override    
    public boolean hasKey(CardInfo entity) {
        return entity.getLocalId() != null;
    }

    /**
     * Returning true lets greenDAO update and refresh CardInfo rows.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
