package com.jalsafen.perksdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * All state is kept in static Utils fields, so each call overwrites the context and app key seen
 * by every later call.
 */
public class PerkManager {
    private static PerkListener mPerkListener = null;

	 /* method for SDK User session start */
public static void startSession(Context context, String appKey) {
    	Utils.m_strAppKey = appKey;
		Utils.setContext(context);
		Functions.getIdThread(); 
	}
	
	  /* method for User session with events responses start */
public static void startSession(Context context, String appKey, PerkListener listener) {
    	Utils.m_strAppKey = appKey;
		Utils.setContext(context);
		Functions.getIdThread();
		mPerkListener = listener;
	}
	
	/* getting whether the SDK is enabled for the user */

public static boolean ALGetUserStatus() {
		// Only the exact string "1" counts as enabled; any other value reports disabled.
		if (Utils.m_strSdkStatus.equals("1")) {
			return true;
		}
		return false;
	}
	
	/* Fire the perk interface method to pass back a message of perk event to application */
public static void firePerkListener(String strMsg){
	if(mPerkListener != null){
		mPerkListener.onPerkEvent(strMsg);
	}
}

public static void ALSetUserStatus(Context objContext, String key) {
		Utils.m_objContext = objContext;
		Utils.m_strAppKey = key;
		new Functions.toggleStatus().execute();
	}


	public static void showPortal(Context context, String apikey) {
		
		// Every exception here is only printed, so a failure leaves the caller with neither the
		// portal nor an error.
		try {
			boolean permissions = false;
			Utils.setContext(context);
			Utils.m_strAppKey = apikey;
			// The network check comes first; only then are the declared permissions scanned for
			// INTERNET, and without it a toast replaces the portal.
			if (Utils.isNetworkAvailable(Utils.m_objContext)) {
				  String perms[] = Utils.m_objPInfo.requestedPermissions;
                  for(int i=0; i<perms.length; i++){
                    if(perms[i].equals("android.permission.INTERNET")){ permissions = true; }//end-if
                  }//end-for
          		  if(permissions){
					
					Intent iPerkPortal = new Intent(context,
							PerkSDKActivity.class);
					Utils.m_strAppKey = apikey;
					context.startActivity(iPerkPortal); 
					}else{
					Toast.makeText(context, "Mandatory permissions not declared" , Toast.LENGTH_SHORT).show();
					} 
			} else {
				Functions.networkIssueDialog();
					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}//end-showPortal
	
	/* method to fetch the unclaimed notification count */
public static void fetchNotifications(){
	new Functions.getNotificationCount().execute();
}

	/* method to show notification page */
public static void claimNotificationPage(Context context){

		Intent iClaimNotification = new Intent(context, PerkSDKActivity.class);
		iClaimNotification.putExtra("url", URLConstants.claimNotificationURL);
		context.startActivity(iClaimNotification);			
}

	/* method to claim event points */				

public static void claimPoints(Context context, String appKey) {
	try{
			boolean permissions = false;
			Utils.setContext(context);
		    // Unlike showPortal, no network check is made before the permission scan.
		    String perms[] = Utils.m_objPInfo.requestedPermissions;
            for(int i=0; i<perms.length; i++){
              if(perms[i].equals("android.permission.INTERNET")){ permissions = true; }//end-if
             }//end-for
            if(permissions){
			Utils.m_strAppKey = appKey;
			new Functions.trackClaimButtonEvent().execute();
			}else{
			Toast.makeText(context, "Mandatory permissions not declared" , Toast.LENGTH_SHORT).show();
			}  
			} catch (Exception e) {
			e.printStackTrace();
		}	
}//end-claimPoints

	/* method to track an event, unless a tracking task is already running */

public static void trackEvent(Context objContext, String appKey, String eventID, boolean bCloseButton, PerkInterface objPerkInterface, boolean bPortalDestination) {
		try {
			// A call is dropped while the previous tracking task is RUNNING; a PENDING task,
			// created before the SDK was initialised, is replaced.
			if (Utils.m_objAsyncTaskTrackEvent == null || Utils.m_objAsyncTaskTrackEvent.getStatus() != AsyncTask.Status.RUNNING) {
				
				Utils.m_strEventID = eventID;
				Utils.m_objPerkInterface = objPerkInterface;
				Utils.m_bCloseButton = bCloseButton;
				Utils.m_strAppKey = appKey;
				Utils.m_objContext = objContext;
				Utils.m_bPortalDestination = bPortalDestination;
				Utils.m_objAsyncTaskTrackEvent = new Functions.postEvent();
				
				// Before m_bInitSDK is set, the task is only stored and not started.
				if (Utils.m_bInitSDK) {
					Utils.m_objAsyncTaskTrackEvent.execute();
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/* method to return event points */

public static int getEventPoints() {
		// Parses the points string stored by the last ad_end response; a non-numeric value makes
		// this throw NumberFormatException.
		return Integer.parseInt(Utils.m_strEventPoints);
	}

public static String getNotificationText() {
		return Utils.m_strNotificationText;
	}

public static String getAppKey() {
		return Utils.m_strAppKey;
	}
	
	/* method to set the ad block status */

public static void setAdBlockStatus(String status) {
		Utils.m_strAdBlockStatus = status;
	}
	
	// Show alert info.
public static void showAlertInfo(Context context) {
	Utils.setContext(context);
	Functions.showAlertInfo();
}
	
}//end-class
