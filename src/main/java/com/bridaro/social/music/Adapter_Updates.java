/*
 * Shows the current user's activity updates in a RecyclerView, with a relative time, a
 * type-specific icon and a highlight for unseen entries on each row. Tapping a row writes SEEN to
 * that update's status in Firebase and mirrors the change in the row and the in-memory model. Rows
 * of type APPROVE show an approve button. Its handler adds each user to the other's people list as
 * CONNECTED, marks the request CLEARED and writes a new CONNECTED update on both sides. The
 * current user id is read once in the constructor from Song_Repo_Helper, and every write uses it.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class Adapter_Updates
        extends RecyclerView.Adapter<Adapter_Updates.MyViewHolder> {

    /**
     * Backing list, held by reference. addData swaps it out and clearData empties it in place.
     */
    private ArrayList<Model_Update> models;
    private ItemClickListenerDrawer clickListener;
    private Context context;
    private Song_Repo_Helper repo;
    /**
     * Id of the signed-in profile. Every local database path in the click handlers starts at
     * all_users under this id.
     */
    private String myUserId;

    public void setClickListener(ItemClickListenerDrawer itemClickListener) {
        clickListener = itemClickListener;
    }

    public Adapter_Updates(ArrayList<Model_Update> items, Context context) {
        this.models = items;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
        // The id is read only once, so this adapter does not see a profile change made after
        // construction.
        myUserId = repo.getSocialPublicProfile().getUserId();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView info, timestamp;
        public ImageView newUpdate;
        public ImageView icon;
        public RelativeLayout layout;
        public RelativeLayout approve;
        public RelativeLayout approveDone;

        public MyViewHolder(View view) {
            super(view);
            info = (TextView) view.findViewById(R.id.updateInfo);
            timestamp = (TextView) view.findViewById(R.id.updateTime);
            newUpdate = (ImageView) view.findViewById(R.id.newUpdate);
            icon = (ImageView) view.findViewById(R.id.icon);
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            approve = (RelativeLayout) view.findViewById(R.id.approve);
            approveDone = (RelativeLayout) view.findViewById(R.id.approveDone);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_updates, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Model_Update model = models.get(position);

        holder.info.setText(model.getUpdateInfo());

        try {
            long now = System.currentTimeMillis();
            // The stored timestamp must follow the yyyyMMdd_HHmmss pattern, the same pattern the
            // approve handler uses to build uploadId.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            Date convertedDate = df.parse(model.getUpdateTimeStamp());
            long oldTime = convertedDate.getTime();

            // The span uses second granularity and abbreviated units. Any result that mentions
            // seconds is shown as "Moments ago" instead.
            CharSequence relavetime = DateUtils.getRelativeTimeSpanString(oldTime, now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            if (relavetime.toString().contains("sec") || relavetime.toString().contains("secs")) {
                holder.timestamp.setText("Moments ago");
            } else {
                holder.timestamp.setText(relavetime.toString());
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // If the timestamp cannot be parsed, the time view is hidden. INVISIBLE keeps its
            // space, so the row layout does not shift.
            holder.timestamp.setVisibility(View.INVISIBLE);
        }

        // The approval controls are reset before the type switch, so a holder bound here starts
        // with the button hidden and enabled. Only APPROVE makes the button visible again.
        holder.approve.setVisibility(View.GONE);
        holder.approve.setEnabled(true);
        holder.approveDone.setVisibility(View.GONE);

        // A type that matches none of these cases leaves the icon as the view already had it.
        switch (model.getUpdateType()) {
            case "CONNECTED":
                Glide.with(context).load(R.drawable.ic_people_yellow_24dp).into(holder.icon);
                // CONNECTED, FOLLOWING and FOLLOWS post RefreshPeopleMessage each time they are
                // bound, so scrolling such a row back into view posts the event again.
                EventBus.getDefault().post(new Events.RefreshPeopleMessage(true));
                break;

            case "REQUESTED":
                Glide.with(context).load(R.drawable.ic_person_add_yellow_24dp).into(holder.icon);
                break;

            case "APPROVE":
                Glide.with(context).load(R.drawable.ic_person_add_yellow_24dp).into(holder.icon);
                holder.approve.setVisibility(View.VISIBLE);
                break;

            case "FOLLOWING":
                Glide.with(context).load(R.drawable.ic_person_yellow_24dp).into(holder.icon);
                EventBus.getDefault().post(new Events.RefreshPeopleMessage(true));
                break;

            case "FOLLOWS":
                Glide.with(context).load(R.drawable.ic_person_yellow_24dp).into(holder.icon);
                EventBus.getDefault().post(new Events.RefreshPeopleMessage(true));
                break;

            case "LISTENED":
                Glide.with(context).load(R.drawable.ic_headset_yellow_24dp).into(holder.icon);
                break;

            case "CLEARED":
                Glide.with(context).load(R.drawable.ic_verified_user_yellow_24dp).into(holder.icon);
                break;

            case "UPLOAD":
                Glide.with(context).load(R.drawable.ic_cloud_yellow_24dp).into(holder.icon);
                break;

            case "LIKE":
                Glide.with(context).load(R.drawable.ic_favorite_yellow_24dp).into(holder.icon);
                break;

            case "SHARE":
                Glide.with(context).load(R.drawable.ic_share_yellow_24dp).into(holder.icon);
                break;

            case "VIEW":
                Glide.with(context).load(R.drawable.ic_movie_filter_yellow_24dp).into(holder.icon);
                break;

            case "BIO_CHANGED":
                Glide.with(context).load(R.drawable.ic_movie_filter_yellow_24dp).into(holder.icon);
                break;

            default:
                break;
        }

        // SEEN sets a fully transparent background and hides the new marker. UNSEEN sets an opaque
        // black background and shows the marker. Any other status leaves both as they were.
        switch (model.getStatus()) {
            case "SEEN":
                holder.layout.setBackgroundColor(Color.parseColor("#00000000"));
                holder.newUpdate.setVisibility(View.GONE);
                break;
            case "UNSEEN":
                holder.layout.setBackgroundColor(Color.parseColor("#000000"));
                holder.newUpdate.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes to all_users/myUserId/updates/key/status. The row and the model are
                // updated at once, without waiting for the write, and updating the model keeps a
                // later rebind showing the row as seen.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("updates").child(model.getKey()).child("status");
                databaseReference.setValue("SEEN");
                holder.layout.setBackgroundColor(Color.parseColor("#00000000"));
                holder.newUpdate.setVisibility(View.GONE);
                models.get(position).setStatus("SEEN");
            }
        });

        // The writes below are issued one after another with no completion listeners. The button
        // state at the end changes immediately, before any write is confirmed.
        holder.approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //ADD USER WHO SENT REQUEST TO MY PEOPLE - LOCAL
                DatabaseReference connected = FirebaseDatabase.getInstance().
                        getReference("all_users").
                        child(myUserId);
                // On each side, the people entry is keyed by the other user's id and holds a
                // userId child and a status child.
                connected.child("people").
                        child(model.getUpdateUserId()).child(
                        "userId").
                        setValue(model.getUpdateUserId());

                //SET THEIR STATUS TO CONNECTED - LOCAL
                DatabaseReference existingLocal = FirebaseDatabase.getInstance().
                        getReference("all_users").
                        child(myUserId);
                existingLocal.child("people").
                        child(model.getUpdateUserId()).child(
                        "status").setValue(
                        "CONNECTED");

                //ADD MY USER ID TO THE PEOPLE OF THE USER WHO SENT THE REQUEST - REMOTE
                DatabaseReference connectedRemote = FirebaseDatabase.getInstance().
                        getReference("all_users").
                        child(model.getUpdateUserId());
                connectedRemote.child("people").
                        child(myUserId).child(
                        "userId").
                        setValue(myUserId);

                //SET MY STATUS TO CONNECTED - REMOTE
                DatabaseReference existingRemote = FirebaseDatabase.getInstance().
                        getReference("all_users").
                        child(model.getUpdateUserId());
                existingRemote.child("people").
                        child(myUserId).child(
                        "status").setValue(
                        "CONNECTED");

                //MARK THE REQUEST UPDATE AS CLEARED - LOCAL
                DatabaseReference updateDatabaseLocal = FirebaseDatabase.getInstance().
                        getReference("all_users").
                        child(myUserId);
                // Once the request's type becomes CLEARED, a later bind matches the CLEARED case.
                // That case shows the verified icon and leaves the approve button hidden.
                updateDatabaseLocal.child("updates").
                        child(model.getKey()).child(
                        "updateType").setValue(
                        "CLEARED");

                //ADD TO UPDATES CONNECTED - LOCAL
                String uploadId = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // uploadId uses the same pattern the bind step parses, so both new rows show a
                // relative time. Both new updates share this value.
                DatabaseReference databaseUpdatesWe = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId);
                // push() on the user node serves only to generate a unique key. The record is
                // stored under updates with that key, and the same key is passed into the
                // Model_Update.
                String followersUpdateWeId = databaseUpdatesWe.push().getKey();
                // The approver's own copy is created as SEEN, so it appears without the highlight
                // or the new marker.
                databaseUpdatesWe.child("updates").child(followersUpdateWeId).setValue(new Model_Update(
                        model.getUpdateUserId(),
                        model.getUpdateUserName(),
                        "You are now connected with " + model.getUpdateUserName(),
                        "CONNECTED",
                        uploadId,
                        "SEEN",
                        followersUpdateWeId
                ));

                //ADD TO UPDATES CONNECTED - REMOTE
                DatabaseReference updateDatabaseRemote = FirebaseDatabase.getInstance().getReference("all_users").child(model.getUpdateUserId());
                String followersUpdateThemId = updateDatabaseRemote.push().getKey();
                // The requester's copy carries this user's id and name and is created UNSEEN. The
                // bind step therefore shows it with the black background and the new marker.
                updateDatabaseRemote.child("updates").child(followersUpdateThemId).setValue(new Model_Update(
                        myUserId,
                        repo.getSocialPublicProfile().getUserName(),
                        "You are now connected with " + repo.getSocialPublicProfile().getUserName(),
                        "CONNECTED",
                        uploadId,
                        "UNSEEN",
                        followersUpdateThemId
                ));

                // Disabling the button blocks a second tap on this row from repeating the writes,
                // and approveDone takes its place.
                holder.approve.setVisibility(View.GONE);
                holder.approve.setEnabled(false);
                holder.approveDone.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView reuses a holder
        // only for the same position. onCreateViewHolder ignores the type and inflates the same
        // layout each time.
        return position;
    }

    /**
     * Clears the data from the RecyclerView and notifies the Adapter so that the list is updated
     */

    public void clearData() {
        // Empties the list in place by removing index 0 size times, then sends a removal
        // notification and a change notification over the same range. An empty list triggers
        // nothing.
        final int size = models.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                models.remove(0);
            }

            Adapter_Updates.this.notifyItemRangeRemoved(0, size);
            Adapter_Updates.this.notifyItemRangeChanged(0, size);
        }
    }

    /**
     * After updating the data, this method is used to tell the Adapter that changes have been made
     */

    public void addData(ArrayList<Model_Update> models) {
        // The parameter shadows the field, so size comes from the new list. The list replaces the
        // old one by reference and is announced as size rows inserted and changed from position 0.
        // This assumes the adapter was empty, as it is after clearData.
        final int size = models.size();
        this.models = models;

        Adapter_Updates.this.notifyItemRangeInserted(0, size);
        Adapter_Updates.this.notifyItemRangeChanged(0, size);
    }


}
