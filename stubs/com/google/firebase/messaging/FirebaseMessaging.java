// Stand-in for Firebase Cloud Messaging: only what the app calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/** The default app's messaging: its token is made once at random for this install and kept. */
public class FirebaseMessaging {

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        SharedPreferences p = context.getSharedPreferences("FirebaseMessaging", Context.MODE_PRIVATE);
        synchronized (FirebaseMessaging.class) {
            if (!p.contains("token")) p.edit().putString("token", UUID.randomUUID().toString()).commit();
        }
        return new Task<>(p.getString("token", null));
    }
}
