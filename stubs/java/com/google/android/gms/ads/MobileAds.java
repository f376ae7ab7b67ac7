/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it makes no network call and delivers no ad. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Reports initialization complete at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Unlike the real SDK, the status passed here carries no adapter states.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
