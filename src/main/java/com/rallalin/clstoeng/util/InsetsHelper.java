package com.rallalin.clstoeng.util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.rallalin.clstoeng.R;

/**
 * Pads a view by the system bars' size, so that content drawn edge to edge stays clear of them.
 */
public class InsetsHelper {

    private InsetsHelper() {
    }

    public static void applyStatusBarPadding(View view) {
        applyPadding(view, true);
    }

    public static void applyNavigationBarPadding(View view) {
        applyPadding(view, false);
    }

    // One listener a view, since a view such as the login container is padded at both ends.
    private static void applyPadding(View view, boolean top) {
        boolean[] sides = view.getTag(R.id.container) instanceof boolean[] ? (boolean[]) view.getTag(R.id.container) : new boolean[2];
        sides[top ? 0 : 1] = true;
        view.setTag(R.id.container, sides);
        final int paddingTop = view.getPaddingTop();
        final int paddingBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets status = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navigation = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(v.getPaddingLeft(), sides[0] ? paddingTop + status.top : v.getPaddingTop(),
                    v.getPaddingRight(), sides[1] ? paddingBottom + navigation.bottom : v.getPaddingBottom());
            return windowInsets;
        });
    }
}
