// Stand-in for the ad-conversion SDK that the host app brings; not the real SDK. It sends
// nothing: init writes one logcat line.
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

public class BDConvert {
    private static final BDConvert instance = new BDConvert();

    public static BDConvert getInstance() {
        return instance;
    }

    public void init(Context context, AppLog appLog) {
        Log.d("BDConvert", "init package=" + context.getPackageName());
    }
}
