/*
 * Lists search results as rows with a title and a round cover picture, read from the caller's list
 * by reference. A tap reports the row's title to the click listener. A long press reports the
 * adapter position, and the listener's return value decides whether the long press counts as
 * consumed. Covers come from a per-id jpg file when it exists, or from the poster drawable
 * otherwise.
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

public class Adapter_RecyclerView_Search extends RecyclerView.Adapter<Adapter_RecyclerView_Search.MyViewHolder> {

    /**
     * Optional: while it is null, taps are ignored and long presses return false.
     */
    private ItemClickListenerSearch clickListener;
    private ArrayList<RightDrawerData> rightData;
    private Context context;

    public void setClickListener(ItemClickListenerSearch itemClickListener){
        clickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView title;
        public ImageView pic;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView)view.findViewById(R.id.rightDrawerTitle);
            pic = (ImageView)view.findViewById(R.id.pic);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, and NO_POSITION is skipped. The listener receives
            // the item's title rather than its position or id.
            int position = getAdapterPosition();
            if (clickListener!= null && position != RecyclerView.NO_POSITION){
                clickListener.onClickItemSearch(view, rightData.get(position).getTitle());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null){
                // The listener's result is passed back to the view as the answer to whether the
                // long press was handled.
                return clickListener.onLongClickItemSearch(getAdapterPosition());
            }
            else {
                return false;
            }
        }
    }

    public Adapter_RecyclerView_Search(ArrayList<RightDrawerData> rightData, Context context){
        this.rightData = rightData;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_drawer_right, parent, false);


        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        RightDrawerData right = rightData.get(position);
        holder.title.setText(right.getTitle());
        // The cover file is the id plus ".jpg" under the folder string resource, so id 7 gives
        // that folder followed by "7.jpg".
        final String imageName = right.getId() + ".jpg";
        String completePath = context.getString(R.string.folder) + imageName;
        File cloudImage = new File(completePath);
        // Both branches decode at 80x80, center-crop and show the image as a circular drawable, so
        // a found cover and the poster fallback take the same size and shape.
        if (cloudImage.exists()){
            Uri file = Uri.fromFile(cloudImage);

            Glide.with(context).load(file).asBitmap().override(80,80).centerCrop().into(new BitmapImageViewTarget(holder.pic){
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.pic.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
        else {
            Glide.with(context).load(R.drawable.poster).asBitmap().override(80,80).centerCrop().into(new BitmapImageViewTarget(holder.pic){
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.pic.setImageDrawable(circularBitmapDrawable);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return rightData.size();
    }


}
