/*
 * Routes game analytics events from the SDK to one of two ad-attribution back ends, chosen by the
 * sdk_report_channel manifest meta-data value that init2 reads and stores in SDKModel. init2 must
 * run first: it keeps the application context and package tag that dispatchIntent needs, and it
 * starts AppLog for "tt" or KsAgent for "ks". reportEvent, and the first part of reportPurchase,
 * do nothing until setTeaAgentConfig has set teaAgentEnabled. After reporting, each method
 * forwards the raw data as an Intent to an activity in the first installed package from the report
 * package list.
 */
package app.report;

import app.ads.ks.agent.KsAgent;
import app.ads.ks.agent.KsAgentConfig;
import app.sdk.core.util.ChannelUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.zqhy.sdk.model.ReportEvent;
import com.zqhy.sdk.model.SDKModel;
import com.zqhy.sdk.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. The report methods read the shared fields below after init2 and the
 * setters have filled them.
 */
public class DataReportAgency {
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DataReportAgency instance;
    /**
     * Defaults to 1. It is only read and written through getReportLevel and setReportLevel here.
     */
    private int reportLevel = 1;

    /**
     * Set only by setTeaAgentConfig and never cleared. It gates reportEvent and the first block of
     * reportPurchase.
     */
    private boolean teaAgentEnabled = false;
    /**
     * Set by enableUmeng. It gates only the second block of reportPurchase, which just logs.
     */
    private boolean umengEnabled = false;


    private String roleId;
    private String teaAgentAid;

    private String userId;
    private int reportId;
    private String appName;
    private String packageName;
    /**
     * Built in init2 as "sdk_" plus the package name, and attached to every dispatched Intent.
     */
    private String sdkTag;

    private Context appContext;


    private DataReportAgency() {
    }

