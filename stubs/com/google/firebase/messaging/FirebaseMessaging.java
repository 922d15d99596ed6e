/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which can't be had here: it records
 * the topics the device subscribes to.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** The topics subscribed so far; for tests, as no server is there to ask. */
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
