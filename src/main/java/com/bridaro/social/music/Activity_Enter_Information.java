/*
 * Collects a profile picture and a name for the stored social profile before the main screen
 * opens. A picked image goes to the crop screen, and the picture comes back as a
 * ProfilePictureChangedMessage on the global event bus, which shows the saved file and, while no
 * picture is set yet, starts LibraryLoadingService. A BasicLibraryLoadedMessage then marks the
 * library as ready. The done button proceeds only with a picture, a name made of letters and
 * whitespace, and a loaded library. The activity registers on the bus in onCreate and unregisters
 * in onDestroy.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_Enter_Information extends AppCompatActivity {


    private RelativeLayout choosePicture;
    private ImageView profilePicture;
    private EditText editText;
    private Uri pictureFilePath;
    /**
     * Request code matched in onActivityResult; the placeholder and the picture view launch the
     * same chooser with it.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private String imageType = "IMAGE_ONE";

    private RelativeLayout done;
    /**
     * Set only by the two bus handlers; the done button checks the picture first, then the name,
     * then the library.
     */
    private boolean isPictureSet = false;
    private boolean isLibraryLoaded = false;

    private ProgressBar loading;
    private TextView loadingText;

    private Song_Repo_Helper repo;
    private Intent stickyService;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_enter_information);

        repo = new Song_Repo_Helper(this);
        GlobalBus.getBus().register(this);

        choosePicture = (RelativeLayout) findViewById(R.id.setProfilePicture);
        profilePicture = (ImageView) findViewById(R.id.profilePicture);
        editText = (EditText) findViewById(R.id.searchText);
        loading = (ProgressBar) findViewById(R.id.loading);
        loadingText = (TextView) findViewById(R.id.loadingText);


        done = (RelativeLayout) findViewById(R.id.done);

        choosePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });


        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPictureSet) {
                    if (editText.getText() != null) {
                        if (editText.getText().length() != 0) {

                            // Any character other than an ASCII letter or whitespace fails: "Ann
                            // Lee" passes, while "Ann2" and "José" do not. A name of spaces alone
                            // passes both this check and the length check.
                            Pattern regex = Pattern.compile("[^a-zA-Z\\s]");
                            Matcher matcher = regex.matcher(editText.getText().toString());
                            boolean hasSpecialChar = matcher.find();
                            if (!hasSpecialChar) {
                                if (isLibraryLoaded) {
                                    // The name goes to Firebase and to the local repo before
                                    // closeDB, and nothing after closeDB in this branch uses the
                                    // repo.
                                    FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                                            .child("userName").setValue(editText.getText().toString());

                                    repo.updateLocalUserName(editText.getText().toString());
                                    repo.closeDB();

                                    startActivity(new Intent(Activity_Enter_Information.this, ActivityMain.class).setAction("SHOW_INTRO"));

                                    Intent intent = new Intent(getApplicationContext(), Services_Media_Controller.class);
                                    intent.setAction("STORE_IMAGES");
                                    startService(intent);

                                    finish();
                                    overridePendingTransition(0, R.anim.fab_close);
                                } else {
                                    // While the library is still loading, the tap only reveals the
                                    // progress views, and the user must tap again after the load
                                    // message arrives.
                                    loading.setVisibility(View.VISIBLE);
                                    loadingText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Custom_Toast.showSnackBar(view, getApplicationContext(), "Name should not contain any numbers or special characters");
                            }
                        } else {
                            Custom_Toast.showSnackBar(view, getApplicationContext(), "Enter your profile name");
                        }
                    } else {
                        Custom_Toast.showSnackBar(view, getApplicationContext(), "Enter your profile name");
                    }
                } else {
                    Custom_Toast.showSnackBar(view, getApplicationContext(), "Set profile picture to proceed");
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from this chooser that carries a data URI is handled; a cancelled
        // pick changes nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            pictureFilePath = data.getData();


            // The crop screen is started with startActivity rather than for a result. This screen
            // learns of the new picture only through ProfilePictureChangedMessage.
            Intent intent = new Intent(this, Activity_Social_Crop_Image.class);
            intent.putExtra("IMAGE_PATH", pictureFilePath.toString());
            intent.putExtra("IMAGE_TYPE", imageType);
            startActivity(intent);
            overridePendingTransition(R.anim.down, 0);

        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(final Events.ProfilePictureChangedMessage message) {
        if (message.isValue()) {
            // isPictureSet turns true only when the file below exists, so the service is started
            // on each message up to the first one that finds the file.
            if(!isPictureSet){
                stickyService = new Intent(this, LibraryLoadingService.class);
                startService(stickyService);
            }

            // The file name is the profile's picture value plus .jpg, placed after the path held
            // in the userDisplayPicture string.
            String completePath = getString(R.string.userDisplayPicture) + repo.getSocialPublicProfile().getUserPicture() + ".jpg";
            File file = new File(completePath);
            if (file.exists()) {
                Uri profilePicturePath = Uri.fromFile(file);
                Glide.with(getApplicationContext()).load(profilePicturePath).asBitmap().centerCrop().into(profilePicture);
                choosePicture.setVisibility(View.INVISIBLE);
                isPictureSet = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(final Events.BasicLibraryLoadedMessage message) {
        if (message.isValue()) {
            isLibraryLoaded = true;
            // Only the spinner is hidden; loadingText keeps its current visibility and now prompts
            // another tap.
            loading.setVisibility(View.GONE);
            loadingText.setText("CLICK PROCEED");
        }
    }


    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Back presses do nothing, so the done branch is the only way this screen finishes.
     */
    @Override
    public void onBackPressed() {
    }
}
