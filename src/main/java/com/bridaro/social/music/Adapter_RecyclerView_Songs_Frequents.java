/*
 * Shows frequently played songs with title, duration, play count, a selected look and a
 * duration/options area. A row tap depends on selection mode. With nothing selected, a tap flashes
 * the title and starts Services_Media_Controller with a "PLAY_THIS" intent that carries the song
 * id. Once anything is selected, taps go to the ItemClickListener, and songId is recorded first so
 * the listener can read it through getSongId. Long presses and taps on the options area always go
 * to the listener.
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

public class Adapter_RecyclerView_Songs_Frequents extends SelectableAdapter_Frequents<Adapter_RecyclerView_Songs_Frequents.MyViewHolder> {


    private Context context;
    private ArrayList<SongData> songData;
    private ItemClickListener clickListener;
    /**
     * Written just before each click is forwarded, so getSongId called inside the listener
     * callback returns the id of the tapped row.
     */
    public int songId;
    private int color;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setVibrantColor(int color) {
        this.color = color;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView songTitle, selectedTitle;
        TextView duration, durationSelected;
        ImageView selectedBackground;
        TextView playCount;
        RelativeLayout durationOptionLayout;

        public MyViewHolder(View view) {
            super(view);

            songTitle = (TextView) view.findViewById(R.id.songTitle);
            selectedTitle = (TextView) view.findViewById(R.id.songTitleSelected);
            duration = (TextView) view.findViewById(R.id.songDuration);
            durationSelected = (TextView) view.findViewById(R.id.songDurationSelected);
            selectedBackground = (ImageView) view.findViewById(R.id.selectedBackground);
            playCount = (TextView) view.findViewById(R.id.songPlayCount);
            durationOptionLayout = (RelativeLayout) view.findViewById(R.id.durationOptionLayout);


            // The holder itself handles taps and long presses on the whole row.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);


        }


        @Override
        public void onClick(final View view) {

            // A selected count of zero means the list is not in selection mode.
            if (getSelectedItemCount() == 0) {
                if (!isSelected(getAdapterPosition())) {
                    YoYo.with(Techniques.Flash)
                            .playOn(view.findViewById(R.id.songTitle));
                    Intent startMedia = new Intent(context, Services_Media_Controller.class);
                    // The row index is read at tap time through getAdapterPosition, so it follows
                    // items that have moved since the bind.
                    startMedia.putExtra("PLAY_THIS", songData.get(getAdapterPosition()).getSongId());
                    startMedia.setAction("PLAY_THIS");
                    context.startService(startMedia);
                } else {
                    // Asks the listening screen, over EventBus, to clear the selection.
                    EventBus.getDefault().post(new Events.ClearSelectionMessage(true));
                }
            } else if (clickListener != null) {
                songId = songData.get(getAdapterPosition()).getSongId();
                clickListener.onClick(view, getAdapterPosition());
            }

        }


        @Override
        public boolean onLongClick(View view) {
            // Without a listener the method returns false, so the long press is not consumed and
            // normal handling continues.
            if (clickListener != null) {
                return clickListener.onItemLongClicked(getAdapterPosition());
            } else {
                return false;
            }

        }
    }


    public Adapter_RecyclerView_Songs_Frequents(Context context, ArrayList<SongData> songs) {

        this.context = context;
        songData = songs;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_frequents, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        SongData song = songData.get(position);
        holder.songTitle.setText(song.getSongTitle());
        holder.selectedTitle.setText(song.getSongTitle());
        holder.duration.setText(song.getDuration());
        holder.durationSelected.setText(song.getDuration());
        holder.playCount.setText(song.getPlayCount());
        // Selected rows show the background and the selected copies of title and duration. They
        // also hide durationOptionLayout with GONE, so it takes no space. Every view is set on
        // each bind because holders are recycled.
        holder.selectedBackground.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.selectedTitle.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        holder.durationSelected.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

        holder.durationOptionLayout.setVisibility(isSelected(position) ? View.GONE : View.VISIBLE);

        // This tap goes to the listener whatever the selection mode, and it uses the holder's
        // current adapter position, not the bind-time one.
        holder.durationOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    songId = songData.get(holder.getAdapterPosition()).getSongId();
                    clickListener.onClick(view, holder.getAdapterPosition());
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return songData.size();
    }

    public int getSongId() {
        return songId;
    }

    /**
     * Empties the same list object in place from the front, then sends one removal notification.
     * Nothing is sent when the list is already empty.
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
     * Takes the given list by reference and reports it as inserted at 0, which matches the view
     * only after clearData.
     */
    public void addData(ArrayList<SongData> songDatas) {
        int songCount = songDatas.size();
        songData = songDatas;
        this.notifyItemRangeInserted(0, songCount);

    }
}
