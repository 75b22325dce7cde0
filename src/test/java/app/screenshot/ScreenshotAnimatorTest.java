/*
 * Tests ScreenshotAnimator on Robolectric's main looper: a test lays out a red 40 x 30 content
 * view, calls showScreenshot, advances fake time, then checks the saved PNG, the media-scan
 * broadcast, the toast, the overlay window count and the completion count. Files land in the
 * folder SdkDirectories gives, so tests clear or count that folder themselves.
 */
package app.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zqhy.sdk.model.SdkDirectories;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotAnimatorTest {
    private Activity activity;
    private ScreenshotAnimator animator;
    private int completed;
    private final Runnable onComplete = () -> completed++;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        animator = new ScreenshotAnimator(activity);
    }

    private File[] screenshots() {
        File[] files = SdkDirectories.getInstance().getScreenshotDir().listFiles();
        // listFiles gives null when the folder doesn't exist yet, as before the first screenshot,
        // so that case becomes an empty array.
        return files == null ? new File[0] : files;
    }

    /** The windows' views: the Activity's own and any overlay. */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** A red 40 x 30 view, laid out as the Activity's content. */
    private View redContentView() {
        View view = new View(activity);
        view.setBackgroundColor(Color.RED);
        activity.setContentView(view, new ViewGroup.LayoutParams(40, 30));
        // Idling runs layout so the view gets its 40 x 30 size; without it the width stays 0 and
        // showScreenshot would take the no-size path.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void showScreenshotSavesThePngOnBothPathsAndCompletes() {
        View view = redContentView();

        // Both values of barsVisible must end the same way; the folder is emptied first so each
        // round expects exactly one file.
        for (boolean barsVisible : new boolean[] {true, false}) {
            for (File file : screenshots()) {
                file.delete();
            }
            int before = completed;
            int windows = windows().size();
            animator.showScreenshot(activity, view, onComplete, true, barsVisible);
            // The overlay window is added before showScreenshot returns; 1400 ms of looper time
            // must be enough to save, toast, remove it and complete.
            assertEquals(windows + 1, windows().size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));

            File[] files = screenshots();
            assertEquals(1, files.length);
            Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
            assertEquals(40, saved.getWidth());
            assertEquals(30, saved.getHeight());
            // The centre pixel at (20, 15) proves the content was drawn, not only that a bitmap of
            // the right size was written.
            assertEquals(Color.RED, saved.getPixel(20, 15));
            List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
            Intent scan = broadcasts.get(broadcasts.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(Uri.fromFile(files[0]), scan.getData());
            assertEquals("截图已保存到" + files[0].getPath(), ShadowToast.getTextOfLatestToast());
            assertEquals(windows, windows().size());
            assertEquals(before + 1, completed);
        }
    }

    @Test
    public void showScreenshotDuringTheLastAnimationSavesBothCaptures() {
        View view = redContentView();
        int windows = windows().size();

        animator.showScreenshot(activity, view, onComplete, true, true);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            view.setBackgroundColor(Color.BLUE);
            // The second call comes 300 ms into the first run; 1700 ms covers it, being 300 plus
            // the 1400 that one run is given above. Both captures must be saved, red then blue.
            animator.showScreenshot(activity, view, onComplete, true, true);
        }, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));

        File[] files = screenshots();
        // Sorting by path is expected to put the earlier capture first.
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertEquals(Color.RED, BitmapFactory.decodeFile(files[0].getPath()).getPixel(20, 15));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(files[1].getPath()).getPixel(20, 15));
        assertEquals(2, completed);
        assertEquals(windows, windows().size());
    }

    @Test
    public void showScreenshotOfViewWithNoSizeCompletesAtOnce() {
        int windows = windows().size();
        // A View never added to a window keeps size 0, so onComplete runs before showScreenshot
        // returns, with no overlay, file or toast.
        animator.showScreenshot(activity, new View(activity), onComplete, true, true);
        assertEquals(1, completed);
        assertEquals(windows, windows().size());
        assertEquals(0, screenshots().length);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void saveBitmapIntoMissingFolderFails() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The missing parent folder is not created: saveBitmap returns false instead.
        assertFalse(animator.saveBitmap(bitmap, new File(activity.getCacheDir(), "missing/shot.png").getPath()));
    }
}
