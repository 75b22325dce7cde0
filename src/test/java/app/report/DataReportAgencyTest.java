/*
 * Tests DataReportAgency by its effects: each SDK class it calls writes one logcat line under its
 * own tag, so a test sets meta-data and installed packages, calls the agency, then reads lines by
 * tag and the Intents the Activity started. setUp resets shared state, since the agency and
 * SDKModel are process-wide singletons that would otherwise carry one test's settings into the
 * next.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.zqhy.sdk.model.SDKModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataReportAgencyTest {
    private static final String PAY = "{\"event_type\":\"pay\",\"purchase\":{\"price\":{\"amount\":\"%s\",\"pay_way\":\"alipay\"}}}";

    private Activity activity;
    private DataReportAgency agency;

    @Before
    public void setUp() throws Exception {
        // Clearing the private static instance by reflection makes the getInstance call below
        // build a new agency instead of returning one an earlier test configured.
        Field instance = DataReportAgency.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        agency = DataReportAgency.getInstance();
        // SDKModel can't be rebuilt, so the fields tests change are put back by hand to the values
        // it starts with, null and 0.
        SDKModel.getInstance().getSDKInfo().setReportPackageNames(null);
        SDKModel.getInstance().setToutiaoLimitAmount(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Sets the host app's meta-data from key and value pairs. With none it is null, as with a manifest that has none. */
    private void metaData(Object... pairs) {
        // With no pairs the bundle stays null and the loop never runs, so it is never
        // dereferenced; an odd count of arguments overruns the array at pairs[i + 1].
        Bundle bundle = pairs.length == 0 ? null : new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            // Integers use putInt, as a numeric manifest value would arrive, so sdk_tt_agent_aid
            // reaches the agency as an int; any other value must be a String or the cast throws.
            if (pairs[i + 1] instanceof Integer) {
                bundle.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                bundle.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = bundle;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Messages only, in logged order; ShadowLog keeps every line until reset, so without
     * ShadowLog.reset a tag's list still holds earlier calls from this test.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The Intents started since the last call, oldest first: getNextStartedActivity gives the newest. */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    @Test
    public void init2OnTtStartsAppLogWithAidAndTgidChannelOnlyWhenAidIsSet() {
        metaData("sdk_report_channel", "tt", "sdk_tt_agent_aid", 1234, "sdk_ea_tgid", "tg42");
        agency.init2(activity);
        // Index 1 because AppLog logs init first and start second through the config's logger; the
        // integer aid prints as 1234 and sdk_ea_tgid becomes the channel.
        assertEquals("start aid=1234 channel=tg42", logs("AppLog").get(1));

        ShadowLog.reset();
        metaData("sdk_report_channel", "tt", "sdk_tt_agent_aid", 1234);
        agency.init2(activity);
        // Without sdk_ea_tgid the channel falls back to the fixed ea0000001.
        assertEquals("start aid=1234 channel=ea0000001", logs("AppLog").get(1));

        ShadowLog.reset();
        metaData("sdk_report_channel", "tt");
        agency.init2(activity);
        assertTrue(logs("AppLog").isEmpty());

        // No reset before this step, since the step above logged nothing under AppLog; with no
        // meta-data at all the stored channel becomes "" rather than keeping tt.
        metaData();
        agency.init2(activity);
        assertTrue(logs("AppLog").isEmpty());
        assertEquals("", SDKModel.getInstance().getSdk_report_channel());
    }

    @Test
    public void init2OnKsSetsUpKsAgentOnlyWhenAppIdIsSet() {
        metaData("sdk_report_channel", "ks", "sdk_ks_agent_aid", "ks1", "sdk_ks_agent_name", "Game", "sdk_ea_tgid", "tg42");
        agency.init2(activity);
        // The list shows both the three builder values given to init and that appActive follows
        // it.
        assertEquals(Arrays.asList("init appId=ks1 appName=Game channel=tg42", "appActive"), logs("KsAgent"));

        ShadowLog.reset();
        // An empty app id counts as unset, so KsAgent is never called.
        metaData("sdk_report_channel", "ks", "sdk_ks_agent_aid", "");
        agency.init2(activity);
        assertTrue(logs("KsAgent").isEmpty());
    }

    @Test
    public void reportEventReachesTtChannelAndHandsEveryEventOnAfterSetTeaAgentConfig() {
        metaData("sdk_report_channel", "tt", "sdk_tt_agent_aid", 1234);
        install("com.tsdongyouxi.tsgame");
        agency.init2(activity);
        // Before setTeaAgentConfig, a pay event neither reaches GameReportHelper nor starts an
        // Intent, though the report app is installed.
        agency.reportEvent(String.format(PAY, "6.00"));
        assertTrue(logs("GameReportHelper").isEmpty());
        assertTrue(started().isEmpty());

        agency.setTeaAgentConfig("Game", 1234);
        // Three pays, register, login and one text that isn't JSON: five lines reach
        // GameReportHelper, but all six raw strings are handed on as json_data, in order.
        String[] events = {String.format(PAY, "9.99"), String.format(PAY, "0.5"), String.format(PAY, "free"),
                "{\"event_type\":\"register\"}", "{\"event_type\":\"login\"}", "not json"};
        for (String event : events) {
            agency.reportEvent(event);
        }
        List<String> reported = logs("GameReportHelper");
        assertEquals(5, reported.size());
        // Amounts become whole numbers: 9.99 gives 9, while 0.5 and "free" both give 1; the id may
        // be any run of digits and the name is bt.
        assertTrue(reported.get(0), reported.get(0).matches("purchase type=SDK name=bt id=\\d+ num=1 channel=alipay currency=¥ success=true amount=9"));
        assertTrue(reported.get(1).endsWith("amount=1"));
        assertTrue(reported.get(2).endsWith("amount=1"));
        assertEquals("register method=SDK success=true", reported.get(3));
        assertEquals("login method=SDK success=true", reported.get(4));
        List<Intent> intents = started();
        assertEquals(events.length, intents.size());
        for (int i = 0; i < events.length; i++) {
            assertEquals(events[i], intents.get(i).getStringExtra("json_data"));
        }
    }

    @Test
    public void reportEventOnKsPaysTheAmountRegistersAndHasNoLogin() {
        metaData("sdk_report_channel", "ks", "sdk_ks_agent_aid", "ks1");
        agency.init2(activity);
        agency.setTeaAgentConfig("Game", 1234);
        ShadowLog.reset();
        agency.reportEvent(String.format(PAY, "9.99"));
        agency.reportEvent("{\"event_type\":\"register\"}");
        agency.reportEvent("{\"event_type\":\"login\"}");
        // On ks, pay hands KsAgent the amount after float rounding, so 9.99 prints as the double
        // of 9.99f, just under 9.99; register maps to onRegister and login leaves no line.
        assertEquals(Arrays.asList("pay amount=" + (double) 9.99f, "register"), logs("KsAgent"));
    }

    @Test
    public void reportPurchaseReachesChannelAndHandsOnThePurchase() {
        metaData("sdk_report_channel", "tt", "sdk_tt_agent_aid", 1234);
        install("com.tsdongyouxi.tsgame");
        agency.init2(activity);
        agency.setTeaAgentConfig("Game", 1234);
        agency.enableUmeng("key");
        SDKModel.getInstance().setToutiaoLimitAmount(30);
        agency.reportPurchase("wechat", "order1", "0.5");

        // reportPurchase reports under the name Purchase, not bt, and 0.5 gives 1 as for events,
        // while the Intent keeps the amount as the text "0.5".
        assertTrue(logs("GameReportHelper").get(0).matches("purchase type=SDK name=Purchase id=\\d+ num=1 channel=wechat currency=¥ success=true amount=1"));
        Intent intent = started().get(0);
        assertEquals("purchase", intent.getStringExtra("action"));
        assertEquals("wechat", intent.getStringExtra("pay_way"));
        assertEquals("order1", intent.getStringExtra("purchase_order_id"));
        assertEquals("0.5", intent.getStringExtra("purchase_order_amount"));
        assertEquals(30, intent.getIntExtra("limit_amount", 0));
        assertTrue(logs("ZqhySdk").contains("UMeng Purchase------pay_way = wechat"));
    }

    @Test
    public void dispatchIntentStartsTheFirstInstalledReportApp() {
        metaData("sdk_report_channel", "", "sdk_ea_tgid", "tg42");
        agency.init2(activity);
        // With none of the listed packages installed, dispatchIntent starts nothing and throws
        // nothing.
        SDKModel.getInstance().getSDKInfo().setReportPackageNames(Arrays.asList("app.missing", "app.first", "app.second"));
        agency.dispatchIntent(new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Installed in reverse of list order, yet app.first is chosen: the list order decides,
        // app.missing is passed over, and only one Intent starts.
        install("app.second");
        install("app.first");
        agency.dispatchIntent(new Intent());
        List<Intent> intents = started();
        assertEquals(1, intents.size());
        Intent intent = intents.get(0);
        assertEquals("app.first", intent.getComponent().getPackageName());
        assertEquals("com.zqhy.app.core.view.ReportTouTiaoDataActivity", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("sdk_" + activity.getPackageName(), intent.getStringExtra("sdk_tag"));
        assertEquals("tg42", intent.getStringExtra("sdk_tgid"));

        // With the list null again, dispatch falls back to a fixed report package once that
        // package is installed.
        SDKModel.getInstance().getSDKInfo().setReportPackageNames(null);
        install("com.tsdongyouxi.tsgame");
        agency.dispatchIntent(new Intent());
        assertEquals("com.tsdongyouxi.tsgame", started().get(0).getComponent().getPackageName());
    }
}
