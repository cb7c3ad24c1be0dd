/*
 * Shows connected users as rows with their name and a circular profile picture, and turns taps
 * into callbacks on an ItemClickPeopleConnected listener. Each row reports its current adapter
 * position for a plain click, a long click, a tap on the picture and a tap on the view_profile
 * area. The picture's URL comes from the profile's compressed picture. It is loaded through Glide
 * as a bitmap, center-cropped, and then drawn as a circle.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Adapter_RecyclerView_Connected extends RecyclerView.Adapter<Adapter_RecyclerView_Connected.MyViewHolder> {

    private Context context;
    private ArrayList<Social_Complete_User_Profile> rightData;
    /**
     * Must be set with setClickListener before the first tap, since every handler calls it without
     * a null check.
     */
    private ItemClickPeopleConnected clickListener;

    public void setClickListener(ItemClickPeopleConnected itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public Adapter_RecyclerView_Connected(ArrayList<Social_Complete_User_Profile> rightData, Context context, String myUserId) {
        super();
        this.rightData = rightData;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_people_followers, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Social_Complete_User_Profile model = rightData.get(position);
        holder.peopleName.setText(model.getUserName());

        // A URL that cannot be parsed is only logged, and no new image is loaded into the icon.
        try {
            URL url = new URL(model.getCompressedProfilePicture().getPictureURL());
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        // The bitmap arrives asynchronously and is wrapped in a circular drawable
                        // here, rather than set as the raw bitmap, which gives the round avatar.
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

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView peopleName;
        public ImageView peopleIcon;
        public RelativeLayout chat;

        public MyViewHolder(View view) {
            super(view);
            peopleName = (TextView) view.findViewById(R.id.friend_name);
            peopleIcon = (ImageView) view.findViewById(R.id.friend_icon);
            chat = (RelativeLayout) view.findViewById(R.id.view_profile);

            // The row's own click and long click go to onClick and onLongClick below. The icon and
            // the view_profile area have their own listeners, so taps on them report those events
            // instead of a row click.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            peopleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions are read at click time with getAdapterPosition rather than
                    // captured at bind time, so they follow later insertions and removals.
                    clickListener.onProfilePictureClicked(getAdapterPosition());
                }
            });
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onChatClicked(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return clickListener.onItemLongClicked(getAdapterPosition());
        }
    }
}
