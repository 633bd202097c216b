/*
 * Holds the Perk SDK's network calls and dialogs, all of which read and write the static state in
 * perksdk Utils. getIdThread starts a session on a plain thread, then on the main looper marks the
 * SDK ready and runs an event that was queued before that. Each apiCall subclass posts the user
 * params on an AsyncTask and parses the JSON answer on the main thread. postEvent fills the
 * waterfall, and loadAd walks it one partner per call. Dialogs and started activities use
 * Utils.m_objContext, so setContext must have run first.
 */
package com.jalsafen.perksdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/* The SDK's server calls and screens */
public class Functions {
	/**
	 * Only one progress dialog is kept: showPorgress dismisses any earlier one first.
	 */
	private static ProgressDialog m_objProgressDialog;

	private static String userParams() {
		// The access token and advertising id come from the session that getIdThread starts.
		return "access_token=" + Utils.m_strUserAccessToken + "&api_key=" + Utils.m_strAppKey
				+ "&advertising_id=" + Utils.m_strAdvertisingId;
	}

	/* posts the user's params to one API call on a background thread and hands its JSON answer on */
	private abstract static class apiCall extends AsyncTask<String, Void, WebServiceResponse> {
		private final String m_strUrl;

		apiCall(String url) {
			m_strUrl = url;
		}

		String params() {
			return userParams();
		}

		/**
		 * Runs on the main thread. Any exception it throws, JSON errors included, is printed and
		 * dropped by onPostExecute.
		 */
		abstract void onResponse(JSONObject jObject) throws Exception;

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			return WebService.postAPIResponse(m_strUrl, params());
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				// A failed post gives a null result, and the exception that follows is caught here
				// too, so a failed call leaves the state unchanged.
				onResponse(new JSONObject(result.responseString));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* reads the advertising id and starts the SDK session on a thread of its own */
	public static void getIdThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs off the main thread because the POST below blocks.
					Utils.m_strAdvertisingId = Settings.Secure.getString(Utils.m_objContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					Utils.m_sDeviceInfo = Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
					// The init call sends no access token, since its answer is what supplies one.
					WebServiceResponse objResponse = WebService.postAPIResponse(URLConstants.sdkInit, "api_key=" + Utils.m_strAppKey
							+ "&advertising_id=" + Utils.m_strAdvertisingId + "&device_type=" + URLConstants.DEVICE_TYPE);
					JSONObject jObject = new JSONObject(objResponse.responseString);
					Utils.m_strUserAccessToken = jObject.getString("access_token");
					Utils.m_strSdkStatus = jObject.getString("status");
					// The flag and the queued event are handled on the main looper, because
					// AsyncTask.execute must be called there.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Utils.m_bInitSDK = true;
							// An event tracked before the session was up runs now.
							if (Utils.m_objAsyncTaskTrackEvent != null && Utils.m_objAsyncTaskTrackEvent.getStatus() == AsyncTask.Status.PENDING) {
								// Checking PENDING keeps a task that has already run from being
								// executed again, which AsyncTask would refuse.
								Utils.m_objAsyncTaskTrackEvent.execute();
							}
						}
					});
				} catch (Exception e) {
					// Any failure leaves m_bInitSDK false, so a queued event stays pending.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/* tracks the event and runs the ad waterfall the server gives for it */
	public static class postEvent extends apiCall {
		public postEvent() {
			super(URLConstants.trackEvent);
		}

		@Override
		String params() {
			// The event id and ad-block status are read when the task runs, so they must be set
			// before execute.
			return userParams() + "&event_id=" + Utils.m_strEventID + "&ad_block_status=" + Utils.m_strAdBlockStatus;
		}

		@Override
		void onResponse(JSONObject jObject) throws Exception {
			JSONArray waterfall = jObject.getJSONArray("waterfall");
			// Every key of an entry is copied as a string; loadAd reads only "partner".
			Utils.m_arrWaterfall.clear();
			for (int i = 0; i < waterfall.length(); i++) {
				JSONObject entry = waterfall.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = entry.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, entry.getString(key));
				}
				Utils.m_arrWaterfall.add(map);
			}
			// Set to -1 because loadAd increments before reading, so its first call uses index 0.
			Utils.m_nCurrentAdIndex = -1;
			loadAd();
		}
	}

	/* starts the next partner of the waterfall; past the last one, the main page */
	public static void loadAd() {
		// For a waterfall of [pollfish, other, pubnative], the first call opens the survey page at
		// index 0. The next call moves to 1, skips the unknown partner by recursing, and starts
		// PubNative at 2. A fourth call runs past the end and opens the portal only if
		// m_bPortalDestination is set.
		Utils.m_nCurrentAdIndex++;
		if (Utils.m_nCurrentAdIndex < Utils.m_arrWaterfall.size()) {
			String partner = Utils.m_arrWaterfall.get(Utils.m_nCurrentAdIndex).get("partner");
			if ("pollfish".equals(partner)) {
				Intent iSurvey = new Intent(Utils.m_objContext, PerkSDKActivity.class);
				iSurvey.putExtra("url", URLConstants.pollFishURl + "api_key=" + Utils.m_strAppKey + "&advertising_id=" + Utils.m_strAdvertisingId);
				Utils.m_objContext.startActivity(iSurvey);
			} else if ("pubnative".equals(partner)) {
				PubNative.loadPubNative();
			} else {
				loadAd();
			}
		} else if (Utils.m_bPortalDestination) {
			loadMainPage();
		}
	}

	public static void loadMainPage() {
		Utils.m_objContext.startActivity(new Intent(Utils.m_objContext, PerkSDKActivity.class));
	}

	public static class toggleStatus extends apiCall {
		public toggleStatus() {
			super(URLConstants.toggleStatus);
		}

		@Override
		void onResponse(JSONObject jObject) throws Exception {
			// The server's status replaces the one stored at session start.
			Utils.m_strSdkStatus = jObject.getString("status");
		}
	}

	public static class getNotificationCount extends apiCall {
		public getNotificationCount() {
			super(URLConstants.getNotifications);
		}

		@Override
		void onResponse(JSONObject jObject) throws Exception {
			Utils.m_strNotificationText = jObject.getString("notification_text");
			// The text is stored first, then handed to the caller's listener through PerkManager.
			PerkManager.firePerkListener(Utils.m_strNotificationText);
		}
	}

	public static class trackClaimButtonEvent extends apiCall {
		public trackClaimButtonEvent() {
			super(URLConstants.trackEventClaim);
		}

		@Override
		void onResponse(JSONObject jObject) throws Exception {
			// getString throws on a missing key. Without points nothing changes; without
			// notification_text only the points are updated.
			Utils.m_strEventPoints = jObject.getString("points");
			Utils.m_strNotificationText = jObject.getString("notification_text");
		}
	}

	public static void networkIssueDialog() {
		new AlertDialog.Builder(Utils.m_objContext).setTitle("No network")
				.setMessage("No network connection is available. Please try again later.")
				.setPositiveButton("OK", null).create().show();
	}

	public static void showAlertInfo() {
		new AlertDialog.Builder(Utils.m_objContext).setMessage(Utils.m_strNotificationText)
				.setPositiveButton("OK", null).create().show();
	}

	public static void showPorgress() {
		hidePorgress();
		m_objProgressDialog = ProgressDialog.show(Utils.m_objContext, "", "Loading...");
	}

	public static void hidePorgress() {
		if (m_objProgressDialog != null) {
			m_objProgressDialog.dismiss();
			m_objProgressDialog = null;
		}
	}
}
