/*
 * Sends the user to a PubNative ad page inside PerkSDKActivity. Once the host reports completion,
 * it posts an ad-end request and stores the points and notification text from the reply in Utils.
 * Both steps read shared Utils state, so the context, key, event ID and waterfall index must
 * already be set.
 */
package com.jalsafen.perksdk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class PubNative {

	/* method load's PUBNATIVE ad */
	public static void loadPubNative(){

		Intent iPubNative = new Intent(Utils.m_objContext, PerkSDKActivity.class);
		// pubNativeURL already ends with "?", so the result looks like
		// .../pubnative_ads?api_key=K&advertising_id=A.
		String url = URLConstants.pubNativeURL
				+ "api_key=" + Utils.m_strAppKey + "&advertising_id="+ Utils.m_strAdvertisingId;
		 iPubNative.putExtra("url", url);
		 Bundle headers = new Bundle();
	     headers.putString("Device-Info", Utils.m_sDeviceInfo);
	     // Device-Info is attached as a header Bundle under the com.android.browser.headers extra.
	     iPubNative.putExtra("com.android.browser.headers", headers);
		 Utils.m_objContext.startActivity(iPubNative);
		 
		 // The listener is told the user is leaving right after the activity starts, not when the
		 // ad ends.
		 PerkManager.firePerkListener("Leaving application!");
	}

	public static void onAdComplete(){
			new adEndPOST().execute();	
		}
			
			/* asyncTask to get user perk points on the current event completion */

	private static class adEndPOST extends AsyncTask<String, Void, WebServiceResponse> {
				@Override
				protected WebServiceResponse doInBackground(String... params) {
					WebServiceResponse objAdEndResponse = null;
					try {
					
					String ad_source = Utils.m_arrWaterfall.get(Utils.m_nCurrentAdIndex).get("partner");
					String adEndParam = "access_token="+Utils.m_strUserAccessToken+"&api_key="+Utils.m_strAppKey+"&advertising_id="+Utils.m_strAdvertisingId+"&event_id="+Utils.m_strEventID+"&ad_source="+ad_source;	
	                Log.w(Utils.TAG+"2", Utils.m_strEventID);
	                objAdEndResponse = WebService.postAPIResponse(URLConstants.ad_end, adEndParam);
	                Log.w(Utils.TAG, "from PNV");
	                
					} catch (Exception e) {
						e.printStackTrace();
					}
					return objAdEndResponse;
				}
			
				
				@Override
				protected void onPostExecute(WebServiceResponse result) {
					
					Log.w(Utils.TAG+"3", result == null ? "no response" : result.responseString);

					try {
						
						JSONObject jObject = new JSONObject(result.responseString);
						
							String points = jObject.getString("points");
							Utils.m_strEventPoints = points;
							
							
								String notification_text = jObject.getString("notification_text");
								Utils.m_strNotificationText = notification_text;
								
					
					} catch (Exception e) {
						e.printStackTrace();
					}	
					
					// Unlike the Pollfish ad-end task, this one also reloads the portal main page,
					// and it does so even when parsing failed.
					if(Utils.m_bPortalDestination){
						
						Functions.loadMainPage();
					}
					
					Utils.m_strEventID = "";
				}
			}	
}
