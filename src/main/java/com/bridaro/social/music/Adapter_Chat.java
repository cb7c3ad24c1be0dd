/*
 * Binds a two-person chat thread, held as a list of Model_Conversation, into a RecyclerView,
 * drawing each row as a sent or a received bubble depending on whether its user id equals
 * myUserId. Each row carries text or an image, and textOrMedia works as a state: "TEXT", "MEDIA"
 * (a remote image not yet fetched, with its storage URL in info), "DOWNLOADING", or otherwise a
 * local file path. Binding also writes to Firebase Realtime Database under
 * all_users/<user>/people/<friend>/chat/conversations/<key>: received rows still marked "NEW" get
 * a read time in both users' trees, and rows with no user id are deleted. Tapping the download
 * button pulls the image from Firebase Storage to external storage, registers it with MediaStore,
 * stores the local path and then deletes the remote copy. setUserId must be called before the
 * first bind, because every database path is built from those ids.
 */
package com.bridaro.social.music;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Extends SelectableAdapter_Chat, whose isSelected and getSelectedItemCount drive the row
 * highlight and send taps to the listener while a selection is active.
 */
public class Adapter_Chat extends SelectableAdapter_Chat<Adapter_Chat.MyViewHolder> {

    /**
     * The only data the adapter reads; addData swaps in the caller's list as it is, and clearData
     * empties it in place.
     */
    private ArrayList<Model_Conversation> models;
    private Context context;
    /**
     * Used only to read the current user's profile name, which becomes the viewer title for sent
     * images.
     */
    private Song_Repo_Helper repo;
    /**
     * Long presses allow this to be null, but the selection-mode tap and image-open handlers call
     * it directly, so set it before rows can be tapped.
     */
    private ItemClickListenerChat clickListener;
    private String myUserId;
    private String friendUserId;
    private String friendUserName;

    /**
     * Stores the two ids that make up both sides of each database path and the name shown when a
     * received image is opened; it triggers no rebind, so call it before data is added.
     */
    public void setUserId(String myUserId, String friendUserId, String friendUserName) {
        this.myUserId = myUserId;
        this.friendUserId = friendUserId;
        this.friendUserName = friendUserName;
    }

