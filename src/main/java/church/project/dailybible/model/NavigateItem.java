/*
 * Holds the title and icon of one drawer entry; both stay null until set.
 */
package church.project.dailybible.model;

import android.graphics.drawable.Drawable;

/**
 * One drawer entry: its title and icon.
 */
public class NavigateItem {
    private String name;
    /**
     * The Drawable is kept by reference.
     */
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
