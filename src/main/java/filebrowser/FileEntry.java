/*
 * Plain data holder for one browser row, with a bitmap filled in on first display.
 */
package filebrowser;

import android.graphics.Bitmap;

/**
 * One row of the file browser: a file, a folder or "Up". The icon is decoded from iconResId by
 * FileListAdapter when the row is first shown.
 */
public class FileEntry {
    public boolean isFile;
    public String name;
    public int iconResId;
    /**
     * Stays null until FileListAdapter.getView first decodes iconResId; later draws of the row
     * reuse the same bitmap.
     */
    public Bitmap icon;

    public FileEntry(boolean isFile, String name, int iconResId) {
        this.isFile = isFile;
        this.name = name;
        this.iconResId = iconResId;
    }
}
