/*
 * Registration screen: it collects a name, a phone number, an email picked from the device
 * accounts, a province picked from a string array, a password set through a dialog, and acceptance
 * of the terms. It then posts everything to the REST API through RxJava. Listeners are wired in
 * setView only after GET_ACCOUNTS is granted, and submission waits for READ_PHONE_STATE. In both
 * cases onRequestPermissionsResult resumes the pending step by its request code. The Register
 * response is kept in registerData and handled by initLogin, which saves the session through Pref
 * or shows the server's message. Both network subscriptions are cancelled in onDestroy.
 */
package com.evvovik.hepipay.fragment.loginaandregister;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.Pages;
import com.evvovik.hepipay.model.User;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hosted by an activity that must implement PageListener and support supportFinishAfterTransition,
 * since the login button and the success path rely on both.
 */
public class RegisterFragment extends Fragment {

    /**
     * Assigned in setView, not in onCreate, and later used by initLogin for every Pref write.
     */
    private Context context;

    private EditText _nama, _phone;
    /**
     * Email, province and password are TextViews filled only from dialogs, not typed directly, yet
     * all three are still checked for emptiness before submission.
     */
    private TextView _email, _provinsi, _syarat, _password;
    private Button _register, _login;
    private CheckBox _cbSyarat;

    /**
     * Shared by the terms request and the register request, and each call replaces the reference.
     * The callbacks cancel whichever dialog was created last.
     */
    private ProgressDialog progressBar;
    /**
     * Rebuilt on every setEmail call, and the item click handler indexes into this same array.
     */
    private String[] email;

    private PageListener listener;
    /**
     * Kept so onDestroy can unsubscribe; a second request overwrites the earlier handle.
     */
    private Subscription subscription, subscriptionSyarat;
    /**
     * Written in the Register onNext callback just before initLogin reads it.
     */
    private User registerData;

    // Fragment Parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments Bundle so they survive fragment recreation, and
        // onCreate reads them back.
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Must run before setView or the permission callback, because both use the view fields it
        // assigns.
        initView(view);

        // Without GET_ACCOUNTS no listeners are attached yet; request code 1 makes
        // onRequestPermissionsResult call setView once the permission is granted.
        if (CommonUtilities.checkPermissionForMarshmellow(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            setView();
        } else {
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
        }

        return view;
    }

