/*
 * Lists music tags as plain text rows, one per RightDrawerData entry, each showing its title. The
 * adapter keeps the list it is given, and clearData empties that same list in place before
 * notifying the removal.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_RecyclerView_Social_Music_Tags extends RecyclerView.Adapter<Adapter_RecyclerView_Social_Music_Tags.MyViewHolder> {

    private Context context;
    private Song_Repo_Helper repo;

    private ArrayList<RightDrawerData> rightData;

    public Adapter_RecyclerView_Social_Music_Tags(ArrayList<RightDrawerData> rightData, Context context) {
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.social_music_tag_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final RightDrawerData right = rightData.get(position);
        holder.title.setText(right.getTitle());
    }


    @Override
    public int getItemCount() {
        return rightData.size();
    }

    /**
     * The count is taken before the loop because size() shrinks as index 0 is removed once per
     * original element. An already empty list sends no notification.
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
     * Holds the single text view of a tag row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.text);
        }
    }
}
