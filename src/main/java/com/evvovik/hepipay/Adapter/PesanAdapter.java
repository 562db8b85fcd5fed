/*
 * Lists message threads (Pesan) in a RecyclerView and opens a conversation screen when a row is
 * tapped. Data arrive only through addData, which appends to an internal list and redraws
 * everything, so repeated calls add to the list rather than replace it. Each bound row shows id,
 * division, subject, date and status. It captures the id and subject for its click handler, which
 * asks the Context, cast to PageListener, to add a ConversationFragment.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.fragment.pesan.ConversationFragment;
import com.evvovik.hepipay.intface.PageListener;
import com.evvovik.hepipay.model.Pesan;

import java.util.ArrayList;

public class PesanAdapter extends RecyclerView.Adapter<PesanAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so the list shows no rows until addData is called.
     */
    private ArrayList<Pesan> pesanList = new ArrayList<>();
    private PageListener listener;
    private Pesan pesan;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView id,divisi,subjek,date,status;
        public RelativeLayout bg;

        public ViewHolder(View itemView) {
            super(itemView);
            id = (TextView) itemView.findViewById(R.id.tvId);
            divisi = (TextView) itemView.findViewById(R.id.tvDivisi);
            subjek = (TextView) itemView.findViewById(R.id.tvSubjek);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            status = (TextView) itemView.findViewById(R.id.tvStatus);
            bg = (RelativeLayout) itemView.findViewById(R.id.bg);
         }
    }

    public PesanAdapter(Context ctxt) {
        this.context = ctxt;
    }

    /**
     * Appends after the existing rows, so passing the same list twice shows every item twice.
     * Every row is redrawn, not just the inserted range.
     */
    public void addData(ArrayList<Pesan> pList) {
        this.pesanList.addAll(pList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pesanList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listview_pesan, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        pesan = pesanList.get(position);

        // Example: an id of 42 shows as "#42".
        holder.id.setText("#"+pesan.getIdPesan());
        holder.divisi.setText(pesan.getDivisi());
        holder.subjek.setText(pesan.getSubjek());
        holder.date.setText(pesan.getDate());
        // Underscores become spaces, so "waiting_reply" shows as "waiting reply". A null status
        // throws here.
        holder.status.setText(pesan.getStatus().replace("_" ," "));

        final String id = pesan.getIdPesan();
        final String subjek = pesan.getSubjek();
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the constructor's Context, which must implement PageListener. The fragment
                // tag, "conversation" plus the id, differs for each thread.
                listener = (PageListener) context;
                listener.addFragment("","conversation"+id, ConversationFragment.newInstance(id,subjek));
            }
        });


    }

}
