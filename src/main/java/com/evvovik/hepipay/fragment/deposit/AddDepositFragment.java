/*
 * Lets the user enter a deposit amount and pick one destination bank, then submits the deposit.
 * The confirm button is enabled only while the typed amount is at least the minimum passed in the
 * arguments. Each bank tile click marks that tile alone as selected and stores its code in bankto,
 * while a server call decides which tiles become visible. Confirming without a bank shows a toast;
 * otherwise a blocking progress dialog is shown and the amount, bank code and stored user id are
 * sent. On success the parent fragment, used as a PageListener, receives a ConfirmDepositFragment
 * built from the response's id, amount and destination account fields.
 */
package com.evvovik.hepipay.fragment.deposit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.Deposit;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddDepositFragment extends Fragment {
    /**
     * The minimum is passed as a String and parsed with Long.parseLong in setAmount.
     */
    private static final String MIN_DEPOSIT = "mindeposit";
    private static final String ARG_PARAM2 = "param2";

    /**
     * mindeposit is the raw minimum string from the arguments; it is both formatted for display
     * and parsed for the amount check.
     */
    private String mindeposit, mParam2;
    private EditText _etAmount;
    private PageListener listener;
    private Button _confirm;
    private RelativeLayout _bcabg, _bribg, _mandiribg, _bnibg;
    private ImageView _bcacheck, _bricheck, _mandiricheck, _bnicheck;
    /**
     * Lowercase code of the selected tile ("bca", "bri", "bni" or "mandiri"); the empty string set
     * in onCreate means no bank has been picked yet.
     */
    private String bankto;
    private Subscription subscriptionDeposit, subBank;
    /**
     * A new dialog is created on each confirm and cancelled on both completion and error.
     */
    private ProgressDialog progressBar;
    private TextView _mindeposittext;

    public AddDepositFragment() {
        // Required empty public constructor
    }

    public static AddDepositFragment newInstance(String mindeposit, String param2) {
        AddDepositFragment fragment = new AddDepositFragment();
        Bundle args = new Bundle();
        args.putString(MIN_DEPOSIT, mindeposit);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mindeposit = getArguments().getString(MIN_DEPOSIT);
            mParam2 = getArguments().getString(ARG_PARAM2);
            bankto = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_deposit, container, false);
        initView(view);

        // Shows the minimum through CommonUtilities.money, while the amount check below compares
        // against the unformatted string.
        _mindeposittext.setText("1. Masukan Jumlah Deposit (minimal "+ CommonUtilities.money(mindeposit) + ").");
        setCheckBank();
        setAmount();
        _confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bank code of only blank characters counts as no choice, so the request is
                // never sent without a destination.
                if(bankto.trim().isEmpty())
                    Toast.makeText(getActivity(), "Pilih bank tujuan terlebih dahulu.", Toast.LENGTH_SHORT).show();
                else {
                    progressBar = new ProgressDialog(getActivity());
                    progressBar.setMessage("Silahkan Tunggu");
                    progressBar.setCancelable(false);
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // The dialog cannot be dismissed with Back, so it stays up until the request
                    // completes or fails.
                    progressBar.show();
                    addDeposit();
                }
            }
        });
        return view;
    }

    private void addDeposit() {
        // The amount is sent as the field's raw text, which the enable check has already parsed as
        // a long of at least the minimum.
        Observable<Deposit> addDeposit = App.getRestClient().getApiService().add_deposit("deposit_add", _etAmount.getText().toString(), bankto, Pref.callString(getActivity(),"id"));
        subscriptionDeposit = addDeposit.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Deposit>() {
                    @Override
                    public void onCompleted() {progressBar.cancel();}

                    @Override
                    public void onError(Throwable e) {
                        progressBar.cancel();
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(Deposit deposit) {
                        // The parent fragment is cast at the moment of success, so this fragment
                        // must be hosted inside a parent that implements PageListener.
                        listener = (PageListener) getParentFragment();
                        // The confirmation page is built only from the server's response fields,
                        // not from the local amount or bankto.
                        listener.addFragment("","konfirmdeposit",
                                ConfirmDepositFragment.newInstance(deposit.getDeposit_id(), deposit.getDeposit_amount(), deposit.getDeposit_bank_to_acc(), deposit.getDeposit_bank_to(), deposit.getDeposit_bank_to_number()));
                    }
                });
    }

    private void setAmount() {
        _etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank or whitespace-only field disables confirm before any parsing is tried.
                if(_etAmount.getText().toString().trim().isEmpty()) {
                    _confirm.setEnabled(false);
                }
                else {
                    // Compares whole numbers. With a minimum of "50000", typing "49999" keeps
                    // confirm disabled and "50000" enables it, and the check reruns on every
                    // keystroke.
                    if(Long.parseLong(_etAmount.getText().toString()) >= Long.parseLong(mindeposit))
                        _confirm.setEnabled(true);
                    else
                        _confirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void setCheckBank() {
        _bcabg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four tile listeners follows the same pattern: its own tile gets
                // colorAccent and icchecktrue, and the other three get justlight and iccheckfalse.
                // This keeps exactly one tile looking selected and in step with bankto.
                _bcabg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                _bribg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _mandiribg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _bnibg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));

                _bcacheck.setImageResource(R.drawable.icchecktrue);
                _bricheck.setImageResource(R.drawable.iccheckfalse);
                _mandiricheck.setImageResource(R.drawable.iccheckfalse);
                _bnicheck.setImageResource(R.drawable.iccheckfalse);

                bankto = "bca";
            }
        });

        _bribg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _bcabg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _bribg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                _mandiribg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _bnibg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));

                _bcacheck.setImageResource(R.drawable.iccheckfalse);
                _bricheck.setImageResource(R.drawable.icchecktrue);
                _mandiricheck.setImageResource(R.drawable.iccheckfalse);
                _bnicheck.setImageResource(R.drawable.iccheckfalse);

                bankto = "bri";
            }
        });

        _bnibg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _bcabg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _bribg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _mandiribg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _bnibg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));

                _bcacheck.setImageResource(R.drawable.iccheckfalse);
                _bricheck.setImageResource(R.drawable.iccheckfalse);
                _mandiricheck.setImageResource(R.drawable.iccheckfalse);
                _bnicheck.setImageResource(R.drawable.icchecktrue);

                bankto = "bni";
            }
        });

        _mandiribg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _bcabg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _bribg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));
                _mandiribg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                _bnibg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.justlight));

                _bcacheck.setImageResource(R.drawable.iccheckfalse);
                _bricheck.setImageResource(R.drawable.iccheckfalse);
                _mandiricheck.setImageResource(R.drawable.icchecktrue);
                _bnicheck.setImageResource(R.drawable.iccheckfalse);

                bankto = "mandiri";
            }
        });

        // The server's bank list decides which tiles appear. This code only ever makes tiles
        // visible and never hides one, and an error leaves them as laid out and shows a connection
        // error.
        Observable<ArrayList<String>> bank = App.getRestClient().getApiService().getBank("getbank");
        subBank = bank.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(ArrayList<String> bank) {
                        for(int i=0;i<bank.size();i++) {
                            // Names are matched without regard to case, so "Mandiri" or "bca" from
                            // the server show the matching tile, and names outside the four cases
                            // are skipped.
                            switch(bank.get(i).toUpperCase()) {
                                case "BCA" :
                                    _bcabg.setVisibility(View.VISIBLE);
                                    break;
                                case "BRI" :
                                    _bribg.setVisibility(View.VISIBLE);
                                    break;
                                case "MANDIRI" :
                                    _mandiribg.setVisibility(View.VISIBLE);
                                    break;
                                case "BNI" :
                                    _bnibg.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                });
    }

    private void initView(View view) {
        _bcabg = (RelativeLayout) view.findViewById(R.id.bcabg);
        _bribg = (RelativeLayout) view.findViewById(R.id.bribg);
        _mandiribg = (RelativeLayout) view.findViewById(R.id.mandiribg);
        _bnibg = (RelativeLayout) view.findViewById(R.id.bnibg);

        _bcacheck = (ImageView) view.findViewById(R.id.checkbca);
        _bricheck = (ImageView) view.findViewById(R.id.checkbri);
        _mandiricheck = (ImageView) view.findViewById(R.id.checkmandiri);
        _bnicheck = (ImageView) view.findViewById(R.id.checkbni);

        _etAmount = (EditText) view.findViewById(R.id.etDeposit);
        _confirm = (Button) view.findViewById(R.id.btConfirm);

        // This text view holds the minimum deposit line set in onCreateView.
        _mindeposittext = (TextView) view.findViewById(R.id.textView18);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the deposit and bank list callbacks from running against views or getActivity()
        // after the fragment is destroyed.
        if (subscriptionDeposit != null) {
            subscriptionDeposit.unsubscribe();
        }
        if (subBank != null) {
            subBank.unsubscribe();
        }
    }
}
