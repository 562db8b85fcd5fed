/*
 * Shows the result of a bill inquiry and lets the user confirm the payment with a transaction PIN.
 * The arguments carry a Transaction as JSON plus the module, product id and up to three customer
 * ids; onCreate restores them, and onCreateView fills the list from the transaction's data and
 * enables the process button only when the module is "inquiry". Pressing process opens a PIN
 * dialog, and a matching PIN calls process_inquiry_payment("payment"), which sends the request on
 * an IO thread and handles the reply on the main thread. A successful payment stores the new
 * balance, hides the buttons and shows a result dialog that opens the home and detail screens; any
 * failure shows a dialog whose OK pops this fragment. The request's subscription is released in
 * onDestroy.
 */
package com.evvovik.hepipay.fragment.transaction.Inquiry;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.Adapter.ListAdapter;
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

/**
 * Use the {@link InquiryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InquiryFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; TRANS holds the Transaction serialized as
     * JSON, which onCreate parses back with Gson.
     */
    private static final String TRANS = "param1";
    private static final String PRODUCT_ID = "param3";

    private static final String MODUL = "param2";

    private RecyclerView _rvList;
    private ProgressBar loading;
    private ListAdapter adapter;
    private String nominal;
    private Transaction transaction;
    private LinearLayout containerLayout;
    private Button processBtn, batalBtn;
    /**
     * Kept so onDestroy can unsubscribe a payment request that is still running.
     */
    private Subscription payment_subscription;
    private ProgressDialog progressBar;
    private View rootView;
    /**
     * PIN typed into the dialog; it stays empty until OK is pressed with a matching PIN, and is
     * then sent both as a request field and as input to the auth key.
     */
    private String password ="";
    private String trxId;
    private String productId;
    private String ref2;
    private String modul;
    private String idPelanggan1;
    private String idPelanggan2;
    private String idPelanggan3;
    private LinearLayout buttonContainer;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param productid
     * @param idPelanggan1
     * @param idPelanggan2
     * @param idPelanggan3
     * @return A new instance of fragment InquiryFragment.
     */
    public static InquiryFragment newInstance(String param1, String param2, String productid, String idPelanggan1, String idPelanggan2, String idPelanggan3) {
        // The three customer-id keys are string literals here and in onCreate, so both places must
        // use exactly the same spelling.
        InquiryFragment fragment = new InquiryFragment();
        Bundle args = new Bundle();
        args.putString(TRANS, param1);
        args.putString(MODUL, param2);
        args.putString(PRODUCT_ID, productid);
        args.putString("idPelanggan1", idPelanggan1);
        args.putString("idPelanggan2", idPelanggan2);
        args.putString("idPelanggan3", idPelanggan3);
        fragment.setArguments(args);
        return fragment;
    }

    public InquiryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This Transaction is the inquiry reply from the form screen; its ref2, nominal, biaya
            // and trxId are later copied into the payment request.
            transaction = new Gson().fromJson(getArguments().getString(TRANS),Transaction.class);
            modul = getArguments().getString(MODUL);
            productId = getArguments().getString(PRODUCT_ID);
            idPelanggan1 = getArguments().getString("idPelanggan1");
            idPelanggan2 = getArguments().getString("idPelanggan2");
            idPelanggan3 = getArguments().getString("idPelanggan3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inquiry, container, false);

        // initView must run before the listeners are set because it binds processBtn and batalBtn;
        // it also disables processBtn so no payment can start before init_ui fills the list.
        initView(view);

        processBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });

        batalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel pops this fragment off the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // modul must be non-null here; only "inquiry" (any case) fills the list and enables
        // processBtn, and any other value leaves the button disabled.
        if(modul.equalsIgnoreCase("inquiry")){
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            _rvList.setLayoutManager(layoutManager);
            init_ui(modul);
        }

        return view;
    }

    private void initView(View view) {
        _rvList = (RecyclerView) view.findViewById(R.id.rvDataList);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        containerLayout = (LinearLayout) view.findViewById(R.id.container);
        processBtn = (Button) view.findViewById(R.id.processBtn);
        batalBtn = (Button) view.findViewById(R.id.batalBtn);
        // Selected plus disabled marks the button as inactive; init_ui reverses both flags once
        // data is shown.
        processBtn.setSelected(true);
        processBtn.setEnabled(false);
        buttonContainer = (LinearLayout) view.findViewById(R.id.buttonContainer);
    }

    /**
     * mode is sent to the API and also decides what a success means here: "inquiry" redraws the
     * list, while any other value is treated as a finished payment.
     */
    private void process_inquiry_payment(String mode){

        // The dialog cannot be cancelled, so the user stays blocked until onCompleted or onError
        // closes it.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Sedang Memproses ..");
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        CommonUtilities.hideSoftKeyboard(getActivity());
        // Combines the fields of the inquiry reply with the user id and email read through Pref,
        // the PIN, and an auth key that EvvovikConfig derives from the id and PIN; the customer
        // ids go through unchanged from the form.
        Observable<Transaction> payment_request = App.getRestClient().getApiService().payment(
                mode,
                "bisnismu",
                transaction.getRef2(),
                password,
                Pref.callString(getActivity(),"id"),
                productId,
                Pref.callString(getActivity(),"email"),
                transaction.getNominal(),
                transaction.getBiaya(),
                transaction.getTrxId(),
                EvvovikConfig.configuration_auth_key(Pref.callString(getActivity(),"id"),password),
                idPelanggan1,
                idPelanggan2,
                idPelanggan3
        );
        // The network call runs on Schedulers.io and the callbacks run on the main thread so that
        // they may touch views.
        payment_subscription = payment_request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Transaction>() {
                    @Override
                    public void onCompleted() {
                        // Only closes the progress dialog; replies are handled in onNext.
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, network or parsing, gets the same message asking the user
                        // to check the transaction report, because the outcome of the payment is
                        // unknown; OK pops this fragment.
                        progressBar.cancel();
                        final View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alertreport, null);
                        final TextView ket   = (TextView) alertLayout.findViewById(R.id.tvKet);

                        final Button btnok   = (Button) alertLayout.findViewById(R.id.btOk);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        final AlertDialog alert = alertDialogBuilder.create();
                        alert.setView(alertLayout);
                        alert.setCancelable(false);

                        ket.setText("Tiemout,untuk memastikan transaksi silahkan masuk ke laporan transaksi.");
                        btnok.setText("OK");
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        alert.setView(alertLayout);
                        alert.show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Transaction trs) {
                        // getStatus must be non-null; it is compared to "success" ignoring case.
                        if(trs.getStatus().equalsIgnoreCase("success")){
                            // The reply replaces the stored transaction so that init_ui and
                            // showTransactionResponse read the new data.
                            transaction = trs;
                            if(mode.equalsIgnoreCase("inquiry"))
                                init_ui(mode);
                            else {
                                // The new balance is stored before the result dialog, whose OK
                                // asks the activity to refresh the balance.
                                Pref.saveString(getActivity(), "saldo", trs.getCustomer_saldo());
                                // Hiding the buttons keeps the user from sending the same payment
                                // a second time.
                                buttonContainer.setVisibility(View.GONE);
                                showTransactionResponse();
                            }


                        }else{
                            // For a non-success reply the server's text is shown, and OK pops this
                            // fragment.
                            final View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alertreport, null);
                            final TextView ket   = (TextView) alertLayout.findViewById(R.id.tvKet);

                            final Button btnok   = (Button) alertLayout.findViewById(R.id.btOk);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            final AlertDialog alert = alertDialogBuilder.create();
                            alert.setView(alertLayout);
                            alert.setCancelable(false);

                            ket.setText(trs.getText());
                            btnok.setText("OK");
                            btnok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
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
     * The transaction's dataTrx is serialized for the detail screen, and its trans_id is appended
     * to that screen's name, so each transaction gets its own entry.
     */
    private void showTransactionResponse() {
        final String transaksi =  new Gson().toJson(transaction.getDataTrx());
        final String id        = transaction.getDataTrx().getTrans_id();
        final View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alertreport, null);
        final TextView ket   = (TextView) alertLayout.findViewById(R.id.tvKet);

        final Button btnok   = (Button) alertLayout.findViewById(R.id.btOk);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final AlertDialog alert = alertDialogBuilder.create();
        alert.setView(alertLayout);
        alert.setCancelable(false);

        ket.setText(transaction.getText());
        btnok.setText("OK");
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // The host activity must implement RefreshSaldo and PageListener; otherwise these
                // casts throw ClassCastException.
                RefreshSaldo setSaldo = (RefreshSaldo) getActivity();
                setSaldo.refreshSaldo();
                PageListener listener = (PageListener) getActivity();
                // The home screen is added first and then the detail screen, so the detail screen
                // is the last one added.
                listener.addFragment("","homeafterlogin",HomeAfterLoginFragment.newInstance("",""));
                listener.addFragment("","detailtransaction"+id,TransactionDetailFragment.newInstance(transaksi,""));
            }
        });
        alert.setView(alertLayout);
        alert.show();
    }

    /**
     * Each call creates a fresh adapter, so a repeated inquiry replaces the rows instead of adding
     * to them; the button is enabled only after the data is set.
     */
    private void init_ui(String mode){
        containerLayout.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        adapter = new ListAdapter(getActivity());
        _rvList.setAdapter(adapter);


        adapter.addData(transaction.getData());
        processBtn.setSelected(false);
        processBtn.setEnabled(true);

    }

    /**
     * The typed PIN is trimmed and compared with the value stored under "password"; an empty or
     * wrong PIN shows a toast and leaves the dialog open for another try, and only a match
     * dismisses it and starts the payment.
     */
    private void showInputDialog(){
        final View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alertinsertpassword, null);
        final EditText input = (EditText) alertLayout.findViewById(R.id.kode);
        final Button btnok   = (Button) alertLayout.findViewById(R.id.btOk);
        final Button btnbtl   = (Button) alertLayout.findViewById(R.id.btBatal);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final AlertDialog alert = alertDialogBuilder.create();
        alert.setView(alertLayout);
        alert.setCancelable(false);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The untrimmed text is kept, and that is what the payment request sends; only the
                // checks trim it.
                password = input.getText().toString();
                if(password.trim().isEmpty())
                    Toast.makeText(getActivity(),"isi pin transaksi terlebih dahulu.",Toast.LENGTH_SHORT).show();
                else if(!password.trim().equals(Pref.callString(getActivity(),"password"))) {
                    Toast.makeText(getActivity(), "pin transaksi tidak valid.", Toast.LENGTH_SHORT).show();
                }
                else{
                    alert.dismiss();
                    process_inquiry_payment("payment");
                }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops callbacks that would reach a destroyed fragment; the field is null if no payment
        // was ever started.
        if (payment_subscription != null) {
            payment_subscription.unsubscribe();
        }
    }
}
