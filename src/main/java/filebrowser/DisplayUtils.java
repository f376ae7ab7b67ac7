/*
 * Converts density-independent units to pixels and names the folder the file browser uses as its
 * top level.
 */
package filebrowser;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, so 10 dp at density 1.5 gives 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The folder the file browser shows in place of "/". */
    public static File getRootDir() {
        return Environment.getExternalStorageDirectory();
    }
}
