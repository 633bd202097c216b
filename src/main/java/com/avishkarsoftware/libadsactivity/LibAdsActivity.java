/*
 * Runs an activity's create, pause, resume and stop callbacks through abstract hooks, and keeps
 * two banner ads and one interstitial alongside them. onCreate keeps a fixed order. The subclass
 * sets its content view, setupAdLayouts fills adLayout and adLayout2, and the enabled reward SDKs
 * start. Then onCreateMain builds the screen, and only after that are the banners added and the
 * first interstitial loaded. The present methods check each reward service's enable flag in
 * LibAdsConstants and the reminders preference, so a subclass can call them at any reward point
 * without checking either itself.
 */
package com.avishkarsoftware.libadsactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalsafen.perksdk.PerkManager;
import com.sessionm.api.SessionM;

import java.util.Random;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * Base activity with banner and interstitial ads and the reward services. A subclass sets its
 * content view, names the two banner slots and builds its own screen through the hooks below.
 */
public abstract class LibAdsActivity extends Activity {
    /**
     * Exposed to subclasses; AdsTest replaces it through reflection so that nextInt returns 0.
     */
    protected Random rand = new Random();
    /**
     * Both slots are set by setupAdLayouts. Either may stay null, and refreshAds then skips that
     * banner.
     */
    protected LinearLayout adLayout;
    protected LinearLayout adLayout2;
    /**
     * Each banner is created at most once, on the first refreshAds that finds its slot set; later
     * calls only reload it.
     */
    private AdView adView;
    private AdView adView2;
    /**
     * Created in onCreate, so refreshIntersitialAd must not run before onCreate has reached that
     * point.
     */
    private InterstitialAd interstitial;

    protected abstract void onCreateSetContentView();

    protected abstract void setupAdLayouts();

    protected abstract void onCreateMain();

    protected abstract void onPausePre();

    protected abstract void onPausePost();

    protected abstract void onResumePost();

    protected abstract void onStopPre();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before setupAdLayouts looks up the slots that refreshAds
        // needs further down.
        onCreateSetContentView();
        setupAdLayouts();
        if (LibAdsConstants.KIIP_ENABLED)
            Kiip.init(getApplication(), LibAdsConstants.KIIP_KEY, LibAdsConstants.KIIP_SECRET);
        if (LibAdsConstants.PERK_ENABLED)
            PerkManager.startSession(this, LibAdsConstants.PERK_KEY);
        // The screen is built after the reward SDKs are set up and before any ad is requested.
        onCreateMain();
        refreshAds();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(LibAdsConstants.GOOG_INTERSTITIAL_AD_UNIT_ID);
        // The first interstitial is requested now, so one may already be loaded by the first
        // refreshIntersitialAd.
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        // onPausePre runs before the platform pause and onPausePost after it.
        onPausePre();
        super.onPause();
        onPausePost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumePost();
    }

    @Override
    protected void onStop() {
        // The subclass hook runs before the platform stop.
        onStopPre();
        super.onStop();
    }

    // The "Rewards Reminders" setting: while it is off, no reward moment is presented.
    private boolean remindersOn() {
        // A missing key reads as 1, so reminders default to on; any other stored value turns them
        // off.
        return getSharedPreferences(LibAdsConstants.PREFERENCES_FILENAME, Context.MODE_PRIVATE)
                .getInt("notifications", 1) == 1;
    }

    /**
     * Each call requests a fresh ad for every banner that exists. A view is added to its slot only
     * when its banner is first created, so repeated calls never stack banners in a slot.
     */
    protected void refreshAds() {
        if (adView == null && adLayout != null) {
            adView = newBanner(LibAdsConstants.GOOG_TOP_AD_UNIT_ID);
            adLayout.addView(adView);
        }
        if (adView2 == null && adLayout2 != null) {
            adView2 = newBanner(LibAdsConstants.GOOG_BOTTOM_AD_UNIT_ID);
            adLayout2.addView(adView2);
        }
        if (adView != null)
            adView.loadAd(new AdRequest.Builder().build());
        if (adView2 != null)
            adView2.loadAd(new AdRequest.Builder().build());
    }

    private AdView newBanner(String adUnitId) {
        AdView view = new AdView(this);
        view.setAdSize(AdSize.BANNER);
        view.setAdUnitId(adUnitId);
        return view;
    }

    /**
     * Shows the interstitial only if its last load has finished, then asks for the next one in
     * either case.
     */
    protected void refreshIntersitialAd() {
        if (interstitial.isLoaded())
            interstitial.show();
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Kiip's callback shows a reward only when one is returned; a failure is only printed.
     */
    protected void presentKiipMoment(String momentId) {
        if (!LibAdsConstants.KIIP_ENABLED || !remindersOn())
            return;
        Kiip.getInstance().saveMoment(momentId, new Kiip.Callback() {
            @Override
            public void onFinished(Kiip kiip, Poptart reward) {
                if (reward != null)
                    reward.show(LibAdsActivity.this);
            }

            @Override
            public void onFailed(Kiip kiip, Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Like presentKiipMoment, does nothing while the service is disabled or reminders are off.
     */
    protected void presentSessionMAchv(String name) {
        if (LibAdsConstants.SESSIONM_ENABLED && remindersOn())
            SessionM.getInstance().logAction(name);
    }

    protected void presentPerkEvent(String eventId) {
        if (LibAdsConstants.PERK_ENABLED && remindersOn())
            PerkManager.trackEvent(this, LibAdsConstants.PERK_KEY, eventId, true, null, false);
    }
}
