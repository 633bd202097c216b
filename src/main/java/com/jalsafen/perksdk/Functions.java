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
	private static ProgressDialog m_objProgressDialog;

	private static String userParams() {
		return "access_token=" + Utils.m_strUserAccessToken + "&api_key=" + Utils.m_strAppKey
				+ "&advertising_id=" + Utils.m_strAdvertisingId;
	}

	/* reads the advertising id and starts the SDK session on a thread of its own */
	public static void getIdThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Utils.m_strAdvertisingId = Settings.Secure.getString(Utils.m_objContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					Utils.m_sDeviceInfo = Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
					WebServiceResponse objResponse = WebService.postAPIResponse(URLConstants.sdkInit, "api_key=" + Utils.m_strAppKey
							+ "&advertising_id=" + Utils.m_strAdvertisingId + "&device_type=" + URLConstants.DEVICE_TYPE);
					JSONObject jObject = new JSONObject(objResponse.responseString);
					Utils.m_strUserAccessToken = jObject.getString("access_token");
					Utils.m_strSdkStatus = jObject.getString("status");
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Utils.m_bInitSDK = true;
							// An event tracked before the session was up runs now.
							if (Utils.m_objAsyncTaskTrackEvent != null && Utils.m_objAsyncTaskTrackEvent.getStatus() == AsyncTask.Status.PENDING) {
								Utils.m_objAsyncTaskTrackEvent.execute();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/* tracks the event and runs the ad waterfall the server gives for it */
	public static class postEvent extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			return WebService.postAPIResponse(URLConstants.trackEvent, userParams() + "&event_id=" + Utils.m_strEventID
					+ "&ad_block_status=" + Utils.m_strAdBlockStatus);
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONArray waterfall = new JSONObject(result.responseString).getJSONArray("waterfall");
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
				Utils.m_nCurrentAdIndex = -1;
				loadAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* starts the next partner of the waterfall; past the last one, the main page */
	public static void loadAd() {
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

	public static class toggleStatus extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			return WebService.postAPIResponse(URLConstants.toggleStatus, userParams());
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				Utils.m_strSdkStatus = new JSONObject(result.responseString).getString("status");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class getNotificationCount extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			return WebService.postAPIResponse(URLConstants.getNotifications, userParams());
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				Utils.m_strNotificationText = new JSONObject(result.responseString).getString("notification_text");
				PerkManager.firePerkListener(Utils.m_strNotificationText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class trackClaimButtonEvent extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			return WebService.postAPIResponse(URLConstants.trackEventClaim, userParams());
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONObject jObject = new JSONObject(result.responseString);
				Utils.m_strEventPoints = jObject.getString("points");
				Utils.m_strNotificationText = jObject.getString("notification_text");
			} catch (Exception e) {
				e.printStackTrace();
			}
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
