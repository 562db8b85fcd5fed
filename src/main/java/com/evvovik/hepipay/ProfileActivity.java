/*
 * Shows the signed-in user's profile. onCreate binds the views, shows the member id from Pref, and
 * requests the profile by the stored email on an IO thread. When the result arrives it is kept in
 * profil, written into the text views through onProfileEdited, and the photo is loaded with
 * Picasso. The edit button turns profil into JSON and opens EditProfileFragment. As an editProfile
 * implementation, onProfileEdited and onPhotoUpdated refresh the same views, and onProfileEdited
 * also saves the name to Pref. The request subscription is cancelled in onDestroy.
 */
package com.evvovik.hepipay;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovik.hepipay.app.ApiService;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.fragment.EditProfileFragment;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.editProfile;
import com.evvovik.hepipay.model.Profile;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileActivity extends AppCompatActivity implements editProfile{

    private TextView _nama, _email, _phone, _province, _gender, _Id, _alamat, _poscode, _ttl;
    private ImageView _photo;
    private Subscription subProfile;
    private FloatingActionButton edit;
    private ProgressBar _pb;
    private Profile profil;
    /**
     * Set when the field is initialised, before onCreate, so App's rest client must already be
     * available when the activity is constructed.
     */
    private ApiService Post = App.getRestClient().getApiService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initView();
        _Id.setText("ID : "+ Pref.callString(ProfileActivity.this, "show_id"));
        setProfile();

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // profil stays null until the profile request succeeds; until then there is
                // nothing to edit.
                if (profil == null) {
                    return;
                }
                // The profile goes to the fragment as a Gson JSON string, so the fragment gets a
                // serialized copy instead of this object.
                String profile = new Gson().toJson(profil);
                addFragment("", "edit", EditProfileFragment.newInstance(profile));
            }
        });

    }

    private void setProfile(){
        // The profile is looked up by the email stored in Pref, while the id shown above comes
        // from the separate key show_id.
        Observable<Profile> profile = Post.profile("profile", Pref.callString(this, "email"));
        subProfile = profile.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Profile>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(ProfileActivity.this);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Profile profile) {


                        // profil is set before the views are filled, and from this point the edit
                        // button opens the editor.
                        profil = profile;
                        // The initial fill reuses the edit callback, so loading the profile also
                        // writes the name to Pref. The birth date goes in the ttl position.
                        onProfileEdited(profile.getCustomer_name(),
                                profile.getCustomer_email(),
                                profile.getCustomer_msisdn(),
                                profile.getCustomer_province(),
                                profile.getCustomer_birth_date(),
                                profile.getCustomer_gender(),
                                profile.getCustomer_address(),
                                profile.getCustomer_postcode()
                        );

                        Picasso.with(ProfileActivity.this).load(profile.getCustomer_image()).error(R.drawable.noimageprofile).into(_photo);
                        // The progress bar is hidden only on success; after an error it stays
                        // visible alongside the connection-error message.
                        _pb.setVisibility(View.GONE);

                    }
                });
    }

    private void initView(){
        edit = (FloatingActionButton) findViewById(R.id.edit);
        _Id = (TextView) findViewById(R.id.tvId);
        _nama = (TextView) findViewById(R.id.tvName);
        _email = (TextView) findViewById(R.id.tvEmail);
        _phone = (TextView) findViewById(R.id.tvPhone);
        _province = (TextView) findViewById(R.id.tvProvince);
        _ttl = (TextView) findViewById(R.id.tvTtl);
        _gender = (TextView) findViewById(R.id.tvGender);
        _alamat = (TextView) findViewById(R.id.tvAlamat);
        _poscode = (TextView) findViewById(R.id.tvPos);
        _photo = (ImageView) findViewById(R.id.customerimage);
        _pb = (ProgressBar) findViewById(R.id.pb);
    }

    /**
     * Unlike MainActivity's version, a page that is already open is closed rather than kept.
     * Example: the first press of edit finds no "edit" entry and adds it with fade animations. A
     * second press while it is on top pops nothing, returns false, finds the tag, and falls to the
     * else branch, which pops it.
     */
    private void addFragment(String title,final String page, final Fragment frg) {
        CommonUtilities.hideSoftKeyboard(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        boolean fragmentpopped = getSupportFragmentManager().popBackStackImmediate(page, 0);
        if (!fragmentpopped && getSupportFragmentManager().findFragmentByTag(page) == null && ft.isAddToBackStackAllowed()) {

            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.container, frg, page)
                    .addToBackStack(page).commit();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onProfileEdited(String nama, String email, String phone, String province, String ttl, String gender, String alamat, String poscode) {
        // The name is stored under "name", the same key MainActivity's setHome reads for its
        // header.
        Pref.saveString(ProfileActivity.this, "name", nama);
        _nama.setText(nama);
        _email.setText(email);
        _phone.setText(phone);
        _province.setText(province);
        _ttl.setText(ttl);
        _gender.setText(gender);
        _alamat.setText(alamat);
        _poscode.setText(poscode);
    }

    @Override
    public void onPhotoUpdated(File image) {
        // Loads from the given local file and falls back to the same placeholder drawable used for
        // the initial load.
        Picasso.with(ProfileActivity.this).load(image).error(R.drawable.noimageprofile).into(_photo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subProfile != null) {
            subProfile.unsubscribe();
        }
    }
}
