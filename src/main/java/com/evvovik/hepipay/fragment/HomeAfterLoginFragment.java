/*
 * Builds the signed-in home screen. When the view is created it requests the latest transactions
 * for the stored customer id, and only after that response arrives does it request the home
 * categories, so one progress bar covers both calls. Each transaction response also stores three
 * running totals in preferences, and setCustomerInfo copies them into the header both then and on
 * every resume. Tiles and buttons hand navigation to the hosting activity through PageListener;
 * the deposit tile first fetches the active deposit. All three network subscriptions deliver on
 * the main thread and are released in onDestroy.
 */
package com.evvovik.hepipay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.hepipay.Adapter.ProductAdapter;
import com.evvovik.hepipay.Adapter.TransactionAdapter;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.fragment.cashback.CashbackFragment;
import com.evvovik.hepipay.fragment.deposit.DepositFragment;
import com.evvovik.hepipay.fragment.info.DetailInfoFragment;
import com.evvovik.hepipay.fragment.transactionhistory.TransactionListFragment;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.Category;
import com.evvovik.hepipay.model.Deposit;
import com.evvovik.hepipay.model.TransactionObject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The hosting activity must implement PageListener, because every navigation path casts
 * getActivity() to it and would throw ClassCastException otherwise.
 */
public class HomeAfterLoginFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Reassigned from getActivity() right before each navigation call instead of once when the
     * fragment is attached.
     */
    private PageListener listener;
    private RecyclerView _rvTransaksi,_rvProduct;
    private ProductAdapter adapter;
    private List<Category> categoryList;
    /**
     * Handles for the category, last-transaction and active-deposit requests, kept so onDestroy
     * can stop their callbacks from touching views after the fragment is gone.
     */
    private Subscription subscription,subTrans,subscriptionDeposit;
    private ProgressBar _pb;
    private TextView _total_deposit,_total_transaksi,_total_komisi;
    private ImageView _closeInfo;
    private RelativeLayout _infobg,_depositbg,_trxbg,_komisibg,_transaksibg;
    private TransactionAdapter tAdapter;
    private TextView _saldo,_nama,_id,_email;
    private TextView _infoTitle,_infoDesc,_nodata;
    private Button _btmore;
    /**
     * Latest active-deposit response; goToDepositPage reads its fields, so it must be set before
     * that call.
     */
    private Deposit deposit;

    public HomeAfterLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeAfterLoginFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static HomeAfterLoginFragment newInstance(String param1, String param2) {
        HomeAfterLoginFragment fragment = new HomeAfterLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The values travel in the arguments Bundle because the framework recreates fragments
        // through the empty constructor and restores only their arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the constructor directly instead
        // of through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreateView, so the header shows the totals cached from the last transaction
        // response before the new request returns, and refreshes them whenever the user comes back
        // to this screen.
        setCustomerInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_after_login, container, false);
        // Must run first, since everything below dereferences the view fields it fills.
        initView(view);

        // Only a placeholder until callCategory's response replaces the whole list.
        categoryList = new ArrayList<>();


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _rvProduct.setLayoutManager(layoutManager);

        // Each RecyclerView needs its own layout manager, because one instance cannot be attached
        // to two lists.
        LinearLayoutManager translayoutManager = new LinearLayoutManager(getActivity());
        translayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _rvTransaksi.setLayoutManager(translayoutManager);


        // Starts the load chain: transactions, then categories in that response's onNext. The
        // progress bar is hidden when categories arrive or either request fails.
        callLastTransaksi();

        _rvProduct.setNestedScrollingEnabled(false);
        _rvTransaksi.setNestedScrollingEnabled(false);
        // Only hides the banner; the next transaction response that carries info shows it again.
        _closeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _infobg.setVisibility(View.GONE);
            }
        });

        _depositbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cekActiveDeposit();
            }
        });

        // One listener shared by the transactions tile and the more button, so both open the same
        // history screen under the tag historytransaksi.
        View.OnClickListener gotoTransaksiList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener = (PageListener) getActivity();
                listener.addFragment("","historytransaksi", TransactionListFragment.newInstance("",""));
            }
        };

        _trxbg.setOnClickListener(gotoTransaksiList);
        _btmore.setOnClickListener(gotoTransaksiList);

        _komisibg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener = (PageListener) getActivity();
                listener.addFragment("","cashback", CashbackFragment.newInstance("",""));
            }

        });

        return view;
    }

    private void callLastTransaksi(){
        // Hidden again only in callCategory's onNext or in either request's onError; the
        // transaction onNext leaves it visible while categories load.
        _pb.setVisibility(View.VISIBLE);
        // A new adapter for each call, so rows appended by addData never pile onto a previous
        // load's rows.
        tAdapter = new TransactionAdapter(getActivity());
        _rvTransaksi.setAdapter(tAdapter);

        // The request is scoped by the customer id saved under the preference key id.
        Observable<TransactionObject> transList = App.getRestClient().getApiService().transaction_last("transaction_last",Pref.callString(getActivity(),"id"));
        subTrans = transList
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TransactionObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // The chain stops here: callCategory is never reached, so no category
                        // request is made and the product list gets no adapter.
                        CommonUtilities.connectionError(getActivity());
                        e.printStackTrace();
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TransactionObject transactionObject) {
                        // Totals are persisted before being shown because setCustomerInfo reads
                        // only preferences, which lets the same values appear now and on later
                        // resumes.
                        Pref.saveString(getActivity(),"ttldeposit",transactionObject.getCustomer_total_deposit());
                        Pref.saveString(getActivity(),"ttltransaksi",transactionObject.getCustomer_total_transaksi());
                        Pref.saveString(getActivity(),"ttlkomisi",transactionObject.getCustomer_total_komisi());

                        setCustomerInfo();

                        // A status of error hides the whole recent-transactions section instead of
                        // showing an empty list; any other status appends the data to the adapter.
                        // The status must not be null here.
                        if(transactionObject.getStatus().equals("error")){
                            _transaksibg.setVisibility(View.GONE);
                            _rvTransaksi.setVisibility(View.GONE);
                        }else{
                            tAdapter.addData(transactionObject.getData());
                            _transaksibg.setVisibility(View.VISIBLE);
                            _rvTransaksi.setVisibility(View.VISIBLE);
                        }

                        // The banner is shown only when info is present, and Html.fromHtml turns
                        // markup in the description into styled text.
                        if(transactionObject.getInfo() != null && !transactionObject.getInfo().equals("")) {
                            _infoTitle.setText(transactionObject.getInfo().getContent_name());
                            _infoDesc.setText(Html.fromHtml(transactionObject.getInfo().getContent_desc()));
                            _infobg.setVisibility(View.VISIBLE);
                        }else{
                            _infobg.setVisibility(View.GONE);
                        }

                        // Captured as final for the click listener below; with no info it stays
                        // null, and the tag would become "detailinfo" + null, that is
                        // detailinfonull.
                        final String id = transactionObject.getInfo() != null ? transactionObject.getInfo().getContent_id() : null;

                        // Replaced on every response, so a tap hides the banner and opens the
                        // details of the latest info item.
                        _infobg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                _infobg.setVisibility(View.GONE);
                                listener = (PageListener) getActivity();
                                listener.addFragment("",  "detailinfo" + id, DetailInfoFragment.newInstance(id,""));
                            }
                        });


                        // Categories are requested only after a successful transaction response,
                        // which makes the two calls run strictly one after the other.
                        callCategory();
                    }
                });
    }

    /**
     * Reads only cached preference values, so it needs no response and can run from onResume as
     * well as from the transaction callback.
     */
    private void setCustomerInfo(){
        _total_deposit.setText(Pref.callString(getActivity(),"ttldeposit"));
        _total_transaksi.setText(Pref.callString(getActivity(),"ttltransaksi"));
        _total_komisi.setText(Pref.callString(getActivity(),"ttlkomisi"));
    }

    private void initView(View view){
        _rvTransaksi = (RecyclerView) view.findViewById(R.id.rvTransaksi);
        _rvProduct = (RecyclerView) view.findViewById(R.id.rvProduct);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
        _closeInfo = (ImageView) view.findViewById(R.id.ivInfoclose);
        _infobg = (RelativeLayout) view.findViewById(R.id.infobg);
        _total_deposit = (TextView) view.findViewById(R.id.tvDepositTotal);
        _total_transaksi = (TextView) view.findViewById(R.id.tvTransaksiTotal);
        _total_komisi = (TextView) view.findViewById(R.id.tvKomisiTotal);
        _depositbg = (RelativeLayout) view.findViewById(R.id.depositbg);
        _transaksibg = (RelativeLayout) view.findViewById(R.id.transaksibg);
        _trxbg = (RelativeLayout) view.findViewById(R.id.trxbg);
        _komisibg = (RelativeLayout) view.findViewById(R.id.komisibg);
        _nodata = (TextView) view.findViewById(R.id.tvNoData);
        _btmore = (Button) view.findViewById(R.id.btmore);
        _infoTitle = (TextView) view.findViewById(R.id.tvInfoTittle);
        _infoDesc = (TextView) view.findViewById(R.id.tvInfoDesc);
    }

    /**
     * Second step of the load chain; on success it installs a new ProductAdapter over the response
     * list and ends the loading state.
     */
    private void callCategory() {

        Observable<List<Category>> list_category = App.getRestClient().getApiService().list_category("category_home");

        subscription = list_category
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Category>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                        _pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<Category> categories) {
                        categoryList = categories;
                        adapter = new ProductAdapter(getActivity(),categoryList);
                        _rvProduct.setAdapter(adapter);
                        _rvProduct.setVisibility(View.VISIBLE);
                        _pb.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Asks the server for the active deposit on every tap. Navigation happens only when a response
     * arrives; a failed request leaves the screen unchanged and shows a connection error.
     */
    private void cekActiveDeposit(){
        Observable<Deposit> cekActiveDeposit = App.getRestClient().getApiService().active_deposit("active_deposit",Pref.callString(getActivity(),"id"));
        subscriptionDeposit = cekActiveDeposit
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Deposit>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(Deposit deposits) {
                        // Stored in the field because goToDepositPage reads it from there instead
                        // of taking a parameter.
                        deposit = deposits;
                        goToDepositPage();
                    }
                });
    }

    private void goToDepositPage(){
        listener = (PageListener) getActivity();
        // The seven deposit fields are passed as separate arguments, so their order must match the
        // parameter order of DepositFragment.newInstance.
        listener.addFragment("",  "deposit", DepositFragment.newInstance(deposit.getStatus(),deposit.getDeposit_id(),deposit.getDeposit_amount(),deposit.getDeposit_bank_to_acc(),deposit.getDeposit_bank_to(),deposit.getDeposit_bank_to_number(),deposit.getMin_deposit()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each null check covers a request that was never started, such as the deposit request
        // when the tile was never tapped.
        if (subTrans != null) {
            subTrans.unsubscribe();
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (subscriptionDeposit != null) {
            subscriptionDeposit.unsubscribe();
        }
    }
}
