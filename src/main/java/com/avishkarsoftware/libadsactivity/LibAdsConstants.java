/*
 * Holds mutable static flags and ids that the library reads at run time; only PREFERENCES_FILENAME
 * is final. The enable flags decide whether LibAdsActivity touches each reward SDK at all, and the
 * GOOG_ ids name the ad units it requests.
 */
package com.avishkarsoftware.libadsactivity;

/**
 * Settings of the ads and rewards services, shared by the whole app. An app's constants class
 * assigns them before its activity is created.
 */
public class LibAdsConstants {
    /**
     * The preferences file that remindersOn reads the notifications setting from.
     */
    public static final String PREFERENCES_FILENAME = "LibAdsPreferences";

    public static boolean AMAZON_BUILD = false;

    public static boolean SESSIONM_ENABLED = true;

    /**
     * While false, LibAdsActivity neither starts a Perk session nor tracks Perk events.
     */
    public static boolean PERK_ENABLED = true;
    public static String PERK_KEY = "";

    /**
     * Gates both Kiip.init in onCreate and every presentKiipMoment.
     */
    public static boolean KIIP_ENABLED = true;
    public static String KIIP_KEY = "";
    public static String KIIP_SECRET = "";

    public static boolean STARTAPP_ENABLED = false;
    public static String STARTAPP_DEVID = "";
    public static String STARTAPP_APPID = "";
    public static boolean STARTAPP_SPLASH_ENABLED = true;
    public static boolean STARTAPP_SLIDER_ENABLED = false;

    public static boolean FLURRY_ENABLED = true;
    public static String FLURRY_APPKEY = "";

    public static String GA_PROPERTY_ID = "";

    public static String AMZN_ID = "";

    public static boolean USE_GOOG_DOMINANT_POSITION = false;
    /**
     * Ad units for the banners in adLayout and adLayout2, used by refreshAds.
     */
    public static String GOOG_TOP_AD_UNIT_ID = "";
    public static String GOOG_BOTTOM_AD_UNIT_ID = "";
    public static String GOOG_INTERSTITIAL_AD_UNIT_ID = "";
    public static String GOOG_MED_RECT_AD_UNIT_ID = "";
}
