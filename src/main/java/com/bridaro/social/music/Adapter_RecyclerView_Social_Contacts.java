/*
 * Lists contacts with a name, a fixed status line and a round 80 by 80 pixel picture read from
 * local storage. onBindViewHolder looks for a JPEG named after the contact id in the folder given
 * by a string resource. If none exists, it loads the default picture 999999.jpg from that same
 * folder. The adapter keeps the caller's list, and clearData empties that list in place.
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

public class Adapter_RecyclerView_Social_Contacts extends SelectableAdapter_Social_Contacts<Adapter_RecyclerView_Social_Contacts.MyViewHolder> {

    /**
     * Caller's list, held by reference; clearData removes its entries for the caller too.
     */
    private ArrayList<RightDrawerData> rightData;
    private Context context;
    private Song_Repo_Helper repo;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, status;
        public ImageView pic;
        public MyViewHolder(View view) {
            super(view);
            name = (TextView)view.findViewById(R.id.contactName);
            status = (TextView)view.findViewById(R.id.contactStatus);
            pic = (ImageView)view.findViewById(R.id.contactPicture);
        }
    }

    public Adapter_RecyclerView_Social_Contacts(ArrayList<RightDrawerData> rightData, Context context) {
        this.rightData = rightData;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_contacts, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        RightDrawerData right = rightData.get(position);

        holder.name.setText(right.getTitle());
        // Every row gets the same status text; nothing in the row data feeds it.
        holder.status.setText("Hello bridaro status!");

        //Generating the file name with GIVEN ID
        final String fileName = right.getId()+".jpg";
        //Complete address of the file to be checked
        final String completePath = context.getString(R.string.folder) + fileName;
        // For a contact id of 7, the path checked is the folder string followed by 7.jpg.
        File file = new File(completePath);

        if(file.exists()){
            Uri uri = Uri.fromFile(file);

            // Decoded at 80 by 80 and cropped to fill, then wrapped in a circular drawable in
            // setResource, so the square bitmap is never set on the view.
            Glide.with(context).load(uri).asBitmap().override(80,80).centerCrop().into(new BitmapImageViewTarget(holder.pic) {
                @Override
                protected void setResource(Bitmap res) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), res);
                    circularBitmapDrawable.setCircular(true);
                    holder.pic.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
        else
        {
            //Falling back to the default profile picture file
            final String SYSTEM_ProfilePic = "999999.jpg";
            //Complete address of the default file
            final String SYSTEM_profilePic = context.getString(R.string.folder) + SYSTEM_ProfilePic;
            // Only the folder is shared with the contact path; the default file name is fixed.
            File SYSTEM_file = new File(SYSTEM_profilePic);

            Uri uri = Uri.fromFile(SYSTEM_file);

            // Same decode, crop and circular wrap as the contact's own picture, so both cases look
            // alike.
            Glide.with(context).load(uri).asBitmap().override(80,80).centerCrop().into(new BitmapImageViewTarget(holder.pic) {
                @Override
                protected void setResource(Bitmap res) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), res);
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

    public void clearData() {
        // Removes the front entry size times, then sends one range removal notice; for 5 contacts,
        // rows 0 to 4 are reported removed.
        int size = this.rightData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.rightData.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }
}
