/*
 * Runs on the IntentService worker thread to fetch a GCM token for the sender id in resources. It
 * saves the token under the gcm preference, sets sentTokenToServer to the outcome, and then
 * broadcasts registrationComplete.
 */
package com.evvovik.hepipay.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.function.Pref;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Locks on the constant TAG string, so overlapping runs fetch and store the token one
            // at a time.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(R.string.senderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                sendRegistrationToServer(token);

                // Set only after the token is saved; any exception above skips this and records
                // false instead.
                Pref.saveBoolean(this, "sentTokenToServer", true);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);

            Pref.saveBoolean(this, "sentTokenToServer", false);
        }

        // Sent after either outcome; receivers learn the result from the sentTokenToServer flag,
        // as the intent carries none.
        Intent registrationComplete = new Intent();
        registrationComplete.setAction("registrationComplete");
        sendBroadcast(registrationComplete);
    }

    /**
     * Only stores the token in preferences under gcm; no request is made here.
     */
    private void sendRegistrationToServer(String token) {
        Log.i(TAG, "GCM Registration Token received");
        Pref.saveString(this, "gcm", token);
    }
}
