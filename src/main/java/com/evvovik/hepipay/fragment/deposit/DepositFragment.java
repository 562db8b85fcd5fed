/*
 * Hosts the two-step deposit flow in a child container and marks the active step in a progress
 * header. The arguments carry the status and details of the last deposit. A success status opens
 * the confirmation step with those details, and any other value opens the add deposit form with
 * the minimum amount. The class implements PageListener so its child fragments can switch steps by
 * calling addFragment on their parent fragment. The history button goes through the activity's
 * PageListener instead.
 */
package com.evvovik.hepipay.fragment.deposit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.function.CommonUtilities;
import com.evvovik.hepipay.intface.PageListener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DepositFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DepositFragment extends Fragment implements PageListener {
    /**
     * Keys for the seven arguments that onCreate reads back.
     */
    private static final String STATUS = "status";
    private static final String ID = "id";
    private static final String AMOUNT = "amount";
    private static final String BANKACC = "acc";
    private static final String BANKTO = "to";
    private static final String BANKNUMBER = "number";
    private static final String MIN_DEPOSIT = "min_deposit";

    private String dStatus, dId, dAmount, dAcc, dTo, dNumber, mindeposit;

    private Button _historydeposit;
    private RelativeLayout _addProgressbg, _konfirmProgressbg;
    private TextView _addprg, _konfirmprg;
    /**
     * Assigned from the hosting activity when the history button is pressed, so that activity must
     * implement PageListener.
     */
    private PageListener listener;

    public DepositFragment() {
        // Required empty public constructor
    }

    public static DepositFragment newInstance(String status, String id, String amount, String acc, String to, String number, String mindeposit) {
        DepositFragment fragment = new DepositFragment();
        Bundle args = new Bundle();
        args.putString(STATUS, status);
        args.putString(ID, id);
        args.putString(AMOUNT, amount);
        args.putString(BANKACC, acc);
        args.putString(BANKTO, to);
        args.putString(BANKNUMBER, number);
        args.putString(MIN_DEPOSIT, mindeposit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dStatus = getArguments().getString(STATUS);
            dId = getArguments().getString(ID);
            dAmount = getArguments().getString(AMOUNT);
            dAcc = getArguments().getString(BANKACC);
            dTo = getArguments().getString(BANKTO);
            dNumber = getArguments().getString(BANKNUMBER);
            mindeposit = getArguments().getString(MIN_DEPOSIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit, container, false);
        initView(view);
        // Must come after initView, because addFragment enables and disables the header views.
        initDepositPage();
        _historydeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is opened through the activity's listener, not this fragment's child
                // container.
                listener = (PageListener) getActivity();
                listener.addFragment("", "deposithistory", DepositHistoryFragment.newInstance("",""));
            }
        });
        return view;
    }

    private void initView(View view) {
        _addProgressbg      = (RelativeLayout) view.findViewById(R.id.addDepositbg);
        _konfirmProgressbg  = (RelativeLayout) view.findViewById(R.id.konfirmDepositbg);
        _addprg             = (TextView) view.findViewById(R.id.tvAdd);
        _konfirmprg         = (TextView) view.findViewById(R.id.tvKonfirm);
        _historydeposit     = (Button) view.findViewById(R.id.btRiwayatDeposit);
    }

    private void initDepositPage() {
        // Status success opens the confirmation step with the stored transfer details. Any other
        // value opens the add form.
        if(dStatus.equals("success")){
            addFragment("", "konfirmdeposit", ConfirmDepositFragment.newInstance(dId, dAmount, dAcc, dTo, dNumber));
        }else{
            addFragment("", "adddeposit", AddDepositFragment.newInstance(mindeposit, ""));
        }
    }

    @Override
    public void addFragment(String title, String page, Fragment frg) {
        CommonUtilities.hideSoftKeyboard(getActivity());
        // The child fragment manager keeps the step pages inside this fragment. The page string
        // serves as both the fragment tag and the back stack entry name.
        getChildFragmentManager().beginTransaction().replace(R.id.childContainer, frg, page).addToBackStack(page).commit();
        if(page.equals("adddeposit")){
            _addprg.setEnabled(true);
            _addProgressbg.setEnabled(true);
            _konfirmprg.setEnabled(false);
            _konfirmProgressbg.setEnabled(false);
        }else{
            _addprg.setEnabled(false);
            _addProgressbg.setEnabled(false);
            _konfirmprg.setEnabled(true);
            _konfirmProgressbg.setEnabled(true);
        }
    }

    /**
     * Required by PageListener; this fragment ignores replace requests.
     */
    @Override
    public void replaceFragment(String title, String page, Fragment frg) {

    }
}
