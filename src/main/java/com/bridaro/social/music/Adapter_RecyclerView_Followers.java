/*
 * Shows a list of follower profiles, each row with the user's name, a circular avatar fetched from
 * the profile picture URL, and a button that opens a popup menu. Opening the menu records that
 * row's user id in followerUserId, and the menu's item listener reads that field later, so the id
 * belongs to the row whose menu was opened last. Choosing the follow item writes a FOLLOWING entry
 * into both users' people lists in the Firebase database and posts an event on the default
 * EventBus. addData reports its items as inserted from index 0, which matches the view only when
 * the list was emptied by clearData beforehand.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.database.FirebaseDatabase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class Adapter_RecyclerView_Followers extends RecyclerView.Adapter<Adapter_RecyclerView_Followers.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, so clearData also empties the list the caller passed to the constructor,
     * while addData swaps in the list it is given.
     */
    private ArrayList<Social_Complete_User_Profile> rightData;
    /**
     * Supplies the current user's public profile, whose user id the menu listener needs for both
     * follow writes.
     */
    private Song_Repo_Helper repo;

    // user id of the follower whose popup menu was opened last
    private String followerUserId="";

    public Adapter_RecyclerView_Followers(ArrayList<Social_Complete_User_Profile> rightData, Context context) {
        super();
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_people_followers, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position is captured at bind time; the click listener below reads the row through this
        // captured value, not through the holder's current adapter position.
        final  Social_Complete_User_Profile model = rightData.get(position);
        holder.peopleName.setText(model.getUserName());


        Log.e(">>>>>",model.getCompressedProfilePicture().getPictureURL());
        URL url = null;
        try {
            // A URL that fails to parse jumps to the catch below, so no Glide request is made for
            // this row.
            url = new URL(model.getCompressedProfilePicture().getPictureURL());


            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(new BitmapImageViewTarget(holder.peopleIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.peopleIcon.setImageDrawable(circularBitmapDrawable);



                        }

                    });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        holder.followerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field because the menu listener is a separate object with no access to
                // position; opening another row's menu overwrites it.
                followerUserId=rightData.get(position).getUserId();
                // The wrapper applies the PopupMenu style to the menu built from it.
                ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.PopupMenu);
                final PopupMenu popupMenu = new PopupMenu(ctw,v);
                popupMenu.setOnDismissListener(new OnDismissListenerPicture());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListenerPicture());

                popupMenu.inflate(R.menu.follower_menu);

                popupMenu.show();
            }
        });

    }

    private class OnMenuItemClickListenerPicture implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.follower_follow:
                    {
                        // First write: a new push-keyed entry under the current user's people
                        // list, pointing at the follower with status FOLLOWING.
                        Social_People social_people = new Social_People();
                        social_people.setUserId(followerUserId);
                        social_people.setStatus("FOLLOWING");
                        FirebaseDatabase.getInstance().getReference("all_users")
                                .child(repo.getSocialPublicProfile().getUserId()).child("people").push().setValue(social_people);
                        // Second write: the mirror entry under the follower's people list,
                        // pointing back at the current user, also FOLLOWING. push() creates a
                        // fresh key each time, so choosing follow twice adds a second pair of
                        // entries instead of overwriting the first.
                        Social_People social_people1 = new Social_People();
                        social_people1.setUserId(repo.getSocialPublicProfile().getUserId());
                        social_people1.setStatus("FOLLOWING");
                        FirebaseDatabase.getInstance().getReference("all_users")
                                .child(followerUserId).child("people").push().setValue(social_people1);
                        // Posted right after the two writes are queued, not after the database
                        // confirms them.
                        EventBus.getDefault().post(new Events.RefreshFragmentPeopleFollowMessage(true));
                    }
                    return true;
                case R.id.follower_connect:
                    return true;
                case R.id.follower_remove:
                    return true;

                default:
                return false;
            }
        }
    }

    private class OnDismissListenerPicture implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }


    @Override
    public int getItemCount() {
        return rightData.size();
    }

    public void clearData() {
        // Removes the front element once per pass, then sends a single range notification.
        // Example: size 3 gives three remove(0) calls, then notifyItemRangeRemoved(0, 3). An empty
        // list sends no notification.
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
        rightData = list;

        // Example: after clearData, a list of 4 gives notifyItemRangeInserted(0, 4).
        this.notifyItemRangeInserted(0, size);
    }

    /**
     * Looks up the row views once per inflated row; followerMore is the tappable area that opens
     * the popup menu.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView peopleName,peopleConnectedCount;
        public ImageView peopleIcon;
        public RelativeLayout followerMore;

        public MyViewHolder(View view) {
            super(view);
            peopleName = (TextView) view.findViewById(R.id.friend_name);
            peopleConnectedCount = (TextView) view.findViewById(R.id.friend_music_hour);
            peopleIcon = (ImageView)view.findViewById(R.id.friend_icon);
            followerMore=(RelativeLayout) view.findViewById(R.id.view_profile);


        }


    }
}
