package android.support.v4.d;

import android.view.View;

/**
 * Direct call to the view's own overlap hint. It needs API 16 or later.
 */
class i {
    public static boolean g(View view) {
        return view.hasOverlappingRendering();
    }
}
