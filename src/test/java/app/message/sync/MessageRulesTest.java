/*
 * Robolectric tests of MessageRepository, TopicManager and DeviceManager, run against the state
 * MessageTestSupport resets before each test. Each test drives a repository or manager call, and
 * for fetches the test server behind it. It then checks the rows stored through greenDAO, the
 * Firebase topic subscriptions, the requests the server received, or the device record from
 * MessageTestSupport.device. setUp fixes the app language to English, which the title filtering
 * assertions depend on.
 */
package app.message.sync;

import static app.message.MessageTestSupport.device;
import static app.message.MessageTestSupport.message;
import static app.message.MessageTestSupport.requests;
import static app.message.MessageTestSupport.settleUntil;
import static app.message.MessageTestSupport.time;
import static app.message.MessageTestSupport.toDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.account.session.UserManager;
import app.message.MessageTestSupport;
import mo.gov.iam.TestServer;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.greendao.MessageDao;
import mo.gov.iam.greendao.TopicDao;
import mo.gov.iam.language.LanguageType;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.message.domain.Topic;
import mo.gov.iam.message.model.MessageType;

/** The rules the message jobs rest on: merging, filtering, recipients, topic sync, device registration. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    /**
     * The message type string each direct mergeMessages call uses.
     */
    private static final String PERSONAL = MessageType.Personal.toString();

    private MessageRepository repository;

    @Before
    public void setUp() throws Exception {
        MessageTestSupport.reset();
        CustomApplication.language = LanguageType.EN;
        repository = MessageRepository.getInstance();
    }

    /**
     * Builds an unsaved message whose English title is its id and whose sent and modified times
     * both equal modified, so one number sets its order.
     */
    static Message stored(String id, long modified) {
        Message m = new Message();
        m.setId(id);
        m.setTitleEn(id);
        m.setModifiedTime(new Date(modified));
        m.setSentTime(new Date(modified));
        return m;
    }

    static List<String> ids(List<Message> messages) {
        List<String> ids = new ArrayList<>();
        for (Message m : messages) {
            ids.add(m.getId());
        }
        return ids;
    }

    /**
     * unique() gives null when no row has the id and fails when more than one does, so it also
     * checks that merging kept one row per id.
     */
    static Message find(String id) {
        return GreenDaoManager.getInstance().getSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Id.eq(id)).unique();
    }

    static Topic topic(String id, String code, boolean global, String name) {
        Topic t = new Topic();
        t.setId(id);
        t.setCode(code);
        t.setGlobal(global);
        t.setNameEn(name);
        return t;
    }

    @Test
    public void mergeKeepsReadAndArchivedUntilTheServerChangesTheMessage() {
        // A and B are stored with modified time 1000; then A is marked read and B read and
        // archived.
        assertTrue(repository.mergeMessages(Arrays.asList(stored("A", 1000), stored("B", 1000)), PERSONAL));
        Message a = find("A");
        a.setRead(true);
        Message b = find("B");
        b.setRead(true);
        b.setArchived(true);
        repository.getMessageDao().updateInTx(a, b);

        // Trace: A returns with the same time 1000, so its read flag stays. B returns at 2000, so
        // its read and archived flags are reset. C is new at 500 and starts unread.
        assertTrue(repository.mergeMessages(Arrays.asList(stored("A", 1000), stored("B", 2000), stored("C", 500)), PERSONAL));
        assertEquals(3, repository.getMessageDao().count());
        assertTrue(find("A").isRead());
        assertFalse(find("B").isRead());
        assertFalse(find("B").isArchived());
        assertFalse(find("C").isRead());
        // The expected order is newest first by the times 2000, 1000 and 500.
        assertEquals(Arrays.asList("B", "A", "C"), ids(repository.getVisiblePersonalMessages()));

        // a message without a modified time is matched as well: one row, and its read state stays
        Message d = stored("D", 500);
        d.setModifiedTime(null);
        repository.mergeMessages(Arrays.asList(d), PERSONAL);
        Message storedD = find("D");
        storedD.setRead(true);
        repository.getMessageDao().update(storedD);
        d = stored("D", 500);
        d.setModifiedTime(null);
        repository.mergeMessages(Arrays.asList(d), PERSONAL);
        // A, B, C and a single D: the second merge of D updated its row rather than adding one.
        assertEquals(4, repository.getMessageDao().count());
        assertTrue(find("D").isRead());
    }

    @Test
    public void listsShowMessagesTitledInTheAppLanguagePinnedFirstAndTheDotCountsOnlyThose() {
        toDevice(message("L1-" + CustomApplication.getAppDeviceId(), "Plain", 60));
        JsonObject untitled = message("L2-" + CustomApplication.getAppDeviceId(), "Chinese only", 5);
        untitled.remove("titleEn");
        toDevice(untitled);
        JsonObject pinned = message("L3-" + CustomApplication.getAppDeviceId(), "Pinned", 90);
        pinned.addProperty("topStartTime", time(120));
        pinned.addProperty("topEndTime", time(-120));
        toDevice(pinned);

        // L2 has lost its English title, so with the app in English it is neither listed nor
        // counted; pinned L3 is placed before L1.
        repository.fetchPersonalMessages(true).blockingFirst();
        assertEquals(Arrays.asList("L3-" + CustomApplication.getAppDeviceId(), "L1-" + CustomApplication.getAppDeviceId()),
                ids(repository.getVisiblePersonalMessages()));
        assertEquals(2, repository.countUnreadPersonal());
        assertEquals(2, repository.countUnread());
    }

    @Test
    public void theInboxAskedForIsTheEuidElseTheMobileElseTheDevice() throws Exception {
        // With a phone registered and no one signed in, the inbox is asked for by MOBILE and the
        // number.
        UserManager.getInstance().registerPhone("61234567", "phone-token");
        repository.fetchPersonalMessages(true).blockingFirst();
        assertTrue(lastInboxRequest().contains("/inbox/user/MOBILE/61234567/search?"));
        assertEquals(Arrays.asList("PM3"), ids(repository.getVisiblePersonalMessages()));

        UserManager.getInstance().unregisterPhone();
        repository.fetchPersonalMessages(true).blockingFirst();
        // After unregistering, the device id is used, and that inbox holds nothing visible.
        assertTrue(lastInboxRequest().contains("/inbox/user/DEVICE/" + CustomApplication.getAppDeviceId() + "/search?"));
        assertTrue(repository.getVisiblePersonalMessages().isEmpty());
    }

    /**
     * Returns the latest request whose path contains the inbox prefix; with no such request,
     * get(-1) throws IndexOutOfBoundsException.
     */
    static String lastInboxRequest() {
        List<String> asked = requests("/message/inbox/user/");
        return asked.get(asked.size() - 1);
    }

    @Test
    public void theFirstTopicFetchSyncsTheTopicsAndSubscribesTheGlobalOnes() {
        // The starting state is the reverse of the expected one, so the asserts show the sync
        // changed both subscriptions.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEWS");
        FirebaseMessaging.getInstance().subscribeToTopic("ALERT");

        // The first fetch reports isUpdate false; the second, once the topics are stored, reports
        // true.
        assertFalse(repository.fetchTopicMessages(true).blockingFirst().isUpdate);
        TestServer.settle();
        List<String> subscribed = new ArrayList<>();
        for (Topic t : TopicManager.getInstance().getNamedTopics()) {
            subscribed.add(t.getCode() + "=" + t.isSubscribed());
        }
        assertEquals(Arrays.asList("NEWS=true", "ALERT=false"), subscribed);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEWS"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ALERT"));

        assertTrue(repository.fetchTopicMessages(true).blockingFirst().isUpdate);
        assertEquals(Arrays.asList("M2", "M3", "M1"), ids(repository.getVisibleTopicMessages()));
    }

    @Test
    public void topicMergeKeepsTheUsersChoiceDropsRemovedTopicsAndSubscribesNewGlobalOnes() {
        TopicManager topics = TopicManager.getInstance();
        // The first merge stores NEWS as global and ALERT as not global, and reports a change.
        assertTrue(topics.mergeTopics(new ArrayList<>(Arrays.asList(topic("1", "NEWS", true, "News"),
                topic("2", "ALERT", false, "Alerts")))));
        TopicDao dao = topics.getTopicDao();
        Topic news = dao.queryBuilder().where(TopicDao.Properties.Code.eq("NEWS")).unique();
        // The user unsubscribes from NEWS.
        news.setSubscribed(false);
        dao.update(news);

        // Second list: NEWS is renamed, ALERT is gone and GOV is new and global.
        assertTrue(topics.mergeTopics(new ArrayList<>(Arrays.asList(topic("1", "NEWS", true, "Headlines"),
                topic("3", "GOV", true, "Government")))));
        List<String> rows = new ArrayList<>();
        for (Topic t : dao.queryBuilder().orderAsc(TopicDao.Properties.Code).list()) {
            rows.add(t.getCode() + " " + t.getNameEn() + " " + t.isSubscribed());
        }
        // NEWS takes the new name but keeps the user's false although it is global, ALERT's row is
        // deleted and GOV is subscribed.
        assertEquals(Arrays.asList("GOV Government true", "NEWS Headlines false"), rows);
        // Merging the same list again changes nothing, so mergeTopics returns false.
        assertFalse(topics.mergeTopics(new ArrayList<>(Arrays.asList(topic("1", "NEWS", true, "Headlines"),
                topic("3", "GOV", true, "Government")))));
    }

    @Test
    public void theDeviceRegistersWithTheEuidElseTheMobileElseAloneAndSigningOutUnregistersIt() throws Exception {
        MessageTestSupport.installPlayServices();
        UserManager.getInstance().registerPhone("61234567", "phone-token");
        // Registration completes asynchronously, so each step waits until device() reflects it.
        settleUntil(() -> device() != null);
        assertEquals("61234567", device().get("mobile").getAsString());
        assertTrue(device().get("euid").isJsonNull());

        UserManager.getInstance().unregisterPhone();
        settleUntil(() -> device() == null);
        assertNull(device());

        // With neither a phone nor a sign-in, the token listener registers the device alone, with
        // mobile and euid both null.
        DeviceManager.registerTokenListener();
        settleUntil(() -> device() != null);
        assertTrue(device().get("mobile").isJsonNull());
        assertTrue(device().get("euid").isJsonNull());

        MessageTestSupport.signInPersonal("alice");
        // Signing in a personal account fills euid, which the support data sets to E1001.
        settleUntil(() -> !device().get("euid").isJsonNull());
        assertEquals("E1001", device().get("euid").getAsString());
    }
}
