/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens MainActivity. Every data entry of the push is copied onto the launch intent as an extra.
 * When the push has data, its msgId and type are also posted on the app EventBus as QueryParams,
 * which the message list fragments observe to refresh their unread state. Token refreshes are
 * handed to DeviceManager. Notification ids and PendingIntent request codes come from the current
 * day and time of day, so pushes arriving in different seconds get separate notifications.
 */
package mo.gov.iam.message.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.message.params.QueryParams;
import app.message.sync.DeviceManager;
import app.rx.EventBus;
import app.log.AppLogger;
import mo.gov.iam.activity.MainActivity;
import mo.gov.iam.friend.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String logTag = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Gives an eight-digit day-hour-minute-second string; the largest value, "31235959", parses to
     * 31,235,959, which fits in an int.
     */
    public static final SimpleDateFormat notificationIdFormat = new SimpleDateFormat("ddHHmmss", Locale.US);

    /**
     * Only intents carrying both the msgId and type extras count, and showNotification copies
     * these from the push data.
     */
    public static boolean isMessageIntent(Intent intent) {
        if (intent == null) return false;
        return intent.hasExtra("msgId") && intent.hasExtra("type");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info(logTag, "推送服務啟動");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info(logTag, "推送服務關閉");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getNotification() returns null for data-only pushes, and showNotification dereferences
        // it only when present for the title and body.
        showNotification(remoteMessage.getNotification(), remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        AppLogger.verbose(logTag, "Refreshed token");
        // No token is stored here; the refresh is delegated to DeviceManager, which registers its
        // listener and then resyncs topics.
        DeviceManager.registerTokenListener();
        DeviceManager.syncTopics();
    }

    public final void showNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP makes an existing MainActivity in the task come forward with the activities
        // above it closed, rather than stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (data != null && data.size() > 0) {
            // Every key and value goes onto the intent unchanged, so MainActivity receives the
            // same msgId and type that isMessageIntent looks for.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }

            // A missing msgId or type is stored as null; subscribers such as BaseMessageFragment
            // react by calling refreshUnread.
            Map<String, Object> params = new HashMap<>();
            params.put("msgId", data.get("msgId"));
            params.put("type", data.get("type"));
            EventBus.getInstance().post(new QueryParams(params));
        }

        // The time-based request code keeps PendingIntents from different seconds distinct, so
        // their extras are not merged, and ONE_SHOT lets each one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, generateNotificationId(), intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);

        int color = ContextCompat.getColor(this, R.color.colorPrimary);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentTitle(notification != null ? notification.getTitle() : null)
                        .setContentText(notification != null ? notification.getBody() : null)
                        .setAutoCancel(true)
                        .setColor(color)
                        .setLights(color, 1000, 300)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one with an id that already exists does not
        // reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelName);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(color);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            notificationManager.createNotificationChannel(channel);
        }

        // An id in the same second as an earlier notification replaces it; for example, two pushes
        // at 14:03:07 on the 5th both get 5140307.
        notificationManager.notify(generateNotificationId(), notificationBuilder.build());
    }

    /**
     * Example: the 9th at 08:00:05 formats to "09080005", which parses to 9080005, dropping the
     * leading zero.
     */
    public static int generateNotificationId() {
        Date now = new Date();
        return Integer.parseInt(notificationIdFormat.format(now));
    }
}
