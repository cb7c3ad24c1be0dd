/*
 * Crops an image given by the IMAGE_PATH extra to a fixed square. When Done is tapped, it saves
 * the crop on a background thread either as the profile picture (IMAGE_TYPE "IMAGE_ONE") or as a
 * slideshow image. An ongoing progress notification is shown during the save and cancelled
 * afterwards. ProfilePictureChangedMessage is posted once the save finishes, and the screen closes
 * right away without waiting. uploadProfilePicture pushes the saved file to Firebase Storage and
 * updates that notification's progress. On success it records the download URL through
 * updateCustomDisplayPicture. It reads savedImagePath and the notification fields, so a save and
 * the Done setup must come first.
 */
package com.bridaro.social.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class Activity_Social_Crop_Image extends AppCompatActivity {


    private CropImageView cropImageView;
    private TextView cropperCancel,cropperDone;
    private Uri pictureFilePath;
    private Song_Repo_Helper repo;
    private File savedImagePath;
    private String imageType;
    private int maxProgressSize;
    private NotificationManager imageNotificationManager;
    private Notification imageNotification;
    private Notification.Builder imageNotificationBuilder;
    /**
     * Static, so every instance shares it; each Done tap replaces the starting value with a random
     * id. The save task and the upload listeners all cancel or update the notification under
     * whatever id is current.
     */
    private static int imageNotificationID = 472;
    private static final int imageNotificationID2 = 473;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crop_image);
        repo = new Song_Repo_Helper(this);
        //initialize the view items here...
        cropperDone = (TextView)findViewById(R.id.cropperDone);
        cropperCancel = (TextView)findViewById(R.id.cropperCancel);
        cropImageView = (CropImageView)findViewById(R.id.cropImageView);
        //set up the crop image view properties here...we are going for 1:1 ratio image cropper.
        cropImageView.setAspectRatio(10, 10);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setShowProgressBar(true);

        cropperDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random rand = new Random();
                // nextInt(10000) yields 0..9999, so n falls in 1..10000 and each upload gets its
                // own notification id in that range.
                int  n = rand.nextInt(10000) + 1;
                Log.e(">>>",n+"");
                imageNotificationID =  n;
                maxProgressSize = 100;
                imageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                //setup the notification for upload.
                imageNotificationBuilder = new Notification.Builder(getApplicationContext());
                // Ongoing keeps the notification from being swiped away during the save.
                // setProgress(100, 0, false) starts a determinate bar at 0 of 100.
                imageNotificationBuilder.setOngoing(true)
                        .setContentTitle("Bridaro social")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setProgress(maxProgressSize,0,false);


                // Only "IMAGE_ONE" is treated as a profile picture and announces the start of the
                // change. Every other type is saved as a memories/slideshow image.
                if(imageType.equals("IMAGE_ONE")){
                    imageNotificationBuilder.setContentText("Uploading profile picture");
                    EventBus.getDefault().post(new Events.StartProfilePictureChangedMessage(true));
                }
                else{
                    imageNotificationBuilder.setContentText("Uploading memories picture");
                }
                // setColor exists only from API 21, so older devices get the default color.
                if (Build.VERSION.SDK_INT >= 21) {
                    imageNotificationBuilder.setColor(Color.parseColor("#fce100"));
                }
                imageNotification = imageNotificationBuilder.build();
                imageNotificationManager.notify(imageNotificationID,imageNotification);


                // Taken on the UI thread before the task starts, so the background work keeps its
                // bitmap even though the activity finishes at the end of this handler.
                Bitmap bitmap = cropImageView.getCroppedImage();
                new AsyncTask<Integer, Void, Void>() {
                    @Override
                    protected Void doInBackground(Integer... params) {
                        // Both branches cancel the notification and post
                        // ProfilePictureChangedMessage(true) once the local save returns; no
                        // upload is started here.
                        if(imageType.equals("IMAGE_ONE")){
                            //update the local path...
                            saveToInternalStorage(bitmap);
                            imageNotificationManager.cancel(imageNotificationID);
                            EventBus.getDefault().post(new Events.ProfilePictureChangedMessage(true));
                        }
                        else{
                            //add to the slide images list
                            saveSlideShowImage(bitmap);
                            imageNotificationManager.cancel(imageNotificationID);
                            EventBus.getDefault().post(new Events.ProfilePictureChangedMessage(true));
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                    }
                }.execute();
                // Closes the screen immediately while the save continues in the background task.
                onBackPressed();
            }
        });

        cropperCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without IMAGE_PATH no image is loaded and imageType stays unset. The URI is loaded
        // asynchronously, and the cropper shows its progress bar meanwhile.
        if(extras != null && extras.getString("IMAGE_PATH") != null)
        {
            pictureFilePath = Uri.parse(extras.getString("IMAGE_PATH"));
            imageType = extras.getString("IMAGE_TYPE");
            cropImageView.setImageUriAsync(pictureFilePath);
        }
    }


    /**
     * Writes the crop into the app-private directory from getDir, which creates it if needed. The
     * file is named after a 14-digit year-to-second timestamp. The same timestamp string is stored
     * through repo.updateLocalPicture before the file is written. The full file path is kept in
     * savedImagePath for uploadProfilePicture, while the return value is only the directory path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        //save the cropped picture to internal storage
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("bridaroUserDisplayPicture", Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String endCurrentDateAndTime = sdf.format(new Date());
        //update the local picture happened..
        repo.updateLocalPicture(endCurrentDateAndTime);

        savedImagePath = new File(directory, endCurrentDateAndTime + ".jpg");

        Log.e("path",savedImagePath+"");
        FileOutputStream fos = null;

        Log.e("path",savedImagePath+"");
        try {
            fos = new FileOutputStream(savedImagePath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            MetaData metaData = new MetaData(getApplicationContext());
            metaData.compressImage(savedImagePath.toString());

        } catch (Exception e) {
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


        return directory.getAbsolutePath();
    }

    /**
     * Same save steps as saveToInternalStorage, but into the "bridaroSlideShow" directory and
     * without updating the repo. The path is registered through MetaData.addSlideImages.
     */
    private String saveSlideShowImage(Bitmap bitmapImage){
        //save the cropped picture to internal storage
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("bridaroSlideShow", Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String endCurrentDateAndTime = sdf.format(new Date());

        savedImagePath = new File(directory, endCurrentDateAndTime + ".jpg");

        Log.e("path",savedImagePath+"");
        FileOutputStream fos = null;

        Log.e("path",savedImagePath+"");
        try {
            fos = new FileOutputStream(savedImagePath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            MetaData metaData = new MetaData(getApplicationContext());
            metaData.addSlideImages(savedImagePath.toString());
        } catch (Exception e) {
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


        return directory.getAbsolutePath();
    }

    /**
     * The null check is on the source URI, but the file uploaded is savedImagePath. That field is
     * filled only by a prior save. The object key profilePictures/<userId>.png is fixed per user,
     * so each upload replaces the previous one.
     */
    private void uploadProfilePicture() {
        if(pictureFilePath!=null){
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();
            StorageReference imagesRef = storageRef.child("profilePictures/"+repo.getSocialPublicProfile().getUserId()+".png");
            final UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(savedImagePath));
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // A failed upload only removes the notification; nothing is written to the
                    // database.
                    imageNotificationManager.cancel(imageNotificationID);
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    imageNotificationManager.cancel(imageNotificationID);
                    // This default is what gets stored when the snapshot offers no download URL.
                    String customPictureDownloadUrl = "fireBase_url";
                    if(taskSnapshot.getDownloadUrl()!=null){
                        customPictureDownloadUrl =   taskSnapshot.getDownloadUrl().toString();
                    }
                    updateCustomDisplayPicture(customPictureDownloadUrl);
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Converts bytes to a percent for the 0..100 bar: 256 of 1024 bytes gives
                    // 25.0, which is cast to 25.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                            .getTotalByteCount();
                    imageNotificationBuilder.setProgress(maxProgressSize,(int)progress,false);
                    imageNotification = imageNotificationBuilder.build();
                    imageNotificationManager.notify(imageNotificationID,imageNotification);

                }
            });
        }

    }

    /**
     * Stores an underscore-separated timestamp (yyyyMMdd_HHmmss) with the URL at
     * all_users/<userId>/userProfilePicture. This replaces any earlier value there.
     */
    private void updateCustomDisplayPicture(String fireBaseUrl) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String endCurrentDateAndTime = sdf.format(new Date());
        Social_Profile_Picture socialUserProfileImages = new Social_Profile_Picture(endCurrentDateAndTime,fireBaseUrl);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
        ref.child(repo.getSocialPublicProfile().getUserId()).child("userProfilePicture").setValue(socialUserProfileImages);
    }



    @Override
    public void onBackPressed() {
        // Unlike the social screen, back simply finishes this activity, using the
        // open/down_reverse animation.
        this.finish();
        overridePendingTransition(R.anim.activity_open,R.anim.down_reverse);
    }
}
