// Stand-in for the Kiip rewards SDK (an outside reward service): a saved moment is logged and
// answered with no reward.
package me.kiip.sdk;

import android.app.Application;
import android.util.Log;

public class Kiip {
    public interface Callback {
        void onFinished(Kiip kiip, Poptart reward);

        void onFailed(Kiip kiip, Exception exception);
    }

    private static Kiip instance;

    public static Kiip init(Application application, String appKey, String appSecret) {
        instance = new Kiip();
        return instance;
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void saveMoment(String momentId, Callback callback) {
        Log.i("Kiip", "moment " + momentId);
        callback.onFinished(this, null);
    }
}
