package com.evvovik.hepipay.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.Splashscreen;
import com.evvovik.hepipay.function.Pref;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GCM pushes whose "message" extra holds a JSON object with the keys title, text, cat,
 * type, contentId and section.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Parsed values live in fields so the helpers can read contentId and section without taking
     * them as arguments.
     */
    String type,title,text, cat, contentId, section;
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(">X>X>X>X",message);

        try{
            // A missing key reads as an empty string, so no value is left from an earlier message.
            // A message that is not JSON is dropped.
            JSONObject msgObj = new JSONObject(message);
            title = msgObj.optString("title");
            text = msgObj.optString("text");

            cat = msgObj.optString("cat");
            type = msgObj.optString("type"); //actionbar,popup or both
            contentId = msgObj.optString("contentId");
            section = msgObj.optString("section");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // "actionbar" gives only a status bar notification and "popup" only the popup activity.
        // Any other type gives both, and matching ignores case.
        if(type.equalsIgnoreCase("actionbar")){
            sendNotification(title, text);
        }else if(type.equalsIgnoreCase("popup")){
            launch_activity(title, text);
        }else{
            sendNotification(title,text);
            launch_activity(title,text); //open popup notification form here
        }
    }

    /* launch activity for instan open, when apps on top */
    private void launch_activity(String title, String msg) {
        Intent i = new Intent();
        i.putExtra("title", title);
        i.putExtra("message", msg);
        i.putExtra("contentId", contentId);
        i.putExtra("sectionId", section);
        i.setAction("android.intent.action.MAIN");

        i.setClass(this, PopUpNotif.class);
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String title, CharSequence message) {
        Intent intent = new Intent(this, Splashscreen.class);
        intent.putExtra("message", message);
        intent.putExtra("contentId", contentId);
        intent.putExtra("sectionId", section);
        intent.setAction("android.intent.action.MAIN");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, this pending intent can be sent only once;
        // FLAG_UPDATE_CURRENT gives an untapped one the extras of the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID means each new notification replaces the previous one instead of stacking.
        notificationManager.notify(Pref.NOTIFICATION_ID, notificationBuilder.build());
    }
}
