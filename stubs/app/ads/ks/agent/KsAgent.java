// Stand-in for the KsAgent analytics SDK that the host app brings; not the real SDK. It sends
// nothing: each call writes one logcat line with its values.
package app.ads.ks.agent;

import android.util.Log;

public class KsAgent {
    private static final String TAG = "KsAgent";

    public static void init(KsAgentConfig config) {
        Log.d(TAG, "init appId=" + config.getAppId() + " appName=" + config.getAppName()
                + " channel=" + config.getChannel());
    }

    public static void onAppActive() {
        Log.d(TAG, "appActive");
    }

    public static void onRegister() {
        Log.d(TAG, "register");
    }

    public static void onPay(double amount) {
        Log.d(TAG, "pay amount=" + amount);
    }
}
