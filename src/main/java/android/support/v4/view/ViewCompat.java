/*
 * Exposes a few View operations through static methods that behave the same way on every SDK
 * level. The static initializer picks one ViewCompatImpl for the running platform and stores it in
 * IMPL, and every public method forwards to it. The implementations form a single inheritance
 * chain from BaseViewCompatImpl up to Api24ViewCompatImpl. Each level overrides only what its
 * platform adds and inherits the rest, so the fallbacks in BaseViewCompatImpl apply wherever no
 * higher level overrides them.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.os.Build;
import android.support.v4.os.BuildCompat;
import android.view.View;

import java.util.WeakHashMap;

public class ViewCompat {
    /**
     * Chosen once in the static initializer and shared by all calls.
     */
    static ViewCompatImpl IMPL;

    static class Api24ViewCompatImpl extends MarshmallowViewCompatImpl {
        Api24ViewCompatImpl() {
        }
    }

    static class MarshmallowViewCompatImpl extends LollipopViewCompatImpl {
        MarshmallowViewCompatImpl() {
        }
    }

    static class LollipopViewCompatImpl extends KitKatViewCompatImpl {
        LollipopViewCompatImpl() {
        }
    }

    static class KitKatViewCompatImpl extends JbMr2ViewCompatImpl {
        KitKatViewCompatImpl() {
        }

        /**
         * Replaces the base window-token check from API 19 upward.
         */
        public boolean isAttachedToWindow(View view) {
            return ViewCompatKitKat.isAttachedToWindow(view);
        }
    }

    /**
     * Adds no overrides, so an API 18 device gets JB behaviour through inheritance.
     */
    static class JbMr2ViewCompatImpl extends JbMr1ViewCompatImpl {
        JbMr2ViewCompatImpl() {
        }
    }

    static class JbMr1ViewCompatImpl extends JBViewCompatImpl {
        JbMr1ViewCompatImpl() {
        }
    }

    static class JBViewCompatImpl extends ICSMr1ViewCompatImpl {
        JBViewCompatImpl() {
        }

        /**
         * Replaces the base constant true from API 16 upward.
         */
        public boolean hasOverlappingRendering(View view) {
            return ViewCompatJB.hasOverlappingRendering(view);
        }
    }

    static class ICSMr1ViewCompatImpl extends ICSViewCompatImpl {
        ICSMr1ViewCompatImpl() {
        }
    }

    static class ICSViewCompatImpl extends HCViewCompatImpl {
        static boolean accessibilityDelegateCheckFailed = false;
        ICSViewCompatImpl() {
        }
    }

    static class HCViewCompatImpl extends GBViewCompatImpl {
        HCViewCompatImpl() {
        }

        /**
         * From API 11 up, layer-type and save-from-parent calls reach the real View; below that,
         * the base versions ignore them.
         */
        public void setLayerType(View view, int layerType, Paint paint) {
            ViewCompatHC.setLayerType(view, layerType, paint);
        }

        public int getLayerType(View view) {
            return ViewCompatHC.getLayerType(view);
        }

        public void setSaveFromParentEnabled(View view, boolean enabled) {
            ViewCompatHC.setSaveFromParentEnabled(view, enabled);
        }
    }

    static class GBViewCompatImpl extends EclairMr1ViewCompatImpl {
        GBViewCompatImpl() {
        }
    }

    static class EclairMr1ViewCompatImpl extends BaseViewCompatImpl {
        EclairMr1ViewCompatImpl() {
        }
    }

    static class BaseViewCompatImpl implements ViewCompatImpl {
        WeakHashMap<View, Object> mViewPropertyAnimatorCompatMap = null;

        BaseViewCompatImpl() {
        }

        public boolean isAttachedToWindow(View view) {
            return ViewCompatBase.isAttachedToWindow(view);
        }

        /**
         * Below API 11 the layer type is dropped, and getLayerType reports 0 whatever was set.
         */
        public void setLayerType(View view, int layerType, Paint paint) {
        }

        public int getLayerType(View view) {
            return 0;
        }

        /**
         * The fallback for levels below 16 reports true for every view.
         */
        public boolean hasOverlappingRendering(View view) {
            return true;
        }

        public void setSaveFromParentEnabled(View view, boolean enabled) {
        }
    }

    interface ViewCompatImpl {
        boolean isAttachedToWindow(View view);

        void setLayerType(View view, int layerType, Paint paint);

        int getLayerType(View view);

        boolean hasOverlappingRendering(View view);

        void setSaveFromParentEnabled(View view, boolean enabled);
    }

    // Pick the implementation matching the running API level
    static {
        int version = Build.VERSION.SDK_INT;
        // Android N is detected through BuildCompat instead of an SDK_INT comparison. The
        // remaining branches test from the highest level down, so each device takes the first
        // level it meets. For example, SDK_INT 15 yields ICSMr1ViewCompatImpl. That implementation
        // forwards layer calls to ViewCompatHC, but still answers hasOverlappingRendering with
        // true and checks attachment by window token.
        if (BuildCompat.isAtLeastN()) {
            IMPL = new Api24ViewCompatImpl();
        } else if (version >= 23) {
            IMPL = new MarshmallowViewCompatImpl();
        } else if (version >= 21) {
            IMPL = new LollipopViewCompatImpl();
        } else if (version >= 19) {
            IMPL = new KitKatViewCompatImpl();
        } else if (version >= 18) {
            IMPL = new JbMr2ViewCompatImpl();
        } else if (version >= 17) {
            IMPL = new JbMr1ViewCompatImpl();
        } else if (version >= 16) {
            IMPL = new JBViewCompatImpl();
        } else if (version >= 15) {
            IMPL = new ICSMr1ViewCompatImpl();
        } else if (version >= 14) {
            IMPL = new ICSViewCompatImpl();
        } else if (version >= 11) {
            IMPL = new HCViewCompatImpl();
        } else if (version >= 9) {
            IMPL = new GBViewCompatImpl();
        } else if (version >= 7) {
            IMPL = new EclairMr1ViewCompatImpl();
        } else {
            IMPL = new BaseViewCompatImpl();
        }
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        IMPL.setLayerType(view, layerType, paint);
    }

    public static int getLayerType(View view) {
        return IMPL.getLayerType(view);
    }

    public static void setSaveFromParentEnabled(View view, boolean enabled) {
        IMPL.setSaveFromParentEnabled(view, enabled);
    }

    public static boolean hasOverlappingRendering(View view) {
        return IMPL.hasOverlappingRendering(view);
    }

    public static boolean isAttachedToWindow(View view) {
        return IMPL.isAttachedToWindow(view);
    }
}
