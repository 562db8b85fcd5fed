/*
 * Shows the user's deposit history as a vertical list that loads one page at a time. The first
 * page is requested as soon as the view is created, and a scroll listener requests later pages
 * through the same method, passing the page number. Each reply appends its rows to one shared
 * adapter and updates the total. The empty-state text is used only when page 1 reports an error.
 * The user id sent with each request is read from stored preferences.
 */
package com.evvovik.hepipay.fragment.deposit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovik.hepipay.Adapter.DepositAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.function.RecyclerViewScrollListener;
import com.evvovik.hepipay.model.DepositList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DepositHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DepositHistoryFragment extends Fragment {
    /**
     * Argument keys for newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView _rvDeposit;
    private DepositAdapter adapter;
    /**
     * Refers only to the most recent page request, since each call overwrites it. onDestroy
     * unsubscribes that one.
     */
    private Subscription depositHistorySub;
    private TextView _nodata, _total;
    private ProgressBar _pb;
    public DepositHistoryFragment() {
        // Required empty public constructor
    }

    public static DepositHistoryFragment newInstance(String param1, String param2) {
        DepositHistoryFragment fragment = new DepositHistoryFragment();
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
        View view = inflater.inflate(R.layout.fragment_deposit_history, container, false);
        initView(view);

        // The layout manager and adapter are set before the first request, so replies always have
        // an adapter to append to. The same layout manager is passed to the scroll listener.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _rvDeposit.setLayoutManager(layoutManager);
        adapter = new DepositAdapter(getActivity());
        _rvDeposit.setAdapter(adapter);
        // Pages are sent as strings, starting at 1.
        callDepositList("1");

        _rvDeposit.addOnScrollListener(new RecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                _pb.setVisibility(View.VISIBLE);
                callDepositList(String.valueOf(current_page));
            }
        });

        return view;
    }

    private void callDepositList(final String page) {
        // Requests one page for the user id stored under the id preference.
        Observable<DepositList> depositlist = App.getRestClient().getApiService().deposit_history("deposit_history",
                Pref.callString(getActivity(), "id"), page);
        depositHistorySub = depositlist.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DepositList>() {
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
                    public void onNext(DepositList depositList) {
                        // The total is updated from every reply, whatever its status.
                        _total.setText(depositList.getTotal());
                        // A success reply appends its rows after those already shown and reveals
                        // the list.
                        if(depositList.getStatus().equals("success")){
                            adapter.addData(depositList.getData());
                            _rvDeposit.setVisibility(View.VISIBLE);
                            _nodata.setVisibility(View.GONE);
                        }
                        else if(depositList.getStatus().equals("error") && page.equals("1")){
                            _nodata.setText(depositList.getText());
                            _rvDeposit.setVisibility(View.GONE);
                            _nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    /**
     * Binds the views. This must run before the adapter, the layout manager and the scroll
     * listener are set up.
     */
    private void initView(View view) {
        _rvDeposit  = (RecyclerView) view.findViewById(R.id.rvDeposit);
        _nodata     = (TextView) view.findViewById(R.id.tvNoData);
        _pb         = (ProgressBar) view.findViewById(R.id.pb);
        _total      = (TextView) view.findViewById(R.id.tvtotal);
    }

    /**
     * Cancels delivery of the latest page request when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (depositHistorySub != null) {
            depositHistorySub.unsubscribe();
        }
    }
}
