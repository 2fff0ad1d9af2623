/*
 * Keeps the local GreenDao topic table in step with the topic list the server returns, and tells
 * the rest of the app when that table changes. syncTopic fetches the list and runs mergeTopics on
 * it inside the reactive chain, emitting whether anything local changed. syncTopics subscribes to
 * that chain on the io scheduler and handles the result on the main thread; the shared syncing
 * flag keeps overlapping runs from starting. On a change it posts TOPIC_UPDATED and then calls
 * DeviceManager.syncTopics.
 */
package app.message.sync;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.rx.EventBus;
import app.event.data.EventMessage;
import app.log.AppLogger;
import app.message.api.MessageApi;
import app.network.ApiClient;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.greendao.TopicDao;
import mo.gov.iam.message.domain.Topic;

import org.greenrobot.greendao.AbstractDao;

public final class TopicManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile TopicManager instance;

    /**
     * Set when syncTopics starts and cleared in both onSuccess and onError, so a failed request
     * does not block later syncs.
     */
    public boolean syncing = false;

    /**
     * 获取TopicManager单例对象
     *
     * @return TopicManager单例对象
     */
    public static TopicManager getInstance() {
        if (instance == null) {

            synchronized (TopicManager.class) {
                if (instance == null) {
                    instance = new TopicManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取TopicDao对象
     *
     * @return TopicDao对象
     */
    public TopicDao getTopicDao() {
        return GreenDaoManager.getInstance().getSession().getTopicDao();
    }

    /**
     * TextUtils.isEmpty treats null as empty, so topics with a null or "" display name are both
     * left out; the rest keep the ascending Index order of the query.
     */
    public List<Topic> getNamedTopics() {
        List<Topic> topics = new ArrayList<>();

        for (Topic topic : getTopicDao().queryBuilder().orderAsc(TopicDao.Properties.Index).list()) {
            if (!TextUtils.isEmpty(topic.getDisplayName())) {
                topics.add(topic);
            }
        }
        return topics;
    }


    /**
     * 加载Topic列表
     */
    public final Single<Boolean> syncTopic() {
        // Nothing is requested until the Single is subscribed; the merge then runs on whatever
        // thread delivers the response, which is io when called from syncTopics.
        return ApiClient.getInstance().createDefaultService(MessageApi.class)
                .getTopics()
                .flatMap(new Function<List<Topic>, SingleSource<Boolean>>() {
            @Override
            public SingleSource<Boolean> apply(List<Topic> response) throws Exception {
                boolean mergeTopics = mergeTopics(response);
                AppLogger.info("TopicManager", "syncTopic: " + mergeTopics);
                return Single.just(mergeTopics);
            }
        });
    }

    /**
     * 加载Topic列表
     */
    public void syncTopics(final boolean force) {
        // A call made while a sync is in flight is dropped, including its force value.
        if (syncing) {
            return;
        }
        syncing = true;
        getInstance().syncTopic().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean response) {
                        AppLogger.verbose("TopicManager", "syncTopics >>> " + response);
                        syncing = false;
                        if (response) {
                            EventBus.getInstance().post(new EventMessage(EventCode.TOPIC_UPDATED));
                        }
                        // With force=false and no change nothing more happens; with force=true the
                        // device sync runs even when the merge found nothing new.
                        if (force || response) {
                            DeviceManager.syncTopics();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        syncing = false;
                        // On failure only a forced call still triggers the device sync.
                        if (force) {
                            DeviceManager.syncTopics();
                        }
                    }
                });
    }


    /**
     * 合并Topics
     *
     * @param topics 新的topics
     * @return 本地数据是否有变化
     */
    public final boolean mergeTopics(@NonNull List<Topic> topics) {
        AbstractDao dao = GreenDaoManager.getInstance().getSession().getTopicDao();
        boolean exist = dao.queryBuilder().count() > 0;
        // An empty server list clears the table, and reports a change only if rows existed before.
        if (topics.isEmpty()) {
            if (exist) {
                dao.deleteAll();
                return true;
            } else {
                return false;
            }
        }
        if (exist) {
            // Local rows are indexed by id; every id the server still returns is removed, so
            // whatever remains afterwards exists only locally.
            ArrayMap<String, Topic> dict = new ArrayMap<>();

            for (Object topic : dao.queryBuilder().list()) {
                dict.put(((Topic) topic).getId(), (Topic) topic);
            }

            boolean dirty = false;
            List<Topic> toInsert = new ArrayList<>();
            for (Topic topic : topics) {
                Topic r = dict.get(topic.getId());
                if (r == null) {
                    // Topics new to this device start subscribed exactly when they are global.
                    topic.setSubscribed(topic.isGlobal());
                    toInsert.add(topic);
                } else {
                    dict.remove(r.getId());
                    // A known topic is rewritten only when syncFrom reports a difference against
                    // the stored row.
                    if (topic.syncFrom(r)) {
                        toInsert.add(topic);
                    }
                }
            }

            // Example: local {A,B}, server {B,C}: C is inserted, B is removed from the map and
            // rewritten only if syncFrom returns true, and A is left over and deleted, so the
            // result is true.
            if (!dict.isEmpty()) {
                dao.deleteInTx(dict.values());
                dirty = true;
            }
            if (!toInsert.isEmpty()) {
                dao.insertOrReplaceInTx(toInsert);
                dirty = true;
            }

            return dirty;
        } else {
            // First load into an empty table; the list is non-empty here, so the result is always
            // true.
            for (Topic topic : topics) {
                topic.setSubscribed(topic.isGlobal());
            }
            dao.insertInTx(topics);
            return true;
        }
    }


    /**
     * Codes follow loadAll order, separated by commas with none at either end: codes x and y give
     * "x,y", and an empty table gives "".
     */
    public String joinTopicIds() {
        AbstractDao dao = GreenDaoManager.getInstance().getSession().getTopicDao();
        StringBuffer buffer = new StringBuffer();
        for (Object object : dao.loadAll()) {
            if (buffer.length() > 0) {
                buffer.append(",");
            }
            buffer.append(((Topic) object).getCode());
        }
        return buffer.toString();
    }
}
