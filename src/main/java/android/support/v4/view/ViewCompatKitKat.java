/*
 * Direct call to View.isAttachedToWindow, used from API 19 upward.
 */
package android.support.v4.view;

import android.view.View;

class ViewCompatKitKat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
