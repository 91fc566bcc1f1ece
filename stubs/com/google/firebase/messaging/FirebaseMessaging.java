package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

/**
 * Compile shim of branch core-utils for the Firebase Messaging stand-in, which branch
 * stubs-firebase writes and which replaces this file: keeps the subscribed topics in memory.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
