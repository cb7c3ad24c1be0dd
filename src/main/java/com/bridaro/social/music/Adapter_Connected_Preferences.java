/*
 * Shows music preference entries as rows with a 1-based rank, the category name and the category,
 * plus an add icon. A tap on the add icon is passed to the ItemClickListener with the view and row
 * position. clearData and addData empty and replace the list with matching change notices.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_Connected_Preferences extends RecyclerView.Adapter<Adapter_Connected_Preferences.MyViewHolder> {

    private Context context;
    /**
     * Held by reference; clearData empties it in place and addData replaces it.
     */
    private ArrayList<Social_Music_Preferences> models;
    private Song_Repo_Helper repo;
    /**
     * Must be set through setClickListener before an add icon is tapped, as the click calls it
     * without a check.
     */
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public Adapter_Connected_Preferences(ArrayList<Social_Music_Preferences> models, Context context) {
        this.models = models;
        this.context = context;
        this.repo = new Song_Repo_Helper(this.context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView number;
        public TextView title;
        public TextView subTitle;
        public ImageView add;

        public MyViewHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.number);
            title = (TextView) view.findViewById(R.id.tracksTitle);
            subTitle = (TextView) view.findViewById(R.id.tracksSubTitle);
            add=(ImageView)view.findViewById(R.id.addPreference);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_connected_preferences, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Social_Music_Preferences preference = models.get(position);
        holder.title.setText(preference.getCategoryName());
        holder.subTitle.setText(preference.getCategory());
        // Rank is the position plus one, so the first row shows "1".
        holder.number.setText((position + 1) + "");

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one this holder was bound at, captured when the listener was
                // created.
                clickListener.onClick(view,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Calls remove(0) once per element, then sends one removal notice for the whole range; e.g. 5
     * items give notifyItemRangeRemoved(0, 5). An empty list sends nothing.
     */
    public void clearData() {
        int size = this.models.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.models.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Replaces the list reference; the insert notice at 0 fits only when the adapter showed no
     * rows before, as after clearData.
     */
    public void addData(ArrayList<Social_Music_Preferences> rModels) {
        int size = rModels.size();
        this.models = rModels;
        this.notifyItemRangeInserted(0, size);
    }
}
