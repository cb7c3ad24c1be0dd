/*
 * Shows music preference categories in a grid; each cell has a category name, a category line and
 * the bundled poster image. clearData empties the list in place, and addData swaps in the caller's
 * list and announces its rows as inserted from the top.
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

public class Adapter_RecyclerView_Social_Categories extends RecyclerView.Adapter<Adapter_RecyclerView_Social_Categories.MyViewHolder> {

    private ArrayList<Social_Music_Preferences> rightData;
    private Context context;
    private Song_Repo_Helper repo;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        TextView frequentRank;
        public ImageView pic;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.favoriteCategoryName);
            frequentRank = (TextView) view.findViewById(R.id.favoriteCategory);
            pic = (ImageView) view.findViewById(R.id.favoriteCategoryIcon);
        }
    }

    public Adapter_RecyclerView_Social_Categories(ArrayList<Social_Music_Preferences> rightData, Context context) {
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.social_music_categories_grid_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Social_Music_Preferences right = rightData.get(position);

        holder.title.setText(right.getCategoryName());
        holder.frequentRank.setText(right.getCategory());

        // Every cell shows the poster drawable, cross-faded in and disk-cached in all forms, with
        // the same drawable used as the error image.
        Glide.with(context)
                .load(R.drawable.poster)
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
     * Removes the front entry size times, then reports rows 0 to size minus 1 as removed; for 4
     * categories that is rows 0 to 3.
     */
    public void clearData() {
        int size = this.rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.rightData.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Keeps the given list itself and reports all its rows as inserted at 0; calling clearData
     * first makes the view's old row count zero, which keeps these notices consistent.
     */
    public void addData(ArrayList<Social_Music_Preferences> data){
        int size = data.size();
        this.rightData = data;
        this.notifyItemRangeInserted(0,size);
    }
}
