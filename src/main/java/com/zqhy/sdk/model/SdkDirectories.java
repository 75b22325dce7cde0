/*
 * Builds the screenshot path afresh on each call under the external storage root; it neither
 * creates the folder nor checks that storage is mounted, so writers must handle both.
 */
package com.zqhy.sdk.model;

import android.os.Environment;

import java.io.File;

/**
 * The folders that the SDK writes to on external storage.
 */
public class SdkDirectories {
    private static final SdkDirectories instance = new SdkDirectories();

    private SdkDirectories() {
    }

    public static SdkDirectories getInstance() {
        return instance;
    }

    public File getScreenshotDir() {
        return new File(Environment.getExternalStorageDirectory(), "zqhy_sdk/screenshot");
    }
}
