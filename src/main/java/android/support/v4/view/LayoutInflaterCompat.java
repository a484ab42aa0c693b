/*
 * Routes setFactory to one of three strategies picked once, in the static initializer, from the
 * running SDK level: API 21 and up, API 11 to 20, and older. Each strategy hands the inflater and
 * factory to its own per-level helper, so callers use one static entry point on every platform.
 */
package android.support.v4.view;

import android.os.Build;
import android.view.LayoutInflater;

public final class LayoutInflaterCompat {
    /**
     * Set once when the class is initialized and never reassigned here; every setFactory call goes
     * through it.
     */
    static LayoutInflaterCompatImpl IMPL;

    static class LayoutInflaterCompatImplV21 extends LayoutInflaterCompatImplV11 {
        LayoutInflaterCompatImplV21() {
        }

        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            LayoutInflaterCompatLollipop.setFactory(inflater, factory);
        }
    }

    static class LayoutInflaterCompatImplV11 extends LayoutInflaterCompatImplBase {
        LayoutInflaterCompatImplV11() {
        }

        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            LayoutInflaterCompatHC.setFactory(inflater, factory);
        }
    }

    static class LayoutInflaterCompatImplBase implements LayoutInflaterCompatImpl {
        LayoutInflaterCompatImplBase() {
        }

        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            LayoutInflaterCompatBase.setFactory(inflater, factory);
        }
    }

    interface LayoutInflaterCompatImpl {
        void setFactory(LayoutInflater layoutInflater, LayoutInflaterFactory factory);
    }

    // Pick the implementation matching the running API level
    static {
        // Checks run from the highest level down, so an API 22 device takes the first branch and
        // not the API 11 one.
        if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new LayoutInflaterCompatImplV21();
        } else if (Build.VERSION.SDK_INT >= 11) {
            IMPL = new LayoutInflaterCompatImplV11();
        } else {
            IMPL = new LayoutInflaterCompatImplBase();
        }
    }

    public static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        IMPL.setFactory(inflater, factory);
    }
}
