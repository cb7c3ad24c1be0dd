/*
 * Binds a navigation child row's label and icon, and turns a tap on the row into a
 * StartActivityMessage on the default EventBus. The message carries the label text currently
 * shown.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import org.greenrobot.eventbus.EventBus;

public class NavigationCategoryChildViewHolder extends ChildViewHolder implements View.OnClickListener {

    private TextView childTitleTextView;
    private ImageView imageView;
    private View childContainer;

    private Song_Repo_Helper repo;
    private Context context;

    /**
     * The context is kept and a Song_Repo_Helper is built for each holder at construction.
     */
    public NavigationCategoryChildViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        repo = new Song_Repo_Helper(context);
        childTitleTextView = (TextView) itemView.findViewById(R.id.categoryChildTitle);
        imageView = (ImageView) itemView.findViewById(R.id.categoryChildImage);
        childContainer = itemView.findViewById(R.id.categoryChildContainer);
        // Only the container view listens for clicks, so taps outside it inside itemView do
        // nothing.
        childContainer.setOnClickListener(this);
    }

    public void bind(NavigationCategoryChild child) {
        childTitleTextView.setText(child.getNavigationCategoryChildObject());
        imageView.setImageResource(child.getCategoryChildImage());
    }

    @Override
    public void onClick(View v) {
        // fire an event
        Log.e("CHILD", "" + childTitleTextView.getText());
        EventBus.getDefault().post(new Events.StartActivityMessage("" + childTitleTextView.getText()));
    }
}
