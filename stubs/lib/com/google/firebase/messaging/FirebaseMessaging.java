// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, served
// only by Google's Maven repository). No push server is reached: topic subscriptions are kept in
// memory and every call answers with an already completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    /** The topic names FCM accepts. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static volatile FirebaseMessaging instance;

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        if (instance == null) {
            synchronized (FirebaseMessaging.class) {
                if (instance == null) {
                    instance = new FirebaseMessaging();
                }
            }
        }
        return instance;
    }

    /**
     * @return a successful Task, or a failed one when topic is not a valid topic name
     */
    public Task<Void> subscribeToTopic(String topic) {
        if (!isValid(topic)) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        // Held in memory only, so subscriptions end with the process; the library's are kept by
        // the server.
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (!isValid(topic)) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /**
     * Stand-in only (for tests): the topics subscribed to now.
     */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }

    private static boolean isValid(String topic) {
        return topic != null && TOPIC_NAME.matcher(topic).matches();
    }
}
