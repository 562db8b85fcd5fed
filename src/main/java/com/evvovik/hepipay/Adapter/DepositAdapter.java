/*
 * Lists deposit records, with each row showing its id, amount, date, status and the logo of the
 * receiving bank. onBindViewHolder colours the status text and the side pointer by status, picks
 * the logo from the bank name and loads it with Picasso. Tapping a row asks the hosting context,
 * cast to PageListener, to open DepositDetailFragment for that deposit. New batches are appended
 * through addData.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.fragment.deposit.DepositDetailFragment;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.Deposit;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DepositAdapter extends RecyclerView.Adapter<DepositAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Deposit> depositList = new ArrayList<>();
    /**
     * Scratch value that holds the logo resource chosen for the row being bound; every
     * onBindViewHolder call overwrites it.
     */
    private Integer image;


    public DepositAdapter(Context ctxt) {
        this.context = ctxt;
    }

    public void addData(ArrayList<Deposit> dList) {
        depositList.addAll(dList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return depositList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.listview_deposit, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Deposit deposit = depositList.get(position);
        // The label shows getdpid, while the click handler below passes getDeposit_id, so the
        // shown id and the one sent to the detail page come from different fields.
        holder.id.setText("ID : " + deposit.getdpid());
        holder.uang.setText(deposit.getDeposit_amount());
        holder.tgl.setText(deposit.getDeposit_create_date());
        holder.status.setText(deposit.getDeposit_status().toUpperCase());


        final String id = deposit.getDeposit_id();
        // Matching is case-sensitive on the raw status, so "success" gets the completed colour
        // while the label above shows "SUCCESS".
        switch (deposit.getDeposit_status()) {
            case "cancel":
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.hp_cancel_color));
                holder.pointer.setBackgroundColor(ContextCompat.getColor(context, R.color.hp_cancel_color));
                break;
            case "success":
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.hp_completed_color));
                holder.pointer.setBackgroundColor(ContextCompat.getColor(context, R.color.hp_completed_color));
                break;
            case "pending":
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.hp_yellow_dark));
                holder.pointer.setBackgroundColor(ContextCompat.getColor(context, R.color.hp_yellow_dark));
                break;

            case "new":
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.hp_ok_color));
                holder.pointer.setBackgroundColor(ContextCompat.getColor(context, R.color.hp_ok_color));
                break;
        }

        // Upper-casing first lets "bri" or "Bri" match "BRI"; any bank name without a case here
        // falls to the noimage drawable.
        String s = deposit.getDeposit_bank_to().toUpperCase();

        switch (s) {
            case "BRI":
                image = R.drawable.bankbri;
                break;
            case "BNI":
                image = R.drawable.bankbni;
                break;
            case "BCA":
                image = R.drawable.bankbca;
                break;

            case "MANDIRI":
                image = R.drawable.bankmandiri;
                break;
            case "FREE VOUCHER":
                image = R.drawable.bankhp;
                break;
            default:
                image = R.drawable.noimage;
                break;
        }

        // image is a drawable resource id, so Picasso loads it locally; the error drawable is used
        // only if that load fails.
        Picasso.with(context).load(image).error(R.drawable.noimage).into(holder.img);


        // id is captured in a final local so each row's listener opens its own deposit, and the
        // tag "detaildeposit" plus the id is distinct per deposit, so id 45 gives
        // "detaildeposit45". The cast throws ClassCastException if the adapter was built with a
        // context that does not implement PageListener.
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageListener listener = (PageListener) context;
                listener.addFragment("", "detaildeposit" + id, DepositDetailFragment.newInstance(id, ""));
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView id, uang, tgl, status;
        public ImageView img;
        public LinearLayout bg;
        public View pointer;

        public ViewHolder(View itemView) {
            super(itemView);

            id = (TextView) itemView.findViewById(R.id.idtrx);
            uang = (TextView) itemView.findViewById(R.id.uang);
            tgl = (TextView) itemView.findViewById(R.id.tgltrx);
            status = (TextView) itemView.findViewById(R.id.status);
            img = (ImageView) itemView.findViewById(R.id.flag);
            bg = (LinearLayout) itemView.findViewById(R.id.bg);
            pointer = itemView.findViewById(R.id.pointer);

        }


    }
}
