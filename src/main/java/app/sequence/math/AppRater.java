/*
 * recordSolve adds one to a counter in a private preferences file, but only for a search that
 * solved well. ResultAdapter's rating row calls maybeShowRatePrompt, which shows the three-button
 * dialog only while the done flag is unset and the counter has reached the threshold. "Rate" and
 * "No, thanks" set the done flag, which blocks every later prompt. "Later" sets the counter back
 * to 0, and "Rate" also opens the store page.
 */
package app.sequence.math;

import com.dorsarix.AppSettings;
import com.dorsarix.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a store rating once the user has had AppSettings.launchesBeforeRate good solves. The
 * count is kept in the preferences; "Later" starts it again, "Rate" and "No, thanks" end the asking.
 */
public class AppRater {
    /**
     * The file name and both keys must stay the same across releases; otherwise the stored counter
     * and flag would no longer be found.
     */
    private static final String PREFERENCES = "apprater";
    private static final String SOLVES = "good_solves";
    private static final String DONE = "dont_show_again";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Counts a search whose results include a solution worth rating for; other searches do not count. */
    public static void recordSolve(Context context, boolean solvedWell) {
        if (!solvedWell)
            return;
        SharedPreferences prefs = preferences(context);
        // The read and the write are separate steps; apply updates the in-memory preferences at
        // once and saves to disk in the background.
        prefs.edit().putInt(SOLVES, prefs.getInt(SOLVES, 0) + 1).apply();
    }

    public static boolean shouldShowRateDialog(Activity activity) {
        SharedPreferences prefs = preferences(activity);
        // The check is >=, so if launchesBeforeRate were 5, the fifth good solve makes the prompt
        // available. Every later solve keeps it available until a button ends or resets it.
        return !prefs.getBoolean(DONE, false) && prefs.getInt(SOLVES, 0) >= AppSettings.launchesBeforeRate;
    }

    public static void maybeShowRatePrompt(final Activity activity) {
        if (!shouldShowRateDialog(activity))
            return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the store is opened, so the prompt stops even
                        // when no store app can be found.
                        preferences(activity).edit().putBoolean(DONE, true).apply();
                        openStore(activity);
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the counter is cleared, so the prompt returns after another
                        // launchesBeforeRate good solves.
                        preferences(activity).edit().putInt(SOLVES, 0).apply();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences(activity).edit().putBoolean(DONE, true).apply();
                    }
                })
                .show();
    }

    /** Opens the app's page in the store that AppSettings.storeType names. */
    private static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        String uri;
        switch (AppSettings.storeType) {
            case SAMSUNG_GALAXY_STORE:
                uri = "samsungapps://ProductDetail/" + packageName;
                break;
            case AMAZON_STORE:
                uri = "amzn://apps/android?p=" + packageName;
                break;
            default:
                uri = "market://details?id=" + packageName;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // No store app on this device: nothing to open.
        }
    }
}
