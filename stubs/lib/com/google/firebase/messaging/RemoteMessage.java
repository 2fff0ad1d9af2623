// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, served only
// by Google's Maven repository): a push message read from the Bundle it arrives in. The keys
// "gcm.notification.title" and "gcm.notification.body" make its notification part; the other keys
// (except those starting with "google." or "gcm.", and "from", "collapse_key", "message_type")
// make its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String) || key.startsWith("google.") || key.startsWith("gcm.")
                    || key.equals("from") || key.equals("collapse_key") || key.equals("message_type")) {
                continue;
            }
            data.put(key, (String) value);
        }
        return Collections.unmodifiableMap(data);
    }

    /**
     * @return the notification part, or null for a data-only message
     */
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
