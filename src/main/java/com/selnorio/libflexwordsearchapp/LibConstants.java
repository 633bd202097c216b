/*
 * Holds the library's achievement IDs, Perk event IDs and ad-network settings, the last of which
 * are inherited static fields from LibAdsConstants.
 */
package com.selnorio.libflexwordsearchapp;

import com.avishkarsoftware.libadsactivity.LibAdsConstants;

public class LibConstants extends LibAdsConstants {
    // Achievements
    public static final String ACHV_WONGAME = "WONGAME";
    public static final String ACHV_5GAMES  = "FIVEGAMES";
    public static final String ACHV_APPS  = "APPS";

    // Default values. Use setupLibConstants(...) to customize these values.
    public static String PERKEVENT_WINNER     = "YOUR_PERK_EVENT_WINNER_ID";
    public static String PERKEVENT_FIVEGAMES  = "YOUR_PERK_EVENT_FIVEGAMES_ID";
    public static String PERKEVENT_APPS       = "YOUR_PERK_EVENT_APPS_ID";

    /**
     * Assigns defaults to the inherited flags and keys. Each call overwrites earlier app changes,
     * so apps call it before their own overrides, as Constants.setupLibConstants does. StartApp is
     * off by default while its splash flag is on.
     */
    public static void setupLibConstants() {
        AMAZON_BUILD         = false;

        SESSIONM_ENABLED      = true;

        PERK_ENABLED          = true;
        PERK_KEY                 = "YOUR_PERK_APP_KEY";

        KIIP_ENABLED = true;
        KIIP_KEY = "YOUR_KIIP_APP_KEY";
        KIIP_SECRET = "YOUR_KIIP_APP_SECRET";

        STARTAPP_ENABLED = false;
        STARTAPP_DEVID = "YOUR_STARTAPP_DEV_ID";
        STARTAPP_APPID = "YOUR_STARTAPP_APP_ID";
        STARTAPP_SPLASH_ENABLED = true;
        STARTAPP_SLIDER_ENABLED = false;

        FLURRY_ENABLED       = true;
        FLURRY_APPKEY        = "YOUR_FLURRY_APP_KEY";

        GA_PROPERTY_ID       = "YOUR_GA_PROPERTY_ID";

        AMZN_ID              = "YOUR_AMAZON_APP_ID";

        GOOG_TOP_AD_UNIT_ID        = "YOUR_TOP_AD_UNIT_ID";
        GOOG_BOTTOM_AD_UNIT_ID     = "YOUR_BOTTOM_AD_UNIT_ID";
        GOOG_INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        GOOG_MED_RECT_AD_UNIT_ID     = "YOUR_MED_RECT_AD_UNIT_ID";
    }
}