    private void setView() {
        context = getActivity();
        _password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // aturpass copies the current password into its dialog before this line clears the
                // field. If the dialog is cancelled, the field therefore stays empty until a valid
                // password is saved.
                aturpass();
                _password.setText("");
            }
        });
        _email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmail();
            }
        });
        _provinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProvinsi();
            }
        });

        _login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the host activity does not implement
                // PageListener.
                listener = (PageListener) getActivity();
                listener.addFragment("", "login", LoginFragment.newInstance("", ""));
            }
        });

        // set spannable for TextView
        SpannableString span = new SpannableString(_syarat.getText().toString().trim());
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorAccent)),
                34, 54, 0);
        span.setSpan(new RelativeSizeSpan(1.2f), 34, 54, 0);
        span.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 34, 54, 0);
        // Only this span reacts to taps; the three spans above only change colour, size and style
        // over the same range.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                syaratdanketentuan();
            }
        }, 34, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        _syarat.setText(span);
        // Without LinkMovementMethod the TextView never delivers taps to the ClickableSpan.
        _syarat.setMovementMethod(LinkMovementMethod.getInstance());

        // The register button gets its listener here, so it does nothing until GET_ACCOUNTS has
        // been granted.
        Daftar();
    }

    private void syaratdanketentuan() {
        // Non-cancellable spinner that stays up until onCompleted or onError closes it.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Silahkan Tunggu");
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        String slug = "syarat_dan_ketentuan";

        Observable<Pages> syarat = (App.getRestClient()).getApiService().pages(slug);
        // The request runs on the io scheduler while callbacks run on the main thread, because
        // onNext builds and shows a dialog.
        subscriptionSyarat = syarat
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pages>() {
                    @Override
                    public void onCompleted() {
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Checked because onError can follow after the dialog has already been
                        // closed.
                        if (progressBar.isShowing())
                            progressBar.cancel();

                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(final Pages page) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.alertsyarat, null);
                        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);

                        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setView(alertLayout);
                        alert.setCancelable(false);
                        // The page body is rendered as HTML, so server markup shows as formatted
                        // text in the dialog.
                        ket.setText(Html.fromHtml(page.getText()));
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        alert.setView(alertLayout);
                        alert.show();
                    }
                });
    }

    private void initView(View view) {
        _register = (Button) view.findViewById(R.id.btRegister);
        _login = (Button) view.findViewById(R.id.btLogin);
        _syarat = (TextView) view.findViewById(R.id.tvSyarat);
        _password = (TextView) view.findViewById(R.id.etPassRegist);
        _provinsi = (TextView) view.findViewById(R.id.etProvRegist);
        _nama = (EditText) view.findViewById(R.id.etNameRegist);
        _email = (TextView) view.findViewById(R.id.etEmailRegist);
        _phone = (EditText) view.findViewById(R.id.etPhoneRegist);
        _cbSyarat = (CheckBox) view.findViewById(R.id.cbSyarat);
    }

    private void setEmail() {
        // The list is copied into an array because setItems takes a CharSequence array. An empty
        // list shows a titled dialog with no choices.
        ArrayList<String> emailList = CommonUtilities.getEmailOnPhone(getActivity());

        email = new String[emailList.size()];
        for (int i = 0; i < emailList.size(); i++) {
            email[i] = emailList.get(i);
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Pilih Email");
        builder.setItems(email, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                _email.setText(email[item]);
            }
        });
        builder.show();
    }

    private void setProvinsi() {
        // Final so the click handler can look up the tapped index in the same array the dialog
        // displayed.
        final String[] provinsi = getResources().getStringArray(R.array.prov_array);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Pilih Provinsi");
        builder.setItems(provinsi, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                _provinsi.setText(provinsi[item]);
            }
        });
        builder.show();
    }

    private void Daftar() {
        _register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: blank fields, then the terms checkbox, then the
                // permission. Whitespace-only input counts as blank here, but the values passed to
                // Register are not trimmed.
                if (_nama.getText().toString().trim().isEmpty() ||
                        _email.getText().toString().trim().isEmpty() ||
                        _password.getText().toString().trim().isEmpty() ||
                        _phone.getText().toString().trim().isEmpty() ||
                        _provinsi.getText().toString().trim().isEmpty()) {
                    CommonUtilities.onWrongValidate(getActivity(), "Semua data harus di isi.");
                } else if (!_cbSyarat.isChecked()) {
                    CommonUtilities.onWrongValidate(getActivity(), "Anda belum menyetujui syarat dan ketentuan.");
                } else {
                    if (CommonUtilities.checkPermissionForMarshmellow(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        Register(_nama.getText().toString(), _email.getText().toString(),
                                _password.getText().toString(), _phone.getText().toString(), _provinsi.getText().toString());
                    } else {
                        // Request code 2 lets onRequestPermissionsResult call Register with
                        // whatever the fields hold when the user answers.
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                    }
                }
            }
        });
    }

    private void Register(String name, final String email, final String pass, String phone, String prov) {
        // Replaces any earlier dialog reference; the subscriber below cancels this instance.
        this.progressBar = new ProgressDialog(getActivity());
        this.progressBar.setMessage("Sign in");
        this.progressBar.setCancelable(false);
        this.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressBar.show();

        // Arguments in order are the literal "register", the IMSI, the stored "gcm" preference,
        // the five form values, the device name, the IP address and an empty string.
        Observable<User> register = (App.getRestClient()).getApiService()
                .Register("register", CommonUtilities.get_imsi(getActivity()),
                        Pref.callString(getActivity(), "gcm"),
                        name, email, pass, phone, prov,
                        CommonUtilities.getDeviceName(),
                        CommonUtilities.getIpAddress(getActivity()), "");

        this.subscription = register
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressBar.isShowing())
                            progressBar.cancel();
                        CommonUtilities.connectionError(getActivity());
                        Log.e("ERROR ==== ", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(User user) {
                        // Stored first because initLogin reads the status and profile from
                        // registerData rather than from a parameter.
                        registerData = user;
                        initLogin(email, pass);
                    }
                });
    }

    private void initLogin(String email, String pass) {
        // The status is matched as a string, so only "true" and "false" do anything; any other
        // value shows nothing, and a null status makes the switch throw NullPointerException.
        String status = registerData.getStatus();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alertreport, null);
        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);

        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();

        switch (status) {
            case "true":
                // Save session
                Pref.saveBoolean(context, "login", true);
                Pref.saveBoolean(context, "afterlogin", true);
                Pref.saveString(context, "id", registerData.getCustomer_id());
                Pref.saveString(context, "show_id", registerData.getShow_id());
                Pref.saveString(context, "name", registerData.getCustomer_name());
                Pref.saveString(context, "email", email);
                Pref.saveString(context, "password", pass);
                Pref.saveString(context, "image", registerData.getCustomer_image());
                Pref.saveString(context, "saldo", registerData.getCustomer_saldo());
                Pref.saveString(context, "ttldeposit", registerData.getCustomer_total_deposit());
                Pref.saveString(context, "ttltransaksi", registerData.getCustomer_total_transaksi());
                Pref.saveString(context, "ttlkomisi", registerData.getCustomer_total_komisi());

                // Success closes the whole host activity instead of moving to another fragment.
                getActivity().supportFinishAfterTransition();
                break;

            case "false":
                alert.setView(alertLayout);
                alert.setCancelable(false);

                // Shows the server-supplied text, so the failure reason is whatever the API
                // returned.
                ket.setText(registerData.gettext());
                btnok.setText("OK");
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                alert.setView(alertLayout);
                alert.show();
                break;
        }
    }

    public void aturpass() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View alertLayout = inflater.inflate(R.layout.alertsetpassword, null);
        final EditText etPassBaru = (EditText) alertLayout.findViewById(R.id.pSet);
        final EditText etPassKonf = (EditText) alertLayout.findViewById(R.id.pRe);
        CheckBox cbShowPassword = (CheckBox) alertLayout.findViewById(R.id.cbsp);
        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
        Button btnbtl = (Button) alertLayout.findViewById(R.id.btBatal);

        // SET PASS
        etPassBaru.setText(_password.getText().toString());
        etPassKonf.setText(_password.getText().toString());

        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A null transformation shows the characters as plain text; the else branch
                    // masks them again.
                    etPassBaru.setTransformationMethod(null);
                    etPassKonf.setTransformationMethod(null);
                } else {
                    etPassBaru.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPassKonf.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        final android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();

        alert.setTitle("Atur Password");
        alert.setView(alertLayout);
        alert.setCancelable(false);

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passbaru = etPassBaru.getText().toString();
                String passkonf = etPassKonf.getText().toString();

                // Mismatch is checked before length. For example, "abc" and "abd" report a
                // mismatch, "abc" twice reports the 6-character minimum, and "abcdef" twice is
                // accepted. The dialog stays open on either error because only the success branch
                // dismisses it.
                if (!passkonf.equals(passbaru)) {
                    Toast.makeText(getActivity(), "Salah mengulangi password!", Toast.LENGTH_SHORT).show();
                } else if (passbaru.length() < 6) {
                    Toast.makeText(getActivity(), "Password Minimal 6 karakter!", Toast.LENGTH_SHORT).show();
                } else {
                    _password.setText(passbaru);
                    Toast.makeText(getActivity(), "Password tersimpan", Toast.LENGTH_SHORT).show();
                    alert.dismiss();
                }
            }
        });
        // Cancel leaves _password unchanged, and that field was already cleared by the click that
        // opened this dialog.
        btnbtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.setView(alertLayout);
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the GET_ACCOUNTS request from onCreateView and code 2 is the READ_PHONE_STATE
        // request from the register button.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setView();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    // Refusing account access closes the host activity, since the screen never
                    // gets its listeners otherwise.
                    getActivity().supportFinishAfterTransition();
                }
            }
            break;

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("REGISTER TAG ==== ", "permission granted");
                    // Submits the field values as they are when permission is granted, which may
                    // differ from those when the button was pressed.
                    Register(_nama.getText().toString(), _email.getText().toString(),
                            _password.getText().toString(), _phone.getText().toString(), _provinsi.getText().toString());
                } else {
                    // Refusal only shows a toast here, so the form stays usable and the user can
                    // press register again.
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Unsubscribing stops callbacks from running after the fragment is gone, where getActivity()
     * could return null and the dialog code would fail.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (subscriptionSyarat != null) {
            subscriptionSyarat.unsubscribe();
        }
    }
}
