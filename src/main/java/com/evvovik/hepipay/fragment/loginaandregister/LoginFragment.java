/*
 * Handles sign-in and password recovery. The login button checks that both fields are non-blank,
 * shows a blocking progress dialog and sends the "login" request with the password passed through
 * EvvovikConfig.secure. The reply's user status then decides in initLogin whether to save session
 * data to Pref and finish the activity, or to show a message dialog. The register button asks the
 * host activity, as a PageListener, to add RegisterFragment. The forgot-password link opens a
 * dialog that takes an email from the phone's list or from typed input, sends it, and shows the
 * server's reply text. Both requests share the progressBar and subscription fields.
 */
package com.evvovik.hepipay.fragment.loginaandregister;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.EvvovikConfig;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.User;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private EditText _email, _password;
    private Button _login, _register;
    private TextView _lupapassword;
    /**
     * forgetEmail and selectedEmail carry the recovery address from the dialog's listeners to its
     * OK button.
     */
    private String mParam1, mParam2, forgetEmail, selectedEmail;
    private PageListener listener;
    private Subscription subscription;
    /**
     * These hold the latest replies from the login and forget-password requests. initLogin reads
     * logindata from this field instead of taking it as an argument.
     */
    private User logindata, forgetpass;
    private ProgressDialog progressBar;
    /**
     * Set in onCreateView. Every Pref write in initLogin uses it, which works because a login can
     * only start after a click on the view built there.
     */
    private Context context;

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        context = getActivity();
        _login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cekEmptyField();
            }
        });

        _register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must implement PageListener. The cast is redone on every click
                // and throws ClassCastException if the activity does not implement it.
                listener = (PageListener) getActivity();
                listener.addFragment("", "register", RegisterFragment.newInstance("", ""));
            }
        });

        _lupapassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPassword();
            }
        });

        return view;
    }

    private void initView(View view) {
        _email = (EditText) view.findViewById(R.id.etEmailLogin);
        _password = (EditText) view.findViewById(R.id.etPassLogin);
        _login = (Button) view.findViewById(R.id.btLogin);
        _register = (Button) view.findViewById(R.id.btRegister);
        _lupapassword = (TextView) view.findViewById(R.id.tvLupaPassword);
    }

    private void cekEmptyField() {
        if (_email.getText().toString().trim().isEmpty() || _password.getText().toString().trim().isEmpty()) {
            CommonUtilities.onWrongValidate(getActivity(), "Email atau password tidak boleh kosong");
        } else {
            // A new non-cancelable dialog is made for each attempt and kept in progressBar so the
            // subscriber callbacks can close it.
            progressBar = new ProgressDialog(getActivity());
            progressBar.setMessage("Sign in");
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();

            // regId is sent as an empty string, and the app version comes from Pref.app_version.
            login(_email.getText().toString(), _password.getText().toString(),
                    "", Pref.app_version);
        }
    }

    private void login(final String email, final String pass,
                       final String regId, final String app_version) {
        // Only the password passes through EvvovikConfig.secure before sending. The device IP from
        // CommonUtilities and a final empty string are sent along with it.
        Observable<User> login =
                App.getRestClient().getApiService().login("login", email,
                        EvvovikConfig.secure(pass), regId, app_version, CommonUtilities.getIpAddress(getActivity()), "");
        // This replaces subscription. forgetPassword writes the same field, so onDestroy
        // unsubscribes whichever request was started last.
        subscription = login.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        // onNext runs before onCompleted, so initLogin has already acted while
                        // this dialog was still showing.
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog must be closed here as well, because onCompleted is not
                        // called after an error.
                        progressBar.cancel();
                        CommonUtilities.connectionError(getActivity());
                        Log.e("ERROR ==== ", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(User login) {
                        logindata = login;

                        Log.e("LOGIN ===== ", logindata.getUser_status());

                        // email and pass are the values as typed, not the secured password, and
                        // initLogin stores them as they are.
                        initLogin(email, pass);

                    }
                });

    }

    /**
     * Routes on the status string from the login reply. The dialog views are inflated up front but
     * only the message cases use them. A status that matches no case does nothing, so the user
     * stays on this screen once the progress dialog closes.
     */
    private void initLogin(String email, String pass) {
        String status = logindata.getUser_status();
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alertreport, null);
        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        switch (status) {
            case "active":
                // For example, "active" marks the session as logged in, stores the full profile
                // including balance and totals, then closes the activity.
                Pref.saveBoolean(context, "login", true);
                Pref.saveBoolean(context, "afterlogin", true);
                Pref.saveString(context, "id", logindata.getCustomer_id());
                Pref.saveString(context, "show_id", logindata.getShow_id());
                Pref.saveString(context, "name", logindata.getCustomer_name());
                Pref.saveString(context, "email", email);
                Pref.saveString(context, "password", pass);
                Pref.saveString(context, "image", logindata.getCustomer_image());
                Pref.saveString(context, "saldo", logindata.getCustomer_saldo());
                Pref.saveString(context, "ttldeposit", logindata.getCustomer_total_deposit());
                Pref.saveString(context, "ttltransaksi", logindata.getCustomer_total_transaksi());
                Pref.saveString(context, "ttlkomisi", logindata.getCustomer_total_komisi());
                getActivity().supportFinishAfterTransition();
                break;
            case "block":
                // "block" sets the same two login flags but writes only id, name, email and
                // password. It does not write show_id, image, saldo or the totals.
                Pref.saveBoolean(context, "login", true);
                Pref.saveBoolean(context, "afterlogin", true);
                Pref.saveString(context, "id", logindata.getCustomer_id());
                Pref.saveString(context, "name", logindata.getCustomer_name());
                Pref.saveString(context, "email", email);
                Pref.saveString(context, "password", pass);
                getActivity().supportFinishAfterTransition();
                break;
            case "maintenance":
                // "maintenance" shows the server text in a non-cancelable dialog. Its Keluar
                // button closes both the dialog and the activity, and nothing is saved to Pref.
                alert.setView(alertLayout);
                alert.setCancelable(false);
                ket.setText(logindata.gettext());
                btnok.setText("Keluar");
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        getActivity().supportFinishAfterTransition();
                    }
                });
                alert.setView(alertLayout);
                alert.show();
                break;
            case "update_app":
                // "update_app" works the same way but with an Update label: the button dismisses
                // the dialog and finishes the activity, with no Pref writes.
                alert.setView(alertLayout);
                alert.setCancelable(false);
                ket.setText(logindata.gettext());
                btnok.setText("Update");
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        getActivity().supportFinishAfterTransition();
                    }
                });
                alert.setView(alertLayout);
                alert.show();
                break;
            // This matches the literal text "null", not a Java null. Its OK button only dismisses
            // the dialog, so the user stays on the login form.
            case "null":
                alert.setView(alertLayout);
                alert.setCancelable(false);
                ket.setText(logindata.gettext());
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

    /**
     * Builds the recovery dialog. The spinner lists addresses from
     * CommonUtilities.getEmailOnPhone, and the two radio buttons switch which input is enabled.
     */
    private void showForgetPassword() {
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alertlupapassword, null);
        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
        Button btnbatal = (Button) alertLayout.findViewById(R.id.btBatal);
        final RadioButton rList = (RadioButton) alertLayout.findViewById(R.id.rEmailList);
        final RadioButton rInput = (RadioButton) alertLayout.findViewById(R.id.rEmailInput);
        final Spinner listemail = (Spinner) alertLayout.findViewById(R.id.spEmail);
        final EditText inputemail = (EditText) alertLayout.findViewById(R.id.etEmail);
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setView(alertLayout);
        alert.setCancelable(false);

        ArrayAdapter<String> emailAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                CommonUtilities.getEmailOnPhone(getActivity()));
        emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listemail.setAdapter(emailAdapter);
        listemail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The choice is stored in a field so the OK listener can read the latest selection
                // later.
                selectedEmail = String.valueOf(parentView.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                selectedEmail = "";
            }

        });

        rList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listemail.setEnabled(true);
                inputemail.setEnabled(false);
                // Switching to the list clears the typed address. Switching back to input does not
                // reset the spinner.
                inputemail.setText("");
            }
        });

        rInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listemail.setEnabled(false);
                inputemail.setEnabled(true);
            }
        });

        btnok.setText("OK");
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If neither radio button is checked, forgetEmail keeps its earlier value and that
                // value is sent. On first use that value is null.
                if (rList.isChecked()) {
                    forgetEmail = selectedEmail;
                } else if (rInput.isChecked()) {
                    forgetEmail = inputemail.getText().toString();
                }
                // The request starts before this dialog is dismissed, and its result appears later
                // in a separate dialog.
                forgetPassword(forgetEmail);
                alert.dismiss();
            }
        });
        btnbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.setView(alertLayout);
        alert.show();
    }

    private void forgetPassword(String email) {
        // Replaces any earlier progressBar reference with a new dialog that has the same settings
        // as the login spinner.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Sign in");
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // The "forget_pin_before_login" action takes only the email.
        Observable<User> forget_password =
                App.getRestClient().getApiService().Forget_password("forget_pin_before_login", email);
        subscription = forget_password.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.cancel();
                        CommonUtilities.connectionError(getActivity());
                        Log.e("ERROR ==== ", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(User user) {
                        // No status is checked here: whatever text the reply carries is shown, and
                        // OK only closes the dialog.
                        forgetpass = user;
                        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alertreport, null);
                        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
                        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setView(alertLayout);
                        alert.setCancelable(false);
                        ket.setText(forgetpass.gettext());
                        btnok.setText("OK");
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is null if neither request was ever started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
