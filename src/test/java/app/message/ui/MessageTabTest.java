/*
 * Drives MainActivity's message tab against the stub server, with a fresh device id and fresh
 * singletons set up before each test. Helpers reach the pager's personal page (index 0) and topic
 * page (index 1), read shown rows as ids, and lay out a list so that a row's views can be clicked.
 * They also fire a pull-to-refresh as the widget would and confirm the latest dialog. Tests seed
 * messages into this device's or alice's inbox and then check row order, the detail intent, and
 * read and cancel state on the server. They also cover the tab dot, paging, sign-out on a refused
 * token, and topic filtering whose read and delete stay local.
 */
package app.message.ui;

import static app.message.MessageTestSupport.message;
import static app.message.MessageTestSupport.toAlice;
import static app.message.MessageTestSupport.toDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.session.UserManager;
import app.message.MessageTestSupport;
import app.util.DateUtils;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.greendao.MessageDao;
import mo.gov.iam.message.activity.MessageDetailActivity;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.message.fragment.BaseMessageFragment;
import mo.gov.iam.message.fragment.MessagePagerFragment;
import mo.gov.iam.widget.SlidingView;
import stubs.server.StubServer;

/** The jobs of MainActivity's message tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    private StubServer server;
    private String device;
    /**
     * Id of the topic message a test added, or null; tearDown uses it to take that message out of
     * publication.
     */
    private String addedTopicMessage;

    @Before
    public void setUp() throws Exception {
        server = MessageTestSupport.reset();
        // Seeded ids carry this device id, so one test's rows don't clash with ids other tests put
        // on the server.
        device = CustomApplication.getAppDeviceId();
    }

    /** A topic message a test added goes out of publication, leaving the seeded topics to the others. */
    @After
    public void tearDown() {
        // Only the topic read-and-delete test sets the id; every other test leaves it null and
        // skips this.
        if (addedTopicMessage != null) {
            // Same id, as a NEWS topic whose publishEndTime is 30 minutes past, which is the state
            // in which M4 is left out of the topic page.
            JsonObject m = message(addedTopicMessage, "Gone", 60);
            m.addProperty("type", "TOPIC");
            m.addProperty("topic", "NEWS");
            m.addProperty("publishEndTime", MessageTestSupport.time(30));
            server.addMessage(m.toString());
        }
    }

    static MessagePagerFragment pager(MainActivity main) {
        // The message tab's fragment sits in main.tabs at TAB_MESSAGE and is the pager holding
        // both pages.
        return (MessagePagerFragment) main.tabs[MainActivity.TAB_MESSAGE];
    }

    static PersonalMessageFragment personal(MainActivity main) {
        return (PersonalMessageFragment) pager(main).pagerAdapter.getPage(0);
    }

    static TopicMessageFragment topic(MainActivity main) {
        return (TopicMessageFragment) pager(main).pagerAdapter.getPage(1);
    }

    /** Ids of the rows shown; the load-more footer is "more". */
    static List<String> rows(BaseMessageFragment page) {
        List<String> ids = new ArrayList<>();
        for (Message m : page.messages) {
            // footerMessage is one shared marker compared by identity, so it reads as "more"
            // instead of an id.
            ids.add(m == BaseMessageFragment.footerMessage ? "more" : m.getId());
        }
        return ids;
    }

    static View row(RecyclerView list, int position) {
        // Robolectric runs no layout pass by itself; measuring at screen width and a fixed 8000px
        // height lays out enough rows for the holder lookup, such as position 20 in the paging
        // test.
        int width = list.getResources().getDisplayMetrics().widthPixels;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 8000);
        // Returns null for a position that was not laid out, so the chained itemView would throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A pull on the list, as SwipeRefreshLayout reports it. */
    static void pull(BaseMessageFragment page) throws Exception {
        // The refresh listener is private, so reflection reads it; setRefreshing(true) alone shows
        // the spinner but does not call onRefresh, which a real pull does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        page.mSwipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.mSwipeRefresh)).onRefresh();
        // settle lets the refresh request and its result run before the caller asserts.
        TestServer.settle();
    }

    /**
     * Clicks the positive button of the latest dialog, which must be an AlertDialog such as a
     * delete confirmation, then lets the result run.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
    }

    @Test
    public void personalPageListsTheInboxPullsChangesSinceTheNewestAndOpeningMarksRead() throws Exception {
        // Signed in as alice, the page shows her EUID inbox as well as this device's.
        MessageTestSupport.signInPersonal("alice");
        toAlice(message("A1-" + device, "Tax notice", 60));
        MainActivity main = MessageTestSupport.openMessageTab();
        PersonalMessageFragment personal = personal(main);
        // PM2 is alice's too, but for another device.
        assertEquals(Arrays.asList("A1-" + device, "PM1", "more"), rows(personal));

        toAlice(message("A2-" + device, "Fine paid", 5));
        pull(personal);
        // A2, sent 5 minutes ago, goes above A1 (60 minutes) and PM1, and the footer stays last.
        assertEquals(Arrays.asList("A2-" + device, "A1-" + device, "PM1", "more"), rows(personal));
        List<String> updates = MessageTestSupport.requests("/inbox/user/EUID/E1001?");
        // After the pull, index 1 is A1, the newest row held before it; its modifiedTime in ISO
        // form, with colons encoded as %3A, must be the from value of the last inbox request.
        String from = DateUtils.formatIso8601(personal.messages.get(1).getModifiedTime()).replace(":", "%3A");
        assertTrue(updates.get(updates.size() - 1).contains("from=" + from));

        row(personal.mRecyclerView, 0).findViewById(R.id.container).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole Message as a Serializable, not just its id.
        assertEquals("A2-" + device, ((Message) detail.getSerializableExtra("extra_message_data")).getId());
        // Marking read finishes only after settling: the row turns read locally and the server
        // lists the id in readMessages.
        TestServer.settle();
        assertTrue(personal.messages.get(0).isRead());
        assertTrue(server.state().get("readMessages").toString().contains("A2-" + device));
    }

    /** MainActivity's handling of UPDATE_BOTTOM_RED_DOT, which the message code posts. */
    @Test
    public void aNewMessageLightsTheTabDotAndReadAllPutsItOut() throws Exception {
        // Not signed in, so only the device inbox is loaded.
        MainActivity main = MessageTestSupport.openMessageTab();
        PersonalMessageFragment personal = personal(main);
        View readAll = pager(main).rightTextView;
        assertEquals(View.GONE, main.messageDot.getVisibility());

        toDevice(message("D-" + device, "Parcel", 5));
        pull(personal);
        // The pull brings in an unread message, which lights the tab dot and shows read-all.
        assertEquals(View.VISIBLE, main.messageDot.getVisibility());
        assertEquals(View.VISIBLE, readAll.getVisibility());

        readAll.performClick();
        TestServer.settle();
        assertTrue(personal.messages.get(0).isRead());
        // Read-all marks the row read, and both the dot and the button hide again.
        assertEquals(View.GONE, main.messageDot.getVisibility());
        assertEquals(View.GONE, readAll.getVisibility());
    }

    @Test
    public void loadMoreBringsTheNextPageUntilTheEnd() throws Exception {
        // 21 device messages sent i minutes ago, so P1 is newest and P21 oldest.
        for (int i = 1; i <= 21; i++) {
            toDevice(message("P" + i + "-" + device, "Page " + i, i));
        }
        MainActivity main = MessageTestSupport.openMessageTab();
        PersonalMessageFragment personal = personal(main);
        assertFalse(topic(main).messages.isEmpty()); // the topic page has paged its history meanwhile
        assertEquals(21, personal.messages.size());
        // The first page holds 20 rows plus the footer at index 20, which makes 21 items.
        assertEquals("more", rows(personal).get(20));

        // Tapping the footer's text asks for the next page.
        row(personal.mRecyclerView, 20).findViewById(R.id.text_view).performClick();
        TestServer.settle();
        assertEquals("P21-" + device, rows(personal).get(20));
        assertEquals(21, personal.messages.size());
        // The single remaining message replaces the footer, so the size stays 21 and no footer
        // comes back once the end is reached.
        assertTrue(personal.endReached);
    }

    @Test
    public void swipingARowRevealsDeleteWhichCancelsTheMessageOnTheServer() throws Exception {
        toDevice(message("S-" + device, "Old news", 5));
        MainActivity main = MessageTestSupport.openMessageTab();
        PersonalMessageFragment personal = personal(main);

        // A drag of the delete button's width (less the touch slop), so past half of it.
        SlidingView slide = (SlidingView) row(personal.mRecyclerView, 0);
        // The touch starts 10px inside the right edge so that the leftward drag stays on the row.
        int x = slide.getWidth() - 10;
        int drag = slide.getMenuWidth();
        long down = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Four moves of a quarter of the width each, 100ms apart, then the up at the full width.
        for (int step = 1; step <= 4; step++) {
            slide.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * step, MotionEvent.ACTION_MOVE,
                    x - drag * step / 4, 20, 0));
        }
        slide.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x - drag, 20, 0));
        TestServer.settle();
        slide.computeScroll(); // the frame that shows the finished slide (Robolectric draws none)
        // A menu width of 0 would make the scroll check below pass without any slide.
        assertTrue(drag > 0);
        // Fully open means scrollX equals the menu width.
        assertEquals(drag, slide.getScrollX());

        slide.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertFalse(rows(personal).contains("S-" + device));
        // Delete removes the row at once, and the server records the message in cancelledMessages.
        assertTrue(server.state().get("cancelledMessages").toString().contains("S-" + device));
    }

    /** MainActivity's handling of TOKEN_INVALID, which a 401 of the inbox posts. */
    @Test
    public void aRefusedTokenSignsOutAndThePageOffersSignIn() throws Exception {
        MessageTestSupport.signInPersonal("alice");
        MainActivity main = MessageTestSupport.openMessageTab();
        PersonalMessageFragment personal = personal(main);
        // Revoking on the server makes the next inbox call fail with 401.
        MessageTestSupport.revokeToken();

        pull(personal);
        // The 401 signs the user out and shows a sign-in dialog.
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The empty page now shows the sign-in prompt.
        assertEquals(personal.getString(R.string.message_login_info), personal.emptyTextView.getText().toString());

        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the empty view offers sign-in again.
        personal.emptyView.findViewById(R.id.empty_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void topicPageShowsPinnedFirstFiltersByChipAndPagesToTheEnd() throws Exception {
        // Signed out; topics need no sign-in.
        MainActivity main = MessageTestSupport.openMessageTab();
        TopicMessageFragment topic = topic(main);
        // M2 is pinned; M4's publication has ended.
        assertEquals(Arrays.asList("M2", "M3", "M1", "more"), rows(topic));
        List<String> chips = new ArrayList<>();
        // The chips start with the "all" entry, followed by one chip per topic.
        for (int i = 0; i < topic.topicAdapter.getItemCount(); i++) {
            chips.add(topic.topicAdapter.getItem(i).getDisplayName());
        }
        assertEquals(Arrays.asList(topic.getString(R.string.category_all), "News", "Alerts"), chips);

        // Chip 2 is "Alerts", and its filter leaves M3 and the footer.
        row(topic.mTopicRecyclerView, 2).findViewById(R.id.btn_tag).performClick();
        assertEquals(Arrays.asList("M3", "more"), rows(topic));
        row(topic.mRecyclerView, 1).findViewById(R.id.text_view).performClick();
        TestServer.settle();
        // Loading more under the filter brings nothing new, so the footer goes.
        assertEquals(Arrays.asList("M3"), rows(topic));
    }

    @Test
    public void topicReadAndDeleteStayOnTheDevice() throws Exception {
        // Set before the message is added, so tearDown removes it from publication even if an
        // assertion below fails.
        addedTopicMessage = "T-" + device;
        JsonObject fresh = message(addedTopicMessage, "Road works", 5);
        fresh.addProperty("type", "TOPIC");
        fresh.addProperty("topic", "NEWS");
        server.addMessage(fresh.toString());
        MainActivity main = MessageTestSupport.openMessageTab();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        TopicMessageFragment topic = topic(main);
        // The fresh message, 5 minutes old, comes right after pinned M2 and before the older M3
        // and M1.
        assertEquals(Arrays.asList("M2", addedTopicMessage, "M3", "M1", "more"), rows(topic));

        row(topic.mRecyclerView, 1).findViewById(R.id.container).performClick();
        TestServer.settle();
        assertTrue(topic.messages.get(1).isRead());
        // After this read, read-all is hidden.
        assertEquals(View.GONE, pager(main).rightTextView.getVisibility());

        // A long press on M3 at index 2 asks to delete it, and confirm accepts.
        row(topic.mRecyclerView, 2).findViewById(R.id.container).performLongClick();
        confirm();
        assertEquals(Arrays.asList("M2", addedTopicMessage, "M1", "more"), rows(topic));
        // M3 stays in the local database, marked archived instead of removed.
        assertTrue(GreenDaoManager.getInstance().getSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Id.eq("M3")).unique().isArchived());
        // No request with a msgId mentions the read topic or M3, so neither action reached the
        // server.
        for (String report : MessageTestSupport.requests("msgId=")) {
            assertFalse(report.contains(addedTopicMessage) || report.contains("msgId=M3"));
        }
    }
}
