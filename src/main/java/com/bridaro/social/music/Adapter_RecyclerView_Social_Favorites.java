/*
 * Shows the user's favorite tracks; each row has a title, an album line, a likes count, a
 * listeners count and an upload state icon. Taps on those parts go to an
 * ItemClickListenerMyTracks. onBindViewHolder fills a row from its Model_Metadata and attaches new
 * click handlers on each bind, and those handlers capture the bound position and song id. Counts
 * arrive as strings, and a count of "0" turns a tap into an explanatory snackbar instead of a
 * listener call. clearData and addData empty and replace the backing list.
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

public class Adapter_RecyclerView_Social_Favorites extends SelectableAdapter_Social_Favorites<Adapter_RecyclerView_Social_Favorites.MyViewHolder> {

    private ArrayList<Model_Metadata> rightData;
    private Context context;
    private Song_Repo_Helper repo;

    /**
     * The likes, listeners and upload handlers call this without checking it, so setClickListener
     * must run before any row can be tapped.
     */
    private ItemClickListenerMyTracks clickListener;
    public void setClickListener(ItemClickListenerMyTracks itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        ImageView uploaded, upload;
        TextView frequentRank;
        TextView favoriteLikes;
        RelativeLayout viewLikes;
        TextView listenersCount;
        RelativeLayout viewListeners;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView)view.findViewById(R.id.frequentSongTitle);
            uploaded = (ImageView)view.findViewById(R.id.uploaded);
            upload = (ImageView)view.findViewById(R.id.upload);
            frequentRank = (TextView)view.findViewById(R.id.frequentCountLine);
            favoriteLikes = (TextView)view.findViewById(R.id.favoriteLikes);
            viewLikes = (RelativeLayout) view.findViewById(R.id.viewLikes);
            listenersCount = (TextView)view.findViewById(R.id.listenersCount);
            viewListeners = (RelativeLayout) view.findViewById(R.id.viewListeners);
        }
    }

    public Adapter_RecyclerView_Social_Favorites(ArrayList<Model_Metadata> rightData, Context context) {
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.social_container_frequent_items, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Model_Metadata right = rightData.get(position);

        // A null entry leaves the row's views as they were.
        if(right != null){

            holder.title.setText(right.getSongTitle());

            // An empty album shows "from Unknown album"; the album must be non-null, since equals
            // is called on it.
            if(!right.getAlbum().equals(""))
                 holder.frequentRank.setText("from "+ right.getAlbum());
            else
                holder.frequentRank.setText("from Unknown album");


            // Likes are shown only when a count is present; a count such as "3" makes a tap call
            // onClick with the song id, while "0" only shows a snackbar.
            if(right.getLikesCount() != null){
                holder.favoriteLikes.setText(right.getLikesCount());

                if(!right.getLikesCount().equals("0")){
                    holder.viewLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onClick(v, position, right.getSongId());
                        }
                    });
                }else{
                    holder.viewLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Custom_Toast.showSnackBar(v, context, "Yet to get likes!");
                        }
                    });
                }
            }

            // Listeners follow the same pattern through onListenedItemClick; for "0", the snackbar
            // text depends on whether isUploaded is "TRUE".
            if(right.getListenedCount() != null){
                holder.listenersCount.setText(right.getListenedCount());

                if(!right.getListenedCount().equals("0")){
                    holder.viewListeners.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onListenedItemClick(v, position, right.getSongId());
                        }
                    });
                }else{
                    holder.viewListeners.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(right.getIsUploaded().equals("TRUE")){
                                Custom_Toast.showSnackBar(v, context, "Yet to be listened by your friends!");
                            }else{
                                Custom_Toast.showSnackBar(v, context, "Upload track and enable your friends to listen this track");
                            }
                        }
                    });
                }
            }

            // Only the icon matching the state is made visible and the other is disabled; any
            // value other than "TRUE" counts as not uploaded.
            if(right.getIsUploaded() != null)
                //When upload information is obtained
                {

                    //Reshuffling the visibility
                    if(right.getIsUploaded().equals("TRUE")){
                        holder.uploaded.setVisibility(View.VISIBLE);
                        holder.upload.setEnabled(false);
                    }else{
                        holder.upload.setVisibility(View.VISIBLE);
                        holder.uploaded.setEnabled(false);
                    }

                // Both icons get handlers whatever the state; the uploaded icon only confirms that
                // the track is available.
                holder.uploaded.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Custom_Toast.showSnackBar(v, context, "Audio track is now available to your friends");
                    }
                });

                holder.upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on upload reaches onItemLongClicked with the bound position and
                        // song id.
                        clickListener.onItemLongClicked(v,position, right.getSongId());
                    }
                });
            }

        }

    }

    @Override
    public int getItemCount() {
        return rightData.size();
    }

    public void clearData() {
        // Removes the front entry size times, emptying the caller's list, then notifies removal
        // and change for rows 0 to size minus 1.
        int size = this.rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.rightData.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
            this.notifyItemRangeChanged(0, size);
        }
    }

    /**
     * Swaps in the caller's list as it is and reports all its rows as inserted and changed, for
     * example rows 0 to 4 for five tracks.
     */
    public void addData(ArrayList<Model_Metadata> data)
    {
        int size = data.size();
        this.rightData = data;
        this.notifyItemRangeInserted(0, size);
        this.notifyItemRangeChanged(0, size);
    }

    //Each position gets its own id and view type
    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Because a recycled holder is only rebound to its own position, icon visibility set on an
     * earlier bind stays with that row.
     */
    @Override public int getItemViewType(int position) {
        return position;
    }
}
