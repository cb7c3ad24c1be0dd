package com.bridaro.social.music;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Activity_Onboarding extends AppCompatActivity {

    private static final String[] PAGES = {
            "Welcome to Bridaro\n\nYour music player with a social side.",
            "Library\n\nBrowse your tracks by album, artist, composer, genre, year, folder, mood and event, and keep your own playlists.",
            "Queue\n\nSwipe from the right to see the queue: drag to reorder, swipe to remove.",
            "Player\n\nEqualizer, sleep timer and player settings are in the left drawer.",
            "Social\n\nShare your favorite and frequent tracks, find people with the same music preferences, chat and follow updates."
    };
    private ViewPager pager;
    private TextView next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_onboarding);

        pager = (ViewPager) findViewById(R.id.onboardingPager);
        next = (TextView) findViewById(R.id.onboardingNext);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(Activity_Onboarding.this);
                page.setText(PAGES[position]);
                page.setTextColor(Color.WHITE);
                page.setTextSize(18);
                page.setGravity(Gravity.CENTER);
                page.setPadding(48, 0, 48, 0);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                next.setText(position == PAGES.length - 1 ? "DONE" : "NEXT");
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() == PAGES.length - 1) {
                    onBackPressed();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        findViewById(R.id.onboardingSkip).setOnClickListener(new View.OnClickListener() {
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
