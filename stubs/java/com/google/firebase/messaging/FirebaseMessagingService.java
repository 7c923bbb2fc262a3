// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): no
// messages or tokens ever arrive, so it is a plain Service with an overridable onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
