/*
 * Runs a Pollfish survey as one step of an ad waterfall. loadPollfish shows a progress indicator
 * and posts an ad-start request on a background task, and the reply's subid is handed to
 * startPollfish. startPollfish sets up the Pollfish SDK with listeners that drive the rest. When a
 * survey is completed, an ad-end request is posted, its reply fills the points and notification
 * text in Utils, and then the event ID is cleared. Shared state comes only through static Utils
 * fields: context, key, token, event ID and current waterfall index.
 */
package com.jalsafen.perksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;

import org.json.JSONObject;

public class Pollfish {
	public static void loadPollfish() {
		// The progress indicator stays up until the survey-received or survey-not-available
		// callback hides it, or a failed ad_start request does.
		Functions.showPorgress();
		new adStartPOST().execute();
	}

	/**
	 * result is the subid from the ad-start reply and goes in as the last customInit argument.
	 * Several listeners cast Utils.m_objContext to Activity and finish it, so it must be the
	 * Activity hosting the survey.
	 */
	public static void startPollfish(String result) {
		PollFish.customInit((Activity) Utils.m_objContext,
				"YOUR_POLLFISH_API_KEY", Position.BOTTOM_LEFT,
				5, new PollfishSurveyReceivedListener() {
					@Override
					public void onPollfishSurveyReceived(boolean playfulSurvey,
							int surveyPrice) {
						// called when a survey is available for the user
						Functions.hidePorgress();
						Log.v("Pollfish",
								"Pollfish survey received - Playful survey: "
										+ playfulSurvey + " with price: "
										+ surveyPrice);
					}

				}, new PollfishSurveyNotAvailableListener() {
					@Override
					public void onPollfishSurveyNotAvailable() {
						Functions.hidePorgress();
						Log.v("Pollfish", "Survey not available!");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Utils.m_objContext);
						builder.setMessage(
								"No surveys available right now.  Try again later.")
								.setCancelable(true)
								.setPositiveButton("Continue",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												((Activity) Utils.m_objContext)
														.finish();
												// Continue finishes the Activity and moves on with
												// Functions.loadAd, while Back only finishes it.
												Functions.loadAd();

											}
										})
								.setNegativeButton("Back",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												((Activity) Utils.m_objContext)
														.finish();
											}
										});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					}
				}, new PollfishSurveyCompletedListener() {
					@Override
					public void onPollfishSurveyCompleted(
							boolean playfulSurvey, int surveyPrice) {
						// m_surveyIncomplete becomes "true" when the survey opens and returns to
						// "false" only here, so a survey closed before completion leaves it
						// "true".
						Utils.m_surveyIncomplete = "false";
						Log.v("Pollfish",
								"Pollfish survey completed - Playful survey: "
										+ playfulSurvey + " with price: "
										+ surveyPrice);
						new adEndPOST().execute();
					}
				}, new PollfishOpenedListener() {
					@Override
					public void onPollfishOpened() {

						Log.v("Pollfish", "Survey opened!");
						Utils.m_surveyIncomplete = "true";

					}
				}, new PollfishClosedListener() {
					@Override
					public void onPollfishClosed() {
						((Activity) Utils.m_objContext).finish();
						Log.v("Pollfish", "Survey Closed!");

						// Closing always finishes the Activity, but the portal main page is
						// reloaded only when the event was tracked with a portal destination.
						if (Utils.m_bPortalDestination) {

							Functions.loadMainPage();
						}

					}
				}, new PollfishUserNotEligibleListener() {
					@Override
					public void onUserNotEligible() {
						Log.v("Pollfish", "onUserNotEligible()");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Utils.m_objContext);
						builder.setMessage(
								"You aren't eligible for a survey right now.  Try again later.")
								.setCancelable(true)
								.setPositiveButton("Continue",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												((Activity) Utils.m_objContext)
														.finish();
												Functions.loadAd();

											}
										})
								.setNegativeButton("Back",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												((Activity) Utils.m_objContext)
														.finish();
											}
										});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					}
				}, null, result);
	}

	private static class adEndPOST extends
			AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			WebServiceResponse objAdEndResponse = null;
			try {

				// The current waterfall entry's partner is sent as ad_source. An out-of-range
				// index or a missing entry throws here; the exception is caught and the task
				// returns null.
				String ad_source = Utils.m_arrWaterfall
						.get(Utils.m_nCurrentAdIndex).get("partner");
				String adEndParam = "access_token="
						+ Utils.m_strUserAccessToken + "&api_key="
						+ Utils.m_strAppKey + "&advertising_id="
						+ Utils.m_strAdvertisingId + "&event_id="
						+ Utils.m_strEventID + "&ad_source=" + ad_source;
				objAdEndResponse = WebService.postAPIResponse(
						URLConstants.ad_end, adEndParam);
				Log.w(Utils.TAG, "from PLF");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return objAdEndResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {

			try {

				// A null result, or a reply without points or notification_text, throws here and
				// is only logged. Fields stored before the failure keep their new values; for
				// example, points is saved even if notification_text is missing.
				JSONObject jObject = new JSONObject(result.responseString);

				String points = jObject.getString("points");
				Utils.m_strEventPoints = points;

				String notification_text = jObject
						.getString("notification_text");
				Utils.m_strNotificationText = notification_text;

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The event ID is cleared whether or not the reply parsed.
			Utils.m_strEventID = "";
		}

	}

	private static class adStartPOST extends
			AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			WebServiceResponse objWebServiceResponse = null;
			try {

				String ad_source = Utils.m_arrWaterfall
						.get(Utils.m_nCurrentAdIndex).get("partner");

				// The values are joined as they are, giving for example
				// access_token=T&api_key=K&advertising_id=A&event_id=E&provider=P, where the
				// partner goes in as provider.
				String adStartParam = "access_token="
						+ Utils.m_strUserAccessToken + "&api_key="
						+ Utils.m_strAppKey + "&advertising_id="
						+ Utils.m_strAdvertisingId + "&event_id="
						+ Utils.m_strEventID + "&provider=" + ad_source;
				objWebServiceResponse = WebService.postAPIResponse(
						URLConstants.pollFishURlSecondary,
						adStartParam);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return objWebServiceResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {

			try {
				JSONObject jObject = new JSONObject(result.responseString);
				String subId = jObject.getString("subid");
				startPollfish(subId);

			} catch (Exception e) {
				e.printStackTrace();
				// Hiding progress here covers both a null response and a reply with no subid. In
				// either case startPollfish never runs, so no survey listener is registered to
				// hide it.
				Functions.hidePorgress();
			}

		}

	}
}
