/*
 * Lists Social_Like entries in a RecyclerView. Each row shows the text from getUserId as the name
 * and a circular image that Glide loads from the string returned by getTimeStamp. The holder
 * registers click and long-click handlers, but both do nothing and the long press is not consumed.
 * clearData empties the list and addData installs a replacement, and each sends the matching range
 * notification.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Adapter_View_Views
        extends RecyclerView.Adapter<Adapter_View_Views.MyViewHolder> {

    /**
     * Held by reference, so clearData's in-place removals also empty the list passed to the
     * constructor.
     */
    private ArrayList<Social_Like> rightData;

    private Context context;
    private Song_Repo_Helper repo;

    public Adapter_View_Views(ArrayList<Social_Like> originalDataList, Context context) {
        rightData = originalDataList;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public TextView peopleName;
        public ImageView peopleIcon;

        public MyViewHolder(View view) {
            super(view);
            peopleName = (TextView) view.findViewById(R.id.name);
            peopleIcon = (ImageView) view.findViewById(R.id.profilePicture);
            // The holder registers itself as the click handler once, when it is created, rather
            // than on every bind.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }


        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Social_Like model = rightData.get(position);

        // The name view shows the getUserId value exactly as stored, with no lookup of a display
        // name.
        holder.peopleName.setText(model.getUserId());

        try {
            // The getTimeStamp value is parsed as the image URL. If it is not a valid URL, the
            // exception is only logged and the image view keeps its previous content.
            URL url = new URL(model.getTimeStamp());
            Glide.with(context).load(url).asBitmap()
                    .into(new BitmapImageViewTarget(holder.peopleIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // setResource wraps the bitmap in a RoundedBitmapDrawable with
                            // setCircular(true), so the image is cropped to a circle before it is
                            // displayed.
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

    /**
     * Clears the data from the RecyclerView and notifies the Adapter so that the list is updated
     */

    public void clearData() {
        // Removes index 0 size times, so two items are removed at 0 and then 0 again. The count is
        // taken first because the list shrinks during the loop. One removal notification covers
        // the whole range, and an empty list sends none.
        final int size = rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rightData.remove(0);
            }

            Adapter_View_Views.this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * After updating the data, this method is used to tell the Adapter that changes have been made
     */

    public void addData(ArrayList<Social_Like> rightData) {
        // The parameter shadows the field, so size comes from the new list. That list replaces the
        // old one by reference and is announced as size rows inserted at position 0, which matches
        // an adapter left empty by clearData.
        final int size = rightData.size();
        this.rightData = rightData;

        Adapter_View_Views.this.notifyItemRangeInserted(0, size);
    }
}
