/*
 * Shows inquiry data as rows of a label and a value. An item whose label equals "TEXTCENTER",
 * ignoring case, gets view type 0 and the single layout with only its value bound. Every other
 * item gets type 1, the data_list_item layout and both fields, and every value is parsed as HTML.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.model.Transaction;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {

    private LayoutInflater inflater = null;
    private Context context;
    private ArrayList<Transaction.InquiryData> itemList = new ArrayList<>();

    public ListAdapter(Context ctxt) {
        this.context = ctxt;
        inflater = LayoutInflater.from(context);
    }

    public void addData(ArrayList<Transaction.InquiryData> dList) {
        itemList.addAll(dList);
        notifyDataSetChanged();
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // getItemViewType returns only 0 or 1, so one of these branches always inflates a layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.data_list_item_single, parent, false);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.data_list_item, parent, false);
        }

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {

            Transaction.InquiryData item = itemList.get(position);
            // The TEXTCENTER marker selects the layout and is never written into the row as a
            // caption.
            if (!item.getLabel().equalsIgnoreCase("TEXTCENTER")) {
                holder.label.setText(item.getLabel());
            }


        // Values may carry markup, so Html.fromHtml renders it; "<b>10.000</b>" shows as 10.000 in
        // bold.
        holder.value.setText(Html.fromHtml(item.getValue()));

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        Transaction.InquiryData item = itemList.get(position);

        if (item.getLabel().equalsIgnoreCase("TEXTCENTER")) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }


    /**
     * Both lookups run for either layout; findViewById returns null for any id the inflated layout
     * does not contain.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        public TextView label, value;


        public ListViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.labelTv);
            value = (TextView) itemView.findViewById(R.id.valueTv);


        }


    }

}
