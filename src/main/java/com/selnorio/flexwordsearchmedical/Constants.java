/*
 * Applies this app's settings on top of the library defaults for ads, analytics and Perk.
 */
package com.selnorio.flexwordsearchmedical;

import com.selnorio.libflexwordsearchapp.LibConstants;

public class Constants {
    /**
     * LibConstants.setupLibConstants must run first because it assigns defaults to many fields,
     * and any override placed before it would be lost. Fields not named here keep the library
     * defaults.
     */
    static void setupLibConstants() {
        // Setup defaults.
        LibConstants.setupLibConstants();

        // Change Application specific settings.
        LibConstants.AMAZON_BUILD = false;

        LibConstants.FLURRY_APPKEY = "YOUR_FLURRY_APP_KEY";
            
        // PERKS.COM
        LibConstants.PERK_KEY = "YOUR_PERK_APP_KEY";

        LibConstants.GA_PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
        
        // Amazon AdId
        LibConstants.AMZN_ID = "YOUR_AMAZON_APP_ID";

        // GOOGLE ADS
        LibConstants.USE_GOOG_DOMINANT_POSITION = false;
        LibConstants.GOOG_TOP_AD_UNIT_ID = "YOUR_TOP_AD_UNIT_ID";
        LibConstants.GOOG_BOTTOM_AD_UNIT_ID = "YOUR_BOTTOM_AD_UNIT_ID";
        LibConstants.GOOG_INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        LibConstants.GOOG_MED_RECT_AD_UNIT_ID = "YOUR_MED_RECT_AD_UNIT_ID";
    }
}
