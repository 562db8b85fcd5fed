/*
 * Shows the subcategories of one parent category as image tiles and routes a tap by login state
 * and parent id. Each bind sets the uppercased name and loads the image with Picasso, showing a
 * placeholder if loading fails. When a logged-in user taps a tile, a parent id other than "0"
 * opens a purchase screen for the parent, and parent id "0" opens a payment screen for the tapped
 * subcategory. A user who is not logged in is sent to LoginActivity after a preference flag is
 * saved.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.hepipay.LoginActivity;
import com.evvovik.hepipay.R;
import com.evvovik.hepipay.fragment.transaction.Payment.PaymentFragment;
import com.evvovik.hepipay.fragment.transaction.Purchase.PurchaseFragment;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.SubCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductChildAdapter extends RecyclerView.Adapter<ProductChildAdapter.ViewHolder> {
    private Context context;
    private List<SubCategory> subCategoryList;
    private SubCategory subCategory;
    private PageListener listener;
    /**
     * Parent category for every tile in this list; IdParent decides between purchase and payment
     * on tap.
     */
    private String IdParent,NameParent;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView img;
        public RelativeLayout bg;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tittle);
            img = (ImageView) itemView.findViewById(R.id.img);
            bg = (RelativeLayout) itemView.findViewById(R.id.bg);
         }
    }

    public ProductChildAdapter(Context ctxt, List<SubCategory> scList, String ParentCategoryId, String ParentCategoryName) {
        this.context = ctxt;
        this.subCategoryList = scList;
        this.IdParent = ParentCategoryId;
        this.NameParent = ParentCategoryName;
    }

    @Override
    public int getItemCount() {
        return subCategoryList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gridview_childproduct, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        subCategory = subCategoryList.get(position);

        holder.title.setText(subCategory.getCat().toUpperCase());

        // Picasso loads into the recycled ImageView without blocking; a failed load shows noimage.
        Picasso.with(context).load(subCategory.getImage()).error(R.drawable.noimage).into(holder.img);

        final String cat = subCategory.getCat();
        final String id = subCategory.getId();
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener = (PageListener) context;
                // Read at tap time, so a login that completes after the list was bound still takes
                // effect.
                if (Pref.callBoolean(context, "login")){
                    // Example: with parent "5", PurchaseFragment opens for category 5 with the
                    // tile's name. With parent "0", PaymentFragment opens keyed by the tile's own
                    // id. A null IdParent throws here.
                    if(!IdParent.equals("0")) {
                        // The tag depends only on the parent id, so all tiles under one parent
                        // share it, whereas the payment tag below uses each tile's id.
                        listener.addFragment("",
                                "purhcase"+IdParent,
                                PurchaseFragment.newInstance(IdParent, NameParent, cat));
                    } else {
                        listener.addFragment("",
                                "payment"+id,
                                PaymentFragment.newInstance(id,"",cat));
                    }
                } else {
                    // Sets "afterlogin" to true before starting LoginActivity with initFragment
                    // "login". The tapped tile's id and name are not passed to it.
                    Pref.saveBoolean(context,"afterlogin",true);
                    Intent i = new Intent(context, LoginActivity.class);
                    i.putExtra("initFragment", "login");
                    context.startActivity(i);
                }
            }
        });


    }

}
