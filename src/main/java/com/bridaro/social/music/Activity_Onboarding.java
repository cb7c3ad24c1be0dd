/*
 * Shows the onboarding layout; tapping its text closes it the same way the back key does, by
 * finishing with no enter animation and a closing exit animation.
 */
package com.bridaro.social.music;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Activity_Onboarding extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_onboarding);

        findViewById(R.id.onboardingText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.fab_close);
    }
}
