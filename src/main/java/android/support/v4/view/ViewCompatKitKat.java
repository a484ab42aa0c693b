package android.support.v4.d;

import android.view.View;

/**
 * Direct attachment query. It needs API 19 or later.
 */
class j {
    public static boolean h(View view) {
        return view.isAttachedToWindow();
    }
}
