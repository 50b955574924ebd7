/*
 * Resolves the app's launcher activity through the package manager, creates it with Robolectric
 * and waits until its view tree shows the expected texts. texts walks the decor view depth-first
 * and collects the non-empty text of visible TextViews. The decor view is then drawn into an ARGB
 * bitmap using native graphics, and the bitmap is written out as a PNG.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the stand-in server on loopback, the server setting pointed at it, and the launcher
 * activity of the manifest started as the app's host would; prints the texts on screen and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {

    private static void texts(View view, List<String> out) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons and edit fields are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startsTheLauncherActivity() throws Exception {
        // getLaunchIntentForPackage finds the activity that the manifest marks as the launcher,
        // and its class name is then loaded so Robolectric can build that activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its views are attached and laid out.
        final Activity home = Robolectric.buildActivity(type, launch).setup().get();
        final List<String> shown = new ArrayList<String>();
        waitFor(() -> {
            // Clearing the list on each evaluation keeps texts from earlier attempts out of the
            // check.
            shown.clear();
            texts(home.getWindow().getDecorView(), shown);
            // The condition passes once the exact text 约车 is present and 滨江道 appears anywhere
            // inside the joined list of texts.
            return shown.contains("约车") && shown.toString().contains("滨江道");
        });
        System.out.println("Screen of " + type.getName() + ":");
        for (String text : shown) {
            System.out.println("  " + text);
        }
        View decor = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes
        // Robolectric actually render the draw call into it.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The target directory must already exist for the file to open; try-with-resources closes
        // the stream even when the assertion fails.
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, png));
        }
        System.out.println("Screenshot: target/home.png");
    }
}
