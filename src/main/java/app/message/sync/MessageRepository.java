/*
 * Syncs personal and topic messages between the message API and the local greenDAO table and
 * answers the UI's list and count queries. Each fetch returns an Observable of MessageResult: page
 * fetches walk back through history with a timestamp cursor and page index stored in PrefKeys
 * (separate keys for topic and personal), while update fetches ask for messages newer than the
 * latest stored modified time. Downloaded lists pass through mergeMessages, which inserts new rows
 * and updates stored ones while keeping their local ID and read and archived state; any change
 * posts UPDATE_BOTTOM_RED_DOT. Marking read or removing writes locally first and reports personal
 * messages to the server, bound to the fragment's lifecycle.
 */
package app.message.sync;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.account.session.UserManager;
import app.event.data.EventMessage;
import app.message.api.MessageApi;
import app.network.ApiClient;
import app.network.callback.ResponseCallback;
import app.prefs.PrefKeys;
import app.rx.EventBus;
import app.ui.fragment.BaseFragment;
import app.util.DateUtils;

import mo.gov.iam.api.model.Pageable;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.component.event.EventCode;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.greendao.MessageDao;
import mo.gov.iam.language.LanguageType;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.message.model.MessageResult;
import mo.gov.iam.message.model.MessageType;
import mo.gov.iam.message.model.RecipientType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * <p>
 * A shared repository used for syncing the
 * Message entity between remote and local database
 */
public final class MessageRepository {
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built instance.
     */
    public static volatile MessageRepository instance;

