/*
 * Binds a list of Social_Profile_Picture items to a RecyclerView grid and loads each picture URL
 * with Glide as a center-cropped bitmap. Tapping a cell stores its position in clickedItem and
 * shows a themed popup menu. Choosing the delete entry passes that stored position to the listener
 * registered through setClickListener. clearData empties the grid and addData installs a
 * replacement list, and each sends the matching range notification. setClickListener must be
 * called before a delete is chosen, because the menu handler calls clickListener directly.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Adapter for the slide show images; tapping an image opens a popup menu for it
 */


public class Adapter_Slide_Show_Images
        extends RecyclerView.Adapter<Adapter_Slide_Show_Images.MyViewHolder> {

    /**
     * Backing list, held by reference from the constructor and swapped wholesale by addData.
     * Removals made by clearData therefore also empty the list the caller passed in.
     */
    private ArrayList<Social_Profile_Picture> rightData;
    /**
     * Position of the last tapped cell. The click handler writes it and the menu handler reads it,
     * so a menu choice always applies to whichever cell was tapped most recently.
     */
    private int clickedItem;

    /**
     * Receives a delete choice as onClick(null, position, null). It stays null until
     * setClickListener is called.
     */
    private ItemClickListenerTags clickListener;
    private Song_Repo_Helper repo;

    private Context context;

    public void setClickListener(ItemClickListenerTags itemClickListener) {
        clickListener = itemClickListener;
    }

    public Adapter_Slide_Show_Images(ArrayList<Social_Profile_Picture> songDataList, Context context) {
        rightData = songDataList;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView slideImage;

        public MyViewHolder(View view) {
            super(view);
            slideImage = (ImageView) view.findViewById(R.id.slideImage);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_slide_show_images, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Social_Profile_Picture model = rightData.get(position);
        try {
            // A string that is not a valid URL throws MalformedURLException, which is only logged.
            // The cell then keeps whatever image the reused view already showed.
            URL url = new URL(model.getPictureURL());
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.slideImage) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The decoded bitmap is set directly instead of going through the
                            // target's default handling, so no Glide transition animation is
                            // applied.
                            holder.slideImage.setImageBitmap(resource);
                        }
                    });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is kept in a field because the menu listener is a separate inner
                // class and has no position of its own.
                clickedItem = position;
                // Wrapping the context applies the PopupMenu style to the menu, which is anchored
                // to the tapped cell.
                Context wrapper = new ContextThemeWrapper(context, R.style.PopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, view);

                popupMenu.setOnDismissListener(new OnDismissListenerPicture());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListenerPicture());

                popupMenu.inflate(R.menu.social_slide_picture_menu);
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rightData.size();
    }

    /**
     * Clears the data from the RecyclerView and notifies the Adapter so that the list is updated
     */

    public void clearData() {
        // The count is captured first because the list shrinks inside the loop. Index 0 is removed
        // size times, so three items are removed at 0, 0 and 0, leaving the list empty. One range
        // notification covers all removed rows, and nothing is sent for an empty list.
        final int size = rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rightData.remove(0);
            }

            Adapter_Slide_Show_Images.this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * After updating the data, this method is used to tell the Adapter that changes have been made
     */

    public void addData(ArrayList<Social_Profile_Picture> rightData) {
        // The parameter shadows the field, so size comes from the new list. That list replaces the
        // old one by reference and is announced as size rows inserted at position 0. This matches
        // an adapter that is empty beforehand, as it is right after clearData.
        final int size = rightData.size();
        this.rightData = rightData;

        Adapter_Slide_Show_Images.this.notifyItemRangeInserted(0, size);
    }

    private class OnMenuItemClickListenerPicture implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the delete item is handled and consumed. Any other id returns false, so the
            // menu treats it as unhandled.
            switch (item.getItemId()) {
                case R.id.slide_delete:
                    clickListener.onClick(null, clickedItem, null);
                    return true;
                default:
                    return false;
            }
        }
    }

    private class OnDismissListenerPicture implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu popupMenu) {

        }
    }

}
