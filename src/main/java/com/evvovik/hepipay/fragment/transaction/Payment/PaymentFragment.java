/*
 * Loads the products of one subcategory from the REST API and shows them as a list. The category
 * id comes in through the argument Bundle built by newInstance and is read in onCreate.
 * onCreateView wires the views and starts the request. The request runs on an IO thread, and its
 * results come back on the main thread, where they set the header title and a PaymentListAdapter.
 * The Subscription is kept in a field so that onDestroy can release it.
 */
package com.evvovik.hepipay.fragment.transaction.Payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovik.hepipay.Adapter.PaymentListAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.Product;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaymentFragment extends Fragment {

    /**
     * Keys for the argument Bundle; newInstance writes with them and onCreate reads with the same
     * strings, so both sides must change together.
     */
    private static final String CAT_ID = "catid";
    private static final String SECTION = "section";
    private static final String MODUL = "modul";

    private RecyclerView _rvProduct;
    private ProgressBar _pb;
    private TextView _labeltype;
    private TextView _title;

    /**
     * Sent as the id of the "subcat" product request in callProduct; it stays null if the fragment
     * was created without arguments.
     */
    private String catid;
    private String section;
    private String modul;
    private String title;

    /**
     * Replaced as a whole by the list that onNext receives; the empty list set in onCreateView is
     * only a placeholder until then.
     */
    private List<Product> productList;

    /**
     * Held so that onDestroy can unsubscribe and stop callbacks into views that no longer exist.
     */
    private Subscription productSubscription;
    private PaymentListAdapter adapter;

    private PageListener listener;

    public PaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle rather than fields because Android restores a fragment's
     * arguments when it recreates the fragment.
     */
    public static PaymentFragment newInstance(String catId, String section, String modul) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString(CAT_ID, catId);
        args.putString(SECTION, section);
        args.putString(MODUL, modul);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the empty constructor has no arguments, so all three fields stay
        // null.
        if (getArguments() != null) {
            catid = getArguments().getString(CAT_ID);
            section = getArguments().getString(SECTION);
            modul = getArguments().getString(MODUL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        // Must run before the lines below, which use _rvProduct, and before callProduct, which
        // uses _pb.
        initView(view);
        productList = new ArrayList<>();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _rvProduct.setLayoutManager(layoutManager);
        callProduct();
        return view;
    }

    private void initView(View view) {
        _labeltype = (TextView) view.findViewById(R.id.tvTypeLabel);
        _title = (TextView) view.findViewById(R.id.tvTitle);
        _rvProduct = (RecyclerView) view.findViewById(R.id.rvProduct);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
    }

    private void callProduct() {
        // The progress bar shows and the list is hidden until onNext makes it visible again.
        _pb.setVisibility(View.VISIBLE);
        _rvProduct.setVisibility(View.GONE);
        Observable<List<Product>> list_product = App.getRestClient().getApiService().list_product("subcat", catid);

        // subscribeOn keeps the network call off the main thread; observeOn delivers every
        // callback on the main thread, where the views can be touched.
        productSubscription = list_product
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Product>>() {
                    @Override
                    public void onCompleted() {
                        // The progress bar is hidden here on success and in onError on failure.
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        CommonUtilities.connectionError(getActivity());
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<Product> products) {
                        productList = products;
                        // An empty result sets no title and no adapter, so the list stays GONE.
                        if (productList.isEmpty()) {
                            return;
                        }
                        // Only the first product's category picks the title, and the match ignores
                        // case. For example, "pln" gives "Daftar Layanan PLN", which is shown
                        // uppercased. A category that matches none of the branches leaves the
                        // title empty.
                        title = "";
                        if (productList.get(0).getCat().equalsIgnoreCase("PLN")) {
                            title = "Daftar Layanan PLN";
                        } else if (productList.get(0).getCat().equalsIgnoreCase("HP PASCA BAYAR")) {
                            title = "Daftar Operator";
                        } else if (productList.get(0).getCat().equalsIgnoreCase("PDAM")) {
                            title = "Daftar Wilayah PDAM";
                        } else if (productList.get(0).getCat().equalsIgnoreCase("TELKOM / SPEEDY")) {
                            title = "Daftar Layanan";
                        } else if (productList.get(0).getCat().equalsIgnoreCase("asuransi")) {
                            title = "Daftar Layanan";
                        } else if (productList.get(0).getCat().equalsIgnoreCase("tv")) {
                            title = "Daftar Layanan";
                        }
                        _title.setText(title.toUpperCase());
                        // The adapter gets only the nested products of the first entry and that
                        // entry's category; any later entries in the response are not shown.
                        adapter = new PaymentListAdapter(getActivity(), products.get(0).getProduct(), productList.get(0).getCat());
                        _rvProduct.setAdapter(adapter);
                        _rvProduct.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is null if onCreateView never ran, because callProduct creates it.
        if (productSubscription != null) {
            productSubscription.unsubscribe();
        }
    }
}
