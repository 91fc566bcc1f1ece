// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase:firebase-messaging):
// no push server delivers here; subclasses get onMessageReceived/onNewToken when something calls them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
