/*
 * Boots the app's launcher activity inside Robolectric and reports what the first screen shows.
 * main runs the single test method through JUnitCore and turns its result into the process exit
 * code. start points AppSettings at local AI and solver servers before any screen can read them,
 * and resolves the launcher activity from the package manifest. It then sets the activity up and
 * drains the main looper. Finally it prints the visible view tree and renders the decor view into
 * a PNG file.
 */
package com.dorsarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.AiServer;
import standin.SolverServer;

/**
 * Starts the app: builds the manifest's launcher activity under Robolectric, prints its view tree
 * and saves a PNG of the screen to target/start.png. Run by README's start command; not a test.
 * The AI and solver server addresses point at the stand-in servers (stubs/server), started on this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a calling script can tell success
        // from the code alone.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The URLs are set before the activity is built, so anything that reads AppSettings during
        // setup already sees the local servers.
        AiServer aiServer = AiServer.start();
        AppSettings.aiServerUrl = aiServer.url();
        AppSettings.aiTestServerUrl = aiServer.url();
        AppSettings.solverServerUrl = SolverServer.start().url();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the tasks that setup posted, such as layout passes, so the decor has its
        // final size and content before it is printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getName());
        print(decor, "");

        // The bitmap takes the decor's laid-out size, which follows from the screen qualifiers in
        // @Config. NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Writes one line per visible view, depth-first, with two more spaces of indent per level. An
     * invisible or gone view is skipped together with its whole subtree. For example, a TextView
     * with id title and text Hi, under a LinearLayout, prints as two spaces, then TextView #title
     * "Hi".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
