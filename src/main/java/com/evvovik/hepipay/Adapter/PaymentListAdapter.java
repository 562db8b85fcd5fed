/*
 * Shows a list of SubProduct rows in a RecyclerView and opens a payment form for the row whose
 * button is tapped. onCreateViewHolder inflates the row layout, and ViewHolder looks up its views
 * once. onBindViewHolder fills in the name, fee and admin texts and attaches a click handler. The
 * handler carries the row's SubProduct as Gson JSON and hands it, with the module string, to the
 * Context given to the constructor, which must implement PageListener.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.fragment.transaction.Payment.PaymentFormFragment;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.SubProduct;
import com.google.gson.Gson;

import java.util.List;

public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder> {
    private Context context;
    private List<SubProduct> subProductList;
    private Integer[] background = { R.drawable.bglistgreen, R.drawable.bglistred, R.drawable.bglist_blue, R.drawable.bglistbrown};
    /**
     * Overwritten on every bind, so it holds only the most recently bound item; the click handler
     * uses the JSON captured per row instead.
     */
    private SubProduct subProduct;
    private String modul;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nama,fee,price;
        public LinearLayout bg;
        public Button beli;

        public ViewHolder(View itemView) {
            super(itemView);
            nama = (TextView) itemView.findViewById(R.id.tvNama);
            fee = (TextView) itemView.findViewById(R.id.tvNominal);
            price = (TextView) itemView.findViewById(R.id.tvHarga);
            bg = (LinearLayout) itemView.findViewById(R.id.bg);
            beli = (Button) itemView.findViewById(R.id.btBeli);
        }
    }

    /**
     * The list is held by reference, so later changes show only after a notify call. The module
     * string is passed unchanged to every form opened from this list.
     */
    public PaymentListAdapter(Context ctxt, List<SubProduct> cList, String modul) {
        this.context = ctxt;
        this.subProductList = cList;
        this.modul = modul;
    }

    @Override
    public int getItemCount() {
        return subProductList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listview_subproduct, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        subProduct = subProductList.get(position);
        // Serialised at bind time, not on click, so the form receives the item as it was when this
        // row was bound.
        final String payment = new Gson().toJson(subProduct);

        holder.nama.setText(subProduct.getName().toUpperCase());
        holder.fee.setText(subProduct.getFee());
        // The third text shows getAdmin(), whereas SubProductAdapter shows getPrice() in the same
        // row layout.
        holder.price.setText(subProduct.getAdmin());

        holder.beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the constructor's Context, not the row view's. The click throws
                // ClassCastException if that Context does not implement PageListener.
                PageListener listener = (PageListener) context;
                listener.addFragment("", "PaymentForm", PaymentFormFragment.newInstance(payment,"",modul));
            }
        });


    }

}
