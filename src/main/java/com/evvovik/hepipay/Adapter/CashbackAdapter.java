/*
 * Shows cashback records as a scrolling list: callers pass batches of Cashback items to addData,
 * which appends them and refreshes, and RecyclerView then inflates one listview_cashback row per
 * visible item and fills its text fields from the matching record.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.model.Cashback;

import java.util.ArrayList;

public class CashbackAdapter extends RecyclerView.Adapter<CashbackAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Cashback> cashbackList = new ArrayList<>();


    public CashbackAdapter(Context ctxt) {
        this.context = ctxt;
    }

    /**
     * Appends instead of replacing, so a later call with the next batch keeps the earlier rows;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void addData(ArrayList<Cashback> dList) {
        cashbackList.addAll(dList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cashbackList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.listview_cashback, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the base class, which returns 0 for every position, so one view type and
        // one layout serve all rows.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Cashback cashback = cashbackList.get(position);
        // The transaction id gets a fixed prefix, so id 123 shows as "Trx ID : 123"; the other
        // fields are shown exactly as the record holds them.
        holder.id.setText("Trx ID : " + cashback.getFee_trx_id());
        holder.name.setText(cashback.getFee_product());
        holder.tgl.setText(cashback.getFee_date());
        holder.jam.setText(cashback.getFee_time());
        holder.amount.setText(cashback.getFee_amount());


    }

    /**
     * Looks up the row's views once when the holder is created, so binding a recycled row does not
     * repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView id, name, tgl, jam, amount;
        public View pointer;

        public ViewHolder(View itemView) {
            super(itemView);

            jam = (TextView) itemView.findViewById(R.id.jamtrx);
            id = (TextView) itemView.findViewById(R.id.idtrx);
            name = (TextView) itemView.findViewById(R.id.produk);
            tgl = (TextView) itemView.findViewById(R.id.tgltrx);
            amount = (TextView) itemView.findViewById(R.id.amount);
            pointer = itemView.findViewById(R.id.pointer);

        }


    }
}
