package model;

import android.graphics.Bitmap;

/** One entry of the guoxue directory: a thumbnail and a title. */
public class DirectoryItem {
    private Bitmap thumbnail;
    private String title;
    private int iconResId;

    public DirectoryItem(Bitmap thumbnail, String title) {
        this.thumbnail = thumbnail;
        this.title = title;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
