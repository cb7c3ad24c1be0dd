/*
 * Shows a screen of third-party license rows, where tapping a row opens that project's page in
 * whatever app handles a view intent, except license0, which reveals the terms-of-use panel
 * instead. All wiring happens in onCreate, which looks up each row by id and attaches one click
 * listener per row, while the home icon starts the main activity. The field termsOfUse is shared
 * state between the license0 listener that shows the panel and onBackPressed, which hides the
 * panel before it will ever close the screen. openLink is the single place that builds the
 * outgoing intent for every link row.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Activity_Licenses extends AppCompatActivity {

    /**
     * Each row is a tappable layout from social_licenses; termsOfUse is both the panel that
     * license0 shows and the visibility that onBackPressed checks to decide what back does.
     */
    private RelativeLayout license0, license1,license2, license3, license4, license5, license6, license7, license8, license9,
            license10, license10b, license10c, termsOfUse;

    private ImageView toHome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_licenses);

        this.license0  = (RelativeLayout) findViewById(R.id.license0);
        this.license1  = (RelativeLayout) findViewById(R.id.license1);
        this.license2  = (RelativeLayout) findViewById(R.id.license2);
        this.license3  = (RelativeLayout) findViewById(R.id.license3);
        this.license4  = (RelativeLayout) findViewById(R.id.license4);
        this.license5  = (RelativeLayout) findViewById(R.id.license5);
        this.license6  = (RelativeLayout) findViewById(R.id.license6);
        this.license7  = (RelativeLayout) findViewById(R.id.license7);
        this.license8  = (RelativeLayout) findViewById(R.id.license8);
        this.license9  = (RelativeLayout) findViewById(R.id.license9);
        this.license10  = (RelativeLayout) findViewById(R.id.license10);
        this.license10b  = (RelativeLayout) findViewById(R.id.license10b);
        this.license10c  = (RelativeLayout) findViewById(R.id.license10c);
        this.termsOfUse  = (RelativeLayout) findViewById(R.id.termsOfUse);

        // Every id looked up above must exist in social_licenses, otherwise findViewById returns
        // null and the setClickable or setOnClickListener call that follows throws.
        this.toHome = (ImageView) findViewById(R.id.categoryHome);

        this.toHome.setClickable(true);
        this.toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent flags are set and this activity is not finished, so it stays in the
                // back stack below the main activity that is started.
                Intent allSongsIntent = new Intent(Activity_Licenses.this.getBaseContext(),ActivityMain.class);
                startActivity(allSongsIntent);
            }
        });

        // Tapping the terms panel itself only writes a log line; the panel is closed by the back
        // key, not by tapping it.
        this.termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(">>", ">>");
            }
        });

        // Unlike the other rows, license0 opens no link; making the terms panel visible switches
        // onBackPressed into its hide-the-panel branch.
        this.license0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsOfUse.setVisibility(View.VISIBLE);
            }
        });

        this.license1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This and every following row pass a fixed address string to openLink, one row
                // per project.
                openLink("https://source.android.com/");
            }
        });

        this.license2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/futuresimple/android-floating-action-button/tree/master/library/src/main/java/com/getbase/floatingactionbutton");
            }
        });

        this.license3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/bignerdranch/recyclerview-multiselect");
            }
        });

        this.license4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/bumptech/glide");
            }
        });

        this.license5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/Lesilva/BetterSpinner");
            }
        });

        this.license6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/daimajia/AndroidViewAnimations");
            }
        });

        this.license7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/greenrobot/EventBus/blob/master/LICENSE");
            }
        });

        this.license8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://www.firebase.com/terms/oss.html");
            }
        });

        this.license9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://developers.facebook.com/docs/android/");
            }
        });

        this.license10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/ArthurHub/Android-Image-Cropper");
            }
        });

        this.license10b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/romandanylyk/PageIndicatorView");
            }
        });

        this.license10c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink("https://github.com/wasabeef/Blurry");
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back works in two stages: with the terms panel visible it is set to GONE, so it takes no
        // layout space, and the activity stays open; a second back then takes the else branch.
        if(this.termsOfUse.getVisibility() == View.VISIBLE) this.termsOfUse.setVisibility(View.GONE);
        else {
            finish();
            // The transition override comes right after finish so the custom slide animation
            // replaces the default one for this closing.
            overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
        }
    }

    private void openLink(String link){
        // Builds an implicit VIEW intent carrying only the parsed address as data, with no package
        // or category, so the system chooses the handling app, typically a browser.
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(link));
        startActivity(i);
    }
}
