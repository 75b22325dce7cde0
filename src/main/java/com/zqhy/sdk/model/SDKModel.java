/*
 * One instance, built when the class loads, holds the report channel, the purchase limit and a
 * single SDKInfo that is never replaced, so a caller may keep the SDKInfo and still see later
 * changes made through it.
 */
package com.zqhy.sdk.model;

/**
 * The SDK's settings, shared by the whole process.
 */
public class SDKModel {
    private static final SDKModel instance = new SDKModel();

    private final SDKInfo sdkInfo = new SDKInfo();
    /**
     * null until setSdk_report_channel is first called.
     */
    private String sdk_report_channel;
    private int toutiaoLimitAmount;

    private SDKModel() {
    }

    public static SDKModel getInstance() {
        return instance;
    }

    public String getSdk_report_channel() {
        return sdk_report_channel;
    }

    public void setSdk_report_channel(String sdk_report_channel) {
        this.sdk_report_channel = sdk_report_channel;
    }

    /**
     * The limit handed on with each purchase; 0 until the SDK's caller sets it.
     */
    public int getToutiaoLimitAmount() {
        return toutiaoLimitAmount;
    }

    public void setToutiaoLimitAmount(int toutiaoLimitAmount) {
        this.toutiaoLimitAmount = toutiaoLimitAmount;
    }

    public SDKInfo getSDKInfo() {
        return sdkInfo;
    }
}
