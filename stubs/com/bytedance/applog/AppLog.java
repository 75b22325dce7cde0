// Stand-in for the AppLog analytics SDK that the host app brings; not the real SDK. It sends
// nothing: each call writes its values through the logger of the config given to init.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {
    private static final AppLog instance = new AppLog();
    private static InitConfig config;

    public static AppLog getInstance() {
        return instance;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init aid=" + initConfig.getAid() + " channel=" + initConfig.getChannel());
    }

    public static void start() {
        log("start aid=" + config.getAid() + " channel=" + config.getChannel());
    }

    static void log(String msg) {
        if (config.isLogEnable() && config.getLogger() != null) {
            config.getLogger().log(msg, null);
        }
    }
}
