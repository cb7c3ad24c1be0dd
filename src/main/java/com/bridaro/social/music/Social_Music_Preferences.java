/*
 * Holds one music preference as three strings: a category, the category's name and a type. It is
 * built either empty, with all three null, or with all three at once. The fields are not checked
 * against any fixed set of values, and any field can be replaced later.
 */
package com.bridaro.social.music;

public class Social_Music_Preferences {

    private String category;
    private String categoryName;
    private String type;

    public Social_Music_Preferences() {
    }

    public Social_Music_Preferences(String category, String categoryName, String type) {
        this.category = category;
        this.categoryName = categoryName;
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
