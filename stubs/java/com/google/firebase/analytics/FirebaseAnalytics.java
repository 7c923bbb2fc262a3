// Stand-in for Firebase Analytics (not served here): user properties and events are written to
// android.util.Log under the tag "FirebaseAnalytics" and go nowhere else.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + " = " + value);
    }

    public void logEvent(String name, Bundle params) {
        // A Bundle built in the app prints its keys and values.
        Log.i(TAG, "event " + name + (params != null ? " " + params : ""));
    }
}
