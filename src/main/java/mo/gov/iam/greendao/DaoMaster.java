/*
 * Defines the greenDAO schema at version 25. Static helpers create or drop the eight tables
 * through each DAO's own static methods. The open helpers tie table creation and upgrades to the
 * Android database lifecycle. The constructor registers each DAO class so that newSession can hand
 * their configs to a DaoSession. The usual path is: an open helper yields a Database, a DaoMaster
 * wraps it, and newSession builds the DAOs.
 */
package mo.gov.iam.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 25): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper. Raising it makes an existing database run onUpgrade the next time
     * it is opened.
     */
    public static final int SCHEMA_VERSION = 25;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Every table gets the same flag. With false, SQLite rejects the CREATE statement for any
        // table that already exists.
        AppGroupDao.createTable(db, ifNotExists);
        AppVersionDao.createTable(db, ifNotExists);
        CardInfoDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        TopicDao.createTable(db, ifNotExists);
        AppPaymentDao.createTable(db, ifNotExists);
        PersonalDao.createTable(db, ifNotExists);
        TermDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a table that is missing is skipped instead of aborting the remaining
        // drops.
        AppGroupDao.dropTable(db, ifExists);
        AppVersionDao.dropTable(db, ifExists);
        CardInfoDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        TopicDao.dropTable(db, ifExists);
        AppPaymentDao.dropTable(db, ifExists);
        PersonalDao.dropTable(db, ifExists);
        TermDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses. onCreate runs only for a database that has no schema yet, so
     * creating with ifNotExists false meets no existing tables.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            DaoMaster.createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * For example, going from version 24 to 25 drops every table and recreates it empty, so
         * all stored rows are lost.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            String message = "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables";
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * registerDaoClass records each DAO's config in daoConfigMap. DaoSession looks configs up
     * there by DAO class, so every DAO it builds must be registered here.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AppGroupDao.class);
        registerDaoClass(AppVersionDao.class);
        registerDaoClass(CardInfoDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(TopicDao.class);
        registerDaoClass(AppPaymentDao.class);
        registerDaoClass(PersonalDao.class);
        registerDaoClass(TermDao.class);
    }
    
    /**
     * Uses the Session identity scope, so within one session, loading the same key returns the
     * same cached entity object.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    /**
     * Opens a writable database through DevOpenHelper on every call, so a schema version change
     * wipes the existing data.
     */
    public static DaoSession newDevSession(Context context,String databaseName){
        DevOpenHelper devOpenHelper = new DevOpenHelper(context, databaseName);
        Database db =devOpenHelper.getWritableDb();
        return new DaoMaster(db).newSession();
    }

}
