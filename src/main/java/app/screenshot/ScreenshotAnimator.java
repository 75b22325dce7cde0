/*
 * Plays a capture effect over the whole screen and saves the captured image. showScreenshot draws
 * a view into a bitmap, adds a full-screen overlay window holding it, plays the shutter sound, and
 * runs a flash animator followed by a shrink animator. When that sequence ends, the bitmap is
 * written as a PNG to the SDK screenshot directory and registered with the media store, the
 * overlay is removed, and the caller's callback runs. The screenshot and animatorSet fields are
 * shared between calls, so a new call first ends any sequence still running.
 */
package app.screenshot;

import app.sdk.core.util.ResourceUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.media.MediaActionSound;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.zqhy.sdk.model.SdkDirectories;
import com.zqhy.sdk.utils.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotAnimator {
    private Context context;
    private MediaActionSound shutterSound;
    private View rootView;
    private ImageView backgroundView;
    private ImageView screenshotView;
    private ImageView flashView;
    
    private Bitmap screenshot;
    /**
     * The real display size, read once in the constructor. showScreenshot passes its width and
     * height to the shrink animator.
     */
    private DisplayMetrics displayMetrics;
    /**
     * The margin as a fraction of screen width, added to every target scale. Example: 20 dp at
     * density 3 is 60 px, and 60 / 1080 ≈ 0.056.
     */
    private float scaleFactor;
    private float marginPx;
    private WindowManager windowManager;
    private Display display;
    private WindowManager.LayoutParams windowParams;
    /**
     * Kept so that the next showScreenshot can end an animation that is still running.
     */
    private AnimatorSet animatorSet;

    public ScreenshotAnimator(Context context) {
        this.context = context;
        this.rootView =
                LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout", "zq_sdk_global_screenshot"), null);
        this.backgroundView =
                rootView.findViewById(ResourceUtils.getResourceId(context, "id", "global_screenshot_background"));
        this.screenshotView =
                rootView.findViewById(ResourceUtils.getResourceId(context, "id", "global_screenshot"));
        this.flashView =
                rootView.findViewById(ResourceUtils.getResourceId(context, "id", "global_screenshot_flash"));
        this.rootView.setFocusable(true);
        // Returning true consumes every touch on the overlay, so nothing under it receives taps
        // while it is shown.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        

        // The translucent pixel format lets the layout's transparent areas show what lies beneath
        // the full-screen overlay.
        this.windowParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,

                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        PixelFormat.TRANSLUCENT);
        this.windowParams.setTitle("ScreenshotAnimation");
        
        this.windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
        this.displayMetrics = new DisplayMetrics();
        this.display.getRealMetrics(this.displayMetrics);
        
        
        this.marginPx = dpToPx(this.context, 20);
        this.scaleFactor = marginPx / this.displayMetrics.widthPixels;
        
        
        // Loaded once here, ahead of the play calls made in playAnimation.
        this.shutterSound = new MediaActionSound();
        //引入声音文件
        this.shutterSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * Width and height come from the metrics read at construction. If capture fails, the callback
     * still runs and no overlay is shown.
     */
    public void showScreenshot(Context context, View view, Runnable onComplete, boolean statusBarVisible, boolean navBarVisible) {
        // end() fires the previous set's end listener before its listeners are dropped. That saves
        // the previous capture before the field below is replaced, and removes the old overlay,
        // so the addView in playAnimation does not add rootView twice.
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet.removeAllListeners();
        }
        screenshot =  ScreenshotUtils.captureView(view);
        if (screenshot == null) {
            onCaptureFailed(this.context);
            onComplete.run();
            return;
        }
        // The capture is marked opaque, and prepareToDraw asks the platform to get it ready for
        // drawing before the first frame.
        screenshot.setHasAlpha(false);
        screenshot.prepareToDraw();

        playAnimation(context, onComplete, displayMetrics.widthPixels, displayMetrics.heightPixels, statusBarVisible, navBarVisible);
    }

    private void playAnimation(final Context context, final Runnable onEnd, int width, int height, boolean statusBarVisible, boolean navBarVisible) {
        screenshotView.setImageBitmap(screenshot);
        rootView.requestFocus();
        // The overlay stays attached until the set's end listener removes it.
        windowManager.addView(rootView, windowParams);

        ValueAnimator flashAnimator = createFlashAnimator();
        ValueAnimator shrinkAnimator = createShrinkAnimator(width, height, statusBarVisible, navBarVisible);

        animatorSet = new AnimatorSet();
        // The shrink starts after the flash ends, and then waits its own 500 ms start delay.
        animatorSet.playSequentially(flashAnimator, shrinkAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Saving must come before screenshot is cleared, because saveScreenshot reads that
                // field.
                saveScreenshot(context, onEnd);
                windowManager.removeView(rootView);
                screenshot = null;
                screenshotView.setImageBitmap(null);
            }
        });
        // Deferred to the view's message queue, so the layer is built and the set started after
        // the overlay has been attached.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                screenshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                screenshotView.buildLayer();
                animatorSet.start();
            }
        });
    }

    /**
     * Runs for 430 ms. The flash rises and falls in the first ~260 ms, the screenshot fades in
     * linearly, and the background dims and the image shrinks only after the flash.
     */
    private ValueAnimator createFlashAnimator() {
        final Interpolator flashAlphaInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Half a sine over the first 260/430 ≈ 0.605 of the run: 0 at the start, 1 at t ≈
                // 0.302, back to 0 at 0.605, and 0 after that.
                final float duration = 260f / 430;
                return input <= duration
                        ? (float) Math.sin(input / duration * Math.PI)
                        : 0;
            }
        };
        final Interpolator fadeInAlphaInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                final float duration = 260f / 430;
                // Returns 0 until the flash ends at t ≈ 0.605, then (t − 0.605) / 0.395. Example:
                // t = 0.8 gives about 0.49, and t = 1 gives 1.
                return input < duration ? 0 : (input - duration) / (1 - duration);
            }
        };

        ValueAnimator flasher = ValueAnimator.ofFloat(0f, 1f);
        flasher.setDuration(430);
        flasher.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets every view to its start state, because the same views are reused across
                // captures and the shrink leaves them moved and hidden.
                backgroundView.setAlpha(0f);
                backgroundView.setVisibility(View.VISIBLE);
                screenshotView.setAlpha(0f);
                screenshotView.setTranslationX(0);
                screenshotView.setTranslationY(0);
                screenshotView.setScaleX(scaleFactor + 1.0f);
                screenshotView.setScaleY(scaleFactor + 1.0f);

                screenshotView.setVisibility(View.VISIBLE);
                flashView.setAlpha(0f);
                flashView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flashView.setVisibility(View.GONE);
            }
        });
        flasher.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // Starts at 1 + scaleFactor and ends at 0.725 + scaleFactor, the value the shrink
                // starts from. With scaleFactor 0.056, it goes from 1.056 down to 0.781, all after
                // t ≈ 0.605.
                float scaleT = (scaleFactor + 1.0f) - (1.0f - 0.725f) * fadeInAlphaInterpolator.getInterpolation(t);
                backgroundView.setAlpha(0.5f * fadeInAlphaInterpolator.getInterpolation(t));
                screenshotView.setAlpha(t);
                screenshotView.setScaleX(scaleT);
                screenshotView.setScaleY(scaleT);
                flashView.setAlpha(flashAlphaInterpolator.getInterpolation(t));
            }
        });

        return flasher;
    }

    /**
     * Has two variants. With both bars visible, it scales to 0.45 + scaleFactor and slides toward
     * the top-left over 430 ms. Otherwise it scales down by 0.125 and fades out over 320 ms,
     * staying centred.
     */
    private ValueAnimator createShrinkAnimator(int width, int height, boolean statusBarVisible, boolean navBarVisible) {
        ValueAnimator shrinker = ValueAnimator.ofFloat(0f, 1f);
        shrinker.setStartDelay(500);

        shrinker.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the views and drops the hardware layer built in playAnimation once the
                // shrink is done.
                backgroundView.setVisibility(View.GONE);
                screenshotView.setVisibility(View.GONE);
                screenshotView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });


        boolean statusAndNavBarVisible = statusBarVisible && navBarVisible;

        if (statusAndNavBarVisible) {
            final Interpolator shrinkInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // A quadratic ease-out over the first 370/430 ≈ 0.86 of the run, then held at
                    // 1. Example: t = 0.43 gives 1 − 0.5² = 0.75.
                    final float duration = 370f / 430;
                    return input < duration
                            ? (float) (1 - Math.pow(1 - (input / duration), 2))
                            : 1f;
                }
            };

            final float finalScale = 0.45f;
            float w = width - 2 * this.marginPx;
            float h = height - 2 * this.marginPx;
            final float halfScreenWidth = w / 2f;
            final float halfScreenHeight = h / 2f;
            // The translation reached at t = 1: up and left by (1 − 0.45) of half the inset size.
            // Example: 1080 × 2340 with a 60 px margin gives w = 960, h = 2220 and an offset of
            // (−264, −610.5).
            final PointF finalPosition = new PointF(
                    -halfScreenWidth + (finalScale * halfScreenWidth),
                    -halfScreenHeight + (finalScale * halfScreenHeight));


            shrinker.setDuration(430);
            shrinker.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();


                    float scaleT = (scaleFactor + 0.725f) - (0.725f - finalScale) * shrinkInterpolator
                            .getInterpolation(t);
                    backgroundView.setAlpha(0.5f * (1 - t));
                    screenshotView.setAlpha(1 - shrinkInterpolator.getInterpolation(t));
                    screenshotView.setScaleX(scaleT);
                    screenshotView.setScaleY(scaleT);
                    // Translation is linear in t, while scale and alpha follow the eased curve.
                    screenshotView.setTranslationX(finalPosition.x * t);
                    screenshotView.setTranslationY(finalPosition.y * t);
                }
            });


        } else {
            shrinker.setDuration(320);
            shrinker.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();
                    // Linear, from 0.725 + scaleFactor down to 0.6 + scaleFactor.
                    float scaleT = (scaleFactor + 0.725f) - 0.125f * t;
                    backgroundView.setAlpha(0.5f * (1 - t));
                    screenshotView.setAlpha(1 - t);
                    screenshotView.setScaleX(scaleT);
                    screenshotView.setScaleY(scaleT);
                }
            });

        }
        return shrinker;
    }

    /**
     * Only logs; showScreenshot runs the callback itself after this.
     */
    private void onCaptureFailed(Context context) {
        Logger.log("截图失败");
    }

    /**
     * Files are named by the current millisecond. The file is written, inserted into MediaStore
     * and announced to the media scanner. Errors are only printed, and onComplete runs either way.
     */
    private void saveScreenshot(Context context, final Runnable onComplete) {
        final String basePath = SdkDirectories.getInstance().getScreenshotDir().getPath();

        final File extDir =  new File(basePath);
        // The mkdirs result is not checked. If the directory still does not exist, the write below
        // fails and the error is caught.
        if (!extDir.exists()) {
            extDir.mkdirs();
        }

        String fileName = "Screenshot_" + System.currentTimeMillis() + ".png";
        String filePath = basePath + "/" + fileName;
        File screenshotFile = new File(filePath);

        try { // Save the screenshot to the MediaStore
            if (!screenshotFile.exists()) {
                screenshotFile.createNewFile();
            }
            boolean saveSuccess = this.saveBitmap(screenshot, filePath);
            // The media store insert, the scan broadcast and the toast happen only after a
            // successful write, so a failed write shows no toast.
            if (saveSuccess) {
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(screenshotFile)));

                Logger.log("截图已保存到" + filePath);
                Logger.log("截图已保存到" + screenshotFile.getAbsolutePath());
                Toast.makeText(context,"截图已保存到" + filePath,Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        onComplete.run();
    }

    /**
     * Returns true only when compress, flush and close all complete without an IOException.
     */
    public boolean saveBitmap(Bitmap bm, String path) {
        boolean success = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 90 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Closes again on the paths where the try threw before its own close. Closing an
            // already closed FileOutputStream has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }


    private int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        // Adds 0.5 before truncating, to round to the nearest pixel. Example: 20 dp at density
        // 2.625 is 52.5 px, which becomes 53.
        return (int) (px + 0.5f);
    }

}
