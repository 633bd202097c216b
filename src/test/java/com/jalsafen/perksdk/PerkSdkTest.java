/*
 * Drives the Perk SDK under Robolectric against a local RewardsServer started on the port named in
 * the perk.domain property. Each test resets the SDK's static flags and gives the device a new
 * random ANDROID_ID, so the server sees a different advertising id in every test. Background work
 * is awaited by polling: waitFor idles the main looper and re-checks a condition for up to 10
 * seconds, which lets AsyncTask results and posted runnables land.
 */
package com.jalsafen.perksdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import perkserver.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class PerkSdkTest {
    static HttpServer server;
    Activity host;
    final List<String> events = new ArrayList<>();
    /**
     * Collects every message sent to the listener, in order.
     */
    final PerkListener listener = events::add;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RewardsServer.start(URI.create(System.getProperty("perk.domain")).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void freshDevice() {
        // Utils fields are static and outlive a test, so these are reset by hand.
        Utils.m_bInitSDK = false;
        Utils.m_objAsyncTaskTrackEvent = null;
        Utils.m_strSdkStatus = "";
        Utils.m_strEventPoints = "0";
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs anything posted to the main looper, such as onPostExecute, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda hand back the intent it found.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    static WebView webView(Activity activity) {
        // The WebView is the only child of the content frame that setContentView filled.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    void startSession() throws InterruptedException {
        PerkManager.startSession(host, "KEY", listener);
        // m_bInitSDK turns true only on the main looper, after the init call has answered.
        waitFor(() -> Utils.m_bInitSDK);
    }

    @Test
    public void sessionStartsEnabledAndStatusToggles() throws Exception {
        startSession();
        // A new session starts enabled, and each ALSetUserStatus flips it through toggleStatus.
        assertTrue(PerkManager.ALGetUserStatus());
        PerkManager.ALSetUserStatus(host, "KEY");
        waitFor(() -> !PerkManager.ALGetUserStatus());
        PerkManager.ALSetUserStatus(host, "KEY");
        waitFor(PerkManager::ALGetUserStatus);
    }

    @Test
    public void eventTrackedBeforeSessionRunsSurveyAndEarnsPoints() throws Exception {
        PerkManager.trackEvent(host, "KEY", "EV1", true, null, true);
        // Without a session, the event stays queued as a PENDING task.
        assertEquals(AsyncTask.Status.PENDING, Utils.m_objAsyncTaskTrackEvent.getStatus());
        startSession();
        // The session start runs the queued event, and the waterfall's first partner opens the
        // survey page.
        Intent survey = nextStarted(host);
        assertTrue(survey.getStringExtra("url").startsWith(URLConstants.pollFishURl));

        ActivityController<PerkSDKActivity> page = Robolectric.buildActivity(PerkSDKActivity.class, survey).setup();
        waitFor(() -> page.get().isFinishing());
        assertNull(nextStarted(page.get()).getStringExtra("url"));       // the portal, as asked
        waitFor(() -> PerkManager.getEventPoints() == 5);
        assertEquals("You earned 5 points", PerkManager.getNotificationText());
        // The event id is cleared once the event has finished.
        assertEquals("", Utils.m_strEventID);
    }

    @Test
    public void pubNativeAdAfterNoSurveyThenClaimAndNotifications() throws Exception {
        startSession();
        // The ad-block status is sent along with trackEvent's params.
        PerkManager.setAdBlockStatus("0");
        PerkManager.trackEvent(host, "KEY", "EV2", true, null, false);
        nextStarted(host);                                               // the survey page

        // This leads to the no-survey dialog, whose OK moves the waterfall on to PubNative.
        Pollfish.startPollfish("");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog noSurvey = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No surveys available right now.  Try again later.", shadowOf(noSurvey).getMessage().toString());
        noSurvey.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent ad = nextStarted(host);
        assertTrue(ad.getStringExtra("url").startsWith(URLConstants.pubNativeURL));
        // The listener is told before the ad page opens.
        assertEquals("Leaving application!", events.get(0));

        ActivityController<PerkSDKActivity> page = Robolectric.buildActivity(PerkSDKActivity.class, ad).setup();
        assertNotNull(shadowOf(webView(page.get())).getLastAdditionalHttpHeaders().get("Device-Info"));
        // finish followed by pause makes isFinishing true in onPause, which ends the PubNative ad
        // and earns the points.
        page.get().finish();
        page.pause();
        waitFor(() -> PerkManager.getEventPoints() == 5);

        PerkManager.fetchNotifications();
        waitFor(() -> events.size() == 2);
        // The unclaimed-reward count reaches the listener as its second message.
        assertEquals("You have 1 unclaimed rewards", events.get(1));
        PerkManager.claimPoints(host, "KEY");
        waitFor(() -> PerkManager.getNotificationText().equals("You claimed 5 points"));
        assertEquals(5, PerkManager.getEventPoints());
        PerkManager.showAlertInfo(host);
        assertEquals("You claimed 5 points", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PerkManager.claimNotificationPage(host);
        assertEquals(URLConstants.claimNotificationURL, nextStarted(host).getStringExtra("url"));
    }

    @Test
    public void failedAdEndOrSurveyStartLeavesNoCrashNorProgress() throws Exception {
        Utils.setContext(host);
        // With a 401 answer, postAPIResponse returns null and each apiCall drops its result.
        Utils.m_strUserAccessToken = "unknown";                         // the server answers 401
        Utils.m_bPortalDestination = true;
        Utils.m_strEventID = "EV3";
        Utils.m_arrWaterfall.clear();
        // Index 0 is the only entry, so ending that ad moves past the end of the waterfall.
        Utils.m_arrWaterfall.add(new HashMap<>(Map.of("partner", "pubnative")));
        Utils.m_nCurrentAdIndex = 0;
        // Even though the server call fails, the waterfall goes on and the event id is cleared.
        PubNative.onAdComplete();
        assertNull(nextStarted(host).getStringExtra("url"));            // the portal, as asked
        assertEquals("", Utils.m_strEventID);

        Pollfish.loadPollfish();
        // The progress dialog shows at once and must be hidden after the failed start.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void showPortalOpensPortalPageOrRefuses() throws Exception {
        startSession();
        PerkManager.showPortal(host, "KEY");
        PerkSDKActivity portal = Robolectric.buildActivity(PerkSDKActivity.class, nextStarted(host)).setup().get();
        assertEquals(URLConstants.portalURL + "?api_key=KEY&access_token=" + Utils.m_strUserAccessToken,
                shadowOf(webView(portal)).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, showPortal shows the "No network" dialog instead of opening a
        // page.
        shadowOf(cm).setActiveNetworkInfo(null);
        PerkManager.showPortal(host, "KEY");
        assertEquals("No network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The real network is put back, so that only the permission check can refuse the next
        // call.
        shadowOf(cm).setActiveNetworkInfo(network);

        // Declaring only ACCESS_NETWORK_STATE leaves out a permission that showPortal requires, so
        // it refuses with a toast and starts nothing.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).requestedPermissions =
                new String[] {"android.permission.ACCESS_NETWORK_STATE"};
        PerkManager.showPortal(host, "KEY");
        assertEquals("Mandatory permissions not declared", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
