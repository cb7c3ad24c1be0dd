/*
 * Shows a read-only ranked list of Social_Music_Preferences, numbering rows from 1. Each row has
 * the category name, the category and a placeholder poster. There is no click handling. clearData
 * and addData replace the contents with one range notification each.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class Adapter_RecyclerView_View_people extends RecyclerView.Adapter<Adapter_RecyclerView_View_people.MyViewHolder> {


    private Context context;
    private ArrayList<Social_Music_Preferences> rightData;
    private Song_Repo_Helper repo;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView pic;
        TextView frequentRank;
        TextView count;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.favoriteCategoryName);
            frequentRank = (TextView) view.findViewById(R.id.favoriteCategory);
            count = (TextView) view.findViewById(R.id.preference_count);
            pic = (ImageView) view.findViewById(R.id.favoriteCategoryIcon);

        }


    }


    public Adapter_RecyclerView_View_people(ArrayList<Social_Music_Preferences> preferences, Context context) {

        rightData = preferences;
        this.context = context;
        repo = new Song_Repo_Helper(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_view_preferences, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Social_Music_Preferences preference = rightData.get(position);
        holder.title.setText(preference.getCategoryName());
        holder.frequentRank.setText(preference.getCategory());
        // position + 1 is added as an int before "." is appended, so the first row shows "1." and
        // position 9 shows "10.".
        holder.count.setText(position + 1+".");
        // Every row gets the same poster resource, cached on disk with DiskCacheStrategy.ALL, with
        // the poster also used as the error image.
        Glide.with(context).load(R.drawable.poster)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(holder.pic);


    }

    @Override

    public int getItemCount() {

        return rightData.size();

    }


    /**
     * Removes the head element once per original item, emptying the same list object, then sends
     * one removal notification. An empty list is left untouched and nothing is sent.
     */
    public void clearData() {
        int songCount = rightData.size();
        if (songCount > 0) {
            for (int x = 0; x < songCount; x++) {
                rightData.remove(0);
            }
            this.notifyItemRangeRemoved(0, songCount);
        }
    }


    /**
     * Adopts the given list by reference. Reporting an insert of its full size at 0 is correct
     * only after the adapter was emptied.
     */
    public void addData(ArrayList<Social_Music_Preferences> songDatas) {
        int songCount = songDatas.size();
        rightData = songDatas;
        this.notifyItemRangeInserted(0, songCount);

    }


}
