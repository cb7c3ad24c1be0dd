/*
 * Reads and prepares images for the app, and uploads user pictures to Firebase Storage. Song cover
 * art is read from a file's embedded picture and can be scaled down. Profile pictures are scaled
 * down and recompressed before upload, while slide-show and chat images are uploaded as they are.
 * After each upload succeeds, its download URL is written under all_users in the realtime
 * database; for chat images, two linked message records are written, one for each side.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MetaData {

    /**
     * Largest allowed width or height in pixels for each use; scaleDown keeps the aspect ratio
     * within it.
     */
    private static final int CATEGORY_IMAGE_SIDE = 512;
    private static final int NOTIFICATION_IMAGE_SIDE = 256;
    private static final int COMPRESSED_IMAGE_SIDE = 300;

    private Context context;

    public MetaData(Context context) {
        this.context = context;
    }

    public Bitmap getPosterImage() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.poster);
    }

    public Bitmap getNotificationPosterImage() {
        return scaleDown(getPosterImage(), NOTIFICATION_IMAGE_SIDE);
    }

    /**
     * Returns null when the file has no embedded picture or cannot be opened.
     */
    public Bitmap getUnScaledImage(String songPath) {
        byte[] imageBytes = getEmbeddedPicture(songPath);
        if (imageBytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    public Bitmap getCategoryImage(String songPath) {
        Bitmap image = getUnScaledImage(songPath);
        if (image == null) {
            return null;
        }
        return scaleDown(image, CATEGORY_IMAGE_SIDE);
    }

    public void compressImage(String imagePath) {
        // The bitmap is scaled to at most 300 pixels on its longer side and saved as JPEG at
        // quality 70 to a fixed cache file, which each call overwrites. The storage path depends
        // only on the user id, so a new upload replaces the previous picture there.
        Bitmap image = scaleDown(BitmapFactory.decodeFile(imagePath), COMPRESSED_IMAGE_SIDE);
        File compressedFile = new File(context.getCacheDir(), "compressedProfilePicture.jpg");
        writeJpeg(image, compressedFile, 70);
        final String userId = new Song_Repo_Helper(context).getSocialPublicProfile().getUserId();
        FirebaseStorage.getInstance().getReference()
                .child("compressedProfilePictures/" + userId + ".jpg")
                .putFile(Uri.fromFile(compressedFile))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The timestamp is taken when the upload succeeds, and the record stores
                        // it together with the download URL.
                        Social_Profile_Picture picture = new Social_Profile_Picture(getTimeStamp(),
                                taskSnapshot.getDownloadUrl().toString());
                        FirebaseDatabase.getInstance().getReference("all_users").child(userId)
                                .child("compressedProfilePicture").setValue(picture);
                    }
                });
    }

    public void addSlideImages(String imagePath) {
        final String userId = new Song_Repo_Helper(context).getSocialPublicProfile().getUserId();
        // The timestamp is taken before the upload starts and is used as the database key, so each
        // slide image gets its own child; keys have one-second resolution.
        final String timeStamp = getTimeStamp();
        FirebaseStorage.getInstance().getReference()
                .child("slideShow/" + userId + "/" + new File(imagePath).getName())
                .putFile(Uri.fromFile(new File(imagePath)))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Social_Profile_Picture picture = new Social_Profile_Picture(timeStamp,
                                taskSnapshot.getDownloadUrl().toString());
                        FirebaseDatabase.getInstance().getReference("all_users").child(userId)
                                .child("slideShow").child(timeStamp).setValue(picture);
                    }
                });
    }

    // the sender's copy shows the local file, the friend's copy waits to be downloaded ("MEDIA")
    public void sendImage(final String imagePath, final String myUserId, final String friendUserId) {
        // Files go under chatImages/sender/recipient with their local file name, so sending a file
        // with the same name to the same friend again reuses that storage path.
        FirebaseStorage.getInstance().getReference()
                .child("chatImages/" + myUserId + "/" + friendUserId + "/" + new File(imagePath).getName())
                .putFile(Uri.fromFile(new File(imagePath)))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        String url = taskSnapshot.getDownloadUrl().toString();
                        String time = getTimeStamp();
                        // Each side gets its own push key in its own conversation. Each record
                        // stores the other record's key as senderKey, which links the two copies.
                        DatabaseReference myMessage = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId)
                                .child("people").child(friendUserId).child("chat").child("conversations");
                        String myMessageId = myMessage.push().getKey();
                        DatabaseReference myDeliveryMessage = FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId)
                                .child("people").child(myUserId).child("chat").child("conversations");
                        String myDeliveryMessageId = myDeliveryMessage.push().getKey();

                        Model_Conversation mine = new Model_Conversation();
                        mine.setUserId(myUserId);
                        mine.setInfo(url);
                        mine.setTextOrMedia(imagePath);
                        mine.setKey(myMessageId);
                        mine.setTimeStamp(time);
                        mine.setSenderKey(myDeliveryMessageId);
                        mine.setDeliveryStatus("UNREAD");
                        myMessage.child(myMessageId).setValue(mine);

                        Model_Conversation friends = new Model_Conversation();
                        friends.setUserId(myUserId);
                        friends.setInfo(url);
                        friends.setTextOrMedia("MEDIA");
                        friends.setKey(myDeliveryMessageId);
                        friends.setTimeStamp(time);
                        friends.setSenderKey(myMessageId);
                        friends.setDeliveryStatus("NEW");
                        myDeliveryMessage.child(myDeliveryMessageId).setValue(friends);
                    }
                });
    }

    /**
     * Any RuntimeException from setDataSource, such as for a missing or unsupported file, yields
     * null. The retriever is released on every path, and a failing release is only logged.
     */
    private byte[] getEmbeddedPicture(String songPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(songPath);
            return retriever.getEmbeddedPicture();
        } catch (RuntimeException ex) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private Bitmap scaleDown(Bitmap image, int maxSide) {
        // For example, a 1000 by 500 image with maxSide 300 gets a scale of 0.3 and becomes 300 by
        // 150. An image already within the limit is returned as the same object, not copied.
        int longest = Math.max(image.getWidth(), image.getHeight());
        if (longest <= maxSide) {
            return image;
        }
        float scale = (float) maxSide / longest;
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), true);
    }

    private void writeJpeg(Bitmap image, File file, int quality) {
        FileOutputStream fos = null;
        try {
            // An exception when opening the file is only logged; the stream is closed in finally
            // whenever it was opened.
            fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getTimeStamp() {
        // Local time to the second, formatted with the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }
}
