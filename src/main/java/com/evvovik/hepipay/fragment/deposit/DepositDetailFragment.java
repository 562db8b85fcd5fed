/*
 * Loads one deposit by id from the REST API and shows its fields on a read-only page. The id comes
 * from the arguments Bundle set by newInstance, and onCreateView binds the views and then starts
 * the request straight away. The progress bar is hidden however the request ends. The scroll view
 * holding the details is made visible only in onNext, after the reply has filled every field. A
 * failed request instead reports a connection error through the shared helper.
 */
package com.evvovik.hepipay.fragment.deposit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.model.Deposit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DepositDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DepositDetailFragment extends Fragment {
    /**
     * Argument keys used by newInstance and onCreate.
     */
    private static final String DEPOSIT_ID = "id";
    private static final String ARG_PARAM2 = "param2";

    private String depositId;
    private String mParam2;
    private TextView _dpid, _tgl, _amount, _status, _bankfrom, _namefrom, _bankto, _accto, _nameto, _ket;
    private NestedScrollView _sv;
    /**
     * Held so onDestroy can cancel the request if the fragment goes away before the reply arrives.
     */
    private Subscription detailDepositSub;
    private ProgressBar _pb;

    public DepositDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The id travels in the arguments Bundle, so it is still available when the fragment is
     * recreated.
     */
    public static DepositDetailFragment newInstance(String depositid, String param2) {
        DepositDetailFragment fragment = new DepositDetailFragment();
        Bundle args = new Bundle();
        args.putString(DEPOSIT_ID, depositid);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            depositId = getArguments().getString(DEPOSIT_ID);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_detail, container, false);
        initView(view);
        callDetailDeposit();
        return view;
    }

    private void callDetailDeposit() {
        // Requests the deposit_detail action for the stored id. Because this is called from
        // onCreateView, each new view triggers a fresh load.
        Observable<Deposit> detail = App.getRestClient().getApiService().deposit_detail("deposit_detail", depositId);
        detailDepositSub = detail.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Deposit>() {
                    @Override
                    public void onCompleted() {
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _pb.setVisibility(View.GONE);
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(Deposit deposit) {
                        // Status and both bank names are shown upper-cased. The other fields are
                        // shown as received.
                        _dpid.setText(deposit.getdpid());
                        _tgl.setText(deposit.getDeposit_create_date());
                        _amount.setText(deposit.getDeposit_amount());
                        _status.setText(deposit.getDeposit_status().toUpperCase());
                        _bankfrom.setText(deposit.getDeposit_bank_from().toUpperCase());
                        _namefrom.setText(deposit.getDeposit_bank_acc());
                        _bankto.setText(deposit.getDeposit_bank_to().toUpperCase());
                        _accto.setText(deposit.getDeposit_bank_to_number());
                        _nameto.setText(deposit.getDeposit_bank_to_acc());
                        _ket.setText(deposit.getDeposit_update_text());
                        // Chooses the status colour from the raw lowercase value: for example,
                        // pending gets the dark yellow colour. A status outside the four listed
                        // cases keeps the layout's default text colour.
                        switch (deposit.getDeposit_status()) {
                            case "new":
                                _status.setTextColor(ContextCompat.getColor(getActivity(), R.color.hp_ok_color));
                                break;
                            case "cancel":
                                _status.setTextColor(ContextCompat.getColor(getActivity(), R.color.hp_cancel_color));
                                break;
                            case "pending":
                                _status.setTextColor(ContextCompat.getColor(getActivity(), R.color.hp_yellow_dark));
                                break;
                            case "success":
                                _status.setTextColor(ContextCompat.getColor(getActivity(), R.color.hp_completed_color));
                                break;
                        }
                        // Shown only after every field has been set, so the details appear all at
                        // once.
                        _sv.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Must run before callDetailDeposit, whose callbacks use these views.
     */
    private void initView(View view) {
        _pb         = (ProgressBar) view.findViewById(R.id.pb);
        _dpid       = (TextView) view.findViewById(R.id.tvId);
        _tgl        = (TextView) view.findViewById(R.id.tvTgl);
        _amount     = (TextView) view.findViewById(R.id.tvJumlah);
        _status     = (TextView) view.findViewById(R.id.tvStatus);
        _bankfrom   = (TextView) view.findViewById(R.id.tvAccFrom);
        _namefrom   = (TextView) view.findViewById(R.id.tvNameFrom);
        _bankto     = (TextView) view.findViewById(R.id.tvAccTo);
        _accto      = (TextView) view.findViewById(R.id.tvNumberTo);
        _nameto     = (TextView) view.findViewById(R.id.tvNameTo);
        _ket        = (TextView) view.findViewById(R.id.tvKet);
        _sv         = (NestedScrollView) view.findViewById(R.id.sv);
    }

    /**
     * Unsubscribing here means a reply arriving after the fragment is destroyed is not delivered
     * to the view code.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (detailDepositSub != null) {
            detailDepositSub.unsubscribe();
        }
    }
}
