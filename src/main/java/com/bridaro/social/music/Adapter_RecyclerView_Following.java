/*
 * Shows the users being followed, one row per profile with the user's name and a circular,
 * center-cropped avatar loaded by Glide from the profile picture URL. Row taps and long taps go to
 * the ItemClickListener given through setClickListener, together with the row's adapter position.
 * clearData empties the current list with one removal notification, and addData then installs a
 * new list and reports its items as inserted from index 0.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Adapter_RecyclerView_Following extends RecyclerView.Adapter<Adapter_RecyclerView_Following.MyViewHolder> {

    private Context context;
    /**
     * Kept by reference; clearData removes from the same list the constructor received.
     */
    private ArrayList<Social_Complete_User_Profile> rightData;
    private ItemClickListener clickListener;
    private Song_Repo_Helper repo;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public Adapter_RecyclerView_Following(ArrayList<Social_Complete_User_Profile> rightData, Context context) {
        super();
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_people_following, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final  Social_Complete_User_Profile model = rightData.get(position);
        holder.peopleName.setText(model.getUserName());



        Log.e(">>>>>",model.getCompressedProfilePicture().getPictureURL());
        URL url = null;
        try {
            // A URL that fails to parse goes to the catch below and no image request is made for
            // the row.
            url = new URL(model.getCompressedProfilePicture().getPictureURL());


            // SimpleTarget hands the loaded bitmap to onResourceReady, which sets the circular
            // drawable on the row's ImageView itself.
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.peopleIcon.setImageDrawable(circularBitmapDrawable);

                        }

                    });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return rightData.size();
    }

    public void clearData() {
        // Example: size 3 gives three remove(0) calls, then one notifyItemRangeRemoved(0, 3); an
        // empty list sends nothing.
        int size = this.rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.rightData.remove(0);

            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    public void addData(ArrayList<Social_Complete_User_Profile> list)
    {
        int size;
        size = list.size();
        // The new list replaces the old reference; only its size is announced, as an insertion
        // starting at index 0.
        rightData = list;

        this.notifyItemRangeInserted(0, size);
    }

    /**
     * Listens on the whole row view, so a tap anywhere in the row reports that row's position.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView peopleName,peopleConnectedCount;
        public ImageView peopleIcon;

        public MyViewHolder(View view) {
            super(view);
            peopleName = (TextView) view.findViewById(R.id.friend_name);
            peopleConnectedCount = (TextView) view.findViewById(R.id.friend_music_hour);
            peopleIcon = (ImageView)view.findViewById(R.id.friend_icon);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's place at tap time; this call requires
            // setClickListener to have been called first.
            clickListener.onClick(view,getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // With no listener set, a long tap returns false and is left unconsumed.
            if(clickListener!=null) {
                return clickListener.onItemLongClicked(getAdapterPosition());
            }
            return false;
        }
    }
}
