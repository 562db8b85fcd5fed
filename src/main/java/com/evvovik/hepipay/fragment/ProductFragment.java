/*
 * Loads the full category list from the server and shows it in a vertical RecyclerView through
 * ProductAdapter; each category brings its sub-categories with it. onCreateView binds the list and
 * the progress bar, gives the list its layout manager and then starts the request. The request
 * runs on the io scheduler and delivers on the main thread. The Subscription is kept so that
 * onDestroy can drop it.
 */
package com.evvovik.hepipay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvovik.hepipay.Adapter.ProductAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.model.Category;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists every product category with its sub-categories, as the home screens do.
 */
public class ProductFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1, mParam2;
    private RecyclerView _rvProduct;
    private ProgressBar _pb;
    private Subscription subscription;

    public ProductFragment() {
        // Required empty public constructor
    }

    public static ProductFragment newInstance(String param1, String param2) {
        ProductFragment fragment = new ProductFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        _rvProduct = (RecyclerView) view.findViewById(R.id.rvProduct);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
        // The layout manager must be set before an adapter arrives, because a RecyclerView without
        // one lays out no rows.
        _rvProduct.setLayoutManager(new LinearLayoutManager(getActivity()));
        callCategory();
        return view;
    }

    private void callCategory() {
        // The only argument is the fixed value "category", and the whole list arrives as a single
        // List in one onNext.
        Observable<List<Category>> list_category = App.getRestClient().getApiService().list_category("category");
        subscription = list_category
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Category>>() {
                    @Override
                    public void onCompleted() {
                        // For a successful call onCompleted comes after onNext, so the bar goes
                        // away once the rows are in place.
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The activity is the toast's context, and the stack trace is also
                        // printed.
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Category> categories) {
                        // Each onNext builds a new adapter on the list it receives, so the last
                        // list delivered is the one shown.
                        _rvProduct.setAdapter(new ProductAdapter(getActivity(), categories));
                        _rvProduct.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // subscription is null until onCreateView has run. Unsubscribing keeps a late answer from
        // touching the views of a destroyed fragment.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
