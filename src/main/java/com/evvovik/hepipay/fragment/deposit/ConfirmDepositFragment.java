/*
 * Shows the bank transfer details of a pending deposit and lets the user either confirm the
 * transfer (sender bank, sender name and an optional message) or cancel the deposit. The deposit
 * id and display values come in through the arguments Bundle built by newInstance and read back in
 * onCreate, and onCreateView uses them after that. Each action shows a non-cancelable spinner,
 * calls the REST API on the io scheduler and handles the single Deposit reply on the main thread.
 * The spinner closes from onCompleted or onError. After the result dialog is dismissed, navigation
 * goes through the PageListener of the parent fragment and, for confirmation, the hosting
 * activity.
 */
package com.evvovik.hepipay.fragment.deposit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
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

public class ConfirmDepositFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate. Changing the key on one side only leaves the
     * matching field null.
     */
    private static final String ID = "id";
    private static final String AMOUNT = "amount";
    private static final String BANKACC = "acc";
    private static final String BANKTO = "to";
    private static final String BANKNUMBER = "number";

    private TextView _amount, _bankacc, _bankto, _banknumber;
    private Button _cancel, _confirm, _showConfirm;
    private EditText _bankfrom ,_senderName, _message;
    private RelativeLayout _bgConfirm;
    /**
     * Copies of the arguments. dId is the deposit id sent with both API calls and used to build
     * the detail page tag. status holds the cancel reply's status until the dialog button is
     * pressed.
     */
    private String dId, dAmount, dAcc, dTo, dNumber, status;
    private PageListener listener;
    /**
     * Kept so onDestroy can unsubscribe a pending request and stop its callbacks from touching a
     * destroyed fragment.
     */
    private Subscription cancelSub, confirmSub;
    /**
     * Shared by both actions. Each click creates a new dialog and overwrites this reference, and
     * the request's callbacks close whichever dialog it points to at that moment.
     */
    private ProgressDialog progressBar;
    /**
     * Assigned from getActivity() when a confirmation succeeds, so the host activity must
     * implement RefreshSaldo or the cast fails.
     */
    private RefreshSaldo setSaldo;

    /**
     * Stores the five values in the arguments Bundle so they are restored when the system
     * recreates the fragment. NorekTo is stored under the number key and is shown as the
     * destination account number.
     */
    public static ConfirmDepositFragment newInstance(String id, String amount, String acc, String to, String NorekTo) {
        ConfirmDepositFragment fragment = new ConfirmDepositFragment();
        Bundle args = new Bundle();
        args.putString(ID, id);
        args.putString(AMOUNT, amount);
        args.putString(BANKACC, acc);
        args.putString(BANKTO, to);
        args.putString(BANKNUMBER, NorekTo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments were set, every d-field stays null.
        if (getArguments() != null) {
            dId = getArguments().getString(ID);
            dAmount = getArguments().getString(AMOUNT);
            dAcc = getArguments().getString(BANKACC);
            dTo = getArguments().getString(BANKTO);
            dNumber = getArguments().getString(BANKNUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_deposit, container, false);
        initView(view);
        // Fills the read-only transfer details. Only the destination bank name is upper-cased.
        _amount.setText(dAmount);
        _bankacc.setText(dAcc);
        _bankto.setText(dTo.toUpperCase());
        _banknumber.setText(dNumber);

        // Cancel needs no form input. It shows a non-cancelable spinner first, then starts the
        // request whose callbacks close it.
        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar = new ProgressDialog(getActivity());
                progressBar.setMessage("Silahkan Tunggu");
                progressBar.setCancelable(false);
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.show();
                cancel_last_deposit();
            }
        });
        _confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initConfirmDeposit();
            }
        });
        // Toggles the confirmation panel. When it opens, the panel fades in and the confirm button
        // is made focusable in touch mode, which requestFocus needs in order to take effect on a
        // touch screen.
        _showConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_bgConfirm.isShown()){
                    _bgConfirm.setVisibility(View.GONE);
                }else{
                    _confirm.setFocusable(true);
                    _confirm.setFocusableInTouchMode(true);
                    Animation fade_in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                    _bgConfirm.setAnimation(fade_in);
                    _bgConfirm.setVisibility(View.VISIBLE);
                    _confirm.requestFocus();
                }

            }
        });
        return view;
    }

    /**
     * Sender bank and sender name must both be non-blank after trimming, while the message may be
     * empty. If either is blank, only a toast is shown and no request is made, so no spinner is
     * left open.
     */
    private void initConfirmDeposit() {
        if(!_bankfrom.getText().toString().trim().isEmpty() && !_senderName.getText().toString().trim().isEmpty()){
            progressBar = new ProgressDialog(getActivity());
            progressBar.setMessage("Silahkan Tunggu");
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();
            confirm_deposit();
        }
        else{
            Toast.makeText(getActivity(), "Harap mengisi Nama dan Bank pengirim terlebih dahulu", Toast.LENGTH_SHORT).show();
        }

    }

    private void confirm_deposit() {
        // Sends the action name, the deposit id and the untrimmed text of all three form fields.
        Observable<Deposit> confirmDeposit = App.getRestClient().getApiService().deposit_confirm("deposit_confirm",
                dId, _bankfrom.getText().toString(), _senderName.getText().toString(), _message.getText().toString());
        // The network call runs on the io scheduler, and the callbacks run on the main thread
        // because they touch views and dialogs.
        confirmSub = confirmDeposit.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Deposit>() {
                    @Override
                    public void onCompleted() {
                        // onNext has already built the dialog by the time this runs, so the
                        // spinner stays up until the result is on screen.
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.cancel();
                        // On failure no dialog appears and the form keeps its text, so the user
                        // can press confirm again.
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(Deposit deposit) {
                        // Stores the returned balance under the saldo preference before asking the
                        // host activity to refresh.
                        Pref.saveString(getActivity(),"saldo", deposit.getCustomer_saldo());
                        // Copied to a final local so the button listener, which runs after this
                        // callback returns, can still use it.
                        final String mindeposit = deposit.getMin_deposit();
                        setSaldo = (RefreshSaldo) getActivity();
                        setSaldo.refreshSaldo();
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.alertreport, null);
                        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
                        // The reply text is shown in a non-cancelable dialog, so pressing OK is
                        // the only way to reach the next pages.
                        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setView(alertLayout);
                        alert.setCancelable(false);
                        ket.setText(deposit.gettext());
                        btnok.setText("OK");
                        btnok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The parent fragment resets its child area to the add deposit
                                // form with the returned minimum. Then the activity opens this
                                // deposit's detail page, tagged with its id: for example, id 42
                                // gives the tag detaildeposit42.
                                alert.dismiss();
                                listener = (PageListener) getParentFragment();
                                listener.addFragment("", "adddeposit", AddDepositFragment.newInstance(mindeposit, ""));
                                listener = (PageListener) getActivity();
                                listener.addFragment("", "detaildeposit"+dId, DepositDetailFragment.newInstance(dId, ""));
                            }
                        });
                        alert.setView(alertLayout);
                        alert.show();
                    }
                });
    }

    private void cancel_last_deposit() {
        // Cancelling needs only the deposit id.
        Observable<Deposit> cancelDeposit = App.getRestClient().getApiService().cancel_last_deposit("cancel_last_deposit", dId);
        cancelSub = cancelDeposit.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Deposit>() {
                    @Override
                    public void onCompleted() {
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.cancel();
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(Deposit deposit) {
                        // Kept in a field so the OK handler can branch on it after the dialog
                        // closes.
                        status = deposit.getStatus();
                        final String min_deposit = deposit.getMin_deposit();
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.alertreport, null);
                        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
                        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setView(alertLayout);
                        alert.setCancelable(false);
                        ket.setText(deposit.gettext());
                        btnok.setText("OK");
                        btnok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                // Only a success reply sends the parent back to the add deposit
                                // form. On any other status the dialog closes and this page stays.
                                if(status.equals("success")){
                                    listener = (PageListener) getParentFragment();
                                    listener.addFragment("", "adddeposit", AddDepositFragment.newInstance(min_deposit, ""));
                                }
                            }
                        });
                        alert.setView(alertLayout);
                        alert.show();
                    }
                });
    }

    /**
     * Binds the layout's views. This must run before onCreateView touches any of the view fields.
     */
    private void initView(View view) {
        _amount         = (TextView) view.findViewById(R.id.tDeposit);
        _bankacc        = (TextView) view.findViewById(R.id.tAN);
        _bankto         = (TextView) view.findViewById(R.id.tBank);
        _banknumber     = (TextView) view.findViewById(R.id.tRek);
        _bankfrom       = (EditText) view.findViewById(R.id.etbankfrom);
        _senderName     = (EditText) view.findViewById(R.id.etbankacc);
        _message        = (EditText) view.findViewById(R.id.etdepotext);
        _cancel         = (Button) view.findViewById(R.id.btbatal);
        _confirm        = (Button) view.findViewById(R.id.btkonf);
        _showConfirm    = (Button) view.findViewById(R.id.btShowConfirm);
        _bgConfirm      = (RelativeLayout) view.findViewById(R.id.bgConfirm);
    }

    /**
     * Each subscription reference is null until its button has been used at least once, hence the
     * null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmSub != null) {
            confirmSub.unsubscribe();
        }
        if (cancelSub != null) {
            cancelSub.unsubscribe();
        }
    }
}
