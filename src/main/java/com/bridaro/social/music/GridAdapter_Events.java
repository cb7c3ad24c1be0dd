/*
 * Builds each cell of an event-category grid: a title, a mosaic of eight song cover tiles, a
 * random background colour behind each tile, an empty-category overlay and a play button. On each
 * bind, getIds asks Song_Repo_Helper for the category's song ids and pads them to eight. Each id
 * becomes a file path (the folder string resource plus the id plus ".jpg") that Glide loads, with
 * the poster drawable as fallback. The play icon sends the category's song ids to
 * Services_Media_Controller, and a tap on the cell opens Activity_Songs_List_Category, or shows a
 * snackbar when the category has no songs. The context field is shared by the adapter and its
 * holders, and each ViewHolder constructor overwrites it.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.util.ArrayList;

public class GridAdapter_Events extends RecyclerView.Adapter<GridAdapter_Events.ViewHolder> {
    /**
     * The caller's list is stored by reference. Item count, binding and both click paths all read
     * positions from it, so the adapter must be notified of any change to it.
     */
    private ArrayList<NewFolderGridData> folderGridData;
    /**
     * Used for resources, Glide, starting the activity and the service. Each ViewHolder
     * constructor replaces it with its item view's context.
     */
    private Context context;

    /**
     * One repository helper per adapter. It is queried on every bind through getIds and again on
     * every tap of the play icon or the cell.
     */
    private Song_Repo_Helper repo;

    //Pass the data on
    public GridAdapter_Events(Context context, ArrayList<NewFolderGridData> data) {
        this.folderGridData = data;
        this.context = context;

        repo = new Song_Repo_Helper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This layout must contain the title, the eight icon views, the gridOption play view and
        // the emptyFolder overlay that the ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_folders_playlists_test, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // Reset on every bind because holders are recycled between categories.
        viewHolder.gridPlay.setImageResource(R.drawable.ic_play_arrow_light_24dp);

        //Grid title
        viewHolder.bannerTitle.setText(folderGridData.get(position).getFolderGridName());
        //Grid image: made of 8 song images
        ArrayList<Integer> iconImages = getIds(folderGridData.get(position).getFolderGridName());

        //First icon
        String imagePhoto = iconImages.get(0) + ".jpg";
        // Path convention: the folder string resource followed by "<id>.jpg". For song id 42 this
        // is the folder string then "42.jpg".
        String realPathPhoto;
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        File imageFile;
        imageFile = new File(realPathPhoto);
        Uri imageUri = Uri.fromFile(imageFile);
        // DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk cache.
        // When the file cannot be loaded, the poster drawable is shown instead.
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon1);
        //Second icon
        imagePhoto = iconImages.get(1) + ".jpg";
        // The same steps repeat for tiles two to eight. Indices 0 to 7 are safe because getIds
        // returns at least eight entries for every list size it handles.
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        imageFile = new File(realPathPhoto);
        imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon2);
        //Third icon
        imagePhoto = iconImages.get(2) + ".jpg";
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        imageFile = new File(realPathPhoto);
        imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon3);
        //Fourth icon
        imagePhoto = iconImages.get(3) + ".jpg";
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        imageFile = new File(realPathPhoto);
        imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon4);
        //Fifth icon
        imagePhoto = iconImages.get(4) + ".jpg";
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        imageFile = new File(realPathPhoto);
        imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon5);
        //Sixth icon
        imagePhoto = iconImages.get(5) + ".jpg";
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        imageFile = new File(realPathPhoto);
        imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon6);
        //Seventh icon
        imagePhoto = iconImages.get(6) + ".jpg";
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        imageFile = new File(realPathPhoto);
        imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon7);
        //Eighth icon
        imagePhoto = iconImages.get(7) + ".jpg";
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        imageFile = new File(realPathPhoto);
        imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.icon8);

        //Set a random colour for all views i.e. if images not found
        viewHolder.icon1.setBackgroundColor(getMatColor());
        // Each call draws a fresh random colour, so neighbouring tiles usually differ.
        viewHolder.icon2.setBackgroundColor(getMatColor());
        viewHolder.icon3.setBackgroundColor(getMatColor());
        viewHolder.icon4.setBackgroundColor(getMatColor());
        viewHolder.icon5.setBackgroundColor(getMatColor());
        viewHolder.icon6.setBackgroundColor(getMatColor());
        viewHolder.icon7.setBackgroundColor(getMatColor());
        viewHolder.icon8.setBackgroundColor(getMatColor());

        //If there are no songs (getIds returns 9 placeholder ids), show folder empty
        if (iconImages.size() > 8) {
            // Only the zero-song branch of getIds adds nine entries. Any category with songs
            // yields exactly eight, so a size above eight marks an empty category.
            viewHolder.emptyFolder.setVisibility(View.VISIBLE);
        } else {
            viewHolder.emptyFolder.setVisibility(View.GONE);
        }

        //Set a click listener for the grid playicon
        viewHolder.gridPlay.setOnClickListener(new View.OnClickListener() {
            // Created again on every bind. It reads getAdapterPosition at click time, not the
            // bind-time position, so it follows the item if it has moved.
            @Override
            public void onClick(View v) {

                //Check if we have songs in this category to play
                ArrayList<Integer> songIds = repo.getShortcutSongIds(folderGridData.get(viewHolder.getAdapterPosition()).getFolderGridName(), "CATEGORY", "EVENT");
                // This list comes from getShortcutSongIds with "CATEGORY" and "EVENT", not from
                // the getCategorySongIds call used for the tiles. An empty result shows a snackbar
                // and starts no service.
                if (songIds.size() != 0) {
                    //Animate the title text of the item being played
                    YoYo.with(Techniques.Flash).playOn(viewHolder.itemView.findViewById(R.id.overviewFolderText));
                    // Flash plays on the title view looked up inside this cell, marking which
                    // category started playing.
                    Intent intent = new Intent(context, Services_Media_Controller.class);
                    //Play the songs of this category
                    intent.setAction("PLAY_CATEGORY");
                    // The service receives the ids as an integer list under "SONG_IDS" with the
                    // action "PLAY_CATEGORY".
                    intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                    context.startService(intent);

                } else {
                    Custom_Toast.showSnackBar(v, context, folderGridData.get(viewHolder.getAdapterPosition()).getFolderGridName() + " event list empty");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // One cell per entry in the list.
        return folderGridData.size();
    }


    //ViewHolder Class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //Create Views in the ViewHolder to be bound by contents from the adapter
        private TextView bannerTitle;
        /**
         * icon1 to icon8 are filled in order from entries 0 to 7 of the getIds list.
         */
        private ImageView icon1;
        private ImageView icon2;
        private ImageView icon3;
        private ImageView icon4;
        private ImageView icon5;
        private ImageView icon6;
        private ImageView icon7;
        private ImageView icon8;
        /**
         * Looked up by the gridOption id. onBindViewHolder gives it the play image and its click
         * listener.
         */
        private ImageView gridPlay;
        /**
         * Visible only for empty categories, and hidden again on every other bind so that recycled
         * holders are correct.
         */
        private RelativeLayout emptyFolder;

        //Create constructor to find and return the ViewHolder
        public ViewHolder(View itemView) {
            super(itemView);
            // Overwrites the adapter's context field, so later resource, Glide and intent calls
            // use the context of the most recently created holder.
            context = itemView.getContext();

            bannerTitle = (TextView) itemView.findViewById(R.id.overviewFolderText);
            icon1 = (ImageView) itemView.findViewById(R.id.icon1);
            icon2 = (ImageView) itemView.findViewById(R.id.icon2);
            icon3 = (ImageView) itemView.findViewById(R.id.icon3);
            icon4 = (ImageView) itemView.findViewById(R.id.icon4);
            icon5 = (ImageView) itemView.findViewById(R.id.icon5);
            icon6 = (ImageView) itemView.findViewById(R.id.icon6);
            icon7 = (ImageView) itemView.findViewById(R.id.icon7);
            icon8 = (ImageView) itemView.findViewById(R.id.icon8);
            gridPlay = (ImageView) itemView.findViewById(R.id.gridOption);
            emptyFolder = (RelativeLayout) itemView.findViewById(R.id.emptyFolder);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        //Process click on the ViewHolder i.e. the grid item itself
        @Override
        public void onClick(View view) {
            //Launch Activity appropriate to the position of the item
            boolean hasSongs = repo.checkCategorySize(folderGridData.get(getAdapterPosition()).getFolderGridName().toUpperCase(), "EVENT");
            // checkCategorySize gets the upper-cased name, as getIds does. The play button path
            // passes the name unchanged.
            if (hasSongs) {
                Intent allSongsIntent = new Intent(context, Activity_Songs_List_Category.class);
                // The extra key and the action are both "EVENT", and the extra holds the name as
                // displayed, not upper-cased.
                allSongsIntent.putExtra("EVENT", folderGridData.get(getAdapterPosition()).getFolderGridName());
                allSongsIntent.setAction("EVENT");
                context.startActivity(allSongsIntent);
            } else {
                Custom_Toast.showSnackBar(view, context, folderGridData.get(getAdapterPosition()).getFolderGridName() + " event list empty");
            }
        }
    }

    //Get the icon Ids
    private ArrayList<Integer> getIds(String value) {
        //Get an array of Song Ids
        ArrayList<Integer> songIds = repo.getCategorySongIds(value.toUpperCase(), "EVENT");

        //Prepare the eight song Ids, repeating when there are fewer songs
        ArrayList<Integer> iconIds = new ArrayList<>();

        // With eight or more songs, only the first eight ids are used and the rest are ignored.
        if (songIds.size() > 7) {
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
            iconIds.add(songIds.get(3));
            iconIds.add(songIds.get(4));
            iconIds.add(songIds.get(5));
            iconIds.add(songIds.get(6));
            iconIds.add(songIds.get(7));
        } else if (songIds.size() == 7) {
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
            iconIds.add(songIds.get(3));
            iconIds.add(songIds.get(4));
            iconIds.add(songIds.get(5));
            iconIds.add(songIds.get(6));
            iconIds.add(songIds.get(0));
        } else if (songIds.size() == 6) {
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
            iconIds.add(songIds.get(3));
            iconIds.add(songIds.get(4));
            iconIds.add(songIds.get(5));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
        } else if (songIds.size() == 5) {
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
            iconIds.add(songIds.get(3));
            iconIds.add(songIds.get(4));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
        } else if (songIds.size() == 4) {
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
            iconIds.add(songIds.get(3));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
            iconIds.add(songIds.get(3));
        } else if (songIds.size() == 3) {
            // Three songs a, b, c give a, b, c, a, b, c, a, b.
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(2));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
        } else if (songIds.size() == 2) {
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(1));
        } else if (songIds.size() == 1) {
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(0));
            iconIds.add(songIds.get(0));
        } else if (songIds.size() == 0) {
            // With no songs, the same number fills every tile. The ninth entry is never drawn and
            // only tells onBindViewHolder to show the empty overlay.
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
            iconIds.add(999999);
        }

        return iconIds;
    }


    //Get a random colour from the resources for filling in images not found
    private int getMatColor() {
        // Black is returned when the "mdcolor" array resource is absent, because getIdentifier
        // returns 0 for an unknown name.
        int returnColor = Color.BLACK;
        int arrayId = context.getResources().getIdentifier("mdcolor", "array", context.getPackageName());
        if (arrayId != 0) {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            // Math.random is in [0, 1), so the truncated product falls in 0 to length minus 1. For
            // ten colours and a draw of 0.57, the index is 5.
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            // The TypedArray goes back to the resource pool here and must not be read after this
            // call, which is why the colour is read first.
            colors.recycle();
        }
        return returnColor;
    }

}
