/*
 * Holds one instance of each of the eight DAOs for a database, along with per-session copies of
 * their configs. The constructor clones each config from DaoMaster's map and sets up the requested
 * identity scope on the copy. It then builds the DAO around that copy and registers it under its
 * entity class, so the generic session methods can find it. clear() empties those scopes, and the
 * getters return the same DAO objects as the public fields.
 */
package mo.gov.iam.greendao;

import java.util.Map;

import mo.gov.iam.appdata.domain.AppGroup;
import mo.gov.iam.appdata.domain.AppVersion;
import mo.gov.iam.iamfriends.domain.CardInfo;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.message.domain.Topic;
import mo.gov.iam.payment.domain.AppPayment;
import mo.gov.iam.personal.domain.Personal;
import mo.gov.iam.setting.domain.Term;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies. Each carries this session's identity scope, separate from other sessions
     * opened on the same DaoMaster.
     */
    public final DaoConfig appGroupDaoConfig;
    public final DaoConfig appVersionDaoConfig;
    public final DaoConfig cardInfoDaoConfig;
    public final DaoConfig messageDaoConfig;
    public final DaoConfig topicDaoConfig;
    public final DaoConfig appPaymentDaoConfig;
    public final DaoConfig personalDaoConfig;
    public final DaoConfig termDaoConfig;

    public final AppGroupDao appGroupDao;
    public final AppVersionDao appVersionDao;
    public final CardInfoDao cardInfoDao;
    public final MessageDao messageDao;
    public final TopicDao topicDao;
    public final AppPaymentDao appPaymentDao;
    public final PersonalDao personalDao;
    public final TermDao termDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the shared config in DaoMaster's map. If a
        // DAO class was never registered, get returns null and clone throws a
        // NullPointerException.
        appGroupDaoConfig = daoConfigMap.get(AppGroupDao.class).clone();
        // The type given to DaoMaster.newSession decides the kind of identity scope set up on this
        // copy.
        appGroupDaoConfig.initIdentityScope(type);

        appVersionDaoConfig = daoConfigMap.get(AppVersionDao.class).clone();
        appVersionDaoConfig.initIdentityScope(type);

        cardInfoDaoConfig = daoConfigMap.get(CardInfoDao.class).clone();
        cardInfoDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        topicDaoConfig = daoConfigMap.get(TopicDao.class).clone();
        topicDaoConfig.initIdentityScope(type);

        appPaymentDaoConfig = daoConfigMap.get(AppPaymentDao.class).clone();
        appPaymentDaoConfig.initIdentityScope(type);

        personalDaoConfig = daoConfigMap.get(PersonalDao.class).clone();
        personalDaoConfig.initIdentityScope(type);

        termDaoConfig = daoConfigMap.get(TermDao.class).clone();
        termDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config copy has its scope, and it receives this session
        // as its owner.
        appGroupDao = new AppGroupDao(appGroupDaoConfig, this);
        appVersionDao = new AppVersionDao(appVersionDaoConfig, this);
        cardInfoDao = new CardInfoDao(cardInfoDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        topicDao = new TopicDao(topicDaoConfig, this);
        appPaymentDao = new AppPaymentDao(appPaymentDaoConfig, this);
        personalDao = new PersonalDao(personalDaoConfig, this);
        termDao = new TermDao(termDaoConfig, this);

        // Maps each entity class to its DAO. The session's generic insert, update, delete and load
        // calls use this map to find the DAO from an entity's class.
        registerDao(AppGroup.class, appGroupDao);
        registerDao(AppVersion.class, appVersionDao);
        registerDao(CardInfo.class, cardInfoDao);
        registerDao(Message.class, messageDao);
        registerDao(Topic.class, topicDao);
        registerDao(AppPayment.class, appPaymentDao);
        registerDao(Personal.class, personalDao);
        registerDao(Term.class, termDao);
    }
    
    /**
     * Empties the identity scope of every DAO, so later loads read from the database again instead
     * of returning cached objects.
     */
    public void clear() {
        appGroupDaoConfig.clearIdentityScope();
        appVersionDaoConfig.clearIdentityScope();
        cardInfoDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        topicDaoConfig.clearIdentityScope();
        appPaymentDaoConfig.clearIdentityScope();
        personalDaoConfig.clearIdentityScope();
        termDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the same final instances as the public fields, built once in the
     * constructor.
     */
    public AppGroupDao getAppGroupDao() {
        return appGroupDao;
    }

    public AppVersionDao getAppVersionDao() {
        return appVersionDao;
    }

    public CardInfoDao getCardInfoDao() {
        return cardInfoDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public TopicDao getTopicDao() {
        return topicDao;
    }

    public AppPaymentDao getAppPaymentDao() {
        return appPaymentDao;
    }

    public PersonalDao getPersonalDao() {
        return personalDao;
    }

    public TermDao getTermDao() {
        return termDao;
    }

}
