/*
 * Stand-in for the support library's ViewCompat (com.android.support:support-v4 is not served).
 * Only the two calls that android-iconify makes, handed on to androidx ViewCompat.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void postOnAnimation(View view, Runnable action) {
        androidx.core.view.ViewCompat.postOnAnimation(view, action);
    }

    public static boolean isAttachedToWindow(View view) {
        return androidx.core.view.ViewCompat.isAttachedToWindow(view);
    }
}
