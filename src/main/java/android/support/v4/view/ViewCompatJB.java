/*
 * Direct call to View.hasOverlappingRendering, used from API 16 upward.
 */
package android.support.v4.view;

import android.view.View;

class ViewCompatJB {
    public static boolean hasOverlappingRendering(View view) {
        return view.hasOverlappingRendering();
    }
}
