/*
 * Holds native ads in a thread-safe list ordered newest first, tracking when the cache was last
 * changed. add inserts at the front or destroys the ad when the cache is full. removeOlderThan and
 * trimToSize both prune from the tail, so they drop the oldest ads first and destroy each one they
 * remove. getEntry serves ads to callers, and lastUpdate controls whether age pruning runs at all.
 */
package app.ads;

import static android.content.ContentValues.TAG;

import app.sequence.math.ExpressionUtils;

import android.content.Context;
import android.util.Log;

import com.dorsarix.AppSettings;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdCache {
    CopyOnWriteArrayList<CachedAd> entries = new CopyOnWriteArrayList<>();
    // Year is counted from 1900, so the initial value lies far in the past
    Date lastUpdate = new Date(100,1,1);
    /**
     * Newest ads go to index 0, so the list runs newest to oldest. When full, the ad is dropped
     * and destroyed, yet the update time still refreshes.
     */
    public void add(NativeAd nativeAd) {
        if (this.entries.size()<AppSettings.maxCachedNativeAds)
            this.entries.add(0,new CachedAd(nativeAd, Calendar.getInstance().getTime()));
        else
            nativeAd.destroy();
        markUpdated();
    }

    /**
     * Prunes by age and then by count, taking both limits from AppSettings.
     */
    public void trim(int maxAds) {
        removeOlderThan(AppSettings.nativeAdMaxAgeSeconds);
        trimToSize(AppSettings.maxCachedNativeAds);
    }
    /**
     * Pruning is skipped entirely unless the cache has gone longer than the given number of
     * seconds without a change. The loop walks from the oldest end and stops at the first ad that
     * is young enough. For example, with seconds=3600 and ages [10, 4000, 5000], indexes 2 and 1
     * are removed and index 0 stops the loop. The early stop relies on the newest-first order.
     */
    public void removeOlderThan(int seconds) {
        try {
            if (this.entries.size() != 0
                    && getSecondsSinceUpdate() > seconds) {
                for (int i = this.entries.size() - 1; i >= 0; i--) {
                    if (this.entries.get(i).getAgeSeconds() > seconds) {
                        this.entries.get(i).getAd().destroy();
                        this.entries.remove(i);
                    } else break;
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }
    /**
     * Removes the oldest ads until the size equals maxSize. For example, with 7 entries and
     * maxSize 5, indexes 6 and 5 are destroyed and removed.
     */
    public void trimToSize(int maxSize) {

        try {
            if (size()<=maxSize)
                return;

            for (int i = this.entries.size() - 1; i >= 0; i--) {
                if (this.entries.size() > maxSize) {
                    this.entries.get(i).getAd().destroy();
                    this.entries.remove(i);
                } else break;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }
    public boolean hasNetwork(Context context) {
        return ExpressionUtils.isNetworkAvailable(context);
    }

    /**
     * Indexes past the end are clamped to the last, oldest entry, so index 10 on 3 entries returns
     * index 2. An empty cache returns null.
     */
    public CachedAd getEntry(int index) {
        if (this.entries.size()> 0)
            return this.entries.get(Math.min(entries.size()-1,index));
        else
            return null;
    }

    public long getSecondsSinceUpdate() {
        Date today = Calendar.getInstance().getTime();
        return (today.getTime()-lastUpdate.getTime())/1000;
    }

    public int size() {
        return this.entries.size();
    }

    public void markUpdated() {
        this.lastUpdate = Calendar.getInstance().getTime();
    }
}
