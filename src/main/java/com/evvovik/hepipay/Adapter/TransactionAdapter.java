/*
 * Shows transaction history rows with customer number, product, date, status and product image,
 * and opens a detail screen on tap. Rows arrive through addData, which appends to an internal list
 * and redraws the whole list. Binding colours the status text and a side marker by status, loads
 * the image with Picasso, and serialises the whole TransactionHistory to JSON with Gson. The click
 * handler passes that JSON to TransactionDetailFragment through the Context, which must implement
 * PageListener.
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
import com.evvovik.hepipay.fragment.transactionhistory.TransactionDetailFragment;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.TransactionHistory;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty; rows appear only after addData.
     */
    private ArrayList<TransactionHistory> transactionList = new ArrayList<>();
    private Integer image;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView id,name,tgl,status;
        public ImageView img;
        public LinearLayout bg;
        /**
         * Marker beside the row, given the same colour as the status text.
         */
        public View pointer;

        public ViewHolder(View itemView) {
            super(itemView);
            id = (TextView) itemView.findViewById(R.id.idtrx);
            name = (TextView) itemView.findViewById(R.id.produk);
            tgl = (TextView) itemView.findViewById(R.id.tgltrx);
            status = (TextView) itemView.findViewById(R.id.status);
            img = (ImageView) itemView.findViewById(R.id.flag);
            bg = (LinearLayout) itemView.findViewById(R.id.bg);
            pointer = itemView.findViewById(R.id.pointer);
        }
    }

    public TransactionAdapter(Context ctxt) {
        this.context = ctxt;
    }

    /**
     * Appends dList after the existing rows, so overlapping data shows duplicates, and every row
     * is redrawn, not just the inserted range.
     */
    public void addData(ArrayList<TransactionHistory> dList) {
        this.transactionList.addAll(dList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listview_transaksi, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A local variable rather than a field, so nothing from this bind outlives it.
        TransactionHistory transaction = transactionList.get(position);

        // Example: customer number 0812 shows as "No Pel : 0812".
        holder.id.setText("No Pel : "+transaction.getTrans_customer_number());
        holder.name.setText(transaction.getPpob_product_name());
        holder.tgl.setText(transaction.getTrans_create_date());
        // Uppercased only for display. The switch below compares it lowercased. A null status
        // throws here.
        holder.status.setText(transaction.getTrans_status().toUpperCase());

        final String id = transaction.getTrans_id();
        // Serialised at bind time, so the detail screen receives the transaction as it was when
        // this row was bound.
        final String transaksi = new Gson().toJson(transaction);
        // Only the values "failed", "success", "pending" and "new", in any case, set a colour.
        // Any other status sets nothing, so a recycled row keeps the text and pointer colour from
        // its previous binding.
        switch (transaction.getTrans_status().toLowerCase()) {
            case "failed" :
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.hp_cancel_color));
                holder.pointer.setBackgroundColor(ContextCompat.getColor(context, R.color.hp_cancel_color));
                break;
            case "success" :
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.hp_completed_color));
                holder.pointer.setBackgroundColor(ContextCompat.getColor(context, R.color.hp_completed_color));
                break;
            case "pending" :
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.hp_yellow_dark));
                holder.pointer.setBackgroundColor(ContextCompat.getColor(context, R.color.hp_yellow_dark));
                break;
            case "new" :
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.hp_ok_color));
                holder.pointer.setBackgroundColor(ContextCompat.getColor(context, R.color.hp_ok_color));
                break;
        }
        // Picasso loads the image without blocking; a failed load shows noimage.
        Picasso.with(context).load(transaction.getPpob_product_image()).error(R.drawable.noimage).into(holder.img);

        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the constructor's Context, not the row's, and throws on click if it does
                // not implement PageListener. The tag, "detailtransaction" plus the transaction
                // id, differs for each transaction.
                PageListener listener = (PageListener) context;
                listener.addFragment("","detailtransaction"+id,
                        TransactionDetailFragment.newInstance(transaksi,""));
            }
        });


    }

}
