/*
 * Purchase form for one category. It loads the category's subcategories from the REST API, lists
 * their names in a spinner, and shows the selected subcategory's products through
 * SubProductAdapter. The adapter calls back getSubProduct with this fragment as the
 * PurchaseListener. getSubProduct checks the phone number and then opens the confirmation fragment
 * when the user is logged in, or LoginActivity when not. The spinner stays disabled until loading
 * finishes, and the Subscription is released in onDestroy.
 */
package com.evvovik.hepipay.fragment.transaction.Purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.hepipay.Adapter.SubProductAdapter;
import com.evvovik.hepipay.LoginActivity;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.app.App;
import com.evvovik.hepipay.fragment.ProductFragment;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.intface.PurchaseListener;
import com.evvovik.hepipay.model.Product;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements PurchaseListener so that the SubProductAdapter built in setProduct can pass a tapped
 * product back to getSubProduct.
 */
public class PurchaseFragment extends Fragment implements PurchaseListener {

    private TextView _labeltype;
    private TextView _title;
    private EditText _nohp;
    private RecyclerView _rvProduct;
    private ProgressBar _pb;
    private Button _btDaftar;
    private Spinner _spProduk;

    private String catid;
    private String catname;
    /**
     * The subcategory name that setProduct tries to preselect; it is stored under the "pos" key.
     */
    private String cat;

    private static final String CAT_ID = "catid";
    private static final String CAT_NAME = "catname";
    private static final String POS = "pos";

    private Subscription productSubscription;
    private PageListener listener;

    private List<Product> productList;

    /**
     * The spinner index matching cat. It stays 0, the default for an int field, when no entry
     * matches.
     */
    private int position;

    public PurchaseFragment() {
        // Required empty public constructor
    }

    public static PurchaseFragment newInstance(String catId, String catName, String cat) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle args = new Bundle();
        args.putString(CAT_ID, catId);
        args.putString(CAT_NAME, catName);
        args.putString(POS, cat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            catid = getArguments().getString(CAT_ID);
            catname = getArguments().getString(CAT_NAME);
            cat = getArguments().getString(POS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);

        initView(view);

        // The spinner is disabled so no choice can be made before the list arrives; only
        // onCompleted enables it again.
        _spProduk.setEnabled(false);
        // The match is exact and case-sensitive, and catname must be non-null because equals and
        // toUpperCase are called on it. Any other name keeps the layout's own label text.
        if (catname.equals("PULSA")) {
            _labeltype.setText("Provider");
        } else if (catname.equals("GAME ONLINE")) {
            _labeltype.setText("Game Voucher");
        }
        _title.setText(catname.toUpperCase());

        productList = new ArrayList<>();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _rvProduct.setLayoutManager(layoutManager);

        _rvProduct.setNestedScrollingEnabled(false);

        callProduct();

        // Opens the full product list through the host's PageListener; the cast fails if the host
        // does not implement it.
        _btDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener = (PageListener) getActivity();
                listener.addFragment("", "produklist", ProductFragment.newInstance("", ""));
            }
        });

        return view;
    }

    private void initView(View view) {
        _labeltype = (TextView) view.findViewById(R.id.tvTypeLabel);
        _title = (TextView) view.findViewById(R.id.tvTitle);
        _nohp = (EditText) view.findViewById(R.id.etIdPelanggan);
        _spProduk = (Spinner) view.findViewById(R.id.spCategory);
        _rvProduct = (RecyclerView) view.findViewById(R.id.rvProduct);
        _pb = (ProgressBar) view.findViewById(R.id.pb);
        _btDaftar = (Button) view.findViewById(R.id.btDaftarProduk);
    }

    private void callProduct() {
        _pb.setVisibility(View.VISIBLE);
        _rvProduct.setVisibility(View.GONE);
        Observable<List<Product>> list_product = App.getRestClient().getApiService().list_product("subcat", catid);

        // The request runs on an IO thread, and the callbacks run on the main thread so they can
        // update the views.
        productSubscription = list_product
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Product>>() {
                    @Override
                    public void onCompleted() {
                        _pb.setVisibility(View.GONE);
                        // Only reached on success, so after an error the spinner stays disabled.
                        _spProduk.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        _pb.setVisibility(View.GONE);
                        CommonUtilities.connectionError(getActivity());
                    }

                    @Override
                    public void onNext(List<Product> products) {
                        productList = products;
                        setProduct();
                    }
                });
    }

    private void setProduct() {
        // Builds one spinner label per entry from its category name. If several entries match cat,
        // the last one wins. For example, labels ["A","B"] with cat "B" give position 1.
        String[] prodk = new String[productList.size()];
        for (int i = 0; i < productList.size(); i++) {
            prodk[i] = productList.get(i).getCat();
            if (productList.get(i).getCat().equals(cat)) {
                position = i;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, prodk);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spProduk.setAdapter(adapter);
        // Preselects the entry matching cat, or the first entry when none matches.
        _spProduk.setSelection(position);

        _spProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position parameter here hides the field of the same name; the spinner's
                // chosen index picks which entry's nested products the list shows.
                _rvProduct.setAdapter(new SubProductAdapter(getActivity(), productList.get(position).getProduct(), PurchaseFragment.this));
                _rvProduct.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With nothing selected the product list is hidden rather than emptied.
                _rvProduct.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        productSubscription.unsubscribe();
    }

    @Override
    public void getSubProduct(String ProductId, String ProductName, String ProductFee, String ProductPrice) {
        if (_nohp.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "silahkan mengisi No HP terlebih dahulu.", Toast.LENGTH_SHORT).show();
        } else if (_nohp.getText().toString().trim().length() < 10) {
            Toast.makeText(getActivity(), "No Hp minimal 10 digit.", Toast.LENGTH_SHORT).show();
        } else {
            if (Pref.callBoolean(getActivity(), "login")) {
                listener = (PageListener) getActivity();
                // catname becomes the confirmation screen's jenis argument, and the phone number
                // is passed trimmed.
                listener.addFragment("", "purchaseconfirmation", PurchaseConfirmationFragment.newInstance(catid, catname, ProductId, ProductName, ProductFee, ProductPrice, _nohp.getText().toString().trim()));
            } else {
                // If the user is not logged in, LoginActivity opens with the initFragment extra
                // set to "login"; the chosen product is not passed along.
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.putExtra("initFragment", "login");
                getActivity().startActivity(i);
            }
        }
    }
}
