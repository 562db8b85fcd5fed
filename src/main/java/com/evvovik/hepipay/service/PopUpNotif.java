/*
 * Shows a pushed message as a dialog screen with two buttons, taking title, message, contentId and
 * sectionId from the extras of the intent that MyGcmListenerService starts it with. Both buttons
 * cancel the notification posted under Pref.NOTIFICATION_ID. One then starts Splashscreen carrying
 * contentId and sectionId, and the other only closes.
 */
package com.evvovik.hepipay.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.Splashscreen;
import com.evvovik.hepipay.function.Pref;

public class PopUpNotif extends Activity {
    TextView textTitle, textContent;
    String title,message;
    Button buka,tutup;
    private NotificationManager mNotificationManager;
    private String contentId,sectionId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertnotifikasi);
        // Touches outside the window do not close it, so only the two buttons end it.
        setFinishOnTouchOutside(false);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = getIntent();
        // Requires the starting intent to carry extras; a key that is absent just gives null text.
        title = intent.getExtras().getString("title");
        message = intent.getExtras().getString("message");
        contentId = intent.getExtras().getString("contentId");
        sectionId = intent.getExtras().getString("sectionId");

        textTitle = (TextView) findViewById(R.id.tvTitle);
        textContent = (TextView) findViewById(R.id.tvKet);

        textTitle.setText(title);
        textContent.setText(message);

        buka = (Button)findViewById(R.id.btOk);
        tutup = (Button)findViewById(R.id.btBatal);

        buka.setText("Buka Aplikasi");
        tutup.setText("Keluar");

        buka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotificationManager.cancel(Pref.NOTIFICATION_ID);
                launch_activity();
            }
        });
        tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotificationManager.cancel(Pref.NOTIFICATION_ID);
                finish();
            }
        });
    }
    private void launch_activity() {
        Intent i = new Intent();
        i.putExtra("sectionId", sectionId);
        i.putExtra("contentId", contentId);
        i.setAction("android.intent.action.MAIN");
        i.setClass(this, Splashscreen.class);
        // With CLEAR_TOP, if Splashscreen is already in the task, the activities above it are
        // cleared before it is shown.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // Finishing removes the popup, so going back from Splashscreen does not return to it.
        finish();
    }
}
