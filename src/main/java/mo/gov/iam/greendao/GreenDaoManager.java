package mo.gov.iam.greendao;

import mo.gov.iam.application.CustomApplication;

/**
 * Holds the one DaoSession of the app. Nothing opens it at start-up, so the database is opened on
 * the first getInstance(), which needs the application instance.
 */
public class GreenDaoManager {

    /**
     * The database file name; a different name opens a separate, empty database.
     */
    public static final String DB_NAME = "iam.db";

    public static volatile GreenDaoManager instance;

    public final DaoSession session;

    public GreenDaoManager() {
        // DevOpenHelper drops all tables when DaoMaster.SCHEMA_VERSION changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(CustomApplication.getInstance(), DB_NAME);
        // getWritableDb opens or creates the file on the calling thread, so the first getInstance
        // does disk I/O.
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static GreenDaoManager getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    instance = new GreenDaoManager();
                }
            }
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
