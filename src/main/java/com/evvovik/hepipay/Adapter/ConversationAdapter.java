/*
 * Renders a chat thread in which each Conversation comes either from the customer or from the
 * other side. getItemViewType maps the type "customer" to 0 and anything else to 1, and
 * onCreateViewHolder picks the customer or admin row layout from that number. onBindViewHolder
 * then fills the date, the text, an optional image attachment and an avatar. New messages enter at
 * the top through add and batches at the end through addData, and tapping an attachment opens it
 * enlarged through viewImage.
 */
package com.evvovik.hepipay.Adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovik.hepipay.R;
import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.model.Conversation;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    /**
     * Created once in the constructor from the given context and reused for every row.
     */
    private LayoutInflater inflater = null;
    private Context context;
    private ArrayList<Conversation> conversationList = new ArrayList<>();


    public ConversationAdapter(Context ctxt) {
        this.context = ctxt;
        inflater = LayoutInflater.from(context);
    }

    public void addData(ArrayList<Conversation> dList) {
        conversationList.addAll(dList);
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0, so the newest message shows first; the whole list is then rebound.
     */
    public void add(Conversation conv) {
        conversationList.add(0, conv);
        notifyDataSetChanged();
    }


    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // getItemViewType returns only 0 or 1, so one of these branches always inflates a layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.listview_conversation_customer, parent, false);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.listview_conversation_admin, parent, false);
        }


        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {

        Conversation conversation = conversationList.get(position);


        holder.date.setText(conversation.getDate());
        holder.text.setText(conversation.getIsi());


        // An attachment counts as present only if the URL is non-null and is not the literal text
        // "null". Both branches set visibility because holders are recycled, and otherwise a row
        // without an attachment could keep showing the image of the message bound to it before.
        if (conversation.getImg() != null && !conversation.getImg().equals("null")) {


            Picasso.with(context).load(conversation.getImg())
                    .resize(100, 100)
                    .error(R.drawable.noimage)
                    .into(holder.imgAttach);
            holder.imgAttach.setVisibility(View.VISIBLE);


        } else {
            holder.imgAttach.setVisibility(View.GONE);
        }


        final String image = conversation.getImg();

        // The listener is attached even when the attachment is hidden; a view set to GONE is not
        // laid out and receives no taps, so it only fires for shown attachments.
        holder.imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewImage(image);

            }
        });


        // Customer messages show the signed-in user's picture from the URL saved under "image";
        // messages from the other side always show the default profile drawable.
        if (conversation.getType().equals("customer")) {

            Picasso.with(context).load(Pref.callString(context, "image"))
                    .resize(100, 100)
                    .error(R.drawable.noimageprofile)
                    .into(holder.img);

        } else {

            Picasso.with(context).load(R.drawable.noimageprofile)
                    .resize(100, 100)
                    .error(R.drawable.noimageprofile)
                    .into(holder.img);

        }
    }

    @Override
    public int getItemCount() {

        return conversationList.size();
    }

    @Override
    public int getItemViewType(int position) {

        int type;
        Conversation conversation = conversationList.get(position);
        if (conversation.getType().equals("customer")) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }


    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        public TextView date, text;
        public CircularImageView img;
        public ImageView imgAttach;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            text = (TextView) itemView.findViewById(R.id.tvText);
            img = (CircularImageView) itemView.findViewById(R.id.img);
            imgAttach = (ImageView) itemView.findViewById(R.id.imgattach);

        }


    }

    /**
     * Shows the attachment in a non-cancelable dialog, so neither the back key nor a tap outside
     * closes it and only the close icon dismisses it.
     */
    private void viewImage(String image) {
        final View alertLayout = LayoutInflater.from(context).inflate(R.layout.alertimage, null);
        ImageView img = (ImageView) alertLayout.findViewById(R.id.img);
        ImageView imgClose = (ImageView) alertLayout.findViewById(R.id.imgclose);

        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setView(alertLayout);
        alert.setCancelable(false);


        Picasso.with(context)
                .load(image)
                .error(R.drawable.noimage)
                .into(img);


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });


        alert.setView(alertLayout);
        alert.show();
    }


}
