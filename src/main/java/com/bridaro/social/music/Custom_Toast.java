/*
 * Static helpers for brief on-screen messages: show builds a short toast whose whole view is a
 * styled, centred TextView, and showSnackBar recolours a short Snackbar's background and text
 * before showing it.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Custom_Toast {
    public static void show(Context context, String message)
    {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Anchors the toast at the bottom centre, lifted 75 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,75);
        TextView tv = new TextView(context);
        tv.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        tv.setBackgroundResource(R.drawable.toast_background);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setText(message);
        toast.setView(tv);
        toast.show();
    }
    public static void showSnackBar(View view, Context context, String message){
        try {
            Snackbar snack = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            View snackView = snack.getView();
            snackView.setBackgroundColor(Color.parseColor("#b0000000"));
            // Any failure while building or restyling, such as this lookup returning null, is
            // caught and only printed, and the snackbar is then not shown.
            TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ColorStateList.valueOf(Color.parseColor("#fce100")));
            snack.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
