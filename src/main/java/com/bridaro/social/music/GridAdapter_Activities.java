/*
 * Grid adapter for folder tiles, each showing the folder name, a selection marker and four song
 * images. For each bound tile, getIds asks the repository for the song ids in that folder's name
 * and category and pads them to exactly four. Each id becomes a file path loaded with Glide, and
 * every icon gets a random background colour from getMatColor. Taps and long presses go to the
 * optional ItemClickListener, while the play icon posts a PlayGridOptionMessage with the folder
 * name on the default EventBus.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GridAdapter_Activities extends SelectableAdapter_Activities<GridAdapter_Activities.ViewHolder> {

    /**
     * Backing list. addData replaces this reference rather than copying into it.
     */
    private ArrayList<NewFolderGridData> folderGridData;
    /**
     * Set by the constructor, then overwritten by each ViewHolder with its item view's context.
     * Used for resources and for Glide loads.
     */
    private Context context;
    private ItemClickListener clickListener;

    /**
     * Repository used by getIds to look up the song ids for a folder.
     */
    Song_Repo_Helper repo;

    public GridAdapter_Activities(Context context, ArrayList<NewFolderGridData> folderGridData) {
        this.folderGridData = folderGridData;
        this.context = context;
        repo = new Song_Repo_Helper(context);
    }

    public GridAdapter_Activities.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_extra_categories, parent, false);

        return new GridAdapter_Activities.ViewHolder(itemView);
    }

    // replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final GridAdapter_Activities.ViewHolder holder, final int position) {

        holder.bannerTitle.setText(folderGridData.get(position).getFolderGridName());

        // isSelected comes from the selectable superclass. An unselected marker uses INVISIBLE
        // rather than GONE, so the tile keeps its layout space.
        holder.selectedFolder.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

        // getIds always returns four ids, so the get(0) to get(3) calls below stay in range.
        ArrayList<Integer> iconImages = getIds(folderGridData.get(position).getFolderGridName(), folderGridData.get(position).getFolderCategory());

        // The image for an id is looked up in the directory named by R.string.folder; for example,
        // id 42 gives that string followed by "42.jpg". A missing or unreadable file falls back to
        // the poster drawable through error(). Glide resizes the image to 200x200 and caches it on
        // disk.
        String fileName1 = String.valueOf(iconImages.get(0)) + ".jpg";
        String completePath1 = context.getString(R.string.folder) + fileName1;
        File d1 = new File(completePath1);
        Uri uri1 = Uri.fromFile(d1);
        Glide.with(context)
                .load(uri1)
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(holder.icon1);

        String fileName2 = String.valueOf(iconImages.get(1)) + ".jpg";
        String completePath2 = context.getString(R.string.folder) + fileName2;
        File d2 = new File(completePath2);
        Uri uri2 = Uri.fromFile(d2);
        Glide.with(context)
                .load(uri2)
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(holder.icon2);

        String fileName3 = String.valueOf(iconImages.get(2)) + ".jpg";
        String completePath3 = context.getString(R.string.folder) + fileName3;
        File d3 = new File(completePath3);
        Uri uri3 = Uri.fromFile(d3);
        Glide.with(context)
                .load(uri3)
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(holder.icon3);

        String fileName4 = String.valueOf(iconImages.get(3)) + ".jpg";
        String completePath4 = context.getString(R.string.folder) + fileName4;
        File d4 = new File(completePath4);
        Uri uri4 = Uri.fromFile(d4);
        Glide.with(context)
                .load(uri4)
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(holder.icon4);

        // Each call picks its own random colour, so the four icons can get different backgrounds.
        holder.icon1.setBackgroundColor(getMatColor());
        holder.icon2.setBackgroundColor(getMatColor());
        holder.icon3.setBackgroundColor(getMatColor());
        holder.icon4.setBackgroundColor(getMatColor());

        // A new listener is set on every bind because holders are recycled. It reads
        // getAdapterPosition at click time, so the message names the folder now in this row, not
        // the one captured when the row was bound.
        holder.gridPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.Flash)
                        .playOn(holder.itemView.findViewById(R.id.overviewFolderText));
                EventBus.getDefault().post(new Events.PlayGridOptionMessage(folderGridData.get(holder.getAdapterPosition()).getFolderGridName()));
            }
        });


    }

    @Override
    public int getItemCount() {
        return folderGridData.size(); //returns number of items in our data set
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        // init the item view's
        private TextView bannerTitle;
        private ImageView selectedFolder;
        private ImageView gridPlay;
        private ImageView icon1, icon2, icon3, icon4;

        /**
         * Besides finding the child views, this overwrites the adapter's context field with the
         * item view's context.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            context = itemView.getContext();
            bannerTitle = (TextView) itemView.findViewById(R.id.overviewFolderText);
            selectedFolder = (ImageView) itemView.findViewById(R.id.selectedFolder);
            icon1 = (ImageView) itemView.findViewById(R.id.icon1);
            icon2 = (ImageView) itemView.findViewById(R.id.icon2);
            icon3 = (ImageView) itemView.findViewById(R.id.icon3);
            icon4 = (ImageView) itemView.findViewById(R.id.icon4);
            gridPlay = (ImageView) itemView.findViewById(R.id.gridOption);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the current adapter position as is; this can be RecyclerView.NO_POSITION
            // while the row is being removed.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns false when no listener is set, so the long press is not consumed.
            return clickListener != null && clickListener.onItemLongClicked(getAdapterPosition());
        }

    }

    /**
     * Removes items from the front one at a time, then sends one range-removed notification that
     * covers all of them. An empty list sends no notification.
     */
    public void clearData() {
        int size = this.folderGridData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.folderGridData.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Reports every new item as inserted starting at position 0 and drops the earlier list, so it
     * matches the grid only when called after clearData or on an empty grid.
     */
    public void addData(ArrayList<NewFolderGridData> listOfData) {
        int size = listOfData.size();
        this.folderGridData = listOfData;
        this.notifyItemRangeInserted(0, size);
    }

    /**
     * Pads the repository's ids to exactly four by cycling through them. For example, [7] gives
     * [7,7,7,7], [7,9] gives [7,9,7,9] and [7,9,3] gives [7,9,3,7], while with four or more only
     * the first four are kept. An empty result becomes the fixed id 999999 repeated four times.
     */
    private ArrayList<Integer> getIds(String curString, String category){
        ArrayList<Integer> ids = repo.getCategorySongIds(curString, category);
        ArrayList<Integer> newIds = new ArrayList<>();
        if(ids.size() >= 4){
            newIds.add(ids.get(0));
            newIds.add(ids.get(1));
            newIds.add(ids.get(2));
            newIds.add(ids.get(3));
        }else if(ids.size() == 3){
            newIds.add(ids.get(0));
            newIds.add(ids.get(1));
            newIds.add(ids.get(2));
            newIds.add(ids.get(0));
        }else if(ids.size() == 2){
            newIds.add(ids.get(0));
            newIds.add(ids.get(1));
            newIds.add(ids.get(0));
            newIds.add(ids.get(1));
        }else if(ids.size() == 1){
            newIds.add(ids.get(0));
            newIds.add(ids.get(0));
            newIds.add(ids.get(0));
            newIds.add(ids.get(0));
        }else if(ids.size() == 0){
            newIds.add(999999);
            newIds.add(999999);
            newIds.add(999999);
            newIds.add(999999);
        }
        return newIds;
    }

    /**
     * Picks a random colour from the "mdcolor" array resource, looked up by name, and returns
     * black if no such array exists. Math.random() lies in [0,1), so the index runs from 0 to
     * length-1; for example, length 10 and 0.57 give index 5. The TypedArray is recycled after
     * use, as the platform requires.
     */
    private int getMatColor(){

        int returnColor = Color.BLACK;

        int arrayId = context.getResources().getIdentifier("mdcolor", "array", context.getPackageName());

        if (arrayId != 0) {

            TypedArray colors = context.getResources().obtainTypedArray(arrayId);

            int index = (int) (Math.random() * colors.length());

            returnColor = colors.getColor(index, Color.BLACK);

            colors.recycle();
        }
        return returnColor;
    }

}
