// Stand-in for Firebase core (com.google.firebase.FirebaseApp), which Maven Central does not serve.
// Analytics and crash reporting are not rebuilt: this only keeps the context it was initialised with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Returns the process-wide instance, creating it on the first call.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context);
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
