/*
 * Pairs a native ad with the time it was loaded so callers can work out its age in whole seconds.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Calendar;
import java.util.Date;

public class CachedAd {
    private NativeAd ad;
    private Date loadTime;

    public CachedAd(NativeAd ad, Date loadTime) {
        this.ad=ad;
        this.loadTime=loadTime;
    }

    public NativeAd getAd() {
        return ad;
    }

    /**
     * Integer division truncates, so an ad loaded 1999 ms ago reports an age of 1 second.
     */
    public long getAgeSeconds() {
        Date today = Calendar.getInstance().getTime();
        return (today.getTime()-loadTime.getTime())/1000;
    }
}
