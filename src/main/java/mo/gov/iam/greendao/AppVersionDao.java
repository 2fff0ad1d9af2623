/*
 * Maps AppVersion objects to rows of the SQLite table APP_VERSION through greenDAO's AbstractDao.
 * Properties gives each field an ordinal and a column name, and createTable and dropTable manage
 * the schema. The two bindValues overloads copy an entity's fields into statement parameters,
 * while readKey and the two readEntity methods rebuild keys and entities from cursor rows. The one
 * piece of shared state is authLevelsConverter, which turns the authLevels list into one text
 * column and back. The column order in createTable, the Property ordinals, the bind indexes
 * (ordinal + 1) and the cursor positions (offset + ordinal) must stay in step, or values land in
 * the wrong fields.
 */
package mo.gov.iam.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import app.converter.ListStringConverter;
import mo.gov.iam.appdata.domain.AppVersion;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "APP_VERSION".
*/
public class AppVersionDao extends AbstractDao<AppVersion, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which write the name out
     * literally rather than using this constant.
     */
    public static final String TABLENAME = "APP_VERSION";

    /**
     * Properties of entity AppVersion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal is the field's position in the row read by readEntity and is
         * one less than its bind index in bindValues. LocalId is the only property flagged as
         * primary key, and it maps to the _id column.
         */
        public final static Property LocalId = new Property(0, Long.class, "localId", true, "_id");
        /**
         * This text identifier sits in the UNIQUE ID column and is separate from the numeric local
         * key, so two rows with the same non-null id cannot coexist.
         */
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property BundleName = new Property(3, String.class, "bundleName", false, "BUNDLE_NAME");
        public final static Property ComponentName = new Property(4, String.class, "componentName", false, "COMPONENT_NAME");
        public final static Property BundleUrl = new Property(5, String.class, "bundleUrl", false, "BUNDLE_URL");
        public final static Property BundleSignature = new Property(6, String.class, "bundleSignature", false, "BUNDLE_SIGNATURE");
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
         * Properties of primitive type (int, boolean, long) map to NOT NULL columns and are always
         * bound. The other properties map to nullable columns and are bound only when their value
         * is non-null.
         */
        public final static Property VersionCode = new Property(16, int.class, "versionCode", false, "VERSION_CODE");
        public final static Property VersionName = new Property(17, String.class, "versionName", false, "VERSION_NAME");
        public final static Property Type = new Property(18, String.class, "type", false, "TYPE");
        public final static Property Order = new Property(19, int.class, "order", false, "ORDER");
        public final static Property GroupId = new Property(20, String.class, "groupId", false, "GROUP_ID");
        /**
         * SQLite has no boolean type, so this value is stored as INTEGER 1 or 0 and read back as
         * true for any non-zero value.
         */
        public final static Property UseDeveloperSupport = new Property(21, boolean.class, "useDeveloperSupport", false, "USE_DEVELOPER_SUPPORT");
        /**
         * Date properties are stored as INTEGER epoch milliseconds from Date.getTime() and rebuilt
         * with new Date(millis). For example, a date 1000 ms after the epoch is stored as 1000. No
         * time zone is stored.
         */
        public final static Property MaintenanceStartTime = new Property(22, Date.class, "maintenanceStartTime", false, "MAINTENANCE_START_TIME");
        public final static Property MaintenanceEndTime = new Property(23, Date.class, "maintenanceEndTime", false, "MAINTENANCE_END_TIME");
        public final static Property MessageTc = new Property(24, String.class, "messageTc", false, "MESSAGE_TC");
        public final static Property MessageSc = new Property(25, String.class, "messageSc", false, "MESSAGE_SC");
        public final static Property MessagePt = new Property(26, String.class, "messagePt", false, "MESSAGE_PT");
        public final static Property MessageEn = new Property(27, String.class, "messageEn", false, "MESSAGE_EN");
        public final static Property MinimumRequiredAppVersion = new Property(28, int.class, "minimumRequiredAppVersion", false, "MINIMUM_REQUIRED_APP_VERSION");
        /**
         * Typed String because the column holds the text produced by authLevelsConverter, while
         * the entity field is a List<String>. Queries on this property therefore compare against
         * that text form, not against single list elements.
         */
        public final static Property AuthLevels = new Property(29, String.class, "authLevels", false, "AUTH_LEVELS");
        public final static Property Display = new Property(30, String.class, "display", false, "DISPLAY");
        public final static Property Position = new Property(31, int.class, "position", false, "POSITION");
        public final static Property NewApp = new Property(32, boolean.class, "newApp", false, "NEW_APP");
        /**
         * Stored as a plain long in a NOT NULL INTEGER column, unlike the Date properties, so it
         * has no null state and reads back as the same number.
         */
        public final static Property LoadedTimeMillis = new Property(33, long.class, "loadedTimeMillis", false, "LOADED_TIME_MILLIS");
        public final static Property Downloaded = new Property(34, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property LastModified = new Property(35, String.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property DownloadTime = new Property(36, Date.class, "downloadTime", false, "DOWNLOAD_TIME");
        public final static Property LocalBundleDir = new Property(37, String.class, "localBundleDir", false, "LOCAL_BUNDLE_DIR");
        public final static Property InitialProperties = new Property(38, String.class, "initialProperties", false, "INITIAL_PROPERTIES");
    }

    /**
     * Used by both bindValues overloads and both readEntity methods to turn the authLevels list
     * into one TEXT value and back. It is called only for non-null values, so a null list becomes
     * a NULL column and a NULL column becomes a null list.
     */
    public final ListStringConverter authLevelsConverter = new ListStringConverter();

    public AppVersionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao along with the config; this class makes no other use of
     * the session.
     */
    public AppVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing. With false, a second call fails
        // inside execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is double-quoted so that names which are SQL keywords, such as ORDER,
        // are accepted as column names. The column order here matches the Property ordinals given
        // in the trailing comments. Because _id uses AUTOINCREMENT, SQLite assigns a key when none
        // is bound and does not reuse the keys of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_VERSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: localId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"APP_NAME\" TEXT," + // 2: appName
                "\"BUNDLE_NAME\" TEXT," + // 3: bundleName
                "\"COMPONENT_NAME\" TEXT," + // 4: componentName
                "\"BUNDLE_URL\" TEXT," + // 5: bundleUrl
                "\"BUNDLE_SIGNATURE\" TEXT," + // 6: bundleSignature
                "\"DISPLAY_NAME_TC\" TEXT," + // 7: displayNameTc
                "\"DISPLAY_NAME_SC\" TEXT," + // 8: displayNameSc
                "\"DISPLAY_NAME_PT\" TEXT," + // 9: displayNamePt
                "\"DISPLAY_NAME_EN\" TEXT," + // 10: displayNameEn
                "\"ICON_URL\" TEXT," + // 11: iconUrl
                "\"WEB_URL_TC\" TEXT," + // 12: webUrlTc
                "\"WEB_URL_SC\" TEXT," + // 13: webUrlSc
                "\"WEB_URL_PT\" TEXT," + // 14: webUrlPt
                "\"WEB_URL_EN\" TEXT," + // 15: webUrlEn
                "\"VERSION_CODE\" INTEGER NOT NULL ," + // 16: versionCode
                "\"VERSION_NAME\" TEXT," + // 17: versionName
                "\"TYPE\" TEXT," + // 18: type
                "\"ORDER\" INTEGER NOT NULL ," + // 19: order
                "\"GROUP_ID\" TEXT," + // 20: groupId
                "\"USE_DEVELOPER_SUPPORT\" INTEGER NOT NULL ," + // 21: useDeveloperSupport
                "\"MAINTENANCE_START_TIME\" INTEGER," + // 22: maintenanceStartTime
                "\"MAINTENANCE_END_TIME\" INTEGER," + // 23: maintenanceEndTime
                "\"MESSAGE_TC\" TEXT," + // 24: messageTc
                "\"MESSAGE_SC\" TEXT," + // 25: messageSc
                "\"MESSAGE_PT\" TEXT," + // 26: messagePt
                "\"MESSAGE_EN\" TEXT," + // 27: messageEn
                "\"MINIMUM_REQUIRED_APP_VERSION\" INTEGER NOT NULL ," + // 28: minimumRequiredAppVersion
                "\"AUTH_LEVELS\" TEXT," + // 29: authLevels
                "\"DISPLAY\" TEXT," + // 30: display
                "\"POSITION\" INTEGER NOT NULL ," + // 31: position
                "\"NEW_APP\" INTEGER NOT NULL ," + // 32: newApp
                "\"LOADED_TIME_MILLIS\" INTEGER NOT NULL ," + // 33: loadedTimeMillis
                "\"DOWNLOADED\" INTEGER NOT NULL ," + // 34: downloaded
                "\"LAST_MODIFIED\" TEXT," + // 35: lastModified
                "\"DOWNLOAD_TIME\" INTEGER," + // 36: downloadTime
                "\"LOCAL_BUNDLE_DIR\" TEXT," + // 37: localBundleDir
                "\"INITIAL_PROPERTIES\" TEXT);"); // 38: initialProperties
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws from execSQL; with true it does
        // nothing. A successful drop removes every stored AppVersion row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_VERSION\"";
        db.execSQL(sql);
    }

    /**
     * Fills a statement whose placeholders follow the column order, at bind index = Property
     * ordinal + 1 because SQLite parameters start at 1. For example, versionCode has ordinal 16
     * and goes to index 17. This overload serves greenDAO's DatabaseStatement and the next one
     * serves Android's SQLiteStatement, so both must bind the same values at the same indexes.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, AppVersion entity) {
        // The statement is reused from one entity to the next, so old bindings are cleared first.
        // Any parameter skipped below because its value is null then stays unbound, which SQLite
        // reads as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null localId leaves index 1 unbound, so NULL is passed for _id and SQLite picks the
        // next key. A set localId writes that exact key.
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        // The text id is independent of _id. A null id is stored as NULL, and the UNIQUE
        // constraint does not stop several rows from holding NULL.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        String bundleName = entity.getBundleName();
        if (bundleName != null) {
            stmt.bindString(4, bundleName);
        }
 
        String componentName = entity.getComponentName();
        if (componentName != null) {
            stmt.bindString(5, componentName);
        }
 
        String bundleUrl = entity.getBundleUrl();
        if (bundleUrl != null) {
            stmt.bindString(6, bundleUrl);
        }
 
        String bundleSignature = entity.getBundleSignature();
        if (bundleSignature != null) {
            stmt.bindString(7, bundleSignature);
        }
 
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
        // Primitive getters cannot return null, so these fields are bound without a null branch.
        stmt.bindLong(17, entity.getVersionCode());
 
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(18, versionName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(19, type);
        }
        stmt.bindLong(20, entity.getOrder());
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(21, groupId);
        }
        // true is written as 1 and false as 0, matching the getShort(...) != 0 read in readEntity.
        stmt.bindLong(22, entity.isUseDeveloperSupport() ? 1L: 0L);
 
        // The date is written as milliseconds from getTime(). A null date leaves index 23 as NULL,
        // which readEntity turns back into null.
        Date maintenanceStartTime = entity.getMaintenanceStartTime();
        if (maintenanceStartTime != null) {
            stmt.bindLong(23, maintenanceStartTime.getTime());
        }
 
        Date maintenanceEndTime = entity.getMaintenanceEndTime();
        if (maintenanceEndTime != null) {
            stmt.bindLong(24, maintenanceEndTime.getTime());
        }
 
        String messageTc = entity.getMessageTc();
        if (messageTc != null) {
            stmt.bindString(25, messageTc);
        }
 
        String messageSc = entity.getMessageSc();
        if (messageSc != null) {
            stmt.bindString(26, messageSc);
        }
 
        String messagePt = entity.getMessagePt();
        if (messagePt != null) {
            stmt.bindString(27, messagePt);
        }
 
        String messageEn = entity.getMessageEn();
        if (messageEn != null) {
            stmt.bindString(28, messageEn);
        }
        // The int value is widened to long for bindLong, which loses nothing.
        stmt.bindLong(29, entity.getMinimumRequiredAppVersion());
 
        // The converter flattens the list into one string before binding. An empty list is not
        // null, so it goes through the converter instead of being stored as NULL.
        List<String> authLevels = entity.getAuthLevels();
        if (authLevels != null) {
            stmt.bindString(30, authLevelsConverter.convertToDatabaseValue(authLevels));
        }
 
        String display = entity.getDisplay();
        if (display != null) {
            stmt.bindString(31, display);
        }
        stmt.bindLong(32, entity.getPosition());
        stmt.bindLong(33, entity.isNewApp() ? 1L: 0L);
        // A primitive long, written as is with no Date conversion.
        stmt.bindLong(34, entity.getLoadedTimeMillis());
        stmt.bindLong(35, entity.isDownloaded() ? 1L: 0L);
 
        String lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindString(36, lastModified);
        }
 
        Date downloadTime = entity.getDownloadTime();
        if (downloadTime != null) {
            stmt.bindLong(37, downloadTime.getTime());
        }
 
        String localBundleDir = entity.getLocalBundleDir();
        if (localBundleDir != null) {
            stmt.bindString(38, localBundleDir);
        }
 
        String initialProperties = entity.getInitialProperties();
        if (initialProperties != null) {
            // Index 39 is the highest this method binds and matches the 39th column,
            // INITIAL_PROPERTIES, in createTable.
            stmt.bindString(39, initialProperties);
        }
    }

    /**
     * Binds the same values at the same indexes as the DatabaseStatement overload above, but on
     * Android's SQLiteStatement. Adding, removing or reordering a column means changing both
     * overloads, both readEntity methods, Properties and createTable together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, AppVersion entity) {
        // Cleared for the same reason as above, so that null fields stay NULL instead of keeping
        // the previous entity's values.
        stmt.clearBindings();
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(1, localId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        String bundleName = entity.getBundleName();
        if (bundleName != null) {
            stmt.bindString(4, bundleName);
        }
 
        String componentName = entity.getComponentName();
        if (componentName != null) {
            stmt.bindString(5, componentName);
        }
 
        String bundleUrl = entity.getBundleUrl();
        if (bundleUrl != null) {
            stmt.bindString(6, bundleUrl);
        }
 
        String bundleSignature = entity.getBundleSignature();
        if (bundleSignature != null) {
            stmt.bindString(7, bundleSignature);
        }
 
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
        stmt.bindLong(17, entity.getVersionCode());
 
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(18, versionName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(19, type);
        }
        stmt.bindLong(20, entity.getOrder());
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(21, groupId);
        }
        stmt.bindLong(22, entity.isUseDeveloperSupport() ? 1L: 0L);
 
        Date maintenanceStartTime = entity.getMaintenanceStartTime();
        if (maintenanceStartTime != null) {
            stmt.bindLong(23, maintenanceStartTime.getTime());
        }
 
        Date maintenanceEndTime = entity.getMaintenanceEndTime();
        if (maintenanceEndTime != null) {
            stmt.bindLong(24, maintenanceEndTime.getTime());
        }
 
        String messageTc = entity.getMessageTc();
        if (messageTc != null) {
            stmt.bindString(25, messageTc);
        }
 
        String messageSc = entity.getMessageSc();
        if (messageSc != null) {
            stmt.bindString(26, messageSc);
        }
 
        String messagePt = entity.getMessagePt();
        if (messagePt != null) {
            stmt.bindString(27, messagePt);
        }
 
        String messageEn = entity.getMessageEn();
        if (messageEn != null) {
            stmt.bindString(28, messageEn);
        }
        stmt.bindLong(29, entity.getMinimumRequiredAppVersion());
 
        List<String> authLevels = entity.getAuthLevels();
        if (authLevels != null) {
            stmt.bindString(30, authLevelsConverter.convertToDatabaseValue(authLevels));
        }
 
        String display = entity.getDisplay();
        if (display != null) {
            stmt.bindString(31, display);
        }
        stmt.bindLong(32, entity.getPosition());
        stmt.bindLong(33, entity.isNewApp() ? 1L: 0L);
        stmt.bindLong(34, entity.getLoadedTimeMillis());
        stmt.bindLong(35, entity.isDownloaded() ? 1L: 0L);
 
        String lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindString(36, lastModified);
        }
 
        Date downloadTime = entity.getDownloadTime();
        if (downloadTime != null) {
            stmt.bindLong(37, downloadTime.getTime());
        }
 
        String localBundleDir = entity.getLocalBundleDir();
        if (localBundleDir != null) {
            stmt.bindString(38, localBundleDir);
        }
 
        String initialProperties = entity.getInitialProperties();
        if (initialProperties != null) {
            stmt.bindString(39, initialProperties);
        }
    }

    /**
     * Reads only the primary key at the start of this entity's columns. A NULL _id gives a null
     * key; otherwise the long value is boxed.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the _id column, matching LocalId's ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new AppVersion from one cursor row. Here offset is the position of the _id column,
     * so the same mapping works when these columns come after others in a wider row. Each field is
     * read at offset + its Property ordinal; for example, order is at offset + 19.
     */
    @Override
    public AppVersion readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull and become null when empty. Primitive columns
        // are read directly because the schema declares them NOT NULL. Dates are rebuilt from
        // millisecond longs, and booleans from getShort != 0, so a stored 1 becomes true. The
        // arguments are matched to the AppVersion constructor by position, so their order must
        // follow that constructor exactly.
        AppVersion entity = new AppVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bundleName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // componentName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bundleUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bundleSignature
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // displayNameTc
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // displayNameSc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // displayNamePt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // displayNameEn
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // iconUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // webUrlTc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // webUrlSc
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // webUrlPt
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // webUrlEn
            cursor.getInt(offset + 16), // versionCode
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // versionName
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // type
            cursor.getInt(offset + 19), // order
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // groupId
            cursor.getShort(offset + 21) != 0, // useDeveloperSupport
            cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)), // maintenanceStartTime
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // maintenanceEndTime
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // messageTc
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // messageSc
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // messagePt
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // messageEn
            cursor.getInt(offset + 28), // minimumRequiredAppVersion
            cursor.isNull(offset + 29) ? null : authLevelsConverter.convertToEntityProperty(cursor.getString(offset + 29)), // authLevels
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // display
            cursor.getInt(offset + 31), // position
            cursor.getShort(offset + 32) != 0, // newApp
            cursor.getLong(offset + 33), // loadedTimeMillis
            cursor.getShort(offset + 34) != 0, // downloaded
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // lastModified
            cursor.isNull(offset + 36) ? null : new java.util.Date(cursor.getLong(offset + 36)), // downloadTime
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // localBundleDir
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38) // initialProperties
        );
        // The returned entity is a new object each time; this class keeps no reference to it.
        return entity;
    }
     
    /**
     * Refreshes an existing AppVersion in place from a row, using the same offsets as the
     * constructor-based readEntity. Every field is overwritten, including localId, so nothing set
     * on the entity beforehand survives.
     */
    @Override
    public void readEntity(Cursor cursor, AppVersion entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBundleName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComponentName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBundleUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBundleSignature(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDisplayNameTc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDisplayNameSc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDisplayNamePt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDisplayNameEn(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIconUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWebUrlTc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWebUrlSc(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setWebUrlPt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWebUrlEn(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // As in the other readEntity, primitive columns are read without an isNull check because
        // of their NOT NULL constraint.
        entity.setVersionCode(cursor.getInt(offset + 16));
        entity.setVersionName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setType(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setOrder(cursor.getInt(offset + 19));
        entity.setGroupId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUseDeveloperSupport(cursor.getShort(offset + 21) != 0);
        entity.setMaintenanceStartTime(cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)));
        entity.setMaintenanceEndTime(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setMessageTc(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setMessageSc(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setMessagePt(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setMessageEn(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setMinimumRequiredAppVersion(cursor.getInt(offset + 28));
        // The converter runs only for a non-NULL column, so a NULL AUTH_LEVELS sets authLevels to
        // null rather than to an empty list.
        entity.setAuthLevels(cursor.isNull(offset + 29) ? null : authLevelsConverter.convertToEntityProperty(cursor.getString(offset + 29)));
        entity.setDisplay(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setPosition(cursor.getInt(offset + 31));
        entity.setNewApp(cursor.getShort(offset + 32) != 0);
        // The stored long is set directly, with no Date wrapping, matching how bindValues wrote
        // it.
        entity.setLoadedTimeMillis(cursor.getLong(offset + 33));
        entity.setDownloaded(cursor.getShort(offset + 34) != 0);
        entity.setLastModified(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setDownloadTime(cursor.isNull(offset + 36) ? null : new java.util.Date(cursor.getLong(offset + 36)));
        entity.setLocalBundleDir(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setInitialProperties(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
     }

    /**
     * Called after an insert with the new row id. Storing the id in localId lets later updates,
     * deletes and hasKey find the row by key. For example, an entity inserted with a null localId
     * that SQLite gives rowid 5 leaves here with localId 5, and 5 is returned as the key.
     */
    @Override
    public final Long updateKeyAfterInsert(AppVersion entity, long rowId) {
        entity.setLocalId(rowId);
        return rowId;
    }
    
    /**
     * Returns the primary key, localId. The result is null both for a null entity and for an
     * entity whose localId is not yet set.
     */
    @Override
    public Long getKey(AppVersion entity) {
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /**
     * Declares that AppVersion objects can be changed in place, which updateKeyAfterInsert and the
     * in-place readEntity both rely on when they call setters.
     */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * True once localId is set, either after an insert through updateKeyAfterInsert or after
     * reading a row. Unlike getKey, this method dereferences entity, so it needs a non-null
     * argument.
     */
    @Override
    public boolean hasKey(AppVersion entity) {
        return entity.getLocalId() != null;
    }
}
