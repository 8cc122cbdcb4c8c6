// Stand-in for Firebase Messaging: the served client needs Google services that these machines
// lack. It keeps the topics that the app subscribes to; no push arrives.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns no Task here, unlike Firebase.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
