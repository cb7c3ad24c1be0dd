/*
 * Lists user profiles found by a search; each row has a name, a sharing count line, a round
 * profile icon and a connect button. Binding a row loads the icon from the profile's compressed
 * picture URL and attaches a connect handler. When tapped, that handler writes a pending
 * connection on both users' records under all_users in Firebase Realtime Database, adds one update
 * entry for each user, and swaps the button for a requested marker. The signed-in user's id and
 * name come from the Song_Repo_Helper created in the constructor. clearData empties the shared
 * list in place and notifies the view.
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Adapter_RecyclerView_Search_People extends RecyclerView.Adapter<Adapter_RecyclerView_Search_People.MyViewHolder> {

    private ArrayList<Social_Complete_User_Profile> rightData;
    private Context context;
    /**
     * Source of the current user's public profile; the connect handler reads it again for each id
     * and name it needs.
     */
    private Song_Repo_Helper repo;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView peopleName, peopleConnectedCount;
        public ImageView peopleIcon;
        public RelativeLayout connect, requested;
        public MyViewHolder(View view) {
            super(view);
            peopleName = (TextView)view.findViewById(R.id.peopleName);
            peopleConnectedCount = (TextView)view.findViewById(R.id.peopleConnectedCount);
            peopleIcon = (ImageView)view.findViewById(R.id.peopleIcon);
            connect = (RelativeLayout)view.findViewById(R.id.connectLayout);
            requested = (RelativeLayout)view.findViewById(R.id.requestedLayout);
        }
    }

    public Adapter_RecyclerView_Search_People(ArrayList<Social_Complete_User_Profile> rightData, Context context) {
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_search_people, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Social_Complete_User_Profile model = rightData.get(position);

        holder.peopleName.setText(model.getUserName());

        // Availability is treated as a count held in a string: "0" shows the newcomer line, and
        // any other value, such as "5", gives "Sharing music with 5 people".
        if(model.getAvailability().equals("0")){
            holder.peopleConnectedCount.setText("New to bridaro music network!");
        }
        else{
            holder.peopleConnectedCount.setText("Sharing music with "+model.getAvailability()+" people");
        }

        Social_Profile_Picture picture = model.getCompressedProfilePicture();
        URL url = null;
        try {
            // A MalformedURLException is only printed, which skips the Glide load and leaves the
            // icon as it was.
            url = new URL(picture != null ? picture.getPictureURL() : null);
            Glide.with(context).load(url).asBitmap().into(new BitmapImageViewTarget(holder.peopleIcon) {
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

        // Every bind attaches a fresh handler that captures this row's profile, so a tap connects
        // to the user shown when the row was bound.
        holder.connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    //Connecting
                    //Writing on My Network
                    DatabaseReference reference1 = FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId());
                    // On the current user's record, all_users/my id/people/their id receives their
                    // userId here and process REQUESTED next; these are two separate setValue
                    // calls and so two separate writes.
                    reference1.child("people").child(model.getUserId()).child("userId").setValue(model.getUserId());
                    DatabaseReference reference2 = FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId());
                    reference2.child("people").child(model.getUserId()).child("process").setValue("REQUESTED");
                    //Writing on Connecting Person's Profile
                    DatabaseReference reference3 = FirebaseDatabase.getInstance().getReference("all_users").child(model.getUserId());
                    // Mirror entry on the other user's record, keyed by the current user's id; its
                    // process value APPROVE marks that user as the side asked to accept.
                    reference3.child("people").child(repo.getSocialPublicProfile().getUserId()).child("userId").setValue(repo.getSocialPublicProfile().getUserId());
                    DatabaseReference reference4 = FirebaseDatabase.getInstance().getReference("all_users").child(model.getUserId());
                    reference4.child("people").child(repo.getSocialPublicProfile().getUserId()).child("process").setValue("APPROVE");

                Date date = new Date();
                // Both update entries share this timestamp: four-digit year, month and day, an
                // underscore, then 24-hour hours, minutes and seconds in the device's time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String formatString = sdf.format(date);

                //Adding notification for person initiated connect request
                DatabaseReference reference5 = FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId());
                // push().getKey() only generates a unique key locally without writing anything;
                // the key becomes the child name and is also passed as the last Model_Update
                // argument.
                String updateId = reference5.push().getKey();
                //Actually Adding
                reference5.child("updates").child(updateId).setValue(
                        new Model_Update(model.getUserId(), model.getUserName(), "Connect request sent to "+model.getUserName(), "REQUESTED", formatString, "UNSEEN", updateId)
                );

                //Adding notification for connection accept request
                DatabaseReference reference6 = FirebaseDatabase.getInstance().getReference("all_users").child(model.getUserId());
                // The other user's entry names the current user as counterpart, with status
                // APPROVE and the text "name wants to connect with you", and starts as UNSEEN like
                // the sender's entry.
                String updateID = reference6.push().getKey();
                //Actually Adding
                reference6.child("updates").child(updateID).setValue(
                        new Model_Update(repo.getSocialPublicProfile().getUserId(), repo.getSocialPublicProfile().getUserName(), repo.getSocialPublicProfile().getUserName()+" wants to connect with you", "APPROVE", formatString, "UNSEEN", updateID)
                );

                    // The button swap happens as soon as the writes are issued, without waiting
                    // for Firebase to confirm them.
                    holder.connect.setVisibility(View.GONE);
                    holder.requested.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type per position, a recycled holder is only rebound to the same position,
        // so a connect button hidden after a tap stays with its own row.
        return position;
    }

    @Override
    public int getItemCount() {
        return rightData.size();
    }

    public void clearData() {
        // Removes the front entry size times, emptying the caller's list in place; for 3 profiles
        // that is three remove(0) calls, then one notice covering rows 0 to 2.
        int size = this.rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.rightData.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
            this.notifyItemRangeChanged(0,size);
        }
    }
}