    /**
     * The outer null check skips locking once created; the inner one stops two threads that both
     * passed it from creating two instances.
     */
    public static MessageRepository getInstance() {
        if (null == instance) {
            synchronized (MessageRepository.class) {
                if (null == instance) {
                    instance = new MessageRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Fetched from the session on each call rather than cached.
     */
    public MessageDao getMessageDao() {
        return GreenDaoManager.getInstance().getSession().getMessageDao();
    }

    /**
     * Reset with stored personal rows asks only for newer messages; reset on an empty type, or no
     * reset, loads the next history page, so a first load on an empty table pages.
     */
    public Observable<MessageResult>fetchPersonalMessages(boolean reset){
        if (reset && countPersonalMessages() > 0){
            // Fetch inbox updates when reset is true.
            return fetchPersonalUpdates();
        } else {
            // Loading historical message incrementally
            return fetchPersonalPage();
        }
    }

    public Observable<MessageResult>fetchTopicMessages(boolean reset){
        // An empty joined string means no topic IDs are known yet.
        String topics = TopicManager.getInstance().joinTopicIds();
        if (TextUtils.isEmpty(topics)) {
            // No topics yet: start a topic sync and return an empty result
            TopicManager.getInstance().syncTopics(true);
            // The returned result is an empty MessageResult; it does not wait for the topic sync
            // started above.
            return Observable.just(new MessageResult());
        } else if (reset && countTopicMessages() > 0){
            // Fetch inbox updates when reset is true.
            return fetchTopicUpdates(topics);
        } else {
            // Loading historical message incrementally
            return fetchTopicPage(topics);
        }
    }

    /**
     * Pages backwards in time: the server is asked for up to 20 messages before the stored cursor
     * timestamp at the stored page index, and both are advanced in the flatMap after each page.
     */
    public Observable<MessageResult> fetchTopicPage(@NonNull String joinedTopics){

        // Start from the specified time
        Date date = new Date();
        // A stored time of zero or less means no cursor yet, so paging starts from now.
        long lastTime = PrefKeys.loadMessageTime.getValue();
        if (lastTime > 0){
            date = new Date(lastTime);
        }

        String timestamp = DateUtils.formatIso8601(date);
        int page = PrefKeys.loadMessagePage.getValue();
        Observable<Pageable<Message>> observable = ApiClient.getInstance()
                .createDefaultService(MessageApi.class).
                searchTopicMessages(joinedTopics, timestamp, 20, page);
        return observable.flatMap(new Function<Pageable<Message>, ObservableSource<MessageResult>>() {
            @Override
            public ObservableSource<MessageResult> apply(Pageable<Message> page) throws Exception {
                boolean refreshed = mergeMessages(page.getContent(), MessageType.Topic.toString());
                if (refreshed){
                    EventBus.getInstance().post(new EventMessage(EventCode.UPDATE_BOTTOM_RED_DOT));
                }
                // Example: pages 0 and 1 not last store 1 then 2; when a last page arrives and the
                // earliest stored modified time is 1,000,000 ms, the cursor becomes 999,999 and
                // the page resets to 0, so the next call asks for older messages.
                if (page.isLast()){
                    Date date = findEarliestDate(MessageType.Topic);
                    if (date != null) {
                        // Continue from just before the earliest stored message
                        PrefKeys.loadMessageTime.setValue(date.getTime()-1);
                    }
                    // Reset the page index
                    PrefKeys.loadMessagePage.setValue(0);
                } else {
                    // We need multiple requests to get all the messages.
                    // Save it after one page has downloaded
                    PrefKeys.loadMessagePage.setValue(page.getNumber()+1);
                }
                // The first flag mirrors whether this was the last page, the second whether the
                // merge changed the database.
                MessageResult messageResult = new MessageResult(page.isLast(), refreshed);
                return Observable.just(messageResult);
            }
        });
    }

    /**
     * Asks the server for topic messages from the newest stored modified time; with no stored
     * topic rows it uses the current time.
     */
    public Observable<MessageResult> fetchTopicUpdates(@NonNull String joinedTopics){
        // Start from the one which is latest in the database
        Date date = findLatestDate(MessageType.Topic);
        if (date == null){
            date = new Date();
        }
        String timestamp = DateUtils.formatIso8601(date);
        Observable<List<Message>> observable = ApiClient.getInstance()
                .createDefaultService(MessageApi.class)
                .getTopicMessages(joinedTopics,timestamp);
        return observable.flatMap(new Function<List<Message>, ObservableSource<MessageResult>>() {
            @Override
            public ObservableSource<MessageResult> apply(List<Message> list) throws Exception {
                boolean refreshed = mergeMessages(list, MessageType.Topic.toString());
                if (refreshed){
                    EventBus.getInstance().post(new EventMessage(EventCode.UPDATE_BOTTOM_RED_DOT));
                }
                // Checked messages whose status changed also count as refreshed
                if (resetCheckedMessages(MessageType.Topic.toString())) {
                    refreshed = true;
                }
                // Update fetches always report false as the last-page flag.
                MessageResult messageResult = new MessageResult(false, refreshed);
                return Observable.just(messageResult);
            }
        });
    }

    /**
     * Counts all personal rows, disabled and archived included, so it tells whether anything of
     * this type was ever stored.
     */
    public long countPersonalMessages() {
        return getMessageDao().queryBuilder()
                .where(MessageDao.Properties.MessageType.eq(MessageType.Personal.toString()))
                .count();
    }

    /**
     * Pinned messages come first (IsTop descending), then newest sent time.
     */
    public List<Message> queryPersonalMessages() {
        return getMessageDao().queryBuilder()
                .where(MessageDao.Properties.IsDisable.eq(false),
                       MessageDao.Properties.Archived.eq(false),
                       MessageDao.Properties.MessageType.eq(MessageType.Personal.toString()))
                .orderDesc(MessageDao.Properties.IsTop, MessageDao.Properties.SentTime)
                .list();
    }

    public long countTopicMessages() {
        return getMessageDao().queryBuilder()
                .where(MessageDao.Properties.MessageType.eq(MessageType.Topic.toString()))
                .count();
    }

    /**
     * Copies only rows with a non-empty display title, keeping the query's order.
     */
    public List<Message> getVisiblePersonalMessages() {
        List<Message> all = queryPersonalMessages();
        List<Message> messages = new ArrayList<>();
        for (Message message : all) {
            // Remove invalid messages those have not localized Title
            if (TextUtils.isEmpty(message.getDisplayTitle())) {
                continue;
            }
            messages.add(message);
        }
        return messages;
    }

    /**
     * Same paging scheme as fetchTopicPage but on the Alt preference keys, with the recipient
     * chosen from the current account.
     */
    public Observable<MessageResult> fetchPersonalPage() {
        // Start from the specified time
        Date date = new Date();
        long lastTime = PrefKeys.loadMessageTimeAlt.getValue();
        if (lastTime > 0){
            date = new Date(lastTime);
        }
        String timestamp = DateUtils.formatIso8601(date);
        int page = PrefKeys.loadMessagePageAlt.getValue();
        MessageApi service = ApiClient.getInstance().createDefaultService(MessageApi.class);
        Observable<Pageable<Message>> observable;
        // Recipient priority: account EUID with this device ID, then registered mobile number,
        // then the device ID alone.
        if (UserManager.getInstance().hasAccount() && UserManager.getInstance().getBaseProfile() != null) {
            observable = service.searchUserMessagesByDevice(RecipientType.EUID.name(),
                    UserManager.getInstance().getBaseProfile().getEuid(),
                    CustomApplication.getAppDeviceId(),
                    timestamp, 20, page);
        } else if (UserManager.getInstance().isPhoneRegistered()) {
            observable = service.searchUserMessagesByType(RecipientType.MOBILE.name(),
                    UserManager.getInstance().getPhoneProfile().getMobile(),
                    timestamp, 20, page);
        } else {
            observable = service.searchUserMessages(RecipientType.DEVICE.name(),
                    CustomApplication.getAppDeviceId(),
                    timestamp, 20, page);
        }
        return observable.flatMap(new Function<Pageable<Message>, ObservableSource<MessageResult>>() {
            @Override
            public ObservableSource<MessageResult> apply(Pageable<Message> page) throws Exception {
                boolean refreshed = mergeMessages(page.getContent(), MessageType.Personal.toString());
                if (refreshed){
                    EventBus.getInstance().post(new EventMessage(EventCode.UPDATE_BOTTOM_RED_DOT));
                }
                if (page.isLast()){
                    Date date = findEarliestDate(MessageType.Personal);
                    if (date != null) {
                        // Continue from just before the earliest stored message
                        PrefKeys.loadMessageTimeAlt.setValue(date.getTime()-1);
                    }
                    // Reset the page index
                    PrefKeys.loadMessagePageAlt.setValue(0);
                } else {
                    // We need multiple requests to get all the messages.
                    // Save it after one page has downloaded
                    PrefKeys.loadMessagePageAlt.setValue(page.getNumber()+1);
                }
                MessageResult messageResult = new MessageResult(page.isLast(), refreshed);
                return Observable.just(messageResult);
            }
        });
    }

    public Observable<MessageResult> fetchPersonalUpdates() {
        Observable<List<Message>> observable;
        MessageApi service = ApiClient.getInstance()
                .createDefaultService(MessageApi.class);
        // With an account or phone, a missing latest date falls back to epoch 0 so the server is
        // asked for everything since then.
        if (UserManager.getInstance().hasAccount() && UserManager.getInstance().getBaseProfile() != null) {
            Date date = findLatestDate(MessageType.Personal);
            if (date == null){
                date = new Date(0);
            }
            String timestamp = DateUtils.formatIso8601(date);
            observable = service.getUserMessagesByDevice(RecipientType.EUID.name(),
                    UserManager.getInstance().getBaseProfile().getEuid(),
                    CustomApplication.getAppDeviceId(),
                    timestamp);
        } else if (UserManager.getInstance().isPhoneRegistered()) {
            Date date = findLatestDate(MessageType.Personal);
            if (date == null){
                date = new Date(0);
            }
            String timestamp = DateUtils.formatIso8601(date);
            observable = service.getUserMessages(RecipientType.MOBILE.name(),
                    UserManager.getInstance().getPhoneProfile().getMobile(),
                    timestamp);
        } else {
            // The device-only request sends no timestamp.
            observable = service.getUserMessagesByType(RecipientType.DEVICE.name(),
                    CustomApplication.getAppDeviceId());
        }
        return observable.flatMap(new Function<List<Message>, ObservableSource<MessageResult>>() {
            @Override
            public ObservableSource<MessageResult> apply(List<Message> list) throws Exception {
                boolean refreshed = mergeMessages(list, MessageType.Personal.toString());
                if (refreshed){
                    EventBus.getInstance().post(new EventMessage(EventCode.UPDATE_BOTTOM_RED_DOT));
                }
                // Checked messages whose status changed also count as refreshed
                if (resetCheckedMessages(MessageType.Personal.toString())) {
                    refreshed = true;
                }
                // Update fetches never report a last page.
                MessageResult messageResult = new MessageResult(false, refreshed);
                return Observable.just(messageResult);
            }
        });
    }

    /**
     * Counts unread, visible messages of both types that have a title in the current language.
     */
    public long countUnread() {
        return getMessageDao().queryBuilder().where(
                MessageDao.Properties.IsDisable.eq(false),
                MessageDao.Properties.Archived.eq(false),
                MessageDao.Properties.Read.eq(false),
                titleLanguageCondition()
        ).count();
    }

    /**
     * Same filters as countUnread, limited to personal messages.
     */
    public long countUnreadPersonal() {
        return getMessageDao().queryBuilder().where(
                MessageDao.Properties.IsDisable.eq(false),
                MessageDao.Properties.Archived.eq(false),
                MessageDao.Properties.Read.eq(false),
                titleLanguageCondition(),
                MessageDao.Properties.MessageType.eq(MessageType.Personal.toString())
        ).count();
    }

    /**
     * Same filters as countUnread, limited to topic messages.
     */
    public long countUnreadTopic() {
        return getMessageDao().queryBuilder().where(
                MessageDao.Properties.IsDisable.eq(false),
                MessageDao.Properties.Archived.eq(false),
                MessageDao.Properties.Read.eq(false),
                MessageDao.Properties.MessageType.eq(MessageType.Topic.toString()),
                titleLanguageCondition()
        ).count();
    }

    /**
     * Find the oldest modified date
     */
    public Date findEarliestDate(MessageType messageType) {
        // Sorts ascending by modified time and takes one row; returns null when no row of the type
        // is stored, which the page fetches check before moving the cursor.
        List<Message> messages = getMessageDao().queryBuilder()
                .where(MessageDao.Properties.MessageType.eq(messageType.toString()))
                .orderAsc(MessageDao.Properties.ModifiedTime)
                .limit(1)
                .list();
        return messages.isEmpty() ? null : messages.get(0).getModifiedTime();
    }

    /**
     * Find the newest modified date
     */
    public @NonNull Date findLatestDate(MessageType messageType) {
        // Sorts descending by modified time and takes one row; returns null when none is stored,
        // and the callers replace null with a default date.
        List<Message> messages = getMessageDao().queryBuilder()
                .where(MessageDao.Properties.MessageType.eq(messageType.toString()))
                .orderDesc(MessageDao.Properties.ModifiedTime)
                .limit(1)
                .list();
        return messages.isEmpty() ? null : messages.get(0).getModifiedTime();
    }

    public List<Message> queryTopicMessages() {
        return getMessageDao().queryBuilder()
                .where(MessageDao.Properties.IsDisable.eq(false),
                        MessageDao.Properties.Archived.eq(false),
                        MessageDao.Properties.MessageType.eq(MessageType.Topic.toString()))
                .orderDesc(MessageDao.Properties.IsTop, MessageDao.Properties.SentTime)
                .list();
    }

    /**
     * Merges the downloaded messages of one type into the local database,
     * keeping the local ID, read and archived state of stored messages.
     *
     * @return {@code true} if any message was inserted or updated
     */
    public boolean mergeMessages(List<Message> messages, @NonNull String messageType){
        // Null or empty input returns false without touching the database.
        if (null == messages || messages.isEmpty()){
            return false;
        }
        List<Message> saved = getMessageDao().queryBuilder()
                .where(MessageDao.Properties.MessageType.eq(messageType))
                .list();
        boolean refreshed = false;
        // No stored rows of this type, so every download is typed, has its status refreshed and is
        // written in one transaction.
        if (saved.isEmpty()){
            for (Message message : messages){
                message.setMessageType(messageType);
                message.refreshStatus();
            }
            getMessageDao().insertOrReplaceInTx(messages);
            // Nothing stored yet, so every message is new
            refreshed = true;
        } else {
            // Snapshot of the stored rows keyed by server ID, so each download can be matched
            // without further queries.
            ArrayMap<String, Long> localIdArray = new ArrayMap<>();
            ArrayMap<String, Boolean> readArray = new ArrayMap<>();
            ArrayMap<String, Boolean> archivedArray = new ArrayMap<>();
            ArrayMap<String, Date>  modifiedTimeArray = new ArrayMap<>();
            for (Message item : saved){
                localIdArray.put(item.getId(), item.getLocalId());
                readArray.put(item.getId(), item.isRead());
                archivedArray.put(item.getId(), item.isArchived());
                modifiedTimeArray.put(item.getId(), item.getModifiedTime());
            }
            List<Message> inserts = new ArrayList<>();
            List<Message> updates = new ArrayList<>();
            for (Message message : messages){
                // A stored row with this server ID has an entry here, so a non-null read value
                // means the message is already stored.
                Boolean read = readArray.get(message.getId());
                if (read != null) { // Already exists in local database
                    Long localId = localIdArray.get(message.getId());
                    // A stored match without a local ID is neither updated nor inserted, so that
                    // download is dropped.
                    if (localId != null){
                        message.setLocalId(localId);
                        message.setRead(read);
                        message.setMessageType(messageType);
                        message.refreshStatus();
                        // Example: stored modified 10:00 and read; a copy modified 10:05 becomes
                        // unread and unarchived, while a copy still at 10:00, or without a
                        // modified time, keeps read true and the stored archived flag.
                        if (message.getModifiedTime() != null
                                && !message.getModifiedTime().equals(modifiedTimeArray.get(message.getId()))){
                            // Modified on the server: show it again as unread
                            message.setRead(false);
                            message.setArchived(false);
                        } else {
                            Boolean archived = archivedArray.get(message.getId());
                            if (archived != null){
                                message.setArchived(archived);
                            }
                        }
                        // The update carries the stored local ID, so it is written onto the
                        // existing row rather than added as a new one.
                        updates.add(message);
                    }
                } else {
                    message.setMessageType(messageType);
                    message.refreshStatus();
                    inserts.add(message);
                }
            }
            // Any matched message counts as a refresh, even when none of its fields changed.
            if (!updates.isEmpty()){
                getMessageDao().insertOrReplaceInTx(updates);
                refreshed = true;
            }
            if (!inserts.isEmpty()) {
                getMessageDao().insertOrReplaceInTx(inserts);
                refreshed = true;
            }
        }
        return  refreshed;
    }

    /**
     * Refreshes the checked messages of both types; personal messages
     * are cleared instead when the user is not logged in.
     */
    public void refreshLocalMessages() {
        // Logged in keeps personal rows and recomputes checked ones; otherwise visible personal
        // rows are deleted and the paging cursor reset. Topic rows are always recomputed.
        if (UserManager.getInstance().isLoggedIn()) {
            resetCheckedMessages(MessageType.Personal.toString());
        } else {
            clearPersonalMessages();
        }
        resetCheckedMessages(MessageType.Topic.toString());
    }

    /**
     * Same title filter as getVisiblePersonalMessages, applied to the topic list.
     */
    public List<Message> getVisibleTopicMessages() {
        List<Message> all = queryTopicMessages();
        List<Message> messages = new ArrayList<>();
        for (Message message : all) {
            // Remove invalid messages those have not localized Title
            if (TextUtils.isEmpty(message.getDisplayTitle())) {
                continue;
            }
            messages.add(message);
        }
        return messages;
    }

    /**
     * Deletes only what queryPersonalMessages returns, so disabled and archived personal rows
     * stay; the cursor keys are removed either way.
     */
    public void clearPersonalMessages() {
        List<Message> messages = queryPersonalMessages();
        if (!messages.isEmpty()) {
            getMessageDao().deleteInTx(messages);
        }
        PrefKeys.loadMessageTimeAlt.remove(); // Reset incremental request starter
        PrefKeys.loadMessagePageAlt.remove(); // Reset the page index
    }

    /**
     * Same title filter, applied to the messages of one topic.
     */
    public List<Message> getVisibleMessagesForTopic(@NonNull String topic) {
        List<Message> all = queryMessagesForTopic(topic);
        List<Message> messages = new ArrayList<>();
        for (Message message : all) {
            // Remove invalid messages those have not localized Title
            if (TextUtils.isEmpty(message.getDisplayTitle())) {
                continue;
            }
            messages.add(message);
        }
        return messages;
    }

    public List<Message> queryMessagesForTopic(@NonNull String topic) {
        return getMessageDao().queryBuilder()
                .where(MessageDao.Properties.IsDisable.eq(false),
                        MessageDao.Properties.Archived.eq(false),
                        MessageDao.Properties.MessageType.eq(MessageType.Topic.toString()),
                        MessageDao.Properties.Topic.eq(topic))
                .orderDesc(MessageDao.Properties.IsTop, MessageDao.Properties.SentTime)
                .list();
    }

    /**
     * Filters on the topic column only, without a message-type condition.
     */
    public long countUnreadForTopic(@NonNull String topic){
        return getMessageDao().queryBuilder()
                .where(MessageDao.Properties.IsDisable.eq(false),
                        MessageDao.Properties.Archived.eq(false),
                        MessageDao.Properties.Read.eq(false),
                        MessageDao.Properties.Topic.eq(topic),
                        titleLanguageCondition())
                .count();
    }

    /**
     * An already-read message is skipped; otherwise it is marked read under its own message type.
     */
    public void handleNewMessage(@NonNull BaseFragment fragment, @NonNull Message message){
        if (message.isRead()){
            return;
        }
        markMessagesRead(fragment, Arrays.asList(message),message.getMessageType());
    }

    /**
     * Updates the status of the checked messages of the given type.
     *
     * @return {@code true} if any checked message changed and was saved
     */
    public boolean resetCheckedMessages(@NonNull String messageType){
        // Only rows in check mode are examined; updateStatus returning true marks a row to save.
        List<Message> checkedMessages = getMessageDao().queryBuilder()
                .where(MessageDao.Properties.CheckMode.eq(true), MessageDao.Properties.MessageType.eq(messageType))
                .list();
        List<Message> updates = new ArrayList<>();
        for (Message message : checkedMessages) {
            if (message.updateStatus()) { // Update the newest status
                updates.add(message);
            }
        }
        if (updates.isEmpty()){
            return false;
        } else {
            getMessageDao().insertOrReplaceInTx(updates);
            return true;
        }
    }

    /**
     * Clears personal messages, then posts reset-finished, refresh, red-dot and sync events in
     * that order.
     */
    public void resetAndNotify(boolean resetting){
        clearPersonalMessages();
        EventBus.getInstance().post(new EventMessage(EventCode.RESET_LOAD_FINISH));
        EventBus.getInstance().post(new EventMessage(EventCode.REFRESH_PERSONAL_MESSAGE));
        EventBus.getInstance().post(new EventMessage(EventCode.UPDATE_BOTTOM_RED_DOT));
        EventBus.getInstance().post(new EventMessage(EventCode.SYNC_PERSONAL_MESSAGE));
    }

    /**
     * Filters by the title column of the current language; any other language falls back to the
     * TitleTc column. An empty title counts as none (SQL: NULL <> '' is not true), as in the lists.
     */
    public WhereCondition titleLanguageCondition(){
        WhereCondition where = MessageDao.Properties.TitleTc.isNotNull();
        String language = CustomApplication.getCurrentLanguageName();
        // The current language picks the title column that must be non-empty, for example EN
        // requires a non-empty TitleEn.
        if (TextUtils.equals(language, LanguageType.ZH_CN.getName())) {
            where = MessageDao.Properties.TitleSc.notEq("");
        } else if (TextUtils.equals(language, LanguageType.PT.getName())) {
            where = MessageDao.Properties.TitlePt.notEq("");
        } else if (TextUtils.equals(language, LanguageType.EN.getName())) {
            where = MessageDao.Properties.TitleEn.notEq("");
        } else {
            where = MessageDao.Properties.TitleTc.notEq("");
        }
        return where;
    }

    /**
     * @param messages The messages to mark as read
     * @return {@code true} if any message was marked as read
     */
    public boolean markMessagesRead(@NonNull BaseFragment fragment, @NonNull List<Message> messages, @NonNull String messageType){
        // Only unread messages are changed and reported; already-read ones are ignored.
        List<Message> updates = new ArrayList<>();
        List<String> remoteIds = new ArrayList<>();
        for (Message message : messages) {
            if (!message.isRead()) {
                message.setRead(true);
                updates.add(message);
                remoteIds.add(message.getId());
            }
        }
        // Nothing unread means no write, no server call and no event.
        if (updates.isEmpty()){
            return false;
        }
        // Saved locally before the server report, so the local read state stands whether or not
        // the report succeeds.
        GreenDaoManager.getInstance().getSession().getMessageDao().insertOrReplaceInTx(updates);
        // Only personal messages are reported to the server; topic messages change only locally.
        if (TextUtils.equals(messageType, MessageType.Personal.name())) {
            reportMessagesRead(fragment, remoteIds);
        }
        EventBus.getInstance().post(new EventMessage(EventCode.UPDATE_BOTTOM_RED_DOT));
        return true;
    }

    public void removeMessage(@NonNull BaseFragment fragment, @NonNull Message message) {
        AbstractDao dao = GreenDaoManager.getInstance().getSession().getMessageDao();
        // Personal messages are deleted locally and reported through cancelInboxMessage.
        if (message.isPersonal()) {
            dao.deleteInTx(message);
            reportMessageRead(fragment, message.getId());
        } else {
            // Otherwise only archive it in the local store
            message.setArchived(true);
            dao.insertOrReplace(message);
        }
        // Refresh the unread status
        if (!message.isRead()) {
            EventBus.getInstance().post(new EventMessage(EventCode.UPDATE_BOTTOM_RED_DOT));
        }
    }

    /**
     * The request is bound to the fragment's DESTROY event, subscribed on the IO scheduler and
     * observed on the main thread; the response is ignored.
     */
    public void reportMessageRead(@NonNull BaseFragment fragment, @NonNull String remoteId) {
        ApiClient.getInstance().createDefaultService(MessageApi.class)
                .cancelInboxMessage(remoteId)
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                });
    }

    /**
     * Sends the server IDs of the newly read personal messages in one request, bound to the
     * fragment's DESTROY event; the returned list is ignored.
     */
    public void reportMessagesRead(@NonNull BaseFragment fragment, @NonNull List<String> remoteIds) {
        ApiClient.getInstance().createDefaultService(MessageApi.class)
                .getInboxMessagesByIds(remoteIds)
                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<List<Message>>() {
                    @Override
                    public void onResponse(List<Message> response) {
                    }
                });
    }
}
