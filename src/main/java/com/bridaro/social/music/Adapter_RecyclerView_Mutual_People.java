/*
 * Shows suggested people with a name, the common-preferences text and a circular avatar, each row
 * carrying a follow button. Pressing follow writes the relationship into both users' people lists
 * in the Firebase database, keyed by the other user's id. It then swaps the follow button for the
 * following one and adds an UNSEEN update with a shared timestamp to each user's updates list. Row
 * taps and long taps go to the ItemClickListener with the row's position. clearData empties the
 * list in place with one removal notification.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Adapter_RecyclerView_Mutual_People extends RecyclerView.Adapter<Adapter_RecyclerView_Mutual_People.MyViewHolder> {

    private Context context;
    private ArrayList<Social_Complete_User_Profile> rightData;
    private ItemClickListener clickListener;
    private Song_Repo_Helper repo;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public Adapter_RecyclerView_Mutual_People(ArrayList<Social_Complete_User_Profile> rightData, Context context) {
        super();
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_suggestions, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final  Social_Complete_User_Profile model = rightData.get(position);
        holder.peopleName.setText(model.getUserName());

        holder.peopleConnectedCount.setText(model.getCommonPreferences());

        // The null check keeps getPictureURL from being called on a missing picture.
        Social_Profile_Picture picture = model.getCompressedProfilePicture();
        URL url = null;
        try {
            url = new URL(picture != null ? picture.getPictureURL() : null);


            Glide.with(context)
                    .load(url)
                    .asBitmap()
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


        holder.followPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Current user's side: people/<followed user id> gets userId and status FOLLOWING.
                // Because the key is the other user's id, pressing follow again rewrites the same
                // two fields rather than adding a new entry.
                DatabaseReference followPerson = FirebaseDatabase.getInstance().getReference("all_users")
                        .child(repo.getSocialPublicProfile().getUserId());
                followPerson.child("people").child(model.getUserId()).child("userId").setValue(model.getUserId());
                followPerson = FirebaseDatabase.getInstance().getReference("all_users")
                        .child(repo.getSocialPublicProfile().getUserId());
                followPerson.child("people").child(model.getUserId()).child("status").setValue("FOLLOWING");

                // Followed user's side: people/<current user id> gets the current user's id with
                // status FOLLOWER, so the two sides carry different statuses.
                DatabaseReference followedPerson = FirebaseDatabase.getInstance().getReference("all_users")
                        .child(model.getUserId());
                followedPerson.child("people").child(repo.getSocialPublicProfile().getUserId()).child("userId").setValue(repo.getSocialPublicProfile().getUserId());
                followedPerson = FirebaseDatabase.getInstance().getReference("all_users")
                        .child(model.getUserId());
                followedPerson.child("people").child(repo.getSocialPublicProfile().getUserId()).child("status").setValue("FOLLOWER");

                // The button swap changes only this holder's views and happens as soon as the
                // writes are queued, without waiting for the database.
                holder.followPeople.setVisibility(View.GONE);
                holder.followingPeople.setVisibility(View.VISIBLE);

                // The pattern yyyyMMdd_HHmmss in the device's default locale gives one string for
                // date and time, joined by an underscore. The same string goes into both update
                // records.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String timeStamp = timeStampFormat.format(new Date());

                DatabaseReference updateFollower = FirebaseDatabase.getInstance().getReference("all_users")
                        .child(repo.getSocialPublicProfile().getUserId());
                // push() here only generates a new unique key. That key names the child under
                // updates and is also stored inside the Model_Update, so each record carries its
                // own key.
                String followerKey = updateFollower.push().getKey();
                // The current user's record names the followed user, reads "You are now following"
                // plus that name, and has type FOLLOWING.
                updateFollower.child("updates").child(followerKey).setValue(new Model_Update(model.getUserId(),model.getUserName(),"You are now following "+model.getUserName(),
                        "FOLLOWING",timeStamp,"UNSEEN",followerKey));


                DatabaseReference updateFollowing = FirebaseDatabase.getInstance().getReference("all_users")
                        .child(model.getUserId());
                // The followed user gets a separately generated key and a record naming the
                // current user, reading "<name> follows you", with type FOLLOWS.
                String followingKey = updateFollowing.push().getKey();
                updateFollowing.child("updates").child(followingKey).setValue(new Model_Update(repo.getSocialPublicProfile().getUserId(),
                        repo.getSocialPublicProfile().getUserName(),repo.getSocialPublicProfile().getUserName()+" follows you",
                        "FOLLOWS",timeStamp,"UNSEEN",followingKey));


            }
        });

    }

    @Override
    public int getItemCount() {
        return rightData.size();
    }

    public void clearData() {
        // Example: 3 people give three remove(0) calls, then notifyItemRangeRemoved(0, 3); an
        // empty list sends nothing.
        int size = this.rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.rightData.remove(0);

            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * connectLayout and followingLayout are the two button states that the follow click toggles
     * between; the other views are filled by onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView peopleName,peopleConnectedCount;
        public ImageView peopleIcon;
        public RelativeLayout followPeople,followingPeople;

        public MyViewHolder(View view) {
            super(view);
            peopleName = (TextView) view.findViewById(R.id.peopleName);
            peopleConnectedCount = (TextView) view.findViewById(R.id.peopleConnectedCount);
            peopleIcon = (ImageView)view.findViewById(R.id.peopleIcon);
            followPeople=(RelativeLayout) view.findViewById(R.id.connectLayout);
            followingPeople=(RelativeLayout) view.findViewById(R.id.followingLayout);


            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the row's current adapter position; setClickListener must have been called
            // before the first tap.
            clickListener.onClick(view,getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // With no listener set, the long tap returns false and stays unconsumed.
            if(clickListener!=null) {
                return clickListener.onItemLongClicked(getAdapterPosition());
            }
            return false;
        }
    }
}
