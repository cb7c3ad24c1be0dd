/*
 * Grid adapter for folder tiles that show one image per folder, with the same selection, click and
 * play-message handling as the four-icon grid. Each bind builds a path from the folder string and
 * the folder id and loads it with Glide when the file exists. When it does not, the tile gets a
 * random colour behind the poster drawable. Taps and long presses go to the optional
 * ItemClickListener, the play icon posts a PlayGridOptionMessage on the default EventBus, and
 * clearData and addData swap the list contents.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GridAdapter_Activities_Icons extends SelectableAdapter_Activities_Icons<GridAdapter_Activities_Icons.ViewHolder> {

    /**
     * Backing list. addData replaces this reference rather than copying into it.
     */
    private ArrayList<NewFolderGridData> folderGridData;
    /**
     * Set by the constructor, then overwritten by each ViewHolder with its item view's context.
     */
    private Context context;
    private ItemClickListener clickListener;


    public GridAdapter_Activities_Icons(Context context, ArrayList<NewFolderGridData> folderGridData) {
        this.folderGridData = folderGridData;
        this.context = context;
    }

    public GridAdapter_Activities_Icons.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_folders, parent, false);

        return new GridAdapter_Activities_Icons.ViewHolder(itemView);
    }

    // replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final GridAdapter_Activities_Icons.ViewHolder holder, final int position) {

        holder.bannerTitle.setText(folderGridData.get(position).getFolderGridName());

        // The path is the R.string.folder directory followed by the folder id; for example, id 12
        // gives that string followed by "12.jpg".
        String fileName = String.valueOf(folderGridData.get(position).getFolderId()) + ".jpg";
        String completePath = context.getString(R.string.folder) + fileName;
        File imageFile = new File(completePath);
        // Existence is checked up front rather than through a Glide error image, so the fallback
        // branch can also set the coloured background.
        if(imageFile.exists()) {
            Uri uri = Uri.fromFile(imageFile);
            Glide.with(context)
                    .load(uri)
                    .override(300, 300)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.bannerImage);
        }else{
            // A random colour from the mdcolor array sits behind the poster drawable, which is
            // loaded with a cross-fade.
            holder.bannerImage.setBackgroundColor(getMatColor());
            Glide.with(context)
                    .load(R.drawable.poster)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.bannerImage);
        }

        // Selection state comes from the superclass. INVISIBLE keeps the marker's space in the
        // layout.
        holder.selectedFolder.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

        // Set again on every bind because holders are recycled. The position is read at click
        // time, so the message names the folder currently in this row.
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
        private ImageView bannerImage;
        private ImageView selectedFolder;
        private ImageView gridPlay;
        private RelativeLayout textBackground;

        public ViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            context = itemView.getContext();
            bannerTitle = (TextView) itemView.findViewById(R.id.overviewFolderText);
            bannerImage = (ImageView) itemView.findViewById(R.id.overviewFolderIcon);
            selectedFolder = (ImageView) itemView.findViewById(R.id.selectedFolder);
            textBackground = (RelativeLayout) itemView.findViewById(R.id.overviewFolderBg);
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
     * Removes items from the front one at a time, then sends one range-removed notification for
     * all of them. Nothing is sent for an empty list.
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
     * Announces all new items as inserted from position 0 and drops the earlier list, so it fits
     * only an empty grid, such as right after clearData.
     */
    public void addData(ArrayList<NewFolderGridData> listOfData) {
        int size = listOfData.size();
        this.folderGridData = listOfData;
        this.notifyItemRangeInserted(0, size);
    }

    /**
     * Chooses a random entry of the "mdcolor" array resource, with the index in [0, length), and
     * returns black when the array is not found. The TypedArray is recycled once the colour is
     * read.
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
