/*
 * Collects the customer ids for one bill product, sends an inquiry request, and on success opens
 * InquiryFragment with the reply. The arguments hold a SubProduct as JSON, a section and a module;
 * onCreateView binds the views, and show_list sets up the fields by product type (prepaid PLN
 * shows nominal and phone fields, while telkom shows a service spinner with an area-code field).
 * Submit calls reset_error and then validate_form, which reads the fields into the id strings and
 * nominal and calls request_inquiry("inquiry") only if every check passes. request_inquiry
 * reshapes the ids for prepaid PLN and telkom before sending them, and the same reshaped ids are
 * handed on to InquiryFragment. The subscription is released in onDestroy.
 */
package com.evvovik.hepipay.fragment.transaction.Payment;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.fragment.transaction.Inquiry.InquiryFragment;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.EvvovikConfig;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.SubProduct;
import com.evvovik.hepipay.model.Transaction;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Use the {@link PaymentFormFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PaymentFormFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; PAYMENT holds a SubProduct serialized as
     * JSON.
     */
    private static final String PAYMENT = "payment";
    private static final String SECTION = "section";
    private static final String MODUL = "modul";

    private SubProduct payment;
    private String section;
    private String nominal,modul;
    private Spinner _nominal,_spTelkom;
    private EditText _idPelanggan1,_idPelanggan2,_idPelanggan3,_kodearea;
    private ProgressDialog progressBar;
    /**
     * Kept so onDestroy can unsubscribe an inquiry that is still running.
     */
    private Subscription inquiry_subscription;
    private Transaction transaksidata;
    private Drawable dr;
    private String biaya;
    private RelativeLayout _kode_areaContainer,_telkomContainer;
    private String productid;
    private TextView _title;
    private boolean flag=false;
    /**
     * These ids are overwritten by validate_form and may be reshaped by request_inquiry before
     * they are sent and passed on.
     */
    private String idPelanggan1="";
    private String idPelanggan2="";
    private String idPelanggan3="";
    /**
     * Set by show_list from the product type and read by request_inquiry to decide how the ids are
     * split.
     */
    private boolean is_pln_pra=false;
    private boolean is_telkom = false;
    LinearLayout noHpContainer,nominalContainer;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param payment Parameter 1.
     * @param section Parameter 2.
     * @return A new instance of fragment PaymentFormFragment.
     */
    public static PaymentFormFragment newInstance(String payment, String section,String modul) {
        PaymentFormFragment fragment = new PaymentFormFragment();
        Bundle args = new Bundle();
        args.putString(PAYMENT, payment);
        args.putString(SECTION, section);
        args.putString(MODUL, modul);
        fragment.setArguments(args);
        return fragment;
    }
    public PaymentFormFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // payment must parse to a non-null SubProduct, because show_list calls its getName,
            // getId and getType without a check.
            payment = new Gson().fromJson(getArguments().getString(PAYMENT),SubProduct.class);
            section = getArguments().getString(SECTION);
            modul   = getArguments().getString(MODUL);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment_form, container, false);
        initView(view);
        // For "pdam" the customer id accepts any text instead of the layout's input type.
        if(modul.equalsIgnoreCase("pdam")){
            _idPelanggan1.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // show_list needs the views bound by initView; the pdam check below runs after it, so it
        // hides the phone field even if show_list had shown it.
        show_list();
        if(modul.equalsIgnoreCase("pdam"))
            noHpContainer.setVisibility(View.GONE);
        return view;
    }

    private void initView(View view) {
        _title                 = (TextView) view.findViewById(R.id.tvTitle);
        nominalContainer       = (LinearLayout) view.findViewById(R.id.nominalContainer);
        noHpContainer       = (LinearLayout) view.findViewById(R.id.noHpContainer);
        _idPelanggan1          = (EditText) view.findViewById(R.id.tvIdPelanggan1);
        _idPelanggan3          = (EditText) view.findViewById(R.id.tvIdPelanggan3);
        _nominal               = (Spinner) view.findViewById(R.id.nominalTv);
        _kodearea              = (EditText) view.findViewById(R.id.etKodeArea);
        _kode_areaContainer    = (RelativeLayout) view.findViewById(R.id.bgkodearea);
        _telkomContainer       = (RelativeLayout) view.findViewById(R.id.telkomcontainer);
        _spTelkom              = (Spinner) view.findViewById(R.id.spTelkom);

        // Done is the default action; show_list switches it to Next for prepaid PLN so the
        // keyboard moves on to the phone field.
        _idPelanggan1.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Button btnSubmit = (Button) view.findViewById(R.id.submitBtn);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the old error icons first so that validate_form marks only the fields
                // that fail now.
                reset_error();
                validate_form();
            }
        });

    }

    private void reset_error() {
        _idPelanggan3.setCompoundDrawables(null,null,null,null);
        _idPelanggan1.setCompoundDrawables(null,null,null,null);
    }

    private void show_list() {
        _title.setText(payment.getName().toUpperCase());
        productid = payment.getId();

        // The type is compared ignoring case; prepaid PLN and telkom get their own setup, and
        // every other type hides the nominal and phone fields.
        if(payment.getType().equalsIgnoreCase("pln_prabayar")){
            is_pln_pra = true;
            Animation show = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_in);
            nominalContainer.setAnimation(show);
            nominalContainer.setVisibility(View.VISIBLE);
            noHpContainer.setAnimation(show);
            noHpContainer.setVisibility(View.VISIBLE);
            _idPelanggan1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            _idPelanggan1.setNextFocusForwardId(R.id.tvIdPelanggan3);
        }else if(payment.getType().equalsIgnoreCase("telkom")) {
            is_telkom = true;

            Animation show = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_in);
            _telkomContainer.setAnimation(show);
            _telkomContainer.setVisibility(View.VISIBLE);
            // the area code field is only shown for the first spinner entry
            _spTelkom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Position 0 shows the area-code field and position 1 hides it; any other
                    // position leaves it as it is.
                    switch (position){
                        case 0:
                            Animation show = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                            _kode_areaContainer.setAnimation(show);
                            _kode_areaContainer.setVisibility(View.VISIBLE);

                            break;
                        case 1:
                            Animation showout = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                            _kode_areaContainer.setVisibility(View.GONE);
                            _kode_areaContainer.setAnimation(showout);
                            break;

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            // Selecting the first entry makes the area-code field visible from the start.
            _spTelkom.setSelection(0);
        }else{

            // isShown is true only if the view and all its parents are visible, so the fade-out
            // runs only when the fields are actually on screen.
            if(nominalContainer.isShown()) {
                Animation show = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out);
                nominalContainer.setAnimation(show);
                noHpContainer.setAnimation(show);
                nominalContainer.setVisibility(View.GONE);
                noHpContainer.setVisibility(View.GONE);
            }
            _idPelanggan1.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    private void validate_form() {
        // This local flag starts true and any failed check sets it to false; msgError stays
        // generic unless a length check sets a specific message.
        boolean flag = true;
        String msgError = "Silahkan lengkapi form";

        // The spinner text loses its dots, so "20.000" becomes "20000"; if nothing is selected,
        // String.valueOf gives "null".
        nominal       = String.valueOf(_nominal.getSelectedItem()).replace(".","");
        idPelanggan1  = _idPelanggan1.getText().toString();
        idPelanggan2  = "";
        idPelanggan3  = _idPelanggan3.getText().toString();

        // The phone number is required whenever its field is visible.
        if(_idPelanggan3.isShown() && idPelanggan3.length()<=0) {
            _idPelanggan3.setCompoundDrawables(null,null,dr,null);
            _idPelanggan3.requestFocus();
            flag=false;
        }
        // In this else-if chain only the first failing check applies, so for example "12345" with
        // no area-code field gives "No Pelanggan minimal 10 digit.".
        if(idPelanggan1.length()==0) {
            _idPelanggan1.setCompoundDrawables(null,null,dr,null);
            _idPelanggan1.requestFocus();
            flag=false;
        }
        else if(idPelanggan1.length()<10 && !_kodearea.isShown()) {
            _idPelanggan1.setCompoundDrawables(null,null,dr,null);
            _idPelanggan1.requestFocus();
            msgError = "No Pelanggan minimal 10 digit.";
            flag = false;
        }
        else if(idPelanggan3.length()<10 && _idPelanggan3.isShown()){
            _idPelanggan3.setCompoundDrawables(null,null,dr,null);
            _idPelanggan3.requestFocus();
            msgError = "No HP minimal 10 digit.";
            flag = false;
        }
        else if(_kodearea.getText().toString().trim().isEmpty() && _kodearea.isShown()){
            _kodearea.setCompoundDrawables(null,null,dr,null);
            _kodearea.requestFocus();
            flag = false;
        }
        else if(_idPelanggan3.isShown()&&_idPelanggan3.getText().toString().isEmpty()) {
            _idPelanggan3.setCompoundDrawables(null,null,dr,null);
            _idPelanggan3.requestFocus();
            flag = false;
        }

        // After the chain, an empty customer id is checked once more, and it takes the focus back.
        if(_idPelanggan1.getText().length()<=0){
            flag = false;
            _idPelanggan1.setCompoundDrawables(null,null,dr,null);
            _idPelanggan1.requestFocus();
        }

        // A request is sent only when no check failed; otherwise a toast shows msgError.
        if(flag)
            request_inquiry("inquiry");
        else
            Toast.makeText(getActivity(),msgError,Toast.LENGTH_SHORT).show();

    }

    private void request_inquiry(String mode) {

        // The progress dialog cannot be cancelled, so the user stays blocked until onCompleted or
        // onError closes it.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Sedang Memproses ..");
        progressBar.setCancelable(false);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // a 12-digit prepaid PLN number is sent as the second id
        if(is_pln_pra&&idPelanggan1.length()==12){
            // For example, a 12-digit number 123456789012 moves to the second id and the first id
            // becomes empty; any other length stays in the first id.
            idPelanggan2 = idPelanggan1;
            idPelanggan1 = "";
        }

        if(is_telkom){
            // The spinner text is trimmed and lowercased; for "telepon" the area code becomes the
            // first id and the typed number the second, so area 021 with number 5551234 gives
            // "021" and "5551234".
            if(String.valueOf(_spTelkom.getSelectedItem()).trim().toLowerCase().equals("telepon")) {
                idPelanggan2 = idPelanggan1;
                idPelanggan1 = _kodearea.getText().toString().trim();

            }
            else if (String.valueOf(_spTelkom.getSelectedItem()).trim().toLowerCase().equals("speedy")){
                // split the number into its first four digits and the rest
                idPelanggan2 = idPelanggan1.substring(4,idPelanggan1.length());
                // This runs after the second id has already been cut from the full number; for
                // example "0123456789" gives "0123" as the first id and "456789" as the second.
                idPelanggan1 = idPelanggan1.substring(0,4);
            }

            Log.e("ID PELANGGAN===== ","idpel 1 === "+idPelanggan1+"  ,  idpel 2 === "+idPelanggan2);
        }
        // The password read through Pref is sent both directly and inside the auth key built from
        // the id and password; nominal is sent for every product type.
        Observable<Transaction> inquiry_request = App.getRestClient().getApiService().inquiry(
                mode,
                Pref.callString(getActivity(), "id"),
                productid,
                "bisnismu",
                Pref.callString(getActivity(), "password"),
                EvvovikConfig.configuration_auth_key(Pref.callString(getActivity(), "id"), Pref.callString(getActivity(), "password")),
                nominal,
                idPelanggan1,
                idPelanggan2,
                idPelanggan3);
        // The network call runs on Schedulers.io and the callbacks run on the main thread so that
        // they may touch views.
        inquiry_subscription = inquiry_request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Transaction>() {
                    @Override
                    public void onCompleted() {
                        progressBar.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.cancel();
                        // Every error is passed to CommonUtilities.transactionError, and no retry
                        // is made.
                        CommonUtilities.transactionError(getActivity());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Transaction transaction) {
                        transaksidata = transaction;
                        // The balance is saved from every reply, before the status is checked.
                        Pref.saveString(getActivity(),"saldo",transaksidata.getCustomer_saldo());
                        if (transaksidata.getStatus().equalsIgnoreCase("success")) {
                            // Only "inquiry" mode goes on to the next screen; a success in any
                            // other mode does nothing more here.
                            if (mode.equalsIgnoreCase("inquiry")) {
                                String transaksi = new Gson().toJson(transaksidata);
                                PageListener listener = (PageListener) getActivity();
                                // The reshaped ids are passed on so that the payment sends the
                                // same split values the inquiry used.
                                listener.addFragment("", "inquiry", InquiryFragment.newInstance(transaksi, "inquiry", productid,idPelanggan1,idPelanggan2,idPelanggan3));
                            }
                        } else {
                            CommonUtilities.onWrongValidate(getActivity(), transaksidata.getText());
                        }
                    }
                });
        // Runs right after subscribing, while the request is still in flight.
        CommonUtilities.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops callbacks that would reach a destroyed fragment; the field is null if no inquiry
        // was ever sent.
        if (inquiry_subscription != null) {
            inquiry_subscription.unsubscribe();
        }
    }
}
