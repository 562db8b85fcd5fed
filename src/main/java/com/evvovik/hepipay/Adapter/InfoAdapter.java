/*
 * Shows information items as a list of striped rows with a title, an HTML-rendered description and
 * an image. Tapping a row asks the hosting context, through PageListener, to open
 * DetailInfoFragment for that item's content id. Items are appended in batches through addData.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.fragment.info.DetailInfoFragment;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.Info;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {

    private Context context;
    /**
     * Assigned from the context only when a row is tapped, not in the constructor, so it stays
     * null until the first click.
     */
    private PageListener listener;
    private ArrayList<Info> infoList = new ArrayList<>();

    public InfoAdapter(Context ctxt) {
        this.context = ctxt;

    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public void addData(ArrayList<Info> iList) {
        infoList.addAll(iList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.listview_info, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Info info = infoList.get(position);
        final String id = info.getContent_id();
        holder.title.setText(info.getContent_name());
        // Html.fromHtml turns markup in the description into styled text instead of showing the
        // raw tags.
        holder.desc.setText(Html.fromHtml(info.getContent_desc()));

        Picasso.with(context).load(info.getContent_image())
                .error(R.drawable.noimage).into(holder.img);

        // Stripes rows by position parity: positions 0, 2 and 4 get the even background and 1, 3
        // and 5 the odd one. Both branches set a background, so a recycled row never keeps the
        // stripe of its previous position.
        int p = position % 2;
        if (p == 0) {
            holder.bg.setBackgroundResource(R.drawable.bglist_even);
        } else {
            holder.bg.setBackgroundResource(R.drawable.bglist_odd);
        }


        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener = (PageListener) context;
                // The fragment tag joins "detailinfo" with the id, so id 7 gives "detailinfo7".
                listener.addFragment("","detailinfo"+id, DetailInfoFragment.newInstance(id,""));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public ImageView img;
        public LinearLayout bg;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tvTitle);
            desc = (TextView) itemView.findViewById(R.id.tvDesc);
            img = (ImageView) itemView.findViewById(R.id.img);
            bg = (LinearLayout) itemView.findViewById(R.id.bg);

        }


    }
}
