/*
 * Shows a list of SongData rows, each with a circular cover thumbnail, a selection overlay and an
 * options icon that opens a popup menu. Its play and delete choices are posted on the default
 * EventBus as messages that carry the row position. Binding reads the songData list, and the
 * selected look comes from the inherited isSelected. clearData empties that list in place and
 * addData swaps in a new list, and each sends one range notification so RecyclerView animates the
 * change. addData reports its items as inserted at position 0, so it matches the view only when
 * the adapter is already empty, as it is after clearData.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class Adapter_RecyclerView_Songs_Chunks extends SelectableAdapter_Chunks<Adapter_RecyclerView_Songs_Chunks.MyViewHolder> {

    private Context context;
    private ArrayList<SongData> songData;
    /**
     * Holds the most recently opened popup; each tap on any row's options icon replaces it with a
     * new one.
     */
    private PopupMenu popupMenu;

    /**
     * The selected title and subtitle are a second copy of the text, shown only over the overlay
     * when the row is selected.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView songTitle, songSubTitle;
        TextView selectedTitle, selectedSubTitle;
        ImageView songImage, chunkOptions;
        View selectedOverlay;

        public MyViewHolder(View view) {
            super(view);
            songTitle = (TextView) view.findViewById(R.id.songListItemTitle);
            songSubTitle = (TextView) view.findViewById(R.id.songListItemSubTitle);
            selectedTitle = (TextView) view.findViewById(R.id.songListItemTitleSelected);
            selectedSubTitle = (TextView) view.findViewById(R.id.songListItemSubTitleSelected);
            songImage = (ImageView) view.findViewById(R.id.songListItemIcon);
            selectedOverlay = view.findViewById(R.id.selected_overlay);
            chunkOptions = (ImageView) view.findViewById(R.id.chunkOptions);
        }
    }


    public Adapter_RecyclerView_Songs_Chunks(Context context, ArrayList<SongData> songs) {

        this.context = context;
        songData = songs;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_chunks, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        SongData song = songData.get(position);
        holder.songTitle.setText(song.getSongTitle());
        holder.songSubTitle.setText(song.getSongSubTitle());
        // The cover path is the folder string resource joined directly to "<songId>.jpg", so the
        // resource must end with a path separator; for example, songId 42 becomes folder +
        // "42.jpg".
        String fileName = song.getSongId() + ".jpg";
        String ftemp = context.getString(R.string.folder) + fileName;
        File path = new File(ftemp);
        // With no cover file on disk, the bundled poster drawable is used. Both branches decode to
        // a 160x160 centre-cropped bitmap.
        if (path.exists()) {
            Uri uri = Uri.fromFile(path);
            Glide.with(context)
                    .load(uri)
                    .asBitmap()
                    .override(160, 160)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.songImage) {
                        // setResource is overridden to wrap the bitmap in a circular
                        // RoundedBitmapDrawable, so the thumbnail is drawn as a circle and not a
                        // square.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.songImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            Glide.with(context)
                    .load(R.drawable.poster)
                    .asBitmap()
                    .override(160, 160)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.songImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.songImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }


        holder.selectedTitle.setText(song.getSongTitle());
        holder.selectedSubTitle.setText(song.getSongSubTitle());
        // Visibility is set for both the selected and unselected cases, because holders are
        // recycled and a holder last bound to a selected row would otherwise keep its overlay.
        holder.selectedTitle.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedSubTitle.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

        // The listener is replaced on every bind and captures this bind's position, so the posted
        // position is the one from the last bind, not a value read when the tap happens.
        holder.chunkOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wrapper applies R.style.PopupMenu to the popup only, leaving the host
                // context's theme unchanged.
                Context wrapper = new ContextThemeWrapper(context, R.style.PopupMenu);
                popupMenu = new PopupMenu(wrapper, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the play and delete items return true; any other menu id is
                        // reported as unhandled.
                        boolean result = true;
                        switch (menuItem.getItemId()) {
                            case R.id.chunk_play:
                                EventBus.getDefault().post(new Events.ChunkPlayMessage(position));
                                break;
                            case R.id.chunk_delete:
                                EventBus.getDefault().post(new Events.ChunkDeleteMessage(position));
                                break;
                            default:
                                result = false;
                                break;
                        }
                        return result;
                    }
                });
                popupMenu.inflate(R.menu.chunk_menu);

                popupMenu.show();
            }
        });

    }

    @Override

    public int getItemCount() {

        return songData.size();

    }


    /**
     * Removes the head element songCount times, emptying the same list object the adapter was
     * given, then sends one removal notification for the whole range. An empty list sends no
     * notification.
     */
    public void clearData() {
        int songCount = songData.size();
        if (songCount > 0) {
            for (int x = 0; x < songCount; x++) {
                songData.remove(0);
            }
            this.notifyItemRangeRemoved(0, songCount);
        }
    }


    /**
     * Keeps a reference to the given list, not a copy, so a later clearData empties the caller's
     * list too.
     */
    public void addData(ArrayList<SongData> songDatas) {
        int songCount = songDatas.size();
        songData = songDatas;
        this.notifyItemRangeInserted(0, songCount);

    }


}
