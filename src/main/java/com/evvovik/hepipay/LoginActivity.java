package com.evvovik.hepipay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.evvovik.hepipay.fragment.loginaandregister.LoginFragment;
import com.evvovik.hepipay.fragment.loginaandregister.RegisterFragment;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.intface.PageListener;

/**
 * Hosts LoginFragment and RegisterFragment. The "initFragment" extra ("login" or "register")
 * picks the first one; the fragments switch between each other through PageListener.
 */
public class LoginActivity extends AppCompatActivity implements PageListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (savedInstanceState == null) {
            if ("register".equals(getIntent().getStringExtra("initFragment"))) {
                addFragment("", "register", RegisterFragment.newInstance("", ""));
            } else {
                addFragment("", "login", LoginFragment.newInstance("", ""));
            }
        }
    }

    /**
     * Same page rule as MainActivity: a page already on the back stack is popped back to, not
     * added again.
     */
    @Override
    public void addFragment(String title, String page, Fragment frg) {
        CommonUtilities.hideSoftKeyboard(this);
        boolean fragmentpopped = getSupportFragmentManager().popBackStackImmediate(page, 0);
        if (!fragmentpopped && getSupportFragmentManager().findFragmentByTag(page) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, frg, page)
                    .addToBackStack(page).commit();
        }
    }

    @Override
    public void replaceFragment(String title, String page, Fragment frg) {
        addFragment(title, page, frg);
    }

    @Override
    public void onBackPressed() {
        // The first page is the last entry: back leaves the activity instead of showing it empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
