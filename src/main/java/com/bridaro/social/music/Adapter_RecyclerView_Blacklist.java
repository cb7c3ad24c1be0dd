/*
 * Shows a list of songs as title and subtitle rows in a RecyclerView, reusing the all-songs row
 * layout. The adapter holds the list it is given rather than a copy. Its contents are emptied with
 * clearData and replaced with addData.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_RecyclerView_Blacklist extends RecyclerView.Adapter<Adapter_RecyclerView_Blacklist.MyViewHolder> {

    private ArrayList<SongData> songData;

    public Adapter_RecyclerView_Blacklist(Context context, ArrayList<SongData> data) {
        this.songData = data;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView songTitle, songSubTitle;

        public MyViewHolder(View view) {
            super(view);
            songTitle = (TextView) view.findViewById(R.id.songListItemTitle);
            songSubTitle = (TextView) view.findViewById(R.id.songListItemSubTitle);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_allsongs, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        SongData song = songData.get(position);
        holder.songTitle.setText(song.getSongTitle());
        holder.songSubTitle.setText(song.getSongSubTitle());
    }

    @Override
    public int getItemCount() {
        return songData.size();
    }

    /**
     * Removes items from the held list object itself, so a caller that passed in this list sees it
     * emptied too. The count is taken before the loop so the whole removed range can be announced
     * at once.
     */
    public void clearData() {
        int size = this.songData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.songData.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Announces all new rows as inserted from position 0, which matches the view only when the
     * adapter was empty, as it is after clearData.
     */
    public void addData(ArrayList<SongData> data) {
        int size = data.size();
        this.songData = data;
        this.notifyItemRangeInserted(0, size);
    }
}
