/*
 * Holds app-wide settings as public static fields with starting values, plus nested enums that
 * give the type of several of those fields; nothing here reads, stores or checks them.
 */
package com.dorsarix;

public abstract class AppSettings {
    public static enum AdMode{
        BANNERANDNATIVE,
        BANNERONLY,
        NATIVEONLY
    }

    public static enum RateStyle {
        RATE_DIALOG,
        RATE_LIST_ITEM
    }
    public static enum DataSource{
        ONLINE,
        OFLINE,
        MIXED
    }

    public static enum StoreType{
        GOOGLE_PLAY_STORE,
        SAMSUNG_GALAXY_STORE,
        AMAZON_STORE
    }

    /**
     * Every field is static and non-final, so an assignment anywhere changes the value for the
     * whole process until it ends; these initial values apply when the class loads.
     */
    public static AdMode adMode = AdMode.BANNERANDNATIVE;
    public static boolean testMode = false;
    public static int launchesBeforeRate = 6;
    public static int nativeAdInterval = 12;
    public static int nativeAdsPerLoad = 4;
    public static int nativeAdMaxAgeSeconds = 480;
    public static int maxCachedNativeAds = 4;
    public static RateStyle rateStyle = RateStyle.RATE_LIST_ITEM;
    public static DataSource dataSource = DataSource.OFLINE;
    public static boolean adsDisabled = false;
    public static StoreType storeType = StoreType.GOOGLE_PLAY_STORE;
    public static boolean startInLocaleMode = true;

    public static int version = 1;

    // Server addresses. The tests and the start command point them at stand-ins on this machine.
    public static String aiServerUrl = "http://203.0.113.10:8000/";
    public static String aiTestServerUrl = "http://203.0.113.1:8000/";
    public static String solverServerUrl = "http://solver.example/expressionsolver16/ws.py";
}
