/*
 * Starts ScreenHome as a device would and follows the screens started in its place. It builds each
 * started intent's activity in turn until one starts nothing more. After a fixed three-second
 * pause it prints the texts of the last screen. Its whole view tree is then drawn into a bitmap,
 * which is written to target/screen.png. The native graphics mode set on the class makes that
 * drawing produce real pixels.
 */
package org.midatix.kapiolanimaternityapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (run-app.sh): starts the launcher ScreenHome as a device would, follows the
 * screens it opens in its place, prints the texts the last one shows and saves its picture to
 * target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp extends AppTestSupport {

    @Test
    public void show() throws Exception {
        // setup() drives the activity through create, start and resume, so anything ScreenHome
        // starts while opening is already recorded on its shadow.
        Activity activity = Robolectric.buildActivity(ScreenHome.class).setup().get();
        Intent next;
        // Each getNextStartedActivity call takes the intent off the shadow's queue, and only the
        // newest activity is asked. So if one screen starts two others, only the first is
        // followed, and the loop ends at a screen that starts nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // The class is loaded from the intent's component name; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed on so the new screen sees the extras its predecessor put in.
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        long until = System.currentTimeMillis() + 3000;
        // The condition depends only on the clock, so this is a fixed pause of about three
        // seconds, not a wait for any particular view.
        waitFor("the screen to load", () -> System.currentTimeMillis() > until);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Both INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint. String.valueOf turns a null hint into the text
            // "null", which the next line filters out, and that also drops a view whose text
            // really is "null".
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.equals("null")) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so texts print depth-first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
