/*
 * Drives the app from launch to MainActivity under Robolectric against a local replacement server,
 * saving a numbered PNG of each screen along the way. Each pass of the loop sleeps briefly,
 * advances the main looper and answers whatever the current screen shows. It then launches any
 * activity the current one started, and that activity becomes the next one to watch.
 */
package com.ralneria.coolplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralneria.coolplay.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

/**
 * The app's host here: starts the replacement server, launches the manifest's launcher activity
 * through MyApplication, runs the main looper and follows each started activity, answering the
 * first-run privacy dialog and intro as a user would, and saves a PNG of each screen under
 * target/screens. Run it with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final File dir = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        // The server listens on the port of the app's base URL, so the app's requests reach it
        // without changes.
        StubServer server = StubServer.start(URI.create(Constant.BASE_URL).getPort());
        dir.mkdirs();
        MyApplication app = MyApplication.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        // The loop runs for at most 20 seconds of real time. Each pass sleeps 200 ms and moves the
        // looper's clock forward 200 ms, so delayed posts come due.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog dialog = ShadowDialog.getLatestDialog();
            View continueButton = activity.findViewById(R.id.btn_continue);
            // A dialog that is still showing is saved and confirmed on that pass. Once it is
            // dismissed it no longer matches, and the intro check applies instead.
            if (dialog != null && dialog.isShowing()) {
                save(dialog.getWindow().getDecorView(), "privacy-dialog");
                dialog.findViewById(R.id.btn_confirm).performClick();
            } else if (continueButton != null && activity.findViewById(R.id.rv_introduce).getVisibility() == View.VISIBLE) {
                save(activity.getWindow().getDecorView(), "intro");
                // The intro is saved on every pass while it stays visible, and the running counter
                // keeps those files apart. Its continue button is pressed once it is visible;
                // until then the intro is swiped left.
                if (continueButton.getVisibility() == View.VISIBLE) {
                    continueButton.performClick();
                } else {
                    swipeLeft(activity.findViewById(R.id.rv_introduce));
                }
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
                // The run ends as soon as MainActivity is launched. If time runs out first, the
                // final message names the last activity reached.
                if (activity.getClass().getSimpleName().equals("MainActivity")) {
                    break;
                }
            }
        }
        server.stop();
        System.out.println("Reached " + activity.getClass().getSimpleName() + "; screens in " + dir.getAbsolutePath());
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric's setup takes the activity through create, start and resume. Idling the
        // looper afterwards runs posted work before the first screenshot.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), type.getSimpleName());
        return activity;
    }

    /** A finger's swipe from right to left across the view. */
    private void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        // The swipe is four events 20 ms apart at mid height, moving from 90% to 10% of the width:
        // a down, two moves and an up, all sharing the down time.
        float y = view.getHeight() / 2f;
        float[] xs = {view.getWidth() * 0.9f, view.getWidth() * 0.6f, view.getWidth() * 0.3f, view.getWidth() * 0.1f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20L, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void save(View view, String name) throws Exception {
        // Both sizes are at least 1 because a bitmap cannot have a zero size. Files are named from
        // the running counter, like 03-intro.png.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
