/*
 * Runs under Robolectric with native graphics at a fixed phone-sized configuration. The single
 * method builds the target activity through its lifecycle, waits, renders its decor view and any
 * showing dialog to PNG through write(), then drains the queue of started activities to stdout.
 */
package com.applock;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test: starts the launcher activity (or -Dscreen=CLASS, with
 * -Dextras=key=value,...) the way Android would, lets it settle, draws its window into
 * target/screens/NAME.png and prints the screen and each activity it started. Run it with
 * mvn -q test -Dtest=StartScreen [-Dscreen=...] [-Dextras=...] (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            // The manifest's launcher activity; with no launcher entry this is null, and the run
            // stops at getComponent() below.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, screen);
        }
        String extras = System.getProperty("extras", "");
        // An empty property splits to one empty string, which has no '=' and is skipped. Only the
        // first '=' splits, so "a=b=c" gives key "a" and value "b=c".
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // Only exact lowercase "true" or "false" become boolean extras; "debug=true" gives a
            // boolean, while "n=5" or "x=TRUE" stay Strings.
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out before the wait.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("screen: " + cls.getName());

        // Let the activity's threads, tasks and main looper run until it settles (about 8 s).
        for (int i = 0; i < 40; i++) {
            // The real sleep lets background threads progress, while idleFor advances the paused
            // main looper's clock by the same 200 ms so delayed posts run too.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        File dir = new File("target/screens");
        dir.mkdirs();
        String name = cls.getSimpleName();
        write(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
        // Only the most recent dialog is captured, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            write(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
        }
        Intent started;
        // Each call removes one intent from the queue, so the loop prints them in start order and
        // stops when it is empty.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started: " + (started.getComponent() != null
                    ? started.getComponent().getClassName() : started.toString()));
        }
    }

    private static void write(View root, File file) throws Exception {
        int w = root.getWidth(), h = root.getHeight();
        // A view never laid out has zero size, so it is forced to 1233 x 2193 px, which is 411 x
        // 731 dp at xxhdpi's 3x density, the size in @Config.
        if (w == 0 || h == 0) {
            w = 1233;
            h = 2193;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A white fill keeps areas the view leaves transparent from coming out transparent in the
        // PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + file.getPath());
    }
}
