/*
 * Treats a view as attached while it holds a non-null window token.
 */
package android.support.v4.view;

import android.view.View;

class ViewCompatBase {
    static boolean isAttachedToWindow(View view) {
        return view.getWindowToken() != null;
    }
}
