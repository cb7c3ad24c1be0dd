/*
 * Drives the queue shown in the right drawer, where each row shows a track title and a round cover
 * picture. A tap or the popup icon reports the row position and track id to the click listener.
 * Touching the handle passes the holder to the drag-start listener, and the drag code then calls
 * onItemMove or onItemDismiss. Both of those change the shared list and then start the media
 * controller service with the full new id order, so the service's queue follows what is shown. The
 * handle and popup paths call their listeners directly, so both listeners must be set before rows
 * are touched.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class Adapter_RecyclerView_RightDrawer extends RecyclerView.Adapter<Adapter_RecyclerView_RightDrawer.MyViewHolder> implements ItemTouchHelperAdapter{

    private ArrayList<RightDrawerData> rightData;
    private Song_Repo_Helper repo;
    private ItemClickListenerDrawer clickListener;
    private OnStartDragListener mDragStartListener;
    private Context context;
    /**
     * Holds the Handler that posts the delayed order update; onItemMove replaces it on each move.
     */
    private Handler handler;

    public void setClickListener(ItemClickListenerDrawer itemClickListener){
        this.clickListener = itemClickListener;
    }

    public void setDragStartListener(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    /**
     * Besides handling taps, a holder switches between a plain look and a dragged look through
     * onItemSelected and onItemClear.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchHelperViewHolder{
        public TextView title;
        TextView selectedTitle;
        public ImageView pic;
        ImageView handle;
        View selectedOverlay;
        ImageView handleSelected;
        ImageView popupView;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView)view.findViewById(R.id.rightDrawerTitle);
            selectedTitle = (TextView)view.findViewById(R.id.rightDrawerTitleSelected);
            pic = (ImageView)view.findViewById(R.id.pic);
            handle = (ImageView)view.findViewById(R.id.handle);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            handleSelected = (ImageView)view.findViewById(R.id.handleSelected);
            popupView = (ImageView)view.findViewById(R.id.popupView);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the tap happens, because drags can move the row after it
            // was bound. NO_POSITION, for a row that is not laid out, is skipped. The title
            // flashes before the listener gets the position and track id.
            int position = getAdapterPosition();
            if (clickListener!= null && position != RecyclerView.NO_POSITION){
                YoYo.with(Techniques.Flash).playOn(view.findViewById(R.id.rightDrawerTitle));
                clickListener.onClick(view, position, rightData.get(position).getId());
            }
        }


        @Override
        public boolean onLongClick(View view) {
            if (clickListener != null){
                // A long press reuses the popup icon's click handler, so both gestures reach
                // onItemLongClicked. Returning false means the long press is not reported as
                // consumed.
                popupView.performClick();
            }
            return false;
        }

        /**
         * Called while the row is picked up for a drag. It shows the overlay, the selected title
         * and the selected handle, and hides the plain handle. onItemClear reverses each of these
         * four changes.
         */
        @Override
        public void onItemSelected() {
            selectedOverlay.setVisibility(View.VISIBLE);
            handle.setVisibility(View.INVISIBLE);
            selectedTitle.setVisibility(View.VISIBLE);
            handleSelected.setVisibility(View.VISIBLE);

        }

        @Override
        public void onItemClear() {
            selectedOverlay.setVisibility(View.INVISIBLE);
            handleSelected.setVisibility(View.INVISIBLE);
            selectedTitle.setVisibility(View.INVISIBLE);
            handle.setVisibility(View.VISIBLE);
        }
    }

    public Adapter_RecyclerView_RightDrawer(ArrayList<RightDrawerData> rightData, Context context){
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_right_drawer, parent, false);


        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        RightDrawerData right = rightData.get(position);
        holder.title.setText(right.getTitle());
        holder.selectedTitle.setText(right.getTitle());
        // The cover file is the track id plus ".jpg", appended to the folder string resource, so
        // id 42 gives that folder followed by "42.jpg".
        final String imageName = right.getId() + ".jpg";
        String completePath = context.getString(R.string.folder) + imageName;
        File cloudImage = new File(completePath);
        // If the file exists it is decoded at 80x80; otherwise the poster drawable is decoded at
        // 150x150. Both are center-cropped and shown through a circular RoundedBitmapDrawable
        // instead of the raw bitmap.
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
            Glide.with(context).load(R.drawable.poster).asBitmap().override(150,150).centerCrop().into(new BitmapImageViewTarget(holder.pic){
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.pic.setImageDrawable(circularBitmapDrawable);
                }
            });

        }

        // Region Drag and Drop: touching the handle starts a drag.
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts the drag, so pressing the handle begins dragging at
                // once, without waiting for a long press. Returning false leaves the touch
                // unconsumed.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });


        //endregion
        holder.popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again on each tap, since the bound position goes stale
                // after moves.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                clickListener.onItemLongClicked(v, pos, rightData.get(pos).getId());
            }
        });


    }

    @Override
    public int getItemCount() {
        return rightData.size();
    }

    /** clear all elements of the recycler */
    public void clearData() {
        // clear the data
        int size = rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++)
                rightData.remove(0);
            notifyItemRangeRemoved(0, size);

        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The id is removed from the stored queue and the database is closed before the list
        // changes. The title for the snackbar message is read before removal, because after
        // removal this position points at another item.
        repo.removeFromQueue(rightData.get(position).getId());
        repo.closeDB();
        EventBus.getDefault().post(new Events.SnackBarMessage
                (rightData.get(position).getTitle() + " " + "removed from queue"));
        rightData.remove(position);
        notifyItemRemoved(position);
        // The remaining ids, in list order, go to the media controller service, with
        // ITEM_DISMISSED as both the action and the extra key.
        ArrayList<Integer> changedOrder = new ArrayList<>();
        for (RightDrawerData object : rightData){
            changedOrder.add(object.getId());
        }
        Intent changedOder = new Intent(context, Services_Media_Controller.class);
        changedOder.setAction("ITEM_DISMISSED");
        changedOder.putIntegerArrayListExtra("ITEM_DISMISSED", changedOrder);
        context.startService(changedOder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps move the item one step at a time, so each item in between shifts by one.
        // Moving from 0 to 2 in [A,B,C,D] swaps 0-1 and then 1-2, giving [B,C,A,D]. Moving from 2
        // to 0 swaps 2-1 and then 1-0, giving [C,A,B,D].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(rightData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(rightData, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // A new Handler posts the order update 200 ms later. The runnable reads the list when it
        // runs, so it sends the order as it stands then, not as it was at this move.
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> changedOrder = new ArrayList<>();
                for (RightDrawerData object : rightData){
                    changedOrder.add(object.getId());
                }
                Intent changedOder = new Intent(context, Services_Media_Controller.class);
                changedOder.setAction("CHANGED_ORDER");
                changedOder.putIntegerArrayListExtra("CHANGED_ORDER", changedOrder);
                context.startService(changedOder);
            }
        }, 200);
        // Returning true tells the drag code that the move was applied.
        return true;
    }
}
