/*
 * Shows an image from a local file path passed in the starting intent, together with the sender
 * and time, and offers to share it. onCreate reads the USER_TIME, USER_NAME and USER_PICTURE
 * extras, shows "You" when the name matches the stored profile, and loads the file through Glide,
 * or leaves if the file is missing. The close and share buttons flash for 200 ms and act after the
 * same delay. Sharing decodes the file with getBitmap, writes it as a JPEG into a new media-store
 * row and offers that URI to a chooser.
 */
package com.bridaro.social.music;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class Activity_Social_View_Image extends AppCompatActivity {
    /**
     * Holds the last image decoded by getBitmap; it is reset before each decode.
     */
    private Bitmap bitmap;
    private String userName;
    private String userPicture;
    private String userTime;
    private Song_Repo_Helper repo;
    private ImageView image;
    private ImageView imageShare;
    private TextView from;
    private TextView when;
    private ImageView imageClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_image);
        repo = new Song_Repo_Helper(this);
        image = (ImageView) findViewById(R.id.image);
        from = (TextView) findViewById(R.id.from);
        when = (TextView) findViewById(R.id.when);
        imageClose = (ImageView) findViewById(R.id.imageClose);
        imageShare = (ImageView) findViewById(R.id.imageShare);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras nothing is loaded, but the buttons are still wired.
        if (bundle != null) {
            userTime = bundle.getString("USER_TIME");
            userName = bundle.getString("USER_NAME");
            userPicture = bundle.getString("USER_PICTURE");
            when.setText(userTime);
            // The sender's name is compared with the locally stored profile's user name.
            if (repo.getSocialPublicProfile().getUserName().equals(userName)) {
                from.setText("You");
            } else {
                from.setText(userName);
            }
            File file = new File(userPicture);
            if (file.exists()) {
                Uri imageUri = Uri.fromFile(file);
                Glide.with(getApplicationContext()).load(imageUri).asBitmap().into(image);
            } else {
                // A missing file closes the screen through the same finish and exit animation.
                onBackPressed();
            }
        }
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Flash).duration(200).playOn(imageClose);
                Handler handler = new Handler();
                // The 200 ms delay matches the flash duration, so the animation plays before the
                // action.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 200);
            }
        });

        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Flash).duration(200).playOn(imageShare);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap icon = getBitmap(userPicture);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            // Copy the image into the media store so it can be shared by URI
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "title");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            // The insert creates an empty image row and returns its URI, and the
                            // compressed bytes are then written to that URI.
                            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            try {
                                OutputStream outstream;
                                outstream = getContentResolver().openOutputStream(uri);
                                // Saved at JPEG quality 100. A write failure is only printed, and
                                // the same URI is still shared.
                                icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                                outstream.close();
                            } catch (Exception e) {
                                System.err.println(e.toString());
                            }
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(share, "Share Image"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 200);
            }
        });

    }

    /**
     * Decodes the whole file at full size in ARGB_8888, which takes four bytes per pixel, so
     * 1000x1000 needs about 4 MB. It returns null when the file cannot be opened or decoded.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            this.bitmap = null;
            File f = new File(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            this.bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, options);
            bitmap = this.bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }
}
