/*
 * Stand-in for Google Play services' GCM listener (play-services-gcm is not served here). It is
 * not the real library: each intent that starts the service is handed to onMessageReceived, with
 * the intent's "from" extra as the sender and its extras as the data.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            onMessageReceived(intent.getStringExtra("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
