package android.support.v4.d;

import android.os.Build;
import android.view.LayoutInflater;

/**
 * Routes inflater factory installation to an implementation chosen once, from the API level, when
 * the class loads.
 */
public final class a {
    static a_2 fh;

    static class d extends c {
        d() {
        }

        public void a(LayoutInflater inflater, e factory) {
            android.support.v4.d.d.a(inflater, factory);
        }
    }

    static class c extends b {
        c() {
        }

        public void a(LayoutInflater inflater, e factory) {
            android.support.v4.d.c.a(inflater, factory);
        }
    }

    static class b implements a_2 {
        b() {
        }

        public void a(LayoutInflater inflater, e factory) {
            android.support.v4.d.b.a(inflater, factory);
        }
    }

    interface a_2 {
        void a(LayoutInflater layoutInflater, e factory);
    }

    // Pick the implementation matching the running API level
    static {
        // Checks run from the newest level down, so each device gets the most specific
        // implementation it supports.
        if (Build.VERSION.SDK_INT >= 21) {
            fh = new d();
        } else if (Build.VERSION.SDK_INT >= 11) {
            fh = new c();
        } else {
            fh = new b();
        }
    }

    /**
     * Passing null for factory clears the inflater's factory.
     */
    public static void a(LayoutInflater inflater, e factory) {
        fh.a(inflater, factory);
    }
}
