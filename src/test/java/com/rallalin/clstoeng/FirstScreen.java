/*
 * Starts the app from its launcher and follows each screen it opens to the first one that starts
 * nothing more. That screen is laid out at 1080 by 1920, drawn with native graphics into a PNG,
 * and its visible texts are printed; the test fails only when it shows no text.
 */
package com.rallalin.clstoeng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the stub server and the app from its launcher, follows the
 * screens it opens to the first one that stays, prints its texts and writes it as target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstScreen {

    @Test
    public void showFirstScreen() throws Exception {
        // launch() starts a fresh stub server and creates the default FirebaseApp before
        // SplashActivity is built.
        Activity screen = AppTestSupport.launch().get();
        Intent next;
        // Each started intent is consumed here and its activity built; the loop stops at the first
        // activity that started nothing.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // The condition is already true, so this runs the main looper once, letting answers that
        // have already arrived reach the screen.
        AppTestSupport.waitFor("the first screen", () -> true);
        View root = screen.getWindow().getDecorView();
        // Measure and layout are called directly at a fixed size with EXACTLY, so the drawing
        // fills the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("First screen: " + screen.getClass().getSimpleName() + " " + texts + " -> target/first-screen.png");
        // The test fails only if the screen shows no visible text.
        assertTrue(screen.getClass().getSimpleName() + " shows no text", !texts.isEmpty());
    }

    /**
     * Walks the tree depth first and stops at any view that is not VISIBLE, so texts inside GONE
     * or INVISIBLE parents are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons count as well, but empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
