/*
 * Builds the signed-out home screen. When the view is created it requests the home categories and
 * fills a vertical product list, while two buttons launch LoginActivity with an initFragment extra
 * of either login or register. Before launching, both buttons set the afterlogin preference to
 * true. The single network subscription delivers on the main thread and is released in onDestroy.
 */
package com.evvovik.hepipay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.evvovik.hepipay.Adapter.ProductAdapter;
import com.evvovik.hepipay.LoginActivity;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.model.Category;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeBeforeLoginFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private RecyclerView _rvProduct;
    /**
     * Replaced together with categoryList each time a category response arrives, instead of being
     * updated in place.
     */
    private ProductAdapter adapter;
    private List<Category> categoryList;
    private Subscription subscription;
    private ProgressBar _pb;
    private Button _login,_register;

    public HomeBeforeLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeBeforeLoginFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static HomeBeforeLoginFragment newInstance(String param1, String param2) {
        HomeBeforeLoginFragment fragment = new HomeBeforeLoginFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_before_login, container, false);
        // Must run first, since the lines below dereference the view fields it fills.
        initView(view);

        // Only a placeholder until callCategory's response replaces the whole list.
        categoryList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _rvProduct.setLayoutManager(layoutManager);


        _rvProduct.setNestedScrollingEnabled(false);

        // Runs from onCreateView, so the categories are fetched again each time the view is
        // recreated, not once per fragment instance.
        callCategory();

        _login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set to true before LoginActivity starts; the register button does the same.
                Pref.saveBoolean(getActivity(),"afterlogin",true);

                Intent i = new Intent(getActivity(),LoginActivity.class);
                // The two button handlers differ only in this extra value: login here, register in
                // the other handler.
                i.putExtra("initFragment","login");
                getActivity().startActivity(i);

            }
        });

        _register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pref.saveBoolean(getActivity(),"afterlogin",true);

                Intent i = new Intent(getActivity(),LoginActivity.class);
                i.putExtra("initFragment","register");
                getActivity().startActivity(i);
            }
        });


        return view;
    }

    private void initView(View view){
        _rvProduct = (RecyclerView) view.findViewById(R.id.rvProduct);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
        _register = (Button) view.findViewById(R.id.btRegister);
        _login = (Button) view.findViewById(R.id.btLogin);
    }

    /**
     * Loads the categories shown on this screen. On failure the progress bar is hidden, a
     * connection error is shown and the list keeps its previous state.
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
                        // The progress bar is hidden before the error is shown, so the screen does
                        // not stay in a loading state after a failure.
                        _pb.setVisibility(View.GONE);
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(List<Category> categories) {
                        categoryList = categories;
                        adapter = new ProductAdapter(getActivity(),categoryList);
                        // A fresh adapter is built over the response list, which replaces whatever
                        // the list showed before.
                        _rvProduct.setAdapter(adapter);
                        _rvProduct.setVisibility(View.VISIBLE);
                        _pb.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreateView never ran; unsubscribing keeps a late response from touching
        // views of a destroyed fragment.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
