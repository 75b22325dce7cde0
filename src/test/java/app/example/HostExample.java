/*
 * Lays out a 120 x 80 blue view, fakes the game's manifest meta-data and an installed report app,
 * then drives the report agency and the screenshot animator as a game would. Order matters:
 * meta-data and the package must exist before init2 reads them, and setTeaAgentConfig precedes the
 * events because, as DataReportAgencyTest checks, events sent before it are neither reported nor
 * handed on.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.report.DataReportAgency;
import app.screenshot.ScreenshotAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's example, not a test: does a game's part under Robolectric, which hosts the library
 * here, and prints logcat, each Intent started for the report app and where the screenshot went.
 * Run it with: mvn test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        // Set before anything logs, so each SDK class's log line and Logger output reach stdout as
        // they happen.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        view.setBackgroundColor(Color.BLUE);
        activity.setContentView(view, new ViewGroup.LayoutParams(120, 80));
        // Running pending looper work lays the view out at 120 x 80; a view left at zero size gets
        // no screenshot, only an immediate completion.
        shadowOf(Looper.getMainLooper()).idle();

        // The game's manifest meta-data, and the report app installed beside it.
        Bundle metaData = new Bundle();
        metaData.putString("sdk_report_channel", "tt");
        metaData.putInt("sdk_tt_agent_aid", 164362);
        metaData.putString("sdk_ea_tgid", "ea1234567");
        // The meta-data goes on the package's ApplicationInfo held by the shadow PackageManager,
        // where getApplicationInfo with GET_META_DATA reads it, as ChannelUtils does.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        PackageInfo reportApp = new PackageInfo();
        reportApp.packageName = "com.tsdongyouxi.tsgame";
        reportApp.applicationInfo = new ApplicationInfo();
        reportApp.applicationInfo.packageName = reportApp.packageName;
        shadowOf(activity.getPackageManager()).installPackage(reportApp);

        DataReportAgency agency = DataReportAgency.getInstance();
        agency.init2(activity);
        agency.setTeaAgentConfig("Example Game", 164362);
        agency.reportEvent("{\"event_type\":\"register\"}");
        agency.reportEvent("{\"event_type\":\"login\"}");
        agency.reportEvent("{\"event_type\":\"pay\",\"purchase\":{\"price\":{\"amount\":\"6.00\",\"pay_way\":\"alipay\"}}}");
        agency.reportPurchase("alipay", "order-1001", "6.00");

        new ScreenshotAnimator(activity).showScreenshot(activity, view,
                () -> System.out.println("Screenshot done"), true, true);
        // Two seconds of looper time outlasts the screenshot run, which ScreenshotAnimatorTest
        // shows is done within 1.4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<Intent> started = new ArrayList<>();
        // Inserting each at the front turns the newest-first pops back into start order.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        for (Intent intent : started) {
            StringBuilder extras = new StringBuilder();
            for (String key : intent.getExtras().keySet()) {
                extras.append("\n    ").append(key).append(" = ").append(intent.getExtras().get(key));
            }
            System.out.println("Started " + intent.getComponent().flattenToShortString() + " " + intent.getAction() + extras);
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
