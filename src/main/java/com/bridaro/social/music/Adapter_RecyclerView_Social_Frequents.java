/*
 * Shows the user's most played tracks as a list, each row giving the title, how often it was
 * played, its like and listener counts, and whether it is uploaded. Rows are bound from a list of
 * Model_Metadata. Taps on the likes, listeners and upload areas either go to the
 * ItemClickListenerMyTracks with the row position and song id, or show a snackbar when there is
 * nothing to open. clearData and addData change the backing list and send range notifications so
 * the list redraws.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_RecyclerView_Social_Frequents extends SelectableAdapter_Social_Frequents<Adapter_RecyclerView_Social_Frequents.MyViewHolder> {

    private Context context;
    private Song_Repo_Helper repo;

    /**
     * Receives the likes, listeners and upload taps; it is read when a tap happens, not when the
     * row is bound, so the one last given to setClickListener is used.
     */
    private ItemClickListenerMyTracks clickListener;

    public void setClickListener(ItemClickListenerMyTracks itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Backing rows; addData swaps this reference for the caller's list rather than copying into
     * it.
     */
    private ArrayList<Model_Metadata> rightData;

    public Adapter_RecyclerView_Social_Frequents(ArrayList<Model_Metadata> rightData, Context context) {
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.social_container_frequent_items, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // position is captured as final for the click handlers, so a tap reports the position the
        // row had when it was bound.
        final Model_Metadata right = rightData.get(position);
        holder.title.setText(right.getSongTitle());
        // The plural form is used only above one: a count of 3 shows "3 times listened", while 1
        // shows "1 time listened".
        if (right.getPlayCount() > 1)
        holder.frequentRank.setText(right.getPlayCount() + " times listened");
        else
            holder.frequentRank.setText(right.getPlayCount() + " time listened");

        holder.favoriteLikes.setText(right.getLikesCount());
        // The like count is compared as text; only a value other than "0" opens the likes list
        // through the listener, otherwise a snackbar says there are no likes yet.
        if (!right.getLikesCount().equals("0")) {
            holder.viewLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view, position, right.getSongId());
                }
            });
        }else {
            holder.viewLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Custom_Toast.showSnackBar( view, context,  "Yet to get likes!"  );
                }
            });
        }

        holder.listenersCount.setText(right.getListenedCount());
        // Listeners follow the same pattern, but when the count is "0" the snackbar text depends
        // on whether the track is uploaded.
        if (!right.getListenedCount().equals("0")) {
            holder.viewListeners.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onListenedItemClick(view, position, right.getSongId());
                }
            });
        } else {
            holder.viewListeners.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (right.getIsUploaded().equals("TRUE"))
                        Custom_Toast.showSnackBar(view, context, "Yet to be listened by your friends!");
                    else
                        Custom_Toast.showSnackBar(view, context, "Upload track and enable your friends to listen this track");
                }
            });
        }


        // Upload state picks which of the two icons is shown and which is disabled; the click
        // handlers set below are attached to both icons either way.
        if (right.getIsUploaded().equals("TRUE")) {
            holder.uploaded.setVisibility(View.VISIBLE);
            holder.upload.setEnabled(false);
        } else {
            holder.upload.setVisibility(View.VISIBLE);
            holder.uploaded.setEnabled(false);
        }
        holder.uploaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Custom_Toast.showSnackBar(v, context, "Audio track is now available to your friends");
            }
        });
        holder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap on the upload icon is reported through onItemLongClicked with the song id,
                // not through onClick.
                clickListener.onItemLongClicked(v, position, right.getSongId());
            }
        });

    }


    @Override
    public int getItemCount() {
        return rightData.size();
    }

    /**
     * Removes from the front once per original element, so the list is emptied in place and anyone
     * holding the same list sees it empty. One removal notice and one change notice then cover the
     * whole old range.
     */
    public void clearData() {
        int size = this.rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.rightData.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
            this.notifyItemRangeChanged(0,size);
        }
    }

    /**
     * Adopts the given list as the backing data and reports all of its rows as inserted at 0. This
     * matches the adapter's state only when it held no rows before, for example right after
     * clearData.
     */
    public void addData(ArrayList<Model_Metadata> data) {
        int size = data.size();
        rightData = data;
        this.notifyItemRangeInserted(0, size);
        this.notifyItemRangeChanged(0,size);

    }

    /**
     * Caches the row's views once per inflated row so that binding does not look them up again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        ImageView uploaded, upload;
        TextView frequentRank, favoriteLikes, listenersCount;
        RelativeLayout viewLikes, viewListeners;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.frequentSongTitle);
            uploaded = (ImageView) view.findViewById(R.id.uploaded);
            upload = (ImageView) view.findViewById(R.id.upload);
            frequentRank = (TextView) view.findViewById(R.id.frequentCountLine);
            viewLikes = (RelativeLayout) view.findViewById(R.id.viewLikes);
            favoriteLikes = (TextView) view.findViewById(R.id.favoriteLikes);
            listenersCount = (TextView) view.findViewById(R.id.listenersCount);
            viewListeners = (RelativeLayout) view.findViewById(R.id.viewListeners);

        }
    }


    @Override
    public long getItemId(int position) {
        // The stable id is just the row index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a recycled holder is reused
        // only for the same position.
        return position;
    }

}
