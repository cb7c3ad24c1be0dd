/*
 * Colours a view's background from a bitmap's palette; the overloads for text views, image views
 * and view pagers all share one routine.
 */
package com.bridaro.social.music;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomPalette {

    public void updatePalette(Bitmap bitmap, TextView view) {
        colorBackground(bitmap, view);
    }

    public void updateBgPalette(Bitmap bitmap, ImageView view) {
        colorBackground(bitmap, view);
    }

    public void updateBgPalette(Bitmap bitmap, ViewPager view) {
        colorBackground(bitmap, view);
    }

    private void colorBackground(Bitmap bitmap, final View view) {
        // Palette generation runs asynchronously, so the background changes later, inside the
        // listener. A vibrant colour of 0 is the default passed when there is no vibrant swatch,
        // and in that case the code falls back to the muted colour, and then to the fixed colour.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int vibrantColor = palette.getVibrantColor(0);
                if (vibrantColor != 0x000000) {
                    view.setBackgroundColor(vibrantColor);
                } else {
                    view.setBackgroundColor(palette.getMutedColor(Color.parseColor("#262626")));
                }
            }
        });
    }
}
