/*
 * Lists SubProduct purchase options with name, fee and price, and reports the chosen one to a
 * Fragment rather than opening a screen itself. The adapter keeps the caller's ArrayList, so later
 * changes to it appear only after a notify call. Each bind captures id, name, fee and price as
 * strings. The buy button passes them to the Fragment given at construction, which must implement
 * PurchaseListener.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.intface.PurchaseListener;
import com.evvovik.hepipay.model.SubProduct;

import java.util.ArrayList;

public class SubProductAdapter extends RecyclerView.Adapter<SubProductAdapter.ViewHolder> {
    private Context context;
    private ArrayList<SubProduct> subProductList;
    /**
     * Receives the selection. It is cast to PurchaseListener on every click, so a Fragment that
     * does not implement it fails only when a button is tapped.
     */
    private Fragment fragmentcontext;
    private SubProduct subProduct;
    private PurchaseListener purchaseListener;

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

    public SubProductAdapter(Context ctxt, ArrayList<SubProduct> spList, Fragment f) {
        this.context = ctxt;
        this.subProductList = spList;
        this.fragmentcontext = f;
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
        // Captured per bind, so each button reports its own row even though later binds overwrite
        // the subProduct field.
        final String id = subProduct.getId();
        final String name = subProduct.getName();
        final String fee = subProduct.getFee();
        final String price = subProduct.getPrice();

        // A null name throws here. The third text shows getPrice(), whereas PaymentListAdapter
        // shows getAdmin() in the same layout.
        holder.nama.setText(subProduct.getName().toUpperCase());
        holder.fee.setText(subProduct.getFee());
        holder.price.setText(subProduct.getPrice());

        holder.beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseListener = (PurchaseListener) fragmentcontext;
                purchaseListener.getSubProduct(id, name, fee, price);
            }
        });


    }

}
