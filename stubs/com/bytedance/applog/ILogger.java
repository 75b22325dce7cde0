// Stand-in for the AppLog analytics SDK that the host app brings; not the real SDK.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable th);
}
