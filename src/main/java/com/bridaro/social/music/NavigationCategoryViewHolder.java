/*
 * Binds a navigation category's title and icon into its parent row. Expand and collapse handling
 * comes from the library's ParentViewHolder.
 */
package com.bridaro.social.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

public class NavigationCategoryViewHolder extends ParentViewHolder {

    private TextView titleTextView;
    private ImageView imageView;

    public NavigationCategoryViewHolder(View itemView) {
        super(itemView);
        titleTextView = (TextView) itemView.findViewById(R.id.categoryParentTitle);
        imageView = (ImageView) itemView.findViewById(R.id.categoryParentImage);
    }

    /**
     * Sets the title text and the drawable resource from the category each time the row is bound.
     */
    public void bind(NavigationCategory navCategory) {
        titleTextView.setText(navCategory.getCategoryTitle());
        imageView.setImageResource(navCategory.getCategoryParentDrawable());
    }

    /**
     * Returns the listener from the superclass unchanged.
     */
    @Override
    public ParentListItemExpandCollapseListener getParentListItemExpandCollapseListener() {
        return super.getParentListItemExpandCollapseListener();
    }
}
