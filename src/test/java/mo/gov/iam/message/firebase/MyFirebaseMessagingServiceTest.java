/*
 * Checks what MyFirebaseMessagingService does with each kind of FCM callback. A push with
 * notification keys must post a notification whose tap opens MainActivity on the message tab, with
 * the pager on its second page. A push with only data must still post one. A new token must make
 * the app register the device for the signed-in user at the test server. Notifications are read
 * through the shadow NotificationManager, after MessageTestSupport.reset.
 */
package mo.gov.iam.message.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.message.MessageTestSupport;
import mo.gov.iam.TestServer;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.friend.R;
import mo.gov.iam.message.fragment.MessagePagerFragment;

/** The push host hands the service a RemoteMessage or a new token, as FCM would. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Before
    public void setUp() throws Exception {
        MessageTestSupport.reset();
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheMessageTab() {
        // RemoteMessage reads the gcm.notification keys as the notification title and body.
        // "from", "msgId" and "type" stay plain data.
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "New notice");
        push.putString("gcm.notification.body", "Read it");
        push.putString("from", "/topics/NEWS");
        push.putString("msgId", "M1");
        push.putString("type", "topic");
        // setupService creates the service and runs onCreate; the callback is then called
        // directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; this test posts only one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New notice", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it", notification.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent reads the intent inside the notification's PendingIntent without firing
        // it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("M1", tap.getStringExtra("msgId"));
        // The tap intent carries msgId over, but not the push's "from" key.
        assertTrue(!tap.hasExtra("from"));

        MainActivity main = (MainActivity) TestServer.launch(tap);
        assertEquals(MainActivity.TAB_MESSAGE, main.currentTab);
        MessagePagerFragment pager = (MessagePagerFragment) main.tabs[MainActivity.TAB_MESSAGE];
        // Page index 1 of the message pager is the one the tap must land on.
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aDataOnlyPushStillShowsANotification() {
        // With no gcm.notification keys, RemoteMessage has no notification part, so the service
        // must build the notification from the data alone.
        Bundle push = new Bundle();
        push.putString("msgId", "M2");
        push.putString("type", "personal");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("M2", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("msgId"));
    }

    @Test
    public void aNewTokenRegistersTheDeviceForTheSignedInUser() throws Exception {
        MessageTestSupport.signInPersonal("alice");
        MessageTestSupport.installPlayServices();

        // The stored token is compared with the one FirebaseInstanceId reports, not with the
        // string passed here.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("refreshed");
        // Registration happens asynchronously. The test waits until the test server holds a device
        // record before reading it.
        MessageTestSupport.settleUntil(() -> MessageTestSupport.device() != null);

        JsonObject device = MessageTestSupport.device();
        // E1001 is the euid the device record must carry for the signed-in "alice".
        assertEquals("E1001", device.get("euid").getAsString());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                device.get("token").getAsString());
        assertEquals("ANDROID", device.get("platform").getAsString());
    }
}
