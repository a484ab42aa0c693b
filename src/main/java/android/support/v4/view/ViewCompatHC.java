package android.support.v4.d;

import android.graphics.Paint;
import android.view.View;

/**
 * Direct View calls. The layer type and save-from-parent methods need API 11 or later.
 */
class h {
    public static void a(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    public static int f(View view) {
        return view.getLayerType();
    }

    public static void a(View view, boolean enabled) {
        view.setSaveFromParentEnabled(enabled);
    }
}
