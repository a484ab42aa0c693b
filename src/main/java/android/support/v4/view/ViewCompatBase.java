package android.support.v4.d;

import android.view.View;

/**
 * A non-null window token is used as the attachment test on levels without a direct query.
 */
class g {
    static boolean h(View view) {
        return view.getWindowToken() != null;
    }
}
