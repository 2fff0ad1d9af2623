/*
 * Writes one Topic through a fresh greenDAO session and reads it back, checking that the id, code,
 * index, Portuguese name and the three boolean flags come out as stored.
 */
package mo.gov.iam.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mo.gov.iam.message.domain.Topic;

@RunWith(RobolectricTestRunner.class)
public class TopicDaoTest {

    @Test
    public void topicsSurviveARoundTripThroughTheDatabase() {
        // Clearing the singleton makes getInstance build a new manager, so no session left over
        // from another test is reused.
        GreenDaoManager.instance = null;
        TopicDao dao = GreenDaoManager.getInstance().getSession().getTopicDao();
        dao.deleteAll();
        dao.insert(new Topic(null, "t1", "2024-01-01T00:00:00.000+0800", "2024-01-02T00:00:00.000+0800", 3, "NEWS",
                true, "News", "新闻", "新聞", "News", "Notícias", "zh_TW", "ACTIVE", true, false));
        // detachAll empties greenDAO's identity scope, so loadAll must build the Topic from the
        // database row rather than hand back the inserted object.
        dao.detachAll();

        List<Topic> topics = dao.loadAll();
        assertEquals(1, topics.size());
        Topic topic = topics.get(0);
        assertEquals("t1", topic.getId());
        assertEquals("NEWS", topic.getCode());
        assertEquals(3, topic.getIndex());
        assertEquals("Notícias", topic.getNamePt());
        assertTrue(topic.isGlobal());
        assertTrue(topic.isVisible());
        assertEquals(false, topic.isSubscribed());
    }
}
