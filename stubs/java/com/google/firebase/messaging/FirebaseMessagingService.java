// A plain stand-in for Firebase Cloud Messaging, which is not rebuilt here. There is no messaging
// service, so no messages arrive.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class for the app's messaging service; it receives nothing here.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
