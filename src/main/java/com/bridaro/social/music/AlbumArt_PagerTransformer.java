package com.bridaro.social.music;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Custom Transformer that is applied to the View Pager
 */

public class AlbumArt_PagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        float pageWidthTimesPosition = pageWidth * position;
        float absPosition = Math.abs(position);
        // Off-screen pages (|position| ≥ 1) and the centred page are left untouched.
        if (position <= -1.0f || position >= 1.0f || position == 0) {
        } else {
            // Parallax: the album art moves at half the page speed
            View imageView = view.findViewById(R.id.pagerAlbumArt);
            imageView.setAlpha(1f);
            // pageWidth / 2 is integer division. With width 1080 and position 0.5, the art shifts
            // by −270 while the page sits 540 to the right.
            imageView.setTranslationX(-position * (pageWidth / 2));
        }
    }
}
