/*
 * Shows the details of a chosen product and carries out the purchase once the user enters a PIN.
 * Every detail arrives through the argument Bundle from newInstance. checkPin checks the entered
 * PIN against the stored "password" preference before Purchase sends the request, with a blocking
 * progress dialog shown while it runs. On a "success" status, the returned balance is saved and a
 * result dialog appears. Pressing OK there refreshes the balance through the host activity and
 * opens the home and transaction-detail fragments. Any other status shows the server's text and
 * goes back to the previous screen. The host activity must implement RefreshSaldo and
 * PageListener, because it is cast to both.
 */
package com.evvovik.hepipay.fragment.transaction.Purchase;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.fragment.HomeAfterLoginFragment;
import com.evvovik.hepipay.fragment.transactionhistory.TransactionDetailFragment;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.EvvovikConfig;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.intface.RefreshSaldo;
import com.evvovik.hepipay.model.Transaction;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchaseConfirmationFragment extends Fragment {

    /**
     * Keys for the argument Bundle; newInstance writes with them and onCreate reads with them.
     */
    private static final String JENIS = "jenis";
    private static final String PRODUK_ID = "produkid";
    private static final String PRODUK_NAME = "produkname";
    private static final String PRODUK_FEE = "produknominal";
    /**
     * The fee key is stored as "produknominal", and setView puts its value in the tvNominal view.
     */
    private static final String PRODUK_PRICE = "produkprice";
    private static final String NOHP = "nohp";
    private static final String CAT_ID = "catid";

    private TextView _jenis;
    private TextView _productname;
    private TextView _productfee;
    private TextView _productprice;
    private TextView _nohp;

    private EditText _pin;
    private Button _bayar;
    private Button _batal;

    /**
     * Created in checkPin only when the PIN matches; the subscriber's onCompleted and onError both
     * cancel it.
     */
    private ProgressDialog progressBar;

    private String jenis;
    private String productid;
    private String productname;
    private String productfee;
    private String productprice;
    private String nohp;
    private String catid;

    private Subscription purchase_subscription;
    /**
     * Set in onNext so that showTransactionResponse and its OK handler can read the response after
     * the callback returns.
     */
    private Transaction transaksidata;

    private RefreshSaldo setSaldo;
    private PageListener listener;

    public PurchaseConfirmationFragment() {
        // Required empty public constructor
    }

    /**
     * setView calls toUpperCase on jenis and ProductName, so both must be non-null or onCreateView
     * throws.
     */
    public static PurchaseConfirmationFragment newInstance(String catid, String jenis, String ProductId, String ProductName, String ProductFee, String ProductPrice, String nohp) {
        PurchaseConfirmationFragment fragment = new PurchaseConfirmationFragment();
        Bundle args = new Bundle();
        args.putString(CAT_ID, catid);
        args.putString(JENIS, jenis);
        args.putString(PRODUK_ID, ProductId);
        args.putString(PRODUK_NAME, ProductName);
        args.putString(PRODUK_FEE, ProductFee);
        args.putString(PRODUK_PRICE, ProductPrice);
        args.putString(NOHP, nohp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            catid = getArguments().getString(CAT_ID);
            jenis = getArguments().getString(JENIS);
            productid = getArguments().getString(PRODUK_ID);
            productname = getArguments().getString(PRODUK_NAME);
            productfee = getArguments().getString(PRODUK_FEE);
            productprice = getArguments().getString(PRODUK_PRICE);
            nohp = getArguments().getString(NOHP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_purchase_confirmation, container, false);
        initView(view);
        setView();
        // Cancel pops the back stack and returns to the screen that added this one.
        _batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        _bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPin();
            }
        });

        return view;
    }

    /**
     * Checks in order: an empty PIN shows one toast; a PIN that differs from the stored "password"
     * preference after trimming shows another; only a match shows the dialog and sends the
     * request.
     */
    private void checkPin() {
        if (_pin.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "isi pin transaksi terlebih dahulu.", Toast.LENGTH_SHORT).show();
        } else if (!_pin.getText().toString().trim().equals(Pref.callString(getActivity(), "password"))) {
            Toast.makeText(getActivity(), "pin transaksi tidak valid.", Toast.LENGTH_SHORT).show();
        } else {
            progressBar = new ProgressDialog(getActivity());
            progressBar.setMessage("Sedang Memproses Pembelian");
            // A non-cancelable dialog cannot be dismissed by the user, so it blocks the screen
            // until a subscriber callback cancels it.
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();
            Purchase();
        }
    }

    private void setView() {
        _jenis.setText(jenis.toUpperCase());
        _productname.setText(productname.toUpperCase());
        _productfee.setText(productfee);
        _productprice.setText(productprice);
        _nohp.setText(nohp);
    }

    private void initView(View view) {
        _jenis = (TextView) view.findViewById(R.id.tvJenis);
        _productname = (TextView) view.findViewById(R.id.tvProdukName);
        _productfee = (TextView) view.findViewById(R.id.tvNominal);
        _productprice = (TextView) view.findViewById(R.id.tvHarga);
        _nohp = (TextView) view.findViewById(R.id.tvNoHp);
        _pin = (EditText) view.findViewById(R.id.etPin);
        _bayar = (Button) view.findViewById(R.id.btkonf);
        _batal = (Button) view.findViewById(R.id.btbatal);
    }

    private void Purchase() {
        // The auth key is computed by EvvovikConfig from the stored user id and the PIN text, and
        // the same two values are also sent as separate fields.
        Observable<Transaction> purchase_request = App.getRestClient().getApiService().purchase("request", Pref.callString(getActivity(), "id"), catid, productid, "bisnismu", _pin.getText().toString(), nohp
                , EvvovikConfig.configuration_auth_key(Pref.callString(getActivity(), "id"), _pin.getText().toString()));
        // The network call runs on an IO thread, and the callbacks run on the main thread so they
        // can show dialogs and write preferences.
        purchase_subscription = purchase_request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Transaction>() {
                    @Override
                    public void onCompleted() {
                        // In RxJava, onNext comes before onCompleted, so the result dialog is
                        // already built when the progress dialog closes.
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error no onNext arrives, so the progress dialog is closed here and
                        // CommonUtilities reports the failure.
                        progressBar.cancel();
                        CommonUtilities.transactionError(getActivity());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Transaction transaction) {
                        transaksidata = transaction;

                        // The status match ignores case. On success the new balance goes into the
                        // "saldo" preference before the dialog appears, so it is stored even if
                        // the user never presses OK.
                        if (transaksidata.getStatus().equalsIgnoreCase("success")) {
                            Pref.saveString(getActivity(), "saldo", transaksidata.getCustomer_saldo());
                            showTransactionResponse();
                        } else {
                            // Any status other than "success" gets the same alertreport layout,
                            // showing the server's text.
                            LayoutInflater factory = getActivity().getLayoutInflater();
                            final View alertLayout = factory.inflate(R.layout.alertreport, null);
                            TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
                            Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
                            final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                            alert.setView(alertLayout);
                            alert.setCancelable(false);

                            ket.setText(transaksidata.getText());
                            btnok.setText("OK");
                            btnok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                    // Popping the back stack after a failed purchase returns the
                                    // user to the product form.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            });

                            alert.setView(alertLayout);
                            alert.show();
                        }
                    }
                });
    }

    /**
     * Needs transaksidata to be set, so it must be called only after onNext has stored the
     * response.
     */
    private void showTransactionResponse() {
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View alertLayout = factory.inflate(R.layout.alertreport, null);
        TextView ket = (TextView) alertLayout.findViewById(R.id.tvKet);
        Button btnok = (Button) alertLayout.findViewById(R.id.btOk);
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setView(alertLayout);
        alert.setCancelable(false);

        ket.setText(transaksidata.getText());
        btnok.setText("OK");
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                // The transaction data is sent to the detail fragment as JSON, and its id goes
                // into the tag so that each transaction's detail screen gets its own name.
                String transaksi = new Gson().toJson(transaksidata.getDataTrx());
                String id = transaksidata.getDataTrx().getTrans_id();

                // The casts throw ClassCastException if the host activity does not implement
                // RefreshSaldo and PageListener.
                setSaldo = (RefreshSaldo) getActivity();
                setSaldo.refreshSaldo();

                listener = (PageListener) getActivity();
                // Home is added first and the detail fragment second, so the detail screen ends up
                // on top.
                listener.addFragment("", "homeafterlogin", HomeAfterLoginFragment.newInstance("", ""));
                listener.addFragment("", "detailtransaction" + id, TransactionDetailFragment.newInstance(transaksi, ""));
            }
        });

        alert.setView(alertLayout);
        alert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is null when the user never got past checkPin; the catch lets onDestroy
        // finish in that case.
        try {
            purchase_subscription.unsubscribe();

        } catch (NullPointerException npe) {
        }
    }
}