    public void setClickListener(ItemClickListenerChat itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public Adapter_Chat(ArrayList<Model_Conversation> models, Context context) {
        this.models = models;
        this.context = context;
        repo = new Song_Repo_Helper(this.context);
    }

    /**
     * Every row inflates the same layout whatever its view type, since that layout holds both
     * bubbles.
     */
    @Override
    public Adapter_Chat.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_conversation, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Row ids are just positions, so a row's id changes when rows are inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position. This matters because the bind methods switch views to VISIBLE or GONE without
     * restoring the others, so a holder shaped for one row is not handed to a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final Adapter_Chat.MyViewHolder holder, final int position) {
        // The sender check picks the bubble: a userId equal to myUserId draws the sent side, any
        // other non-null id the received side. A row with no userId is not drawn at all and is
        // deleted from the database.
        final Model_Conversation model = models.get(position);
        if (model.getUserId() != null) {
            if (model.getUserId().equals(myUserId)) {
                sentBlock(holder, model);
                sentListeners(holder, position, model);
            } else {
                receivedBlock(holder, model);
                receivedListeners(holder, position);
            }
            // Both highlight views follow the base class selection state, so a selected row is
            // marked whichever bubble it uses.
            holder.selectedBackground.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
            holder.selectedBackground1.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);
        } else {
            deleteIncompleteChat(model);
        }

    }

    /**
     * Tap behaviour depends on selection mode: with at least one row selected, a tap goes to the
     * listener; otherwise it toggles the delivery-status panel. The position is the one captured
     * at bind time, and the third argument is always 0.
     */
    private void sentListeners(final MyViewHolder holder, final int position, final Model_Conversation model) {
        holder.sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedItemCount() != 0) {
                    clickListener.onClick(v, position, 0);
                } else {
                    deliveryStatus(holder, model);
                }
            }
        });
        holder.sent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long press is not consumed.
                return clickListener != null && clickListener.onItemLongClicked(v, position, 0);

            }
        });
    }

    /**
     * Works like sentListeners, except that a tap outside selection mode does nothing, since
     * received rows have no delivery panel.
     */
    private void receivedListeners(MyViewHolder holder, final int position) {
        holder.received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedItemCount() != 0)
                    clickListener.onClick(v, position, 0);
            }
        });
        holder.received.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return clickListener != null && clickListener.onItemLongClicked(v, position, 0);

            }
        });
    }

    /**
     * Toggles the panel: if it is hidden it is filled and slid in over 600 ms, otherwise it is
     * hidden. The status is either "UNREAD" or a read time in yyyyMMdd_HHmmss form written by the
     * receiving side; a null status leaves the panel hidden.
     */
    private void deliveryStatus(Adapter_Chat.MyViewHolder holder, Model_Conversation model) {
        if (holder.deliveryStatus.getVisibility() == View.GONE) {
            if (model.getDeliveryStatus() != null) {
                if (model.getDeliveryStatus().equals("UNREAD")) {
                    holder.statusIcon.setImageResource(R.drawable.ic_visibility_off_white_18dp);
                    holder.statusText.setText("Not yet viewed");
                    holder.deliveryStatus.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInLeft)
                            .duration(600)
                            .playOn(holder.deliveryStatus);
                }
                else {
                    holder.statusIcon.setImageResource(R.drawable.ic_visibility_white_18dp);
                    try {
                        // Same pattern that sendDeliveryStatusAsRead writes. For a read time of
                        // 14:05 today, the text becomes "Viewed at 02:05 PM"; for an earlier day,
                        // the DateUtils relative span is put before the clock time.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                        Date convertedDate = dateFormat.parse(model.getDeliveryStatus());
                        if (DateUtils.isToday(convertedDate.getTime())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                            String time = sdf.format(convertedDate);
                            holder.statusText.setText("Viewed at " + time);
                            holder.deliveryStatus.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(600)
                                    .playOn(holder.deliveryStatus);
                        } else {
                            long now = System.currentTimeMillis();
                            // The span is measured against the current time with a one-second
                            // minimum resolution and uses the abbreviated wording.
                            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(convertedDate.getTime(), now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                            String time = sdf.format(convertedDate);
                            holder.statusText.setText("Viewed " + relativeTime + " at " + time);
                            holder.deliveryStatus.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(600)
                                    .playOn(holder.deliveryStatus);

                        }
                    } catch (ParseException ex) {
                        // When the status can't be parsed, the panel stays hidden and the sent
                        // timestamp is hidden instead.
                        ex.printStackTrace();
                        holder.sentTimeStamp.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            holder.deliveryStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Called during binding for rows without a userId; it deletes the row's node from the current
     * user's copy of the conversation. Without a key there is no node to address, so nothing
     * happens.
     */
    private void deleteIncompleteChat(final Model_Conversation model) {
        if (model.getKey() != null) {
            DatabaseReference send = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId)
                    .child("chat").child("conversations").child(model.getKey());
            send.removeValue();
        }
    }


    /**
     * A received row counts as read when it is bound, because sendDeliveryStatusAsRead runs before
     * anything is drawn. textOrMedia then picks what is shown: text, a download button, a loading
     * view or a local image.
     */
    private void receivedBlock(final MyViewHolder holder, final Model_Conversation model) {
        holder.received.setVisibility(View.VISIBLE);
        sendDeliveryStatusAsRead(model);
        // textOrMedia has to be non-null here, because equals is called on it.
        if (model.getTextOrMedia().equals("TEXT")) {
            holder.receivedText.setText(model.getInfo());
        } else {
            holder.receivedText.setVisibility(View.GONE);
            holder.receivedTimeStamp.setVisibility(View.GONE);
            holder.receivedImagePreview.setVisibility(View.VISIBLE);
            holder.receivedImageTimeStamp.setVisibility(View.VISIBLE);
            // "MEDIA" means the image is still remote. The button starts downloadReceivedImage,
            // which sets the state to "DOWNLOADING" in the database, so the loading view appears
            // once the row is bound again with that value.
            if (model.getTextOrMedia().equals("MEDIA")) {
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadReceivedImage(model);
                    }
                });
            } else if (model.getTextOrMedia().equals("DOWNLOADING")) {
                holder.loading.setVisibility(View.VISIBLE);
            } else {
                holder.receivedImageOpen.setVisibility(View.VISIBLE);
                File file = new File(model.getTextOrMedia());
                // If the file at that path is gone, the preview, open button and image timestamp
                // are hidden and a text note is shown instead.
                if (file.exists()==true) {
                    Uri imageUri = Uri.fromFile(file);
                    Glide.with(context)
                            .load(imageUri)
                            .asBitmap()
                            .centerCrop()
                            .into(holder.receivedImagePreview);
                }
                else {
                    holder.receivedImagePreview.setVisibility(View.GONE);
                    holder.receivedImageOpen.setVisibility(View.GONE);
                    holder.receivedImageTimeStamp.setVisibility(View.GONE);
                    holder.receivedInfo.setVisibility(View.VISIBLE);
                    holder.receivedInfo.setText("Image does not exists.");
                }

            }
        }
        setReceivedTimeStamp(holder, model);
        // The open listener is attached to every received row, text rows included, where the
        // button stays hidden. It passes the friend's name, the time string on screen and the file
        // path.
        holder.receivedImageOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onViewImage(friendUserName, holder.receivedImageTimeStamp.getText().toString(), model.getTextOrMedia());
            }
        });
    }

    /**
     * Formats the stored yyyyMMdd_HHmmss time as just the clock time for today, for example "02:05
     * PM", and with day and short month name before it otherwise. The text and image timestamp
     * views get the same string.
     */
    private void setReceivedTimeStamp(MyViewHolder holder, Model_Conversation model) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            Date convertedDate = dateFormat.parse(model.getTimeStamp());
            if (DateUtils.isToday(convertedDate.getTime())) {
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                String time = sdf.format(convertedDate);
                holder.receivedTimeStamp.setText(time);
                holder.receivedImageTimeStamp.setText(time);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mm aa");
                String time = sdf.format(convertedDate);
                holder.receivedTimeStamp.setText(time);
                holder.receivedImageTimeStamp.setText(time);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
            // Only the text timestamp is hidden when parsing fails; the image timestamp keeps
            // whatever it showed before.
            holder.receivedTimeStamp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on every bind of a received row but only acts while the model says "NEW", so it stops
     * once refreshed data carries the timestamp. It writes the current time as the read time into
     * the receiver's own node (by key) and into the sender's matching node (by senderKey), where
     * the sender's delivery panel parses it.
     */
    private void sendDeliveryStatusAsRead(Model_Conversation model) {
        if ("NEW".equals(model.getDeliveryStatus())) {
            SimpleDateFormat sdft = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String insertTime = sdft.format(new Date());
            //Update delivery status
            DatabaseReference update = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId)
                    .child("chat").child("conversations").child(model.getKey()).child("deliveryStatus");
            update.setValue(insertTime);
            //Update friend's delivery status
            DatabaseReference send = FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId).child("people").child(myUserId)
                    .child("chat").child("conversations").child(model.getSenderKey()).child("deliveryStatus");
            send.setValue(insertTime);
            // Also fills the sender node's key field with senderKey, so that node stores its own
            // key.
            DatabaseReference send1 = FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId).child("people").child(myUserId)
                    .child("chat").child("conversations").child(model.getSenderKey()).child("key");
            send1.setValue(model.getSenderKey());
        }
    }

    /**
     * Draws the sent bubble. readDone is shown only while the status is "UNREAD", any read time
     * hides it, and a null status leaves it as it was.
     */
    private void sentBlock(final MyViewHolder holder, final Model_Conversation model) {
        holder.sent.setVisibility(View.VISIBLE);
        if (model.getDeliveryStatus() != null) {
            if (model.getDeliveryStatus().equals("UNREAD"))
                holder.readDone.setVisibility(View.VISIBLE);
            else
                holder.readDone.setVisibility(View.GONE);
        }
        if (model.getTextOrMedia().equals("TEXT")) {
            holder.sentText.setText(model.getInfo());
        } else {
            holder.sentImagePreview.setVisibility(View.VISIBLE);
            holder.sentImageOpen.setVisibility(View.VISIBLE);
            holder.sentText.setVisibility(View.GONE);
            holder.sentTimeStamp.setVisibility(View.GONE);
            holder.sentImageTimeStamp.setVisibility(View.VISIBLE);
            File file = new File(model.getTextOrMedia());
            if (file.exists()==true){
                Uri imageUri = Uri.fromFile(file);
                Glide.with(context)
                        .load(imageUri)
                        .asBitmap()
                        .centerCrop()
                        .into(holder.sentImagePreview);
            }
            else {
                holder.sentImagePreview.setVisibility(View.GONE);
                holder.sentImageOpen.setVisibility(View.GONE);
                holder.sentImageTimeStamp.setVisibility(View.GONE);
                holder.sentInfo.setVisibility(View.VISIBLE);
                holder.sentInfo.setText("Image does not exists.");
            }

        }

        // Same time formatting as setReceivedTimeStamp, applied to the sent timestamp views.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            Date convertedDate = dateFormat.parse(model.getTimeStamp());
            if (DateUtils.isToday(convertedDate.getTime())) {
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                String time = sdf.format(convertedDate);
                holder.sentTimeStamp.setText(time);
                holder.sentImageTimeStamp.setText(time);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mm aa");
                String time = sdf.format(convertedDate);
                holder.sentTimeStamp.setText(time);
                holder.sentImageTimeStamp.setText(time);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
            holder.sentTimeStamp.setVisibility(View.INVISIBLE);
        }
        // For one's own images the viewer title comes from the stored public profile name, not
        // from a field of this adapter.
        holder.sentImageOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onViewImage(repo.getSocialPublicProfile().getUserName(), holder.sentImageTimeStamp.getText().toString(), model.getTextOrMedia());
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Removes index 0 once for each original element, so the list ends up empty, then reports the
     * whole range as removed so RecyclerView drops the rows.
     */
    public void clearData() {
        int size = models.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                models.remove(0);
            }
            notifyItemRangeRemoved(0, size);
            notifyItemRangeChanged(0, size);
        }
    }

    /**
     * Takes the given list as the backing list and reports its rows as inserted from position 0.
     * The old list is replaced, not merged, so clearData should come first to keep the reported
     * counts consistent.
     */
    public void addData(ArrayList<Model_Conversation> data) {
        int size = data.size();
        models = data;
        notifyItemRangeInserted(0, size);
        notifyItemRangeChanged(0, size);
    }

    /**
     * Marks the message "DOWNLOADING" in the current user's tree, then downloads from the Storage
     * URL held in info. On success textOrMedia becomes the local path and the remote file is
     * deleted; on failure "MEDIA" is restored so the button comes back. An invalid URL makes
     * getReferenceFromUrl throw IllegalArgumentException, which is caught and resets the state to
     * "MEDIA" in the same way.
     */
    private void downloadReceivedImage(final Model_Conversation model) {
        DatabaseReference update = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId)
                .child("chat").child("conversations").child(model.getKey());
        // Written before the transfer starts, so a bind during the download shows the loading view
        // instead of the button.
        update.child("textOrMedia").setValue("DOWNLOADING");
        update.child("key").setValue(model.getKey());
        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference mediaRef = storage.getReferenceFromUrl(model.getInfo());

            SimpleDateFormat sdft = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            // This timestamp is the file name, with no extension, and also the MediaStore title
            // and display name.
            final String insertTime = sdft.format(new Date());

            String externalRootDir = Environment.getExternalStorageDirectory().getPath();
            if (!externalRootDir.endsWith("/")) {
                externalRootDir += "/";
            }
            String subdir = "Bridaro/Received images/";
            String parentDirectory = externalRootDir + subdir;

            File parentDirFile = new File(parentDirectory);
            // If the folder can't be created and doesn't already exist, the file goes straight
            // into the storage root.
            parentDirFile.mkdirs();
            if (!parentDirFile.isDirectory()) {
                parentDirectory = externalRootDir;
            }
            // Gives <root>/Bridaro/Received images/<yyyyMMdd_HHmmss>; a slash is added to the root
            // first if it lacks one.
            final String imagePath = parentDirectory + insertTime;

            mediaRef.getFile(new File(imagePath)).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                    // Registers the file with MediaStore as a PNG with its full path in DATA, then
                    // broadcasts a scan request for the new entry so gallery apps can list it.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, insertTime);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, insertTime);
                    values.put(MediaStore.Images.Media.DESCRIPTION, "");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.MediaColumns.DATA, imagePath);
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Uri newUri = contentResolver.insert(base, values);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));

                    //Set the value in firebase database
                    DatabaseReference update = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people")
                            .child(friendUserId).child("chat").child("conversations").child(model.getKey());
                    // The path is stored and the remote file deleted only after the local copy
                    // exists, so a failed download leaves the remote image in place.
                    update.child("textOrMedia").setValue(imagePath);
                    update.child("key").setValue(model.getKey());
                    //Delete the image from firebase storage
                    deleteMediaFromFireBase(model);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Deletes any partly written file before setting the state back to "MEDIA".
                    new File(imagePath).delete();
                    DatabaseReference update = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId)
                            .child("chat").child("conversations").child(model.getKey());
                    update.child("textOrMedia").setValue("MEDIA");
                    update.child("key").setValue(model.getKey());
                }
            });
        } catch (IllegalArgumentException e) {
            DatabaseReference update1 = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("people").child(friendUserId)
                    .child("chat").child("conversations").child(model.getKey());
            update1.child("textOrMedia").setValue("MEDIA");
            update1.child("key").setValue(model.getKey());
        }
    }

    /**
     * Deletes the remote image after a successful download. Failures, including an invalid URL,
     * are only logged, and the database state is not changed.
     */
    private void deleteMediaFromFireBase(Model_Conversation model) {
        try {
            StorageReference photoRef = FirebaseStorage.getInstance().getReferenceFromUrl(model.getInfo());
            photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    exception.printStackTrace();
                }
            });
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Holds every view of the shared row layout, which contains both a sent and a received bubble;
     * binding makes one bubble visible and does not touch the other.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public SquareImageView receivedImagePreview;
        public SquareImageView sentImagePreview;
        public TextView receivedText;
        public TextView sentText;
        public TextView sentInfo;
        public TextView receivedInfo;
        public TextView receivedTimeStamp;
        public TextView receivedImageTimeStamp;
        public TextView sentTimeStamp;
        public TextView sentImageTimeStamp;
        public RelativeLayout received;
        public RelativeLayout sent;
        public ImageView selectedBackground;
        public ImageView selectedBackground1;
        public ImageView readDone;
        public RelativeLayout downloadLayout;
        public RelativeLayout loading;
        public RelativeLayout deliveryStatus;
        public ImageView statusIcon;
        public TextView statusText;
        public ImageView sentImageOpen;
        public ImageView receivedImageOpen;


        /**
         * Looks up each view once, so binding does no searches; each cast requires the view with
         * that id in the layout to be of that widget type.
         */
        public MyViewHolder(View view) {
            super(view);
            receivedImagePreview = (SquareImageView) view.findViewById(R.id.receivedImagePreview);
            sentImagePreview = (SquareImageView) view.findViewById(R.id.sentImagePreview);
            receivedText = (TextView) view.findViewById(R.id.receivedText);
            sentText = (TextView) view.findViewById(R.id.sentText);
            sentInfo = (TextView) view.findViewById(R.id.sentImageInfo);
            receivedInfo = (TextView) view.findViewById(R.id.receivedImageInfo);
            receivedTimeStamp = (TextView) view.findViewById(R.id.receivedTimeStamp);
            receivedImageTimeStamp = (TextView) view.findViewById(R.id.receivedImageTimeStamp);
            sentTimeStamp = (TextView) view.findViewById(R.id.sentTimeStamp);
            sentImageTimeStamp = (TextView) view.findViewById(R.id.sentImageTimeStamp);
            received = (RelativeLayout) view.findViewById(R.id.received);
            sent = (RelativeLayout) view.findViewById(R.id.sent);
            selectedBackground = (ImageView) view.findViewById(R.id.selectedBackground);
            selectedBackground1 = (ImageView) view.findViewById(R.id.selectedBackground1);
            readDone = (ImageView) view.findViewById(R.id.readDone);
            downloadLayout = (RelativeLayout) view.findViewById(R.id.downloadLayout);
            loading = (RelativeLayout) view.findViewById(R.id.loading);
            deliveryStatus = (RelativeLayout) view.findViewById(R.id.deliveryStatus);
            statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
            statusText = (TextView) view.findViewById(R.id.statusText);
            sentImageOpen = (ImageView) view.findViewById(R.id.sentImageOpen);
            receivedImageOpen = (ImageView) view.findViewById(R.id.receivedImageOpen);

        }
    }


}
