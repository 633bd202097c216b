// Stand-in for the SessionM SDK (an outside reward service): actions are logged, nothing is sent.
package com.sessionm.api;

import android.app.Activity;
import android.util.Log;

public class SessionM {
    private static final SessionM instance = new SessionM();

    public static SessionM getInstance() {
        return instance;
    }

    public void onActivityPause(Activity activity) {
    }

    public void logAction(String action) {
        Log.i("SessionM", "action " + action);
    }
}
