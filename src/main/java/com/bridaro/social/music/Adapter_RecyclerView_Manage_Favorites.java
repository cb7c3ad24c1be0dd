/*
 * Shows favorite songs with a title, an album line and a circular cover, and marks each row as
 * selected or not using isSelected from the SelectableAdapter_Manage_Favorite_songs base. The
 * cover is read from a file named after the song id inside the folder given by the folder string
 * resource, with the bundled poster drawable as fallback. Taps and long taps on a row go to the
 * ItemClickListener with the row's position. clearData empties the list with one removal
 * notification, after which addData installs a new list and reports it as inserted from index 0.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class Adapter_RecyclerView_Manage_Favorites extends SelectableAdapter_Manage_Favorite_songs<Adapter_RecyclerView_Manage_Favorites.MyViewHolder>{
    private Context context;
    /**
     * Kept by reference, so clearData removes items from the list the constructor received.
     */
    private ArrayList<Model_Metadata> songData;
    Random rnd ;
    private ItemClickListener clickListener;
    public int songId;
    private int color;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setVibrantColor(int color)
    {
        this.color=color;
    }

    public Adapter_RecyclerView_Manage_Favorites(Context context, ArrayList<Model_Metadata> songData)
    {
        super();

        this.context  = context;
        this.songData = songData;
        rnd = new Random();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_manage_favorites, parent, false);
        return new MyViewHolder(v);

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Model_Metadata song = songData.get(position);

        holder.songTitle.setText(song.getSongTitle());
        // An empty album gets the fixed Unknown album text; equals is called on the album itself,
        // so it must not be null.
        if (!(song.getAlbum()).equals(""))
            holder.songSubTitle.setText("from " + song.getAlbum());
        else
            holder.songSubTitle.setText("from Unknown album");

        // Example: song id 42 gives 42.jpg, appended directly to the folder string, so that string
        // has to end with a path separator for the file to sit inside the folder.
        String imagename = song.getSongId() + ".jpg";

        String completeImagePath = context.getString(R.string.folder) + imagename;

        File imageCheck = new File(completeImagePath);

        // An existing cover file is loaded at 160 by 160 pixels, center-cropped and made circular.
        if (imageCheck.exists()) {

            Uri albumArtUri = Uri.fromFile(imageCheck);
            Glide.with(context)
                    .load(albumArtUri)
                    .asBitmap()
                    .override(160,160)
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
            // Without a cover file, the poster drawable is used at 150 by 150 pixels, with the
            // same circular treatment.
            Glide
                    .with(context)
                    .load(R.drawable.poster)
                    .asBitmap()
                    .override(150,150)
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

        // Exactly one of the two markers is shown: trackVisible for a selected position,
        // trackInvisible otherwise. The hidden one is INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        holder.trackVisible.setVisibility(isSelected(position)? View.VISIBLE : View.INVISIBLE);
        holder.trackInvisible.setVisibility(!isSelected(position)? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public int getItemCount() {
        return songData.size();
    }


    public int getSongId() {
        return songId;
    }

    public void clearData() {
        // Example: 5 songs give five remove(0) calls, then notifyItemRangeRemoved(0, 5); nothing
        // is sent for an empty list.
        int size = this.songData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.songData.remove(0);

            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    public void addData(ArrayList<Model_Metadata> list)
    {
        int size;
        size = list.size();
        songData = list;

        // Example: after clearData, a list of 4 songs gives notifyItemRangeInserted(0, 4).
        this.notifyItemRangeInserted(0, size);
    }

    /**
     * Registers the whole row for taps and long taps and keeps the row views that onBindViewHolder
     * fills, including both selection markers.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        TextView songTitle;
        TextView songSubTitle;
        ImageView songIcon;

        ImageView trackVisible;
        ImageView trackInvisible;

        public MyViewHolder(View view) {
            super(view);
            songTitle = (TextView)view.findViewById(R.id.songListItemTitle);
            songSubTitle = (TextView)view.findViewById(R.id.songListItemSubTitle);


            songIcon = (ImageView) view.findViewById(R.id.songListItemIcon);

            trackVisible = (ImageView) view.findViewById(R.id.trackVisible);
            trackInvisible = (ImageView) view.findViewById(R.id.trackInvisible);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the row's current adapter position; setClickListener must have been called
            // before the first tap.
            clickListener.onClick(view,getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // With no listener set, the long tap returns false and stays unconsumed.
            if(clickListener!=null) {
                return clickListener.onItemLongClicked(getAdapterPosition());
            }
            return false;
        }
    }
}
