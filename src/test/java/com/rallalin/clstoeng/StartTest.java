/*
 * Checks the first-launch path from the splash screen through the intro to the login screen.
 * Leaving the intro, by Skip or by Done on its last slide, stores "intro" = "1" in the MyPrefsFile
 * preferences, and a later launch then goes straight to login.
 */
package com.rallalin.clstoeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void quiet() {
        AppTestSupport.quiet();
    }

    /**
     * Depth-first search of a view tree for the first Button whose text equals the label; it
     * returns null when none matches.
     */
    private static Button button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = button((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstLaunchShowsIntroAndSkipLeadsToLogin() {
        SplashActivity splash = AppTestSupport.launch().get();
        IntroActivity intro = AppTestSupport.next(splash, IntroActivity.class);
        // The intro's buttons are found by their labels, starting at the window's decor view.
        button((ViewGroup) intro.getWindow().getDecorView(), "Skip").performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The flag that the Skip tap must have written, read back from the same preferences file.
        assertEquals("1", AppTestSupport.context().getSharedPreferences("MyPrefsFile", 0).getString("intro", ""));
        // the next launch goes straight to the login screen
        assertEquals(LoginActivity.class.getName(), shadowOf(AppTestSupport.launch().get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneOnTheLastSlideLeadsToLogin() {
        IntroActivity intro = AppTestSupport.next(AppTestSupport.launch().get(), IntroActivity.class);
        ViewGroup root = (ViewGroup) intro.getWindow().getDecorView();
        // Two Next taps reach the last slide, where the Done button is found.
        button(root, "Next").performClick();
        button(root, "Next").performClick();
        button(root, "Done").performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", AppTestSupport.context().getSharedPreferences("MyPrefsFile", 0).getString("intro", ""));
    }
}
