/*
 * Drives the message detail screen and the push settings screen under Robolectric. The detail test
 * builds a Message in memory and passes it as an intent extra. It checks the toolbar, title,
 * formatted time and the HTML given to the WebView, then calls the WebView client's URL hook to
 * see which activity each kind of link starts. The settings test first launches MainActivity so
 * topics are synced from the test server. It then flips switches and pauses the screen, checking
 * the stored topics and the FCM subscriptions after each pause. MessageTestSupport.reset runs
 * before each test.
 */
package mo.gov.iam.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.message.MessageTestSupport;
import app.message.sync.TopicManager;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.component.webview.WebViewActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.greendao.GreenDaoManager;
import mo.gov.iam.greendao.TopicDao;
import mo.gov.iam.message.domain.Message;
import mo.gov.iam.message.domain.Topic;
import mo.gov.iam.message.model.MessageType;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @Before
    public void setUp() throws Exception {
        MessageTestSupport.reset();
    }

    @Test
    public void detailShowsTheMessageAndHandsItsLinksOn() {
        Message message = new Message();
        message.setId("X1");
        // The Personal type decides the toolbar title, which is checked below against
        // R.string.message_person.
        message.setMessageType(MessageType.Personal.toString());
        message.setTitleEn("Card ready");
        message.setContentEn("<p>Collect it <a href=\"https://www.example.org/where\">here</a></p>");
        // The expected text is formatted from the same Date with the same pattern in the default
        // time zone, so the check holds in any zone.
        Date sent = new Date(1714784400000L);
        message.setSentTime(sent);
        // putExtra accepts the Message only because it is Parcelable or Serializable; the screen
        // reads it from this extra key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("extra_message_data", message);
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();

        assertEquals(detail.getString(R.string.message_person),
                ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Card ready", detail.tvTitle.getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sent), detail.tvDate.getText().toString());
        WebView web = detail.mWebView;
        // Checks only that the HTML content reached loadDataWithBaseURL, not the exact page around
        // it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Collect it <a href="));

        // The page's links never load in place.
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity screen = shadowOf(detail);
        // Each call returns true, so the WebView does not load the URL itself. The intent it
        // starts is then taken from the activity's queue.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/where"));
        Intent page = screen.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.org/where", page.getStringExtra(WebViewActivity.EXTRA_URL));

        // A PDF link is handed on as ACTION_VIEW with the URL as data, not to WebViewActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/form.pdf"));
        Intent pdf = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://www.example.org/form.pdf", pdf.getDataString());

        // A tel: link goes to the dialer through ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:28000000"));
        assertEquals(Intent.ACTION_DIAL, screen.getNextStartedActivity().getAction());
    }

    /**
     * The list is measured and laid out at 720 by 1200 so that RecyclerView creates its view
     * holders. Without this layout pass, findViewHolderForAdapterPosition finds none and returns
     * null.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pushSettingsSubscribeTheChosenTopicsWhenLeft() {
        // The home tab syncs the topics: News (global, so subscribed) and Alerts.
        TestServer.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Topics arrive asynchronously. The test waits until two named topics exist before opening
        // the settings screen.
        MessageTestSupport.settleUntil(() -> TopicManager.getInstance().getNamedTopics().size() == 2);
        ActivityController<PushSettingActivity> controller = Robolectric.buildActivity(PushSettingActivity.class).setup();
        PushSettingActivity settings = controller.get();
        // Lets the settings screen's pending work finish before its rows are read.
        TestServer.settle();
        RecyclerView list = settings.mRecyclerView;
        assertEquals("News", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        SwitchCompat alerts = row(list, 1).findViewById(R.id.sw_subscribed);
        // Alerts starts off, so the select-all switch starts off too.
        assertFalse(alerts.isChecked());
        assertFalse(settings.selectAllSwitch.isChecked());

        settings.selectAllSwitch.performClick();
        // Choices are saved when the screen pauses. After select-all, the pause stores every topic
        // as subscribed and subscribes to ALERT.
        controller.pause();
        TopicDao topics = GreenDaoManager.getInstance().getSession().getTopicDao();
        for (Topic topic : topics.loadAll()) {
            assertTrue(topic.isSubscribed());
        }
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ALERT"));

        controller.resume();
        // The row is looked up again after resume instead of reusing the earlier switch reference.
        alerts = row(list, 1).findViewById(R.id.sw_subscribed);
        assertTrue(alerts.isChecked());
        // Turning off one topic also clears select-all. The next pause unsubscribes ALERT while
        // NEWS stays subscribed.
        alerts.performClick();
        assertFalse(settings.selectAllSwitch.isChecked());
        controller.pause();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ALERT"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEWS"));
    }
}
