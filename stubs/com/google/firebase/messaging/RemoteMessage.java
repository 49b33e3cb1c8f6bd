// Stand-in for Firebase Cloud Messaging: only what the app calls.
package com.google.firebase.messaging;

import java.util.Map;

/** A push message and its data. */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
