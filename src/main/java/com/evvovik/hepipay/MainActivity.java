/*
 * Hosts the app's main screen. It wires a navigation drawer whose items push fragments into one
 * container, open the profile screen, show a voucher-redeem panel, fetch the active deposit, or
 * ask to log out. Fragment navigation goes through addFragment, which returns to an existing
 * back-stack entry with the same tag instead of stacking a duplicate. Login state, balance and
 * user details are read from Pref. setHome picks the logged-in or logged-out home and header, and
 * it runs again on resume when the "afterlogin" flag was set before leaving for another activity.
 * Both network calls run on an IO thread and deliver results on the main thread, and their
 * subscriptions are cancelled in onDestroy.
 */
package com.evvovik.hepipay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.fragment.HomeAfterLoginFragment;
import com.evvovik.hepipay.fragment.HomeBeforeLoginFragment;
import com.evvovik.hepipay.fragment.PagesFragment;
import com.evvovik.hepipay.fragment.ProductFragment;
import com.evvovik.hepipay.fragment.cashback.CashbackFragment;
import com.evvovik.hepipay.fragment.deposit.DepositDetailFragment;
import com.evvovik.hepipay.fragment.deposit.DepositFragment;
import com.evvovik.hepipay.fragment.info.ListInfoFragment;
import com.evvovik.hepipay.fragment.pesan.ListPesanFragment;
import com.evvovik.hepipay.fragment.transactionhistory.TransactionListFragment;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.intface.RefreshSaldo;
import com.evvovik.hepipay.model.Deposit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements PageListener through addFragment and replaceFragment, and RefreshSaldo through
 * refreshSaldo, so these are the entry points other components can call on this activity.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PageListener, RefreshSaldo {

    private TextView _saldo, _nama, _id;
    private EditText _code;
    private LinearLayout _userinfobg;
    private RelativeLayout _saldobg, _nav_logout, _redeem;
    private Subscription subscriptionDeposit, redeemSub;
    private Button _noCode, _okCode;
    private NavigationView navigationView;
    private ProgressDialog progressBar;
    private Deposit deposit;
    private TextView _navNama, _navEmail, _navId;
    private DrawerLayout _master;
    /**
     * True while the voucher panel is visible; only showRedeem changes it, and onBackPressed
     * checks it before the drawer or the back stack.
     */
    private Boolean redeemIsShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Must run after navigationView is assigned, because it reads the navigation header, and
        // before the listeners below, because _noCode and _okCode are only assigned inside it.
        initView();

        _noCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.hideSoftKeyboard(MainActivity.this);
                showRedeem(false);
            }
        });

        _okCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.hideSoftKeyboard(MainActivity.this);
                // An empty code never reaches the server and a toast asks for input instead; a
                // code made only of spaces is not empty and is sent as typed.
                if(!_code.getText().toString().isEmpty()){
                    redeemVoucher();
                }else {
                    Toast.makeText(MainActivity.this, "Input Voucher Code terlebih dahulu!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void redeemVoucher(){

        // A new non-cancelable spinner is created for each redeem and stays up until onCompleted
        // or onError cancels it, so the user cannot act while the request runs.
        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Silahkan Tunggu");
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        // The request carries the action name, the user id stored under Pref key "id", and the
        // code exactly as typed.
        Observable<Deposit> redeemVoucherCode = App.getRestClient().getApiService().redeem_voucher(
                "redeem_voucher",
                Pref.callString(this, "id"),
                _code.getText().toString()
        );

        redeemSub = redeemVoucherCode.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Deposit>() {
            @Override
            public void onCompleted() {
                progressBar.cancel();
            }

            @Override
            public void onError(Throwable e) {
                CommonUtilities.connectionError(MainActivity.this);
                progressBar.cancel();
                e.printStackTrace();
            }

            @Override
            public void onNext(Deposit deposit) {

                // The returned balance is stored and shown before the result dialog appears, so
                // the header updates whatever status comes back.
                Pref.saveString(MainActivity.this, "saldo", deposit.getCustomer_saldo());
                refreshSaldo();

                final String status = deposit.getStatus();
                final String dId = deposit.getDeposit_id();

                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.alertreport, null);
                final TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                final Button btnok = (Button) alertLayout.findViewById(R.id.btOk);

                final AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
                alert.setView(alertLayout);
                alert.setCancelable(false);

                ket.setText(deposit.gettext());
                btnok.setText("OK");

                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alert.dismiss();

                        // Only status "success" opens the deposit detail and closes the panel. Any
                        // other status leaves the panel open with the typed code still in place.
                        // The tag "detaildeposit" plus the id gives each deposit its own entry, so
                        // redeeming into an already open deposit pops back to it.
                        if(status.equals("success")){
                            addFragment("", "detaildeposit"+dId, DepositDetailFragment.newInstance(dId, ""));
                            showRedeem(false);
                        }

                    }
                });

                alert.setView(alertLayout);
                alert.show();

            }
        });
    }

    /**
     * Fetches the user's current deposit and opens the deposit page only once the response
     * arrives. On failure a connection error is shown.
     */
    private void cekActiveDeposit(){
        Observable<Deposit> cekActiveDeposit = App.getRestClient().getApiService().active_deposit(
                "active_deposit",
                Pref.callString(this, "id")
        );

        subscriptionDeposit = cekActiveDeposit.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Deposit>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                CommonUtilities.connectionError(MainActivity.this);
            }

            @Override
            public void onNext(Deposit deposits) {

                // The response is kept in the field because goToDepositPage reads every argument
                // from it rather than taking a parameter.
                deposit = deposits;

                goToDepositPage();

            }
        });
    }

    /**
     * Must only run after deposit has been set; its one caller is the onNext of cekActiveDeposit,
     * so it never sees a missing response.
     */
    private void goToDepositPage(){
        addFragment("", "deposit", DepositFragment.newInstance(
                deposit.getStatus(),
                deposit.getDeposit_id(),
                deposit.getDeposit_amount(),
                deposit.getDeposit_bank_to_acc(),
                deposit.getDeposit_bank_to(),
                deposit.getDeposit_bank_to_number(),
                deposit.getMin_deposit()
        ));
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back is handled in a fixed order: close the redeem panel, then close the drawer, then
        // pop the back stack, and only then ask to exit. The count must be above one because the
        // home fragment is itself on the back stack; popping that last entry would leave the
        // container empty, so at one entry the exit dialog is shown instead.
        if(redeemIsShowing){
            showRedeem(false);
        }else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        }else {


            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.alertkonfirmasi, null);
            final TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
            final Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
            final Button btnbtl = (Button) alertLayout.findViewById(R.id.btBatal);

            final AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setView(alertLayout);
            alert.setCancelable(false);

            ket.setText("Keluar Aplikasi ?");

            btnok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alert.dismiss();
                    // Ends the activity, letting any shared-element return transition finish
                    // first.
                    supportFinishAfterTransition();
                }
            });

            btnbtl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            alert.setView(alertLayout);
            alert.show();

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each page uses a fixed tag, so choosing a page that is already open pops back to it
        // through addFragment instead of adding a second copy.
        if (id == R.id.nav_home) {

           setHome();

        } else if(id == R.id.nav_deposit){

            // The deposit page is not opened here; it opens only when the active-deposit response
            // arrives.
            cekActiveDeposit();

        }else if(id == R.id.nav_voucher){

            showRedeem(true);

        }else if (id == R.id.nav_produk) {

            addFragment("", "produklist", ProductFragment.newInstance("",""));

        } else if(id == R.id.nav_transaksi){

            addFragment("", "historytransaksi", TransactionListFragment.newInstance("",""));

        }else if(id == R.id.nav_cashback){

            addFragment("", "cashback", CashbackFragment.newInstance("",""));

        } else if(id == R.id.nav_info){

            addFragment("", "infolist", ListInfoFragment.newInstance("",""));

        } else if(id == R.id.nav_profile){

            Intent i = new Intent(this, ProfileActivity.class);
            startActivityFromDrawer(i);

        } else if(id == R.id.nav_pesan){

            addFragment("", "pesan", ListPesanFragment.newInstance("",""));

        }else if(id == R.id.nav_logout){

            logout();
        }else if(id == R.id.nav_about){
            addFragment("", "tentangkami", PagesFragment.newInstance("tentangkami",""));
        }else if(id == R.id.nav_help){
            addFragment("", "bantuan", PagesFragment.newInstance("bantuan",""));
        }

        // The drawer closes for every item, including logout, whose confirmation dialog then sits
        // over the closed drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void addFragment(String title,final String page, final Fragment frg) {
        CommonUtilities.hideSoftKeyboard(MainActivity.this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        boolean fragmentpopped = getSupportFragmentManager().popBackStackImmediate(page, 0);
        // For "homeafterlogin" only: after popping back to its entry, that entry is popped too and
        // a new instance is added under the same tag, so the home page is rebuilt rather than
        // reused.
        if (fragmentpopped && page.equals("homeafterlogin") && getSupportFragmentManager().findFragmentByTag(page) != null) {
            getSupportFragmentManager().popBackStack();
            ft.add(R.id.container, frg, page)
                    .addToBackStack(page).commit();
        } else {
            if (!fragmentpopped && getSupportFragmentManager().findFragmentByTag(page) == null && ft.isAddToBackStackAllowed()) {
                ft.add(R.id.container, frg, page)
                        .addToBackStack(page).commit();
            }
        }
    }

    @Override
    public void replaceFragment(String title,final String page, Fragment frg) {

        CommonUtilities.hideSoftKeyboard(MainActivity.this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        boolean fragmentpopped = getSupportFragmentManager().popBackStackImmediate(page, 0);
        if (!fragmentpopped && getSupportFragmentManager().findFragmentByTag(page) == null && ft.isAddToBackStackAllowed()) {
                ft.replace(R.id.container, frg, page).addToBackStack(page).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set by startActivityFromDrawer before another activity opens; when the user
        // returns, home is rebuilt. setHome clears the flag, so later resumes leave the screen as
        // it is.
        if(Pref.callBoolean(MainActivity.this, "afterlogin")){
            setHome();
        }

    }

    private void setHome(){

        if(Pref.callBoolean(MainActivity.this, "login")){

            // If the logged-out home is present, the top entry is popped first and then the
            // logged-in home is added.
            if (getSupportFragmentManager().findFragmentByTag("homebeforelogin") == null) {
                addFragment("", "homeafterlogin", HomeAfterLoginFragment.newInstance("",""));
            } else {
                getSupportFragmentManager().popBackStack();
                addFragment("", "homeafterlogin", HomeAfterLoginFragment.newInstance("",""));
            }

            _saldobg.setVisibility(View.VISIBLE);
            _userinfobg.setVisibility(View.VISIBLE);
            _nav_logout.setVisibility(View.GONE);
            navigationView.setVisibility(View.VISIBLE);
            // Header text comes from the Pref keys saldo, name and show_id. ProfileActivity writes
            // "name", so a rebuilt home shows an edited name.
            _saldo.setText(Pref.callString(MainActivity.this, "saldo"));
            _nama.setText(Pref.callString(MainActivity.this, "name"));
            _id.setText("Member ID : "+Pref.callString(MainActivity.this, "show_id"));

        }else {
            // When logged out, the balance, the user info and the navigation view are hidden, and
            // the view with id nav_logout is shown.
            addFragment("", "homebeforelogin", HomeBeforeLoginFragment.newInstance("",""));
            _saldobg.setVisibility(View.GONE);
            _userinfobg.setVisibility(View.GONE);
            _nav_logout.setVisibility(View.VISIBLE);
            navigationView.setVisibility(View.GONE);
        }
        // The flag is cleared on both branches, so a resume rebuilds home only when something sets
        // the flag again.
        Pref.saveBoolean(MainActivity.this, "afterlogin", false);
    }

    public void logout() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alertkonfirmasi, null);
        final TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
        final Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
        final Button btnbtl = (Button) alertLayout.findViewById(R.id.btBatal);

        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setView(alertLayout);
        alert.setCancelable(false);

        ket.setText("Logout ?");

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                Pref.clear(MainActivity.this);
                supportFinishAfterTransition();
            }
        });

        btnbtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });


        alert.setView(alertLayout);
        alert.show();
    }

    private void initView(){
        _saldobg = (RelativeLayout) findViewById(R.id.saldobg);
        _saldo = (TextView) findViewById(R.id.tvSaldo);
        _nama = (TextView) findViewById(R.id.tvNama);
        _id = (TextView) findViewById(R.id.tvId);
        _userinfobg = (LinearLayout) findViewById(R.id.userinfobg);
        _nav_logout = (RelativeLayout) findViewById(R.id.nav_logout);

        // All three views come from header index 0 of the navigation view.
        _navNama = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvNama);
        _navEmail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvEmail);
        _navId = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvId);
        _redeem = (RelativeLayout) findViewById(R.id.bgRedeem);
        _master = (DrawerLayout) findViewById(R.id.drawer_layout);

        _okCode= (Button) findViewById(R.id.btOkcode);
        _noCode = (Button) findViewById(R.id.btBatalcode);
        _code = (EditText) findViewById(R.id.etCode);
    }

    private void startActivityFromDrawer(final Intent intent){
        // The flag is set before the delayed start, so onResume calls setHome when the user comes
        // back from the started activity.
        Pref.saveBoolean(MainActivity.this, "afterlogin", true);
        // Delay the start so the drawer can close first
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 500);
    }

    @Override
    public void refreshSaldo() {
        _saldo.setText(Pref.callString(MainActivity.this, "saldo"));
    }

    /**
     * Showing sets the panel visible and fades it in over 500 ms with deceleration. Hiding
     * attaches a 500 ms fade-out, sets the panel to GONE straight away, and empties the code
     * field, so the next opening starts blank.
     */
    private void showRedeem(Boolean show){
        if(show){

            _redeem.setVisibility(View.VISIBLE);

            Animation fadeIn = new AlphaAnimation(0.0f , 1.0f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(500);
            AnimationSet an = new AnimationSet(true);
            an.addAnimation(fadeIn);
            _redeem.setAnimation(an);

        }else{

            Animation fadeout = new AlphaAnimation(1.0f , 0.0f);
            fadeout.setInterpolator(new DecelerateInterpolator());
            fadeout.setDuration(500);
            AnimationSet an = new AnimationSet(true);
            an.addAnimation(fadeout);
            _redeem.setAnimation(an);
            _redeem.setVisibility(View.GONE);
            _code.setText("");

        }

        // The whole drawer layout tree is disabled while the panel shows and re-enabled when it
        // hides, and the flag is updated to match.
        enable(_master, !show);
        redeemIsShowing = show;
    }

    /**
     * Sets the group's enabled state and then walks its children: nested ViewGroups recurse and
     * leaf views are set directly, so every descendant at any depth ends up with the same state.
     */
    private static void enable(ViewGroup layout, Boolean enabled) {
        layout.setEnabled(enabled);

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);

            if (child instanceof ViewGroup) {
                enable((ViewGroup)child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each subscription is assigned only once its request has started, so either may still be
        // null if that request never ran.
        if (redeemSub != null) {
            redeemSub.unsubscribe();
        }
        if (subscriptionDeposit != null) {
            subscriptionDeposit.unsubscribe();
        }
    }
}
