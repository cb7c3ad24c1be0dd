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

public class GridAdapter_Albums extends RecyclerView.Adapter<GridAdapter_Albums.ViewHolder> {
    private ArrayList<NewFolderGridData> folderGridData;
    private Context context;

    //Pass the data on
    public GridAdapter_Albums(Context context, ArrayList<NewFolderGridData> data) {
        this.folderGridData = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_folders_categorise, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        //Grid title
        viewHolder.bannerTitle.setText(folderGridData.get(position).getFolderGridName());
        //Grid image
        //Get the image based on the folder_id and our convention of storing the file, set it and set a background
        String imagePhoto = folderGridData.get(position).getFolderId() + ".jpg";
        String realPathPhoto;
        realPathPhoto = context.getString(R.string.folder) + imagePhoto;
        File imageFile;
        imageFile = new File(realPathPhoto);
        Uri imageUri = Uri.fromFile(imageFile);
        Glide.with(context)
                .load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.poster)
                .into(viewHolder.bannerImage);
        viewHolder.bannerImage.setBackgroundColor(getMatColor());
    }


    @Override
    public int getItemCount() {
        return folderGridData.size();
    }


    //ViewHolder Class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //Create Views in the ViewHolder to be bound by contents from the adapter
        private TextView bannerTitle;
        private ImageView bannerImage;

        //Create constructor to find and return the ViewHolder
        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            bannerTitle = (TextView) itemView.findViewById(R.id.overviewFolderText);
            bannerImage = (ImageView) itemView.findViewById(R.id.overviewFolderIcon);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        //Process click on the ViewHolder i.e. the grid item itself
        @Override
        public void onClick(View view) {
            //Launch Activity appropriate to the position of the item
            Intent allSongsIntent = new Intent(context, Activity_Songs_List_Category.class);
            allSongsIntent.putExtra("ALBUM", folderGridData.get(getAdapterPosition()).getFolderGridName());
            allSongsIntent.setAction("ALBUM");
            context.startActivity(allSongsIntent);
        }
    }

    //Get a random colour from the resources for filling in images not found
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

}
