/*
 * Shows the songs of one category as a numbered, selectable list and maps row taps to playback or
 * selection. It works like the all-songs list but without artwork. With no selection, a tap starts
 * Services_Media_Controller to play the song, while in selection mode taps and long presses go to
 * the ItemClickListener. songId is set to the tapped song just before the listener runs so it can
 * be read back through getSongId. Selection state comes from the SelectableAdapter_Songs base, and
 * each row has a normal and a selected copy of its number, title and duration.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class Adapter_RecyclerView_Songs_Category extends SelectableAdapter_Songs<Adapter_RecyclerView_Songs_Category.MyViewHolder> {

    private Context context;

    private ArrayList<SongData> songData;
    /**
     * Id of the song passed along with the last listener call, read through getSongId.
     */
    public int songId;

    public int getSongId() {
        return songId;
    }

    private int color;

    public void setVibrantColor(int color) {
        this.color = color;
    }

    public Adapter_RecyclerView_Songs_Category(Context context, ArrayList<SongData> data) {
        this.context = context;
        this.songData = data;
    }


    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView songTitle, songNumber, selectedTitle, songNumberSelected, durationSelected, duration;
        ImageView selectedBackground;
        RelativeLayout durationOptionLayout;

        public MyViewHolder(View view) {
            super(view);
            songTitle = (TextView) view.findViewById(R.id.songTitle);
            selectedTitle = (TextView) view.findViewById(R.id.songTitleSelected);
            songNumber = (TextView) view.findViewById(R.id.songNumber);
            duration = (TextView) view.findViewById(R.id.songDuration);

            songNumberSelected = (TextView) view.findViewById(R.id.songNumberSelected);
            durationSelected = (TextView) view.findViewById(R.id.songDurationSelected);

            selectedBackground = (ImageView) view.findViewById(R.id.selectedBackground);

            durationOptionLayout = (RelativeLayout) view.findViewById(R.id.durationOptionLayout);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // A tap outside selection mode plays the song unless its row reports as selected, in
            // which case an EventBus message asks for the selection to be cleared.
            if (getSelectedItemCount() == 0) {
                if (!isSelected(getAdapterPosition())) {
                    YoYo.with(Techniques.Flash).playOn(view.findViewById(R.id.songTitle));

                    Intent intent = new Intent(context, Services_Media_Controller.class);
                    intent.putExtra("PLAY_THIS", songData.get(getAdapterPosition()).getSongId());
                    intent.setAction("PLAY_THIS");
                    context.startService(intent);
                } else {
                    EventBus.getDefault().post(new Events.ClearSelectionMessage(true));
                }


            } else {
                // In selection mode the song id is recorded first, so the listener can read it
                // while it handles the tap.
                if (clickListener != null) {
                    songId = songData.get(getAdapterPosition()).getSongId();
                    clickListener.onClick(view, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener this returns false, so the long press is treated as unhandled.
            return clickListener != null ? clickListener.onItemLongClicked(getAdapterPosition()) : false;
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        SongData song = songData.get(position);
        holder.songTitle.setText(song.getSongTitle());
        holder.selectedTitle.setText(song.getSongTitle());

        // The number shown is the song's own position value, not the adapter position, followed by
        // a dot; for example, 3 becomes "3.".
        holder.songNumber.setText(song.getPosition() + ".");
        holder.duration.setText(song.getDuration());

        holder.songNumberSelected.setText(song.getPosition() + ".");
        holder.durationSelected.setText(song.getDuration());

        // Visibility is set in both directions on every bind because holders are reused between
        // selected and unselected rows.
        holder.selectedBackground.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedTitle.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.songNumberSelected.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.durationSelected.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.durationOptionLayout.setVisibility(isSelected(position) ? View.GONE : View.VISIBLE);
        holder.durationOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Uses the holder's position at tap time rather than the position it was bound
                    // with.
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
     * Removes index 0 once per original element, so the same list object ends up empty, then
     * notifies the whole old range as removed.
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
     * Adopts the caller's list without copying it and reports its rows as inserted at 0, which
     * fits only an adapter that currently shows no rows.
     */
    public void addData(ArrayList<SongData> data) {
        int size = data.size();
        this.songData = data;
        this.notifyItemRangeInserted(0, size);
    }

}
