/*
 * Shows a user's transaction history filtered by year and month. On view creation it requests the
 * year list with the saved user id and fills the year spinner from it. Picking a year fills the
 * month spinner from that year's monthly entries. Picking a month shows its total and loads that
 * month's transactions into the list. Both network calls run on the io scheduler and deliver
 * results on the main thread, and their subscriptions are kept in fields so they can be cancelled.
 */
package com.evvovik.hepipay.fragment.transactionhistory;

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

import com.evvovik.hepipay.Adapter.TransactionAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.ApiService;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.model.TransactionFilter;
import com.evvovik.hepipay.model.TransactionObject;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TransactionListFragment extends Fragment {
    /**
     * The API service is fetched from the App rest client when the field is initialized, so every
     * request in this fragment goes through the same instance.
     */
    private ApiService Post = App.getRestClient().getApiService();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private RecyclerView _rvTransaksi;
    private TextView _totalTrx,_nodata;
    private Spinner _spTahun;
    private Spinner _spBulan;
    private Subscription subsFilter;
    private Subscription subTrans;
    private ArrayList<TransactionFilter> tFilterList;
    private ArrayList<TransactionFilter.Monthly> monthList;
    private ProgressBar _pb;
    private TransactionAdapter adapter;

    public static TransactionListFragment newInstance(String param1, String param2) {
        TransactionListFragment fragment = new TransactionListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TransactionListFragment() {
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
        View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);
        initView(view);

        // rvTransaksi is the same view that initView stored in _rvTransaksi, so this layout
        // manager applies to the list that callTransaction later fills.
        RecyclerView recyclerView= (RecyclerView) view.findViewById(R.id.rvTransaksi);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // This starts after initView, because the callbacks write to the spinner, text and
        // progress fields that initView sets.
        CallTransactionFilter();
        return view;
    }

    private void CallTransactionFilter(){
        // Pref.callString returns an empty string when no id is saved, so the request is still
        // sent in that case.
        Observable<ArrayList<TransactionFilter>> tFilter = Post.transaction_yearly("transaction_yearly", Pref.callString(getActivity(), Pref.ID));
        // The work runs on the io scheduler and results arrive on the main thread, so onNext can
        // touch the spinners directly.
        subsFilter = tFilter.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        // The list is kept in a field because the year listener reads it later by
                        // the selected position.
                        tFilterList = transactionFilters;
                        initFilterOnSpinner();
                    }
                });
    }

    private void initFilterOnSpinner(){
        // Each year entry gives one label. An empty list leaves the year spinner empty, so no
        // month is ever loaded.
        String [] year = new String[tFilterList.size()];
        for (int i=0;i< tFilterList.size();i++){
            year[i] = tFilterList.get(i).getText();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,year);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spTahun.setAdapter(adapter);

        // Android also reports the spinner's first automatic selection, so the first year and then
        // its first month load without any user input.
        _spTahun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // monthList is replaced on every year change, and the month listener reads this
                // field, so its position always indexes the months now shown.
                monthList=tFilterList.get(position).getMonthly();
                String [] month = new String[monthList.size()];
                for (int i=0;i< monthList.size();i++){
                    month[i] = monthList.get(i).getText();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,month);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                _spBulan.setAdapter(adapter);
                _spBulan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        _totalTrx.setText(monthList.get(position).getAmount());
                        // The month's link value is passed to callTransaction and sent to the
                        // server as the date parameter.
                        callTransaction(monthList.get(position).getLink());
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

    private void callTransaction(String date){
        // Cancelling the earlier request matters because its onNext writes into the adapter field.
        // Without this, a late reply for the previous month would add rows to the new month's
        // list.
        if (subTrans != null) {
            subTrans.unsubscribe();
        }
        _pb.setVisibility(View.VISIBLE);
        // A fresh adapter for each month drops the previous month's rows before the new data
        // arrives.
        adapter = new TransactionAdapter(getActivity());
        _rvTransaksi.setAdapter(adapter);
        Observable<TransactionObject> transList = Post.transaction_monthly("transaction_monthly",Pref.callString(getActivity(), Pref.ID),date);
        subTrans = transList.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TransactionObject>() {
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
                    public void onNext(TransactionObject transactionObject) {
                        // When the status is "error", the server's text goes in the no-data view
                        // in place of the list. Otherwise the rows are added and the list is
                        // shown.
                        if (transactionObject.getStatus().equals("error")){
                           _nodata.setText(transactionObject.getText());
                            _nodata.setVisibility(View.VISIBLE);
                            _rvTransaksi.setVisibility(View.GONE);
                        }else {
                            adapter.addData(transactionObject.getData());
                            _nodata.setVisibility(View.GONE);
                            _rvTransaksi.setVisibility(View.VISIBLE);
                        }
                        // The progress bar is hidden on both branches here and also in onError, so
                        // it does not stay visible after a finished request.
                        _pb.setVisibility(View.GONE);
                    }
                });
    }

    private void initView(View view){
        _rvTransaksi= (RecyclerView) view.findViewById(R.id.rvTransaksi);
        _spTahun= (Spinner) view.findViewById(R.id.spTahun);
        _spBulan= (Spinner) view.findViewById(R.id.spBulan);
        _pb= (ProgressBar) view.findViewById(R.id.pb);
        _totalTrx= (TextView) view.findViewById(R.id.tvtotal);
        _nodata= (TextView) view.findViewById(R.id.tvNoData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both subscriptions are cancelled here so that replies arriving after the fragment is
        // destroyed do not update its views.
        if (subsFilter != null) {
            subsFilter.unsubscribe();
        }
        if (subTrans != null) {
            subTrans.unsubscribe();
        }
    }
}
