/*
 * Shows categories as vertical rows, each with a title and its own horizontal RecyclerView of
 * subcategories. onBindViewHolder uppercases the category name and builds a fresh
 * ProductChildAdapter for the row. That adapter receives the category's id and name so that a
 * tapped tile knows its parent.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.model.Category;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private Context context;
    private List<Category> categoryList;
    /**
     * Overwritten on every bind; only the current bind reads it.
     */
    private Category category;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView rvCatChild;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            rvCatChild = (RecyclerView) itemView.findViewById(R.id.rvCatChild);
         }
    }

    public ProductAdapter(Context ctxt, List<Category> cList) {
        this.context = ctxt;
        this.categoryList = cList;
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listview_product, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        category = categoryList.get(position);

        // A null category name throws here.
        holder.title.setText(category.getCat_name().toUpperCase());

        // A new layout manager and adapter are set on every bind because a recycled row must drop
        // the previous category's tiles and show this category's subcategories.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.rvCatChild.setLayoutManager(layoutManager);
        ProductChildAdapter adapter = new ProductChildAdapter(context,
                category.getSubCategory(),
                category.getCat_id(),
                category.getCat_name());
        holder.rvCatChild.setAdapter(adapter);

    }

}
