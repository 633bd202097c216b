/*
 * Holds the server endpoints the SDK calls, each built once from a base domain when the class
 * loads. bIsProd picks production or development hosts. If the system property perk.domain is set,
 * it replaces the appsaholic base for all v1 endpoints.
 */
package com.jalsafen.perksdk;

public class URLConstants {
	/**
	 * Changing this at runtime does not rebuild the URLs below, because they are computed in
	 * static initialisers that run once, in declaration order.
	 */
	public static boolean bIsProd = true;//false  = sandbox, true = production
	
	public static String domainName = bIsProd ? "http://api.jalsafen.com/" : "http://api-dev.jalsafen.com/";
	public static String search_domainName = bIsProd ? "https://jalsafen.com/" : "http://search-dev.jalsafen.com/";
	public static String appsaholic_domainName = System.getProperty("perk.domain", bIsProd ? "https://appsaholic.com/dash/" : "http://staging.appsaholic.com/dash/");
	
	public static String myAccount = search_domainName + "perk/account";
	public static String forgotPwd = search_domainName + "accounts/reset_new_password?mobile=1";
	public static String viewNotifications = search_domainName + "perk/viewallnotifications?from=appsaholic";
	/**
	 * Unlike its neighbours, this is a relative path with no domain prefixed.
	 */
	public static String logoutAppsaholic = "accounts/logout?from=appsaholic";
	

	public static String portalURL = appsaholic_domainName+"v1/perk/perk_sdk_start";	
	public static String sdkInit = appsaholic_domainName + "v1/api/sdk_init";
	public static String trackEvent = appsaholic_domainName + "v1/api/track_event";
	public static String trackEventClaim = appsaholic_domainName + "v1/api/claim";	
	public static String video_content_url = appsaholic_domainName + "v1/api/random_video?";
	public static String video_end = appsaholic_domainName + "v1/api/video_end";
	public static String ad_end = appsaholic_domainName + "v1/api/ad_end";	
	public static String kGetUserPoints = appsaholic_domainName+"v1/api/user_points?";
	public static String toggleStatus = appsaholic_domainName+"v1/api/toggle_status";
	/**
	 * Entries ending in "?" expect a query string to be appended, as PubNative does with
	 * pubNativeURL.
	 */
	public static String getNotifications = appsaholic_domainName+"v1/api/unclaimed_event_count?";
	
// ===== Media and Ad Network URLs
    public static String claimNotificationURL = appsaholic_domainName + "v1/perk/unclaimed_events";
    public static String trialPayURL =  appsaholic_domainName+"v1/perk/trailpay_single_offer";
    public static String pubNativeURL = appsaholic_domainName+"v1/perk/pubnative_ads?";
    public static String pollFishURl = appsaholic_domainName+"v1/perk/take_survey?";
    public static String pollFishURlSecondary = appsaholic_domainName + "v1/api/offers?";
    /**
     * signUpURL and signInURL share one address, and sucessSignIn adds the #success fragment to
     * it.
     */
    public static String signUpURL = appsaholic_domainName + "v1/perk/perk_account";
    public static String signInURL = appsaholic_domainName + "v1/perk/perk_account";
    public static String sucessSignIn = appsaholic_domainName + "v1/perk/perk_account#success";
//===== End Media and Ad Network URLs 
    

    
   public static String DEVICE_TYPE = "appsaholic_aphone";
}
