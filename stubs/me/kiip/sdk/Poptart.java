// Stand-in for the Kiip rewards SDK (an outside reward service): a reward, which this stand-in
// never gives.
package me.kiip.sdk;

import android.content.Context;

public class Poptart {
    public void show(Context context) {
    }
}
