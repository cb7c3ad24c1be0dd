/*
 * Parent row model for an expandable navigation list. It holds a title, a drawable resource id and
 * the list of child items that the library reads through getChildItemList. Every category starts
 * collapsed.
 */
package com.bridaro.social.music;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class NavigationCategory implements ParentListItem {

    /**
     * Raw List kept by reference; the caller's list is what the library expands, so changes to it
     * show on later binds.
     */
    private List navigationCategoryChildList;
    private String categoryTitle;
    private int categoryParentDrawable;

    /**
     * drawable is a resource id, later passed to setImageResource by NavigationCategoryViewHolder.
     */
    public NavigationCategory(List navigationCategoryChildList, String categoryTitle, int drawable) {
        this.navigationCategoryChildList = navigationCategoryChildList;
        this.categoryTitle = categoryTitle;
        this.categoryParentDrawable = drawable;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public int getCategoryParentDrawable() {
        return categoryParentDrawable;
    }

    public void setCategoryParentDrawable(int categoryParentDrawable) {
        this.categoryParentDrawable = categoryParentDrawable;
    }

    @Override
    public List getChildItemList() {
        return navigationCategoryChildList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
