// Stand-in for Firebase Cloud Messaging: only what the app calls.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/** The default app exists when the app's resources define google_app_id, as google-services writes it. */
public class FirebaseApp {

    private static FirebaseApp porDefecto;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        Context app = context.getApplicationContext();
        boolean configurada =
                app.getResources().getIdentifier("google_app_id", "string", app.getPackageName()) != 0;
        porDefecto = configurada ? new FirebaseApp(app) : null;
        return configurada ? Collections.singletonList(porDefecto) : Collections.emptyList();
    }

    public static synchronized FirebaseApp getInstance() {
        if (porDefecto == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return porDefecto;
    }

    public Context getApplicationContext() {
        return context;
    }
}
