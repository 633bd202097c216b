/*
 * Holds the SDK's whole state as public statics, so every call, thread and test reads and writes
 * the same values. getIdThread writes the advertising id, device info, token and status from its
 * background thread.
 */
package com.jalsafen.perksdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;

/* The SDK's state, shared by every call */
public class Utils {
	public static final String TAG = "PerkSDK";

	/**
	 * Set by setContext; Functions uses it to show dialogs and start activities.
	 */
	public static Context m_objContext;
	public static PackageInfo m_objPInfo;
	public static String m_strAppKey = "";
	public static String m_strSdkStatus = "";
	public static String m_strUserAccessToken = "";
	public static String m_strAdvertisingId = "";
	public static String m_sDeviceInfo = "";
	public static String m_strEventID = "";
	/**
	 * Kept as a string, "0" until a claim or event answer brings points.
	 */
	public static String m_strEventPoints = "0";
	public static String m_strNotificationText = "";
	public static String m_strAdBlockStatus = "";
	public static String m_surveyIncomplete = "false";
	public static boolean m_bCloseButton;
	public static boolean m_bPortalDestination;
	public static boolean m_bInitSDK;
	public static PerkInterface m_objPerkInterface;
	/**
	 * An event queued before the session is up; getIdThread executes it once if it is still
	 * PENDING.
	 */
	public static Functions.postEvent m_objAsyncTaskTrackEvent;
	public static ArrayList<HashMap<String, String>> m_arrWaterfall = new ArrayList<HashMap<String, String>>();
	/**
	 * -1 means no partner has started yet; loadAd advances it before each use.
	 */
	public static int m_nCurrentAdIndex = -1;

	/* keeps the context and the package info with its requested permissions */
	public static void setContext(Context context) {
		m_objContext = context;
		try {
			// GET_PERMISSIONS fills requestedPermissions, which showPortal checks in PerkSdkTest.
			m_objPInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which is reported as unavailable.
		return info != null && info.isConnected();
	}
}
