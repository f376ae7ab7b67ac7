/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it makes no network call and delivers no ad. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
