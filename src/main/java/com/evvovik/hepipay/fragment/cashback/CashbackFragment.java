/*
 * Shows the user's cashback records filtered by year and month. When the view is created it
 * fetches the year and month filter list and fills the year spinner from it. Picking a year fills
 * the month spinner with that year's months. Picking a month shows that month's total and loads
 * its records into a fresh CashbackAdapter. Both network subscriptions are kept in fields so that
 * a new month request can cancel the previous one and onDestroy can stop both.
 */
package com.evvovik.hepipay.fragment.cashback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvovik.hepipay.Adapter.CashbackAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.ApiService;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.model.CashbackObject;
import com.evvovik.hepipay.model.TransactionFilter;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashbackFragment extends Fragment {

    /**
     * Holds the latest filter response. Its indexes match the year spinner's positions because the
     * spinner labels are built from it in the same order.
     */
    private ArrayList<TransactionFilter> tFilterList;
    private CashbackAdapter adapter;
    /**
     * Months of the currently selected year. It is replaced on every year pick and read by the
     * month listener; both it and the month spinner are rebuilt together, so a month position
     * always indexes this list.
     */
    private ArrayList<TransactionFilter.Monthly> monthList;

    private ApiService Post = App.getRestClient().getApiService();
    /**
     * Kept so the requests can be unsubscribed; subTrans is also cancelled before each new month
     * request.
     */
    private Subscription subsFilter,subTrans;

    private RecyclerView _rvCashback;
    private Spinner _spTahun,_spBulan;
    private ProgressBar _pb;
    private TextView _totalTrx,_nodata;
    public CashbackFragment() {

    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public static CashbackFragment newInstance(String param1, String param2) {
        CashbackFragment fragment = new CashbackFragment();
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
        View view = inflater.inflate(R.layout.fragment_cashback, container, false);
        // Must run before anything else here, because the layout manager setup and every later
        // callback use the view fields it assigns.
        initView(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        _rvCashback.setLayoutManager(layoutManager);
        // Started only after the RecyclerView has its layout manager, so the adapters set later in
        // callCashback can lay out rows at once.
        CallCashbackFilter();
        return view;
    }

    /**
     * Requests the year and month filter for the user id stored in Pref under "id". Results are
     * delivered on the main thread, and an error leaves both spinners empty and shows a connection
     * error.
     */
    private void CallCashbackFilter() {
        Observable<ArrayList<TransactionFilter>> tFilter = Post.transaction_yearly("fee_yearly", Pref.callString(getActivity(), "id"));
        subsFilter = tFilter.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<TransactionFilter>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(ArrayList<TransactionFilter> transactionFilters) {
                        tFilterList = transactionFilters;
                        initFilterOnSpinner();
                    }
                });
    }

    /**
     * Builds one label per filter entry, so a response of 3 years gives a 3-item spinner where
     * position 2 maps to tFilterList.get(2). With an empty response no item is selected, so no
     * month list or fee request follows.
     */
    private void initFilterOnSpinner() {
        String[] year = new String[tFilterList.size()];
        for(int i=0;i<tFilterList.size();i++) {
            year[i] = tFilterList.get(i).getText();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,year);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spTahun.setAdapter(adapter);
        _spTahun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // A Spinner reports its initial selection once an adapter is set, so the first
                // year shown is handled here too; the rebuilt month spinner then selects month 0,
                // which starts that month's fee request without user action.
                monthList = tFilterList.get(position).getMonthly();
                String[] month = new String[monthList.size()];
                for(int i=0;i<monthList.size();i++) {
                    month[i] = monthList.get(i).getText();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, month);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                _spBulan.setAdapter(adapter);
                _spBulan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The amount text comes straight from the month entry, while the rows come
                        // from the request made with that entry's link.
                        _totalTrx.setText(monthList.get(position).getAmount());
                        callCashback(monthList.get(position).getLink());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * A fresh adapter is built on each call, and the previous month's request is dropped, so the
     * previous month's rows are gone before the new response arrives.
     */
    private void callCashback(String date) {
        // The observer below reads the adapter field rather than a captured copy, so a late
        // response for an earlier month would otherwise add its rows to the new month's adapter.
        if (subTrans != null) {
            subTrans.unsubscribe();
        }
        _pb.setVisibility(View.VISIBLE);
        adapter = new CashbackAdapter(getActivity());
        _rvCashback.setAdapter(adapter);

        Observable<CashbackObject> transList = Post.fee_monthly("fee_monthly",Pref.callString(getActivity(), "id"),date);
        subTrans = transList.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CashbackObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(CashbackObject cashbackObject) {
                        // Only the status "error" counts as a failure and shows the server's text
                        // in place of the list; any other status appends the data and shows the
                        // list.
                        if(cashbackObject.getStatus().equals("error")) {
                            _nodata.setText(cashbackObject.getText());
                            _nodata.setVisibility(View.VISIBLE);
                            _rvCashback.setVisibility(View.GONE);
                        }
                        else {
                            adapter.addData(cashbackObject.getData());
                            _nodata.setVisibility(View.GONE);
                            _rvCashback.setVisibility(View.VISIBLE);
                        }
                        // Hidden in both branches and in onError, so the spinner stops on every
                        // outcome.
                        _pb.setVisibility(View.GONE);
                    }
                });
    }

    private void initView(View view) {
        _rvCashback = (RecyclerView) view.findViewById(R.id.rvCashback);
        _spTahun = (Spinner) view.findViewById(R.id.spTahun);
        _spBulan = (Spinner) view.findViewById(R.id.spBulan);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
        _totalTrx = (TextView) view.findViewById(R.id.tvtotal);
        _nodata = (TextView) view.findViewById(R.id.tvNoData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery so that no callback touches the views or getActivity() after the fragment
        // is destroyed.
        if (subsFilter != null) {
            subsFilter.unsubscribe();
        }
        if (subTrans != null) {
            subTrans.unsubscribe();
        }
    }
}
