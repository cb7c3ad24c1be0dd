/*
 * Lists audio tracks to choose from, each row showing a title, an artist line, a duration and a
 * round cover. A tap sends only the row's adapter position to the click listener, which looks up
 * the track itself in its own data. A long press does nothing and is not consumed. The track list
 * is the caller's list, held by reference.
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

public class Adapter_RecyclerView_SearchAudioClip extends RecyclerView.Adapter<Adapter_RecyclerView_SearchAudioClip.MyViewHolder> {

    /**
     * Optional: while it is null, taps do nothing.
     */
    private ItemClickListenerSearchSongs clickListener;
    private ArrayList<Model_Metadata> rightData;

    private Context context;

    public void setClickListener(ItemClickListenerSearchSongs itemClickListener){
        clickListener = itemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView title;
        public TextView subTitle;
        public TextView duration;
        public ImageView pic;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView)view.findViewById(R.id.songListItemTitle);
            subTitle = (TextView)view.findViewById(R.id.songListItemSubTitle);
            pic = (ImageView)view.findViewById(R.id.songListItemIcon);
            duration = (TextView)view.findViewById(R.id.songDuration);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener!= null){
               // The position comes from getAdapterPosition at tap time, and no item data goes
               // with it.
               clickListener.onClickItemSearch(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false without acting, so long presses are not reported as consumed.
            return false;
        }
    }

    public Adapter_RecyclerView_SearchAudioClip(ArrayList<Model_Metadata> rightData, Context context){
        this.rightData = rightData;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_select_audio, parent, false);


        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Model_Metadata right = rightData.get(position);
        holder.title.setText(right.getSongTitle());
        // An empty subtitle is shown as "Unknown artists". Because equals is called on it,
        // getSongSubTitle must not return null.
        if (right.getSongSubTitle().equals("")){
            holder.subTitle.setText("Unknown artists");
        }
        else {
            holder.subTitle.setText(right.getSongSubTitle());
        }
        // The duration is shown exactly as the model's text, with no formatting here.
        holder.duration.setText(right.getDuration());
        // The cover file is the song id plus ".jpg", appended to the folder string resource.
        final String imageName = right.getSongId() + ".jpg";
        String completePath = context.getString(R.string.folder) + imageName;
        File cloudImage = new File(completePath);
        // An existing file or the poster drawable is decoded at 80x80, center-cropped and shown as
        // a circular drawable.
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
