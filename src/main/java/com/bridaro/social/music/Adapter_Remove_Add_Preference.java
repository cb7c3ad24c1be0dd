/*
 * Lists Social_Music_Preferences entries with a title, subtitle and remove icon. Remove taps are
 * forwarded with the bind-time position to an ItemClickListener. setClickListener must be called
 * before the first remove tap, because the tap handler calls the listener directly. clearData and
 * addData replace the contents with one range notification each.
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

public class Adapter_Remove_Add_Preference extends RecyclerView.Adapter<Adapter_Remove_Add_Preference.MyViewHolder> {

    private Context context;
    private ArrayList<Social_Music_Preferences> models;
    private Song_Repo_Helper repo;
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, subTitle;
        public ImageView remove;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tracksTitle);
            subTitle = (TextView) view.findViewById(R.id.tracksSubTitle);
            remove = (ImageView) view.findViewById(R.id.removePreference);
        }
    }


    public Adapter_Remove_Add_Preference(ArrayList<Social_Music_Preferences> models, Context context) {
        this.models = models;
        this.context = context;
        repo = new Song_Repo_Helper(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_remove_add_preferences, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The title shows the category name and the subtitle shows the category.
        Social_Music_Preferences model = models.get(position);
        holder.title.setText(model.getCategoryName());
        holder.subTitle.setText(model.getCategory());
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at the last bind, so it can differ from the
                // row's current place if items shifted without a rebind.
                clickListener.onClick(view, position);            }
        });
    }

    @Override

    public int getItemCount() {

        return models.size();

    }


    /**
     * Empties the list object in place from the front, then sends one removal notification
     * covering all count items. Nothing is sent for an empty list.
     */
    public void clearData() {
        int count = models.size();
        if (count > 0) {
            for (int x = 0; x < count; x++) {
                models.remove(0);
            }
            this.notifyItemRangeRemoved(0, count);
        }
    }


    /**
     * Keeps a reference to the given list and reports count inserts at 0. This matches the view
     * only when the adapter held nothing before.
     */
    public void addData(ArrayList<Social_Music_Preferences> preferences) {
        int count = preferences.size();
        models = preferences;
        this.notifyItemRangeInserted(0, count);

    }


}
