// Stand-in for the Pollfish survey SDK (an outside reward service): no survey is shown; given a
// request id, it reports a survey received, opened, completed and closed, in that order, on the
// main looper, and without one, that no survey is available.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

public class PollFish {
    private static final int SURVEY_PRICE = 0;

    public static void customInit(Activity activity, String apiKey, Position position, int padding,
            final PollfishSurveyReceivedListener received,
            final PollfishSurveyNotAvailableListener notAvailable,
            final PollfishSurveyCompletedListener completed, final PollfishOpenedListener opened,
            final PollfishClosedListener closed, PollfishUserNotEligibleListener notEligible,
            Object unusedByCaller, String requestId) {
        final boolean hasSurvey = requestId != null && requestId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!hasSurvey) {
                    notAvailable.onPollfishSurveyNotAvailable();
                    return;
                }
                received.onPollfishSurveyReceived(false, SURVEY_PRICE);
                opened.onPollfishOpened();
                completed.onPollfishSurveyCompleted(false, SURVEY_PRICE);
                closed.onPollfishClosed();
            }
        });
    }
}
