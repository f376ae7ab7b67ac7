/*
 * Binds FileEntry rows to an inflated layout and decodes each entry's icon once, caching it on the
 * entry. It tints the row whose position equals the stored selection. setSelectedPosition only
 * stores the index and redraws nothing, so rows already on screen keep their old colour until the
 * list is refreshed.
 */
package filebrowser;

import com.dorsarix.R;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows FileEntries with their icon and name, and marks the selected row.
 */
public class FileListAdapter extends ArrayAdapter<FileEntry> {
    int layoutResId;
    /**
     * -1 matches no position, so no row is tinted until one is selected.
     */
    int selectedPosition = -1;

    public FileListAdapter(Context context, int layoutResId, FileEntry[] entries) {
        // A null array becomes an empty one, so the list is simply empty.
        super(context, layoutResId, entries == null ? new FileEntry[0] : entries);
        this.layoutResId = layoutResId;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses a recycled row when the list passes one; otherwise it inflates one without
        // attaching it, because the list adds the row itself.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);

        FileEntry entry = getItem(position);
        if (entry.icon == null)
            entry.icon = BitmapFactory.decodeResource(getContext().getResources(), entry.iconResId);
        ((ImageView)row.findViewById(R.id.rowIcon)).setImageBitmap(entry.icon);
        ((TextView)row.findViewById(R.id.rowName)).setText(entry.name);
        // The background is set on every call, so a recycled row that was once selected goes back
        // to transparent.
        row.setBackgroundColor(position == selectedPosition ? getContext().getResources().getColor(R.color.file_selected) : Color.TRANSPARENT);
        return row;
    }
}