    /**
     * The unlocked check skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both passed the first check from each building one.
     */
    public static DataReportAgency getInstance() {
        if (instance == null) {
            synchronized (DataReportAgency.class) {
                if (instance == null) {
                    instance = new DataReportAgency();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the name and the aid as a string, and turns on event reporting. init2 resets
     * teaAgentAid to empty, so calling init2 after this clears the aid stored here.
     */
    public void setTeaAgentConfig(String appName, int aid) {
        this.appName = appName;
        this.teaAgentAid = String.valueOf(aid);
        teaAgentEnabled = true;
        Log.d("TtDataReportAgency", "setTeaAgentConfig开始------------");
        Log.d("TtDataReportAgency", "TeaAgent_AppName:" + this.appName);
        Log.d("TtDataReportAgency", "TeaAgent_Aid:" + this.teaAgentAid);
        Log.d("TtDataReportAgency", "TeaAgentEnable:" + this.teaAgentEnabled);
    }

    /**
     * Parses the JSON with ReportEvent.parse and maps pay, register and login events to the
     * configured channel. The raw JSON is dispatched whether or not parsing succeeded.
     */
    public void reportEvent(String event_json) {
        if (teaAgentEnabled) {

            Logger.log("TeaAgent Json------sdk_" + packageName);

            Logger.log("TeaAgent Json------json_data = " + event_json);
            ReportEvent re = ReportEvent.parse(event_json);
            if (re != null) {
                if ("pay".equals(re.getEventType())) {
                    if (re.getPurchase() != null && re.getPurchase().price != null) {
                        ReportEvent.ReportEventPrice price = re.getPurchase().price;
                        float pay_amount = parsePrice(price.getAmount());
                        // Amounts below 1 are raised to 1, including the 0 returned for an
                        // unparseable string. Example: "0.5" gives 1, while "12.8" stays 12.8 for
                        // KsAgent but becomes 12 after the int cast below.
                        if (pay_amount < 1) {
                            pay_amount = 1;
                        }
                        if (!TextUtils.isEmpty(SDKModel.getInstance().getSdk_report_channel())) {

                            if ("tt".equals(SDKModel.getInstance().getSdk_report_channel())) {

                                // The order id passed here is the current time in milliseconds,
                                // not a value taken from the event.
                                GameReportHelper.onEventPurchase("SDK", "bt", String.valueOf(System.currentTimeMillis()), 1, price.getPayWay(),
                                        "¥", true, (int) pay_amount);

                            } else if ("ks".equals(SDKModel.getInstance().getSdk_report_channel())) {
                                KsAgent.onPay(pay_amount);

                            }

                        }

                    }

                } else if ("register".equals(re.getEventType())) {
                    if (!TextUtils.isEmpty(SDKModel.getInstance().getSdk_report_channel())) {
                        if ("tt".equals(SDKModel.getInstance().getSdk_report_channel())) {

                            GameReportHelper.onEventRegister("SDK", true);

                        } else if ("ks".equals(SDKModel.getInstance().getSdk_report_channel())) {
                            KsAgent.onRegister();

                        }

                    }


                } else if ("login".equals(re.getEventType())) {
                    // Only the "tt" channel reports logins; for "ks" a login event is just
                    // dispatched.
                    if (!TextUtils.isEmpty(SDKModel.getInstance().getSdk_report_channel())) {
                        if ("tt".equals(SDKModel.getInstance().getSdk_report_channel())) {

                            GameReportHelper.onEventLogin("SDK", true);

                        }

                    }

                }
            }

            // Reached on every call while reporting is enabled, even when re is null or the event
            // type is not recognised.
            Intent intent = new Intent();
            intent.putExtra("json_data", event_json);
            dispatchIntent(intent);
        }
    }

    public void enableUmeng(String key) {
        this.umengEnabled = true;
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Must run before any dispatch, because it sets appContext and sdkTag. Reads the channel and
     * ids from this app's manifest meta-data, stores the channel in SDKModel, then starts at most
     * one SDK.
     */
    public void init2(Context context) {
        this.appContext = context;
        this.packageName = context.getPackageName();
        this.sdkTag = "sdk_" + packageName;
        Log.d("TtDataReportAgency", "init开始------------");
        String sdk_ea_tgid = ChannelUtils.getTgid(context);
        // An empty tgid falls back to a fixed default, which is then passed as the channel to
        // AppLog or KsAgent.
        if (TextUtils.isEmpty(sdk_ea_tgid)) {
            sdk_ea_tgid = "ea0000001";
        }
        String sdk_report_channel = "";
        int sdk_tt_agent_aid = 0;
        String sdk_ks_agent_aid = "";
        String sdk_ks_agent_name = "";
        teaAgentAid = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A manifest with no meta-data gives null, which reads as no entries.
            if (appInfo.metaData == null) {
                appInfo.metaData = new Bundle();
            }

            sdk_report_channel = appInfo.metaData.getString("sdk_report_channel", "");
            // Read with getInt, so a missing or non-integer entry gives 0.
            sdk_tt_agent_aid = appInfo.metaData.getInt("sdk_tt_agent_aid", 0);
            sdk_ks_agent_aid = appInfo.metaData.getString("sdk_ks_agent_aid", "");
            sdk_ks_agent_name = appInfo.metaData.getString("sdk_ks_agent_name", "");

            // Saved before the channel checks below, which read the channel back from SDKModel
            // rather than from this local.
            SDKModel.getInstance().setSdk_report_channel(sdk_report_channel);


        } catch (PackageManager.NameNotFoundException e) {
            // On failure the locals keep their empty defaults, and SDKModel keeps whatever channel
            // it held before.
            e.printStackTrace();
        }
        Log.d("TtDataReportAgency", "sdk_report_channel: " + sdk_report_channel);
        Log.d("TtDataReportAgency", "sdk_tea_agent_aid: " + sdk_tt_agent_aid);
        Log.d("TtDataReportAgency", "sdk_ks_agent_aid: " + sdk_ks_agent_aid);
        Log.d("TtDataReportAgency", "sdk_ks_agent_name: " + sdk_ks_agent_name);
        if (!TextUtils.isEmpty(SDKModel.getInstance().getSdk_report_channel())) {
            if ("tt".equals(SDKModel.getInstance().getSdk_report_channel())) {
                // An aid of 0 means unset, so AppLog is not started and the closing log line is
                // skipped.
                if (sdk_tt_agent_aid == 0) {
                    return;
                }
                InitConfig config = new InitConfig(String.valueOf(sdk_tt_agent_aid), sdk_ea_tgid);
                config.setUriConfig(0);
                config.setImeiEnable(false);
                config.setAutoTrackEnabled(true);
                config.setMacEnable(false);
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable th) {
                        logAppLogError(msg, th);
                    }
                });

                config.setLogEnable(true);
                config.setEnablePlay(true);

                // BDConvert is bound to the AppLog instance before AppLog.init and AppLog.start
                // run.
                BDConvert.getInstance().init(context, AppLog.getInstance());


                AppLog.init(context, config);
                AppLog.start();
                Log.d("TtDataReportAgency", "AppLog: init");

            } else if ("ks".equals(SDKModel.getInstance().getSdk_report_channel())) {

                // KsAgent starts only when an app id is present; the app name may be empty.
                if (TextUtils.isEmpty(sdk_ks_agent_aid)) {
                    return;
                }

                KsAgentConfig config =
                        KsAgentConfig.KsAgentConfigBuilder.with(context)
                                .setAppId(sdk_ks_agent_aid)
                                .setAppName(sdk_ks_agent_name)
                                .setChannel(sdk_ea_tgid)
                                .setEnableDebug(true)
                                .build();
                // onAppActive is reported right after init on each init2 call.
                KsAgent.init(config);
                KsAgent.onAppActive();

                Log.d("TtDataReportAgency", "TurboAgent: init");
            }
        }


        Log.d("TtDataReportAgency", "init结速------------");

    }

    public void setUserId(String user_id) {
        this.userId = user_id;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int report_id) {
        this.reportId = report_id;
    }

    private static void logAppLogError(String msg, Throwable th) {
        Log.e("AppLog", msg, th);
    }

    /**
     * price must parse as a double, or NumberFormatException leaves this method. Amounts below 1
     * become 1. Example: "9.99" reports 9 to GameReportHelper after the int cast, and 9.99 to
     * KsAgent.
     */
    public void reportPurchase(String pay_way, String orderid, String price) {
        if (teaAgentEnabled) {
            double pay_amount = Double.parseDouble(price);
            if (pay_amount < 1) {
                pay_amount = 1;
            }

            if (!TextUtils.isEmpty(SDKModel.getInstance().getSdk_report_channel())) {
                if ("tt".equals(SDKModel.getInstance().getSdk_report_channel())) {
                    GameReportHelper.onEventPurchase("SDK", "Purchase", String.valueOf(System.currentTimeMillis()), 1, pay_way, "¥",
                            true, (int) pay_amount);

                } else if ("ks".equals(SDKModel.getInstance().getSdk_report_channel())) {
                    KsAgent.onPay(pay_amount);

                }
            }


            Logger.log("TeaAgent Purchase------pay_way = " + pay_way);

            // Sent with an action marker and the order fields, plus the limit amount from
            // SDKModel.
            Intent intent = new Intent();
            intent.putExtra("action", "purchase");
            intent.putExtra("pay_way", pay_way);
            intent.putExtra("purchase_order_id", orderid);
            intent.putExtra("purchase_order_amount", price);
            intent.putExtra("limit_amount", SDKModel.getInstance().getToutiaoLimitAmount());
            dispatchIntent(intent);


        }

        if (umengEnabled) {
            String pay = pay_way;
            if (pay_way.equalsIgnoreCase("alipay"))
                pay = "alipay";
            else if (pay_way.equalsIgnoreCase("wechat"))
                pay = "wechat";
            try {

                Logger.log("UMeng Purchase------pay_way = " + pay_way);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns 0 instead of throwing: Float.parseFloat throws NullPointerException for null and
     * NumberFormatException for non-numeric text, and both are caught here.
     */
    private float parsePrice(String price) {
        try {
            return Float.parseFloat(price);
        } catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }
    }


    /**
     * Tries the package names from SDKModel in order, starts the report activity in the first one
     * installed, then stops. When none is installed nothing is sent. Any exception is printed and
     * dropped.
     */
    public void dispatchIntent(Intent intent) {
        try {
            List<String> package_list = SDKModel.getInstance().getSDKInfo().getReportPackageNames();
            // A null list falls back to a single fixed package name.
            if (package_list == null) {
                package_list = new ArrayList<>();
                package_list.add("com.tsdongyouxi.tsgame");
            }

            for (String reportPackage : package_list) {
                if(isPackageInstalled(appContext, reportPackage)) {
                    // The action and extras are set on the caller's intent, so the object passed
                    // in is changed.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("sdk_tag", sdkTag);
                    intent.putExtra("sdk_tgid", ChannelUtils.getTgid(appContext));
                    Logger.log("打开AppActivity" );

                    startReportActivity(intent, reportPackage);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startReportActivity(Intent intent, String packageName) {
        // Uses an explicit component: the activity class name is fixed and only the package
        // varies.
        intent.setComponent(new ComponentName(packageName, "com.zqhy.app.core.view.ReportTouTiaoDataActivity"));
        appContext.startActivity(intent);
    }

    /**
     * Returns true only when getApplicationInfo finds the package. An empty name, or
     * NameNotFoundException, gives false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public int getReportLevel() {
        return reportLevel;
    }

    public void setReportLevel(int reportLevel) {
        this.reportLevel = reportLevel;
    }

}
