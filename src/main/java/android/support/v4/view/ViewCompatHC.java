/*
 * Direct calls to the View layer-type and save-from-parent methods, used by the API 11 and later
 * implementations.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

class ViewCompatHC {
    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    public static int getLayerType(View view) {
        return view.getLayerType();
    }

    public static void setSaveFromParentEnabled(View view, boolean enabled) {
        view.setSaveFromParentEnabled(enabled);
    }
}
