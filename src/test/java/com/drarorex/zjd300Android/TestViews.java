/*
 * Finds the first view of a given type in an activity's window by a depth-first, pre-order walk
 * from the decor view, and returns null if none matches.
 */
package com.drarorex.zjd300Android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Finds views of a type in an activity's window. */
public final class TestViews {
    private TestViews() {}

    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A match deep inside an earlier child wins over any later sibling.
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
