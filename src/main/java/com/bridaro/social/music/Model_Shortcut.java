/*
 * Describes one shortcut entry by four strings, an image value, a name, a type and a category
 * type, each with a plain getter and setter.
 */
package com.bridaro.social.music;

public class Model_Shortcut {

    /**
     * All four start null and are stored exactly as given; the image value is only text here, so
     * any lookup it implies happens elsewhere.
     */
    private String shortcutImageValue, shortcutName, shortcutType, shortcutCategoryType;

    public String getShortcutImageValue() {
        return shortcutImageValue;
    }

    public void setShortcutImageValue(String shortcutImageValue) {
        this.shortcutImageValue = shortcutImageValue;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }

    public String getShortcutType() {
        return shortcutType;
    }

    public void setShortcutType(String shortcutType) {
        this.shortcutType = shortcutType;
    }

    public String getShortcutCategoryType() {
        return shortcutCategoryType;
    }

    public void setShortcutCategoryType(String shortcutCategoryType) {
        this.shortcutCategoryType = shortcutCategoryType;
    }

}
