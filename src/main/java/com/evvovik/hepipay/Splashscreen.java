/*
 * Launch screen that animates the logo, waits two seconds, then signs the user back in with the
 * email and password saved in preferences, or, with no connection, shows a dialog whose only
 * button closes the screen. Login runs as an RxJava Observable from the REST client, executed on
 * an IO thread with results delivered on the main thread. onNext keeps the returned User and calls
 * initLogin, which routes by the user status either to MainActivity or to a blocking message
 * dialog. onDestroy cancels both the delayed check and any pending request.
 */
package com.evvovik.hepipay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.EvvovikConfig;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.model.User;
import com.evvovik.hepipay.service.RegistrationIntentService;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Splashscreen extends AppCompatActivity {


    private String regid;

    private String app_version = "1";


    /**
     * Kept so onDestroy can cancel the login request if the activity goes away before the reply
     * arrives.
     */
    private Subscription subscription;
    private User logindata;

    private ImageView logo;
    /**
     * Created on the main thread during construction, so the posted Runnable also runs there and
     * may touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);


        MultiDex.install(this);
        logo = (ImageView) findViewById(R.id.logo);

        YoYo.with(Techniques.ZoomIn)
                .duration(1200)
                .interpolate(new AccelerateDecelerateInterpolator())
                .playOn(logo);

        // The check runs 2000 ms after onCreate, once the 1200 ms zoom-in has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (CommonUtilities.isConnectingToInternet(Splashscreen.this)) {
                    // getgcm must run first because it fills regid, which login sends.
                    getgcm();

                    Pref.saveBoolean(Splashscreen.this, "afterlogin", true);
                    login(Pref.callString(Splashscreen.this, "email"), Pref.callString(Splashscreen.this, "password"), regid, Pref.app_version);
                }else{
                    final View alertLayout  = getLayoutInflater().inflate(R.layout.alertreport, null);
                    TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                    Button btnok = (Button) alertLayout.findViewById(R.id.btOk);

                    AlertDialog alert = new AlertDialog.Builder(Splashscreen.this).create();
                    alert.setView(alertLayout);
                    alert.setCancelable(false);
                    ket.setText("Koneksi Gagal,Silahkan cek koneksi anda.");
                    btnok.setText("Keluar");
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Splashscreen.this.supportFinishAfterTransition();

                        }
                    });

                    alert.setView(alertLayout);
                    alert.show();

                }



            }
        }, 2000);


    }

    private void login(final String email, final String pass, String regId, String app_version) {


        // The password is passed through EvvovikConfig.secure before sending; the first argument
        // selects the "login" action, and the device IP address goes along with it.
        Observable<User> login = App.getRestClient().getApiService().login(
                "login",
                email,
                EvvovikConfig.secure(pass),
                regId,
                app_version,
                CommonUtilities.getIpAddress(this),
                "");

        // subscribeOn(Schedulers.io()) keeps the network call off the main thread, and
        // observeOn(mainThread) lets onNext and onError touch views and start activities.
        subscription = login.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error the Observable emits shows the connection error and closes the
                        // splash screen.
                        CommonUtilities.connectionError(Splashscreen.this);
                        finish();
                        Log.e("ERROR ==== ", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(final User user) {


                        logindata = user;


                        Log.e("LOGIN ===== ", logindata.getUser_status());


                        // initLogin reads the logindata field, so that field has to be set before
                        // this call.
                        initLogin(email, pass);


                    }
                });


    }


    /**
     * Routes on the status text: "null" resets preferences and opens MainActivity, "active" and
     * "block" save the account and open MainActivity, and "maintenance" and "update_app" show the
     * server's text in a dialog whose button finishes the activity. Any other status matches no
     * case, so the splash screen stays open.
     */
    private void initLogin(final String email, final String pass) {

        String status = logindata.getUser_status();


        final Intent mainIntent;

        final View alertLayout  = getLayoutInflater().inflate(R.layout.alertreport, null);
        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);

        final android.app.AlertDialog alert = new android.app.AlertDialog.Builder(Splashscreen.this).create();

        switch (status) {
            case "null":
                // The clear runs before "afterlogin" is saved, since clearing afterwards would
                // wipe that flag as well.
                Pref.clear(Splashscreen.this);
                Pref.saveBoolean(Splashscreen.this, "afterlogin", true);
                Intent i = new Intent(Splashscreen.this, MainActivity.class);
                startActivity(i);

                supportFinishAfterTransition();
                break;
            case "active":

                // Active accounts store the profile, the balance and the three totals under fixed
                // keys.
                Pref.saveBoolean(Splashscreen.this, "login", true);

                Pref.saveString(Splashscreen.this, "id", logindata.getCustomer_id());
                Pref.saveString(Splashscreen.this, "show_id", logindata.getShow_id());
                Pref.saveString(Splashscreen.this, "name", logindata.getCustomer_name());
                Pref.saveString(Splashscreen.this, "email", email);
                Pref.saveString(Splashscreen.this, "password", pass);
                Pref.saveString(Splashscreen.this, "image", logindata.getCustomer_image());
                Pref.saveString(Splashscreen.this, "saldo", logindata.getCustomer_saldo());
                Pref.saveString(Splashscreen.this, "ttldeposit", logindata.getCustomer_total_deposit());
                Pref.saveString(Splashscreen.this, "ttltransaksi", logindata.getCustomer_total_transaksi());
                Pref.saveString(Splashscreen.this, "ttlkomisi", logindata.getCustomer_total_komisi());

                mainIntent = new Intent(Splashscreen.this, MainActivity.class);
                startActivity(mainIntent);
                finish();

                break;

            case "block":

                // Blocked accounts are still marked as logged in but store only the id, name and
                // credentials, without the balance or totals.
                Pref.saveBoolean(Splashscreen.this, "login", true);


                Pref.saveString(Splashscreen.this, "id", logindata.getCustomer_id());
                Pref.saveString(Splashscreen.this, "name", logindata.getCustomer_name());


                Pref.saveString(Splashscreen.this, "email", email);
                Pref.saveString(Splashscreen.this, "password", pass);


                mainIntent = new Intent(Splashscreen.this, MainActivity.class);
                startActivity(mainIntent);
                finish();


                break;
            case "maintenance":

                alert.setView(alertLayout);
                alert.setCancelable(false);
                // The message comes from the server through gettext, and the only button dismisses
                // the dialog and finishes the activity.
                ket.setText(logindata.gettext());
                btnok.setText("Keluar");

                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alert.dismiss();
                        finish();

                    }

                });

                alert.setView(alertLayout);
                alert.show();

                break;

            case "update_app":

                alert.setView(alertLayout);
                alert.setCancelable(false);
                ket.setText(logindata.gettext());
                btnok.setText("Update");

                // As in maintenance, the Update button only dismisses the dialog and finishes the
                // activity.
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alert.dismiss();
                        finish();

                    }

                });

                alert.setView(alertLayout);
                alert.show();
                break;


        }
    }

    /**
     * startService returns before the service runs, so regid gets whatever token is already saved
     * under "gcm", not one produced by this call.
     */
    private void getgcm() {
        Intent intent = new Intent(Splashscreen.this, RegistrationIntentService.class);
        startService(intent);
        regid = Pref.callString(Splashscreen.this, "gcm");
        Log.i("GCM xxxxxxxxx", "GCM Registration Token: " + regid);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so the delayed check cannot start a login
        // or show a dialog on a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        if (subscription != null) {
            // Unsubscribing stops onNext and onError from running after the activity is destroyed.
            subscription.unsubscribe();
        }
    }

}
