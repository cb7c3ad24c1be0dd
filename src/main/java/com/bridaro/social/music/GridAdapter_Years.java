/*
 * Binds year entries to grid tiles that show the entry name over an image loaded from a file named
 * by the entry's folder id, with a random background color from the mdcolor array. Tapping a tile
 * opens the category song list with the tile's name passed as the YEAR extra and action YEAR.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class GridAdapter_Years extends RecyclerView.Adapter<GridAdapter_Years.ViewHolder> {

    /**
     * Kept by reference and read by position during binding and clicks.
     */
    private ArrayList<NewFolderGridData> folderGridData;
    private Context context;

    public GridAdapter_Years(Context context, ArrayList<NewFolderGridData> gridData) {
        this.folderGridData = gridData;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_folders_categorise, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bannerTitle.setText(folderGridData.get(position).getFolderGridName());

        //Load background image from local file
        String folderImageName = folderGridData.get(position).getFolderId() + ".jpg";
        // The file path is the folder string resource plus the folder id and .jpg; Glide shows the
        // poster drawable when it cannot load that file.
        String fileCompletePath = context.getString(R.string.folder) + folderImageName;
        File source = new File(fileCompletePath);
        Uri uri = Uri.fromFile(source);
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster).into(viewHolder.bannerImage);

        // A new random color is chosen each time the tile binds.
        viewHolder.bannerImage.setBackgroundColor(getMatColor());

    }

    @Override
    public int getItemCount() {
        return folderGridData.size();
    }

    /**
     * This method gets a random material color
     *
     * @return material color
     */
    private int getMatColor() {

        int returnColor = Color.BLACK;
        // When no mdcolor array exists getIdentifier returns 0 and the color stays black;
        // otherwise the index from Math.random runs from 0 to the array length minus 1.
        int arrayId = context.getResources().getIdentifier("mdcolor", "array", context.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            // Recycling returns the TypedArray for reuse after the color has been read.
            colors.recycle();
        }
        return returnColor;
    }

    /**
     * ViewHolder.
     */

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView bannerTitle;
        private ImageView bannerImage;

        /**
         * Public constructor.
         *
         * @param view Current view.
         */
        public ViewHolder(View view) {
            super(view);

            // Replaces the adapter's context field with this item's context, which the click
            // handler and later binds then use.
            context = itemView.getContext();
            bannerTitle = (TextView) view.findViewById(R.id.overviewFolderText);
            bannerImage = (ImageView) view.findViewById(R.id.overviewFolderIcon);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent allSongsIntent = new Intent(context, Activity_Songs_List_Category.class);
            // The tile's display name is what is sent as the year, read at click time through
            // getAdapterPosition.
            allSongsIntent.putExtra("YEAR", folderGridData.get(getAdapterPosition()).getFolderGridName());

            allSongsIntent.setAction("YEAR");
            context.startActivity(allSongsIntent);
        }
    }
}
