/*
 * Shows each genre entry as a grid cell with its name and a cover image, and opens the song list
 * for that genre when the cell is tapped. RecyclerView inflates cells in onCreateViewHolder and
 * fills them in onBindViewHolder. The ViewHolder's click handler reads the same list by the cell's
 * current position. All three share the context field: the constructor sets it, and each new
 * ViewHolder replaces it with its item view's context.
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

public class GridAdapter_Genre extends RecyclerView.Adapter<GridAdapter_Genre.ViewHolder> {

    private ArrayList<NewFolderGridData> folderGridData;
    private Context context;

    public GridAdapter_Genre(Context context, ArrayList<NewFolderGridData> folderGridData) {
        this.folderGridData = folderGridData;
        this.context = context;
    }

    @Override
    public GridAdapter_Genre.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_folders_categorise, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridAdapter_Genre.ViewHolder viewHolder, int i) {
        viewHolder.bannerTitle.setText(folderGridData.get(i).getFolderGridName());

        // The cover is a local JPEG named after the folder id, with the folder string resource in
        // front, so id 42 gives that prefix followed by "42.jpg". If the file is missing or cannot
        // be decoded, Glide shows the poster drawable instead.
        String imageName = folderGridData.get(i).getFolderId() + ".jpg";
        String completePath = context.getString(R.string.folder) + imageName;
        File imgFile = new File(completePath);
        Uri imgUri = Uri.fromFile(imgFile);
        Glide.with(context)
                .load(imgUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.bannerImage);

        // A new random colour is drawn on every bind, so a recycled cell can get a different
        // background each time it scrolls back into view.
        viewHolder.bannerImage.setBackgroundColor(getMatColor());
    }

    @Override
    public int getItemCount() {
        return folderGridData.size();
    }

    /**
     * Looks up the "mdcolor" array by name at call time and returns black when no such resource
     * exists (id 0). Math.random() lies in [0, 1), so with ten colours a draw of 0.57 gives index
     * 5, and the index never reaches the length.
     */
    private int getMatColor() {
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

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView bannerTitle;
        private ImageView bannerImage;

        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            bannerTitle = (TextView) itemView.findViewById(R.id.overviewFolderText);
            bannerImage = (ImageView) itemView.findViewById(R.id.overviewFolderIcon);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                // The position is read at tap time, so the name sent in the "GENRE" extra is the
                // one for the item shown now.
                Intent allSongsIntent = new Intent(context, Activity_Songs_List_Category.class);
                allSongsIntent.putExtra("GENRE", folderGridData.get(getAdapterPosition()).getFolderGridName());
                allSongsIntent.setAction("GENRE");
                context.startActivity(allSongsIntent);
        }
    }
}
