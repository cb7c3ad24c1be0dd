/*
 * Child row model for the navigation list: a label and a drawable resource id. The label is also
 * what identifies the row when it is clicked.
 */
package com.bridaro.social.music;

public class NavigationCategoryChild {

    /**
     * The label text, shown on the row and posted as the payload of StartActivityMessage when the
     * row is clicked.
     */
    private String navigationCategoryChildObject;
    /**
     * Drawable resource id handed to setImageResource.
     */
    private int categoryChildImage;

    /**
     * The setter calls write the same values the direct assignments just stored.
     */
    public NavigationCategoryChild(String navigationCategoryChildObject, int childImage) {
        this.navigationCategoryChildObject = navigationCategoryChildObject;
        this.categoryChildImage = childImage;
        setNavigationCategoryChildObject(navigationCategoryChildObject);
        setCategoryChildImage(categoryChildImage);
    }

    public String getNavigationCategoryChildObject() {
        return navigationCategoryChildObject;
    }

    public void setNavigationCategoryChildObject(String navigationCategoryChildObject) {
        this.navigationCategoryChildObject = navigationCategoryChildObject;
    }

    public int getCategoryChildImage() {
        return categoryChildImage;
    }

    public void setCategoryChildImage(int categoryChildImage) {
        this.categoryChildImage = categoryChildImage;
    }
}
