/*
 * Configures the library constants and game defaults, then hands start-up to the shared library
 * activity.
 */
package com.selnorio.flexwordsearchmedical;

import android.os.Bundle;

import com.selnorio.libflexwordsearchapp.LibMainAppActivity;

public class MainAppActivity extends LibMainAppActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These steps run before super.onCreate so the values are in place when it runs.
        Constants.setupLibConstants();

        DEFAULT_FILLER_MODE_IDX = 0;
        DEFAULT_MIN_WORDLEN_IDX = 2;
        
        showToastAfterWord(true);

        super.onCreate(savedInstanceState);
    }
}
