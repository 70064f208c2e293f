// Stand-in for the push service's client (its server is not reached from here): subscribing to a
// topic has no server to tell.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Subscribes nowhere; Firebase's version returns a Task.
     */
    public void subscribeToTopic(String topic) {
    }
}
