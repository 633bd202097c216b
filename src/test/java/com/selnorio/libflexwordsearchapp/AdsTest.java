/*
 * Checks a full app activity's menu items, banner slots and reward cadence under Robolectric,
 * reading the Kiip and SessionM log lines and Perk's static event state. Each test starts with no
 * SDK session and no event, so a tracked Perk event stays queued rather than sent. LibConstants is
 * restored after each test because tests change its flags.
 */
package com.selnorio.libflexwordsearchapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.avishkarsoftware.libadsactivity.LibAdsActivity;
import com.google.android.gms.ads.AdView;
import com.jalsafen.perksdk.PerkSDKActivity;
import com.jalsafen.perksdk.Utils;
import com.selnorio.flexwordsearchmedical.MainAppActivity;
import com.sessionm.api.PortalButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The app's MainAppActivity, held through its LibMainAppActivity type.
     */
    LibMainAppActivity a;

    @Before
    public void start() {
        Utils.m_bInitSDK = false;
        Utils.m_objAsyncTaskTrackEvent = null;
        Utils.m_strEventID = "";
        a = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        GameTest.idle();
    }

    @After
    public void restoreConstants() {
        LibConstants.setupLibConstants();
    }

    /**
     * Only a whole message under the given tag counts.
     */
    static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.equals(msg))
                return true;
        return false;
    }

    void next(int times) {
        for (int i = 0; i < times; i++)
            GameTest.click(a, R.id.nextButton);
    }

    @Test
    public void appsItemRewardsThenOpensStorePage() {
        shadowOf(a).clickMenuItem(R.id.action_apps);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        // Besides opening the store, the apps item presents the SessionM, Kiip and Perk rewards.
        assertTrue(logged("SessionM", "action APPS"));
        assertTrue(logged("Kiip", "moment APPS"));
        assertEquals(LibConstants.PERKEVENT_APPS, Utils.m_strEventID);

        // With AMAZON_BUILD set, the same item opens the amzn scheme instead of market.
        LibConstants.AMAZON_BUILD = true;
        shadowOf(a).clickMenuItem(R.id.action_apps);
        assertEquals("amzn", shadowOf(a).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void perkItemOpensPortal() {
        shadowOf(a).clickMenuItem(R.id.action_perk);
        Intent portal = shadowOf(a).getNextStartedActivity();
        assertEquals(PerkSDKActivity.class.getName(), portal.getComponent().getClassName());
        // No url extra means PerkSDKActivity loads the portal page.
        assertNull(portal.getStringExtra("url"));
    }

    @Test
    public void sessionMButtonFollowsItsSetting() {
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(R.id.action_mpoints);
        assertTrue(item.isVisible());
        PortalButton button = (PortalButton) item.getActionView().findViewById(R.id.portalButton);
        assertEquals(R.drawable.mpointsicon, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Turning SessionM off hides the item once the menu is rebuilt.
        LibConstants.SESSIONM_ENABLED = false;
        a.invalidateOptionsMenu();
        GameTest.idle();
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.action_mpoints).isVisible());
    }

    @Test
    public void bannersFillBothAdSlotsOnce() {
        // After a reset each slot still holds exactly one banner, so refreshAds hasn't added a
        // second view.
        GameTest.click(a, R.id.resetButton);
        for (int id : new int[] {R.id.adviewLayout, R.id.adviewLayout2}) {
            ViewGroup slot = (ViewGroup) a.findViewById(id);
            assertEquals(1, slot.getChildCount());
            assertTrue(slot.getChildAt(0) instanceof AdView);
            // A height above zero shows that the banner was laid out with its size set.
            assertTrue(slot.getChildAt(0).getHeight() > 0);
        }
    }

    @Test
    public void nextCyclePresentsKiipSessionMThenPerk() throws Exception {
        // rand is protected, so reflection swaps in a Random whose nextInt always returns 0.
        Field rand = LibAdsActivity.class.getDeclaredField("rand");
        rand.setAccessible(true);
        rand.set(a, new Random() {
            @Override
            public int nextInt() {
                return 0;                           // Kiip rather than an interstitial
            }
        });
        // Two next clicks reach the Kiip moment, a third the SessionM action and a fourth the Perk
        // event.
        next(2);
        assertTrue(logged("Kiip", "moment FIVEGAMES"));
        assertFalse(logged("SessionM", "action FIVEGAMES"));
        next(1);
        assertTrue(logged("SessionM", "action FIVEGAMES"));
        // No Perk event has been set before the fourth click.
        assertEquals("", Utils.m_strEventID);
        next(1);
        assertEquals(LibConstants.PERKEVENT_FIVEGAMES, Utils.m_strEventID);
        assertNotNull(Utils.m_objAsyncTaskTrackEvent);      // waits for the SDK session
    }

    @Test
    public void remindersOffPresentsNoReward() {
        shadowOf(a).clickMenuItem(R.id.action_display_settings);
        // The toggle stores a notifications value other than 1, so remindersOn returns false from
        // then on.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notificationToggle).performClick();
        next(4);
        shadowOf(a).clickMenuItem(R.id.action_apps);
        // The store still opens; only the rewards are skipped.
        assertNotNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("SessionM").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Kiip").isEmpty());
        assertEquals("", Utils.m_strEventID);
        // No Perk event was queued either.
        assertNull(Utils.m_objAsyncTaskTrackEvent);
    }
}
