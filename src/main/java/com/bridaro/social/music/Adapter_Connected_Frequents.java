/*
 * Lists another user's most frequently played tracks with their play count and lets the current
 * user like a track, request a share, or play or download an uploaded one. Each bind takes one
 * Social_Frequents item, shows the ask, requested or play icon from its upload and request state,
 * and shows its like count and the current user's like state. Taps write under the owner's
 * frequentsList node in the Firebase all_users tree and push a Model_Update notice to the owner. A
 * popup on the play icon hands the chosen action to the listener from setClickListener, with the
 * row kept in clickedView and clickedPosition.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Adapter_Connected_Frequents extends RecyclerView.Adapter<Adapter_Connected_Frequents.MyViewHolder> {

    private Context context;
    /**
     * Kept by reference from the constructor; clearData removes its elements in place and addData
     * swaps in the caller's new list.
     */
    private ArrayList<Social_Frequents> models;
    /**
     * Gives the current user's id and name, fetched again through getSocialPublicProfile at every
     * use.
     */
    private Song_Repo_Helper repo;
    /**
     * Written when a play icon is tapped and read when a menu item is chosen, so the most recently
     * opened menu decides which row is used.
     */
    private View clickedView;
    private int clickedPosition;
    /**
     * Has to be set before any menu choice, since the menu listener calls it directly.
     */
    private ItemClickListenerFriendsTracks clickListener;

    public void setClickListener(ItemClickListenerFriendsTracks itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public Adapter_Connected_Frequents(ArrayList<Social_Frequents> models, Context context) {
        this.models = models;
        this.context = context;
        this.repo = new Song_Repo_Helper(this.context);
    }

    /**
     * Holds the row's views, including number for the play count; like and liked are shown one at
     * a time, as are the ask, requested and play icons.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subTitle;
        public TextView number;
        public TextView likesCount;
        public ImageView playTrack;
        public ImageView like;
        public ImageView liked;
        public ImageView askToShareTrack;
        public ImageView requestedTrack;


        public MyViewHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.number);
            title = (TextView) view.findViewById(R.id.tracksTitle);
            subTitle = (TextView) view.findViewById(R.id.tracksSubTitle);
            likesCount = (TextView) view.findViewById(R.id.likesCount);
            like=(ImageView)view.findViewById(R.id.likeTrack);
            liked=(ImageView)view.findViewById(R.id.liked);
            askToShareTrack=(ImageView)view.findViewById(R.id.askToShareTrack);
            requestedTrack=(ImageView)view.findViewById(R.id.requestedTrack);
            playTrack = (ImageView) view.findViewById(R.id.playTrack);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_connected_frequents, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Social_Frequents frequent = models.get(position);
        holder.title.setText(frequent.getFrequentTrackName());
        holder.subTitle.setText(frequent.getFrequentAlbumName());
        // The count text comes straight from getFrequentCount.
        holder.number.setText(frequent.getFrequentCount());
        // Recycled holders keep the last item's icon state, so all three action icons are hidden
        // and enabled here before the case below picks one.
        holder.askToShareTrack.setVisibility(View.INVISIBLE);
        holder.requestedTrack.setVisibility(View.INVISIBLE);
        holder.playTrack.setVisibility(View.INVISIBLE);
        holder.askToShareTrack.setEnabled(true);
        holder.requestedTrack.setEnabled(true);
        holder.playTrack.setEnabled(true);
        // The track counts as not uploaded only when isUploaded equals "FALSE" exactly; otherwise
        // only the play icon is shown. The icons that stay hidden are disabled in each case.
        if(frequent.isUploaded.equals("FALSE")) {
            // -1 means the current user's id is not found in isRequested, so no request has been
            // made and the ask icon is offered.
            if(frequent.isRequested.indexOf(repo.getSocialPublicProfile().getUserId()) == -1){
                holder.askToShareTrack.setVisibility(View.VISIBLE);
                holder.requestedTrack.setEnabled(false);
                holder.playTrack.setEnabled(false);
            }
            else {
                holder.requestedTrack.setVisibility(View.VISIBLE);
                holder.askToShareTrack.setEnabled(false);
                holder.playTrack.setEnabled(false);
            }
        }
        else  {
            holder.playTrack.setVisibility(View.VISIBLE);
            holder.askToShareTrack.setEnabled(false);
            holder.requestedTrack.setEnabled(false);
        }
        // Writes the current user's id under isRequested with that id as key, so requesting twice
        // leaves one entry. It then adds a "SHARE" notice for the owner.
        holder.askToShareTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Toast.showSnackBar(view, context, "Audio track share request sent");
                DatabaseReference rfRequested = FirebaseDatabase.getInstance().getReference("all_users").child(frequent.getUserId())
                        .child("frequentsList").child(frequent.getSongId()).child("isRequested");
                rfRequested.child(repo.getSocialPublicProfile().getUserId()).setValue(repo.getSocialPublicProfile().getUserId());
                // Stamp format is eight date digits, an underscore and six time digits, in the
                // device's local time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String currentDateAndTime = sdf.format(new Date());
                DatabaseReference rfUpdates = FirebaseDatabase.getInstance().getReference("all_users").child(frequent.getUserId());
                // A key generated by push() on the owner's node is reused as the child name under
                // updates and stored inside the notice.
                String uidPost = rfUpdates.push().getKey();
                // The notice holds the sender's id and name, a message with the track name, type
                // "SHARE", the stamp, status "UNSEEN" and its own key.
                rfUpdates.child("updates").child(uidPost).setValue(new Model_Update(repo.getSocialPublicProfile().getUserId(), repo.getSocialPublicProfile().getUserName(),
                        repo.getSocialPublicProfile().getUserName() + " requested your frequent track - " + frequent.getFrequentTrackName(), "SHARE", currentDateAndTime, "UNSEEN", uidPost));
            }
        });

        holder.requestedTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Toast.showSnackBar(view, context, "You have already requested this track");
            }
        });

        // The bound position is copied to clickedPosition because each popup gets a new menu
        // listener that reads the adapter fields, not this closure.
        holder.playTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedView = view;
                clickedPosition = position;
                // The themed wrapper applies the PopupMenu style to the popup.
                Context wrapper = new ContextThemeWrapper(context, R.style.PopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, view);
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                popupMenu.inflate(R.menu.track_menu);
                popupMenu.show();
            }
        });

        // Start from the not-liked state with a count of "0", which stays when the likes list is
        // null.
        holder.liked.setVisibility(View.INVISIBLE);
        holder.like.setVisibility(View.VISIBLE);
        holder.likesCount.setText("0");
        if (frequent.getLikes() != null) {
            // Shows the number of likes entries; e.g. two likes, one from the current user, shows
            // "2" with the liked icon.
            holder.likesCount.setText(frequent.getLikes().size() + "");
            // The first like by the current user switches the icons and ends the loop.
            for (Social_Like model : frequent.getLikes()) {
                if (model.getUserId().equals(repo.getSocialPublicProfile().getUserId())) {
                    holder.liked.setVisibility(View.VISIBLE);
                    holder.like.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
        // Icons change and the liked icon flashes for 1000 ms before the writes, and likesCount is
        // not changed here. The like goes under likes keyed by the current user's id, so it
        // overwrites any earlier like, while a new "LIKE" notice is pushed on each run.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.like.setVisibility(View.INVISIBLE);
                holder.liked.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Flash).duration(1000).playOn(holder.liked);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String currentDateAndTime = sdf.format(new Date());
                Social_Like like = new Social_Like();
                like.setUserId(repo.getSocialPublicProfile().getUserId());
                like.setTimeStamp(currentDateAndTime);
                FirebaseDatabase.getInstance().getReference("all_users").child(frequent.getUserId())
                        .child("frequentsList").child(frequent.getSongId()).child("likes").child(repo.getSocialPublicProfile().getUserId()).setValue(like);
                DatabaseReference rfUpdates = FirebaseDatabase.getInstance().getReference("all_users")
                        .child(frequent.getUserId());
                String uidPost = rfUpdates.push().getKey();
                rfUpdates.child("updates").child(uidPost).setValue(new Model_Update(repo.getSocialPublicProfile().getUserId(), repo.getSocialPublicProfile().getUserName(),
                        repo.getSocialPublicProfile().getUserName() + " likes your frequent track - " + frequent.getFrequentTrackName(), "LIKE", currentDateAndTime, "UNSEEN", uidPost));
            }
        });
    }

    /**
     * Called after the play-online choice. It writes the current user's id under isListened keyed
     * by that id, so repeat listens keep one entry. A new "LISTENED" notice is still added to the
     * owner's updates on every call.
     */
    private void updateListenedCount(Social_Frequents frequent) {
        DatabaseReference rfListened = FirebaseDatabase.getInstance().getReference("all_users").child(frequent.getUserId())
                .child("frequentsList").child(frequent.getSongId()).child("isListened");
        rfListened.child(repo.getSocialPublicProfile().getUserId()).setValue(repo.getSocialPublicProfile().getUserId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String currentDateAndTime = sdf.format(new Date());
        DatabaseReference rfUpdates = FirebaseDatabase.getInstance().getReference("all_users").child(frequent.getUserId());
        String uidPost = rfUpdates.push().getKey();
        rfUpdates.child("updates").child(uidPost).setValue(new Model_Update(repo.getSocialPublicProfile().getUserId(), repo.getSocialPublicProfile().getUserName(),
                repo.getSocialPublicProfile().getUserName() + " listened your frequent track - " + frequent.getFrequentTrackName(), "LISTENED", currentDateAndTime, "UNSEEN", uidPost));
    }

    /**
     * True once any element's user id matches the current user's; false for no match or an empty
     * list.
     */
    private boolean getIndex(ArrayList<Social_IsRequested> models) {
        for(Social_IsRequested model: models) {
            if(model.getUserId().equals(repo.getSocialPublicProfile().getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * playOnline forwards the stored position to onClick and then records the listen for that
     * item; download forwards the stored view and position to onItemLongClicked. Handled ids
     * return true, others false.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.playOnline:
                    clickListener.onClick(clickedPosition);
                    updateListenedCount(models.get(clickedPosition));
                    return true;
                case R.id.download:
                    clickListener.onItemLongClicked(clickedView, clickedPosition);
                    return true;
                default:
                    return false;
            }
        }
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    /**
     * Deletes the first element size times, which empties the shared list, then issues a single
     * removal notice; e.g. 4 items give remove(0) four times and notifyItemRangeRemoved(0, 4).
     * Nothing is sent for an empty list.
     */
    public void clearData() {
        int size = this.models.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.models.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Swaps the list reference; reporting size items inserted at 0 is only consistent if the
     * adapter was empty beforehand, as after clearData.
     */
    public void addData(ArrayList<Social_Frequents> rModels) {
        int size = rModels.size();
        this.models = rModels;
        this.notifyItemRangeInserted(0, size);
    }
}
