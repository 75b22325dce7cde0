/*
 * Every failure, from an unknown package to a manifest without meta-data, ends as an empty string,
 * so callers need no null check.
 */
package app.sdk.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's channel values from the meta-data of its manifest.
 */
public class ChannelUtils {

    /**
     * Returns the string meta-data "sdk_ea_tgid" of the host app, or "" when there is none.
     */
    public static String getTgid(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // metaData is null when the manifest declares none; getString also falls back to ""
            // when the key holds a non-string value, such as an integer.
            return metaData == null ? "" : metaData.getString("sdk_ea_tgid", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
