/*
 * Shows all songs as a selectable list with title, artist, duration and round cover art, and turns
 * row taps into either playback or selection changes. Selection state comes from the
 * SelectableAdapter_All base. With nothing selected, a tap starts Services_Media_Controller to
 * play the song; once rows are selected, taps go to the ItemClickListener instead. Before each
 * listener call, the tapped song's id is stored in songId so the listener can read it through
 * getSongId. Each row carries a normal and a selected copy of its texts, and binding toggles which
 * set is visible.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class Adapter_RecyclerView_Songs_All extends SelectableAdapter_All<Adapter_RecyclerView_Songs_All.MyViewHolder> {

    private Context context;
    Random rnd;
    private ArrayList<SongData> songData;

    /**
     * Id of the song last tapped in selection mode or through the duration option; it stays
     * unchanged until the next such tap.
     */
    public int songId;

    public int getSongId() {
        return songId;
    }

    private int color;

    public void setVibrantColor(int color) {
        this.color = color;
    }

    public Adapter_RecyclerView_Songs_All(Context context, ArrayList<SongData> data) {
        this.context = context;
        this.songData = data;
        this.rnd = new Random();
    }


    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * The holder itself handles the row's clicks and long clicks, as wired in its constructor.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView songTitle, songSubTitle, selectedTitle, songSubTitleSelected, durationSelected, duration;
        ImageView songIcon, selectedBackground;
        RelativeLayout durationOptionLayout;

        public MyViewHolder(View view) {
            super(view);

            songTitle = (TextView) view.findViewById(R.id.songListItemTitle);
            selectedTitle = (TextView) view.findViewById(R.id.songListItemTitleSelected);
            songSubTitle = (TextView) view.findViewById(R.id.songListItemSubTitle);
            duration = (TextView) view.findViewById(R.id.songDuration);

            songSubTitleSelected = (TextView) view.findViewById(R.id.songListItemSubTitleSelected);
            durationSelected = (TextView) view.findViewById(R.id.songDurationSelected);

            selectedBackground = (ImageView) view.findViewById(R.id.selected_overlay);
            songIcon = (ImageView) view.findViewById(R.id.songListItemIcon);
            durationOptionLayout = (RelativeLayout) view.findViewById(R.id.durationOptionLayout);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // With no selection active, a tap plays the song; if its row still counts as selected,
            // an EventBus message asks subscribers to clear the selection instead.
            if (getSelectedItemCount() == 0) {
                if (!isSelected(getAdapterPosition())) {
                    YoYo.with(Techniques.Flash).playOn(view.findViewById(R.id.songListItemTitle));

                    // The service gets the song id as the PLAY_THIS extra, with PLAY_THIS also set
                    // as the intent action.
                    Intent intent = new Intent(context, Services_Media_Controller.class);
                    intent.putExtra("PLAY_THIS", songData.get(getAdapterPosition()).getSongId());
                    intent.setAction("PLAY_THIS");
                    context.startService(intent);
                } else {
                    EventBus.getDefault().post(new Events.ClearSelectionMessage(true));
                }


            } else {
                // In selection mode the tap is forwarded to the listener along with the adapter
                // position; without a listener the tap is ignored.
                if (clickListener != null) {
                    songId = songData.get(getAdapterPosition()).getSongId();
                    clickListener.onClick(view, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false when no listener is set, so the long press is not consumed.
            return clickListener != null && clickListener.onItemLongClicked(getAdapterPosition());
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
        holder.selectedTitle.setText(song.getSongTitle());
        // An empty subtitle shows "Unknown artists" in both the normal and the selected text.
        if (!song.getSongSubTitle().equals("")) {
            holder.songSubTitle.setText(song.getSongSubTitle());
            holder.songSubTitleSelected.setText(song.getSongSubTitle());
        } else {
            holder.songSubTitle.setText("Unknown artists");
            holder.songSubTitleSelected.setText("Unknown artists");
        }


        holder.duration.setText(song.getDuration());
        holder.durationSelected.setText(song.getDuration());

        // Cover art is looked up as a file named after the song id inside the folder from the
        // folder string resource; for example, song 42 gives that folder followed by "42.jpg".
        final String fileName = song.getSongId() + ".jpg";
        String completePath = context.getString(R.string.folder) + fileName;

        final File file = new File(completePath);
        if (file.exists()) {

            Uri imageUri = Uri.fromFile(file);
            // Existing art is decoded at 160 by 160 and center cropped, then wrapped in a circular
            // drawable instead of being shown as a plain bitmap.
            Glide
                    .with(context)
                    .load(imageUri)
                    .asBitmap()
                    .override(160, 160)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.songIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.songIcon.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            // Without a file, the poster drawable is shown the same round way, at 150 by 150.
            Glide
                    .with(context)
                    .load(R.drawable.poster)
                    .asBitmap()
                    .override(150, 150)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.songIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.songIcon.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        // Selected rows show the overlay and the selected texts and hide the duration option
        // entirely. Unselected rows do the reverse, so rebinding after a selection change
        // refreshes the look of a reused holder.
        holder.selectedBackground.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedTitle.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.durationSelected.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.durationOptionLayout.setVisibility(isSelected(position) ? View.GONE : View.VISIBLE);
        // The handler reads the holder's adapter position at tap time, so it stays correct if rows
        // moved since binding.
        holder.durationOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    songId = songData.get(holder.getAdapterPosition()).getSongId();
                    clickListener.onClick(v, holder.getAdapterPosition());

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songData.size();
    }

    /**
     * Empties the shared list in place, front first, using the size counted before the loop, and
     * notifies one removal range.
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
     * Takes over the caller's list and reports its rows as inserted from 0. This matches the
     * adapter's state only when it held no rows before.
     */
    public void addData(ArrayList<SongData> data) {
        int size = data.size();
        this.songData = data;
        this.notifyItemRangeInserted(0, size);
    }

}
