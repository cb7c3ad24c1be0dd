/*
 * Shows songs as a grid of cover images with selection styling. Each cover is a ".jpg" named after
 * the song id in the folder from a string resource, with a poster on failure. Selection state
 * comes from the SelectableAdapter_Grid base class, and a tap passes the view and its current
 * position to the registered listener.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class GridAdapter_Songs_Grid
        extends SelectableAdapter_Grid<GridAdapter_Songs_Grid.ViewHolder>
{


    private ItemClickListener clickListener;

    private ArrayList<SongsGridData> folderGridData;

    private Context context;


    public GridAdapter_Songs_Grid(Context pContext, final ArrayList<SongsGridData> folderGridData)
    {
        this.folderGridData = folderGridData;
        this.context = pContext;
    }

    @Override
    public GridAdapter_Songs_Grid.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.grid_item_songs, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // e.g. folder "/x/" and id 42 give "/x/42.jpg". There is no existence check: Glide shows
        // the poster as its error image when the file is missing or cannot be decoded.
        String songIcon = folderGridData.get(position)
                                        .getSongId() + ".jpg";
        String folder = context.getString(R.string.folder);
        String completePath = folder + songIcon;
        File f = new File(completePath);
        Uri uriSongIcon = Uri.fromFile(f);
        Glide.with(context)
             .load(uriSongIcon)
             .diskCacheStrategy(DiskCacheStrategy.ALL)
             .error(R.drawable.poster)
             .into(holder.bannerImage);


        // Border and overlay are set opposite each other: a selected cell shows the border and
        // hides the overlay, an unselected cell the reverse.
        holder.selectedBorder.setVisibility(isSelected(position)? View.VISIBLE : View.INVISIBLE);
        holder.selectedOverlay.setVisibility(isSelected(position)? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount()
    {
        return folderGridData.size();
    }


    public void setClickListener(ItemClickListener itemClickListener)
    {
        this.clickListener = itemClickListener;
    }


    public class ViewHolder
            extends RecyclerView.ViewHolder implements View
            .OnClickListener, View.OnLongClickListener
    {
        private ImageView bannerImage;
        private ImageView selectedBorder;
        private ImageView selectedOverlay;

        public ViewHolder(final View itemView)
        {
            super(itemView);
            // Overwrites the adapter's context with the item view's context, which later binds
            // use.
            context = itemView.getContext();
            bannerImage = (ImageView) itemView.findViewById(R.id.songIcon);
            selectedBorder = (ImageView) itemView.findViewById(R.id.selected_song);
            selectedOverlay = (ImageView) itemView.findViewById(R.id.selected_song_overlay);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition is read at tap time, so the listener gets the item's current
         * position; with no listener the tap is ignored.
         */
        @Override
        public void onClick(final View view)
        {
            if (clickListener != null)
            {
                clickListener.onClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(final View view)
        {
            return false;
        }
    }
}
