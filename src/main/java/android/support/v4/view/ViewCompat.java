package android.support.v4.d;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Static facade over per-API View helpers. The delegate is fixed once, when the class loads.
 */
public class f {
    static n fl;

    static class a extends m {
        a() {
        }
    }

    static class m extends l {
        m() {
        }
    }

    static class l extends k {
        l() {
        }
    }

    /**
     * From API 19, the view is asked directly whether it is attached.
     */
    static class k extends j {
        k() {
        }

        public boolean h(View view) {
            return android.support.v4.d.j.h(view);
        }
    }

    static class j extends i {
        j() {
        }
    }

    static class i extends h {
        i() {
        }
    }

    /**
     * From API 16, overlapping rendering is asked of the view itself.
     */
    static class h extends f_2 {
        h() {
        }

        public boolean g(View view) {
            return android.support.v4.d.i.g(view);
        }
    }

    static class f_2 extends g {
        f_2() {
        }
    }

    static class g extends e {
        static boolean fn = false;
        g() {
        }
    }

    /**
     * From API 11, layer type and save-from-parent calls reach the real View methods.
     */
    static class e extends d {
        e() {
        }

        public void a(View view, int layerType, Paint paint) {
            android.support.v4.d.h.a(view, layerType, paint);
        }

        public int f(View view) {
            return android.support.v4.d.h.f(view);
        }

        public void a(View view, boolean enabled) {
            android.support.v4.d.h.a(view, enabled);
        }
    }

    static class d extends c {
        d() {
        }
    }

    static class c extends b {
        c() {
        }
    }

    /**
     * These are the baseline defaults: layer type reads as 0, overlapping rendering reads as true,
     * and the setters do nothing.
     */
    static class b implements n {
        WeakHashMap<View, Object> fm = null;

        b() {
        }

        /**
         * This attachment check uses the window token. Subclasses for API 19 and later use the
         * direct query instead.
         */
        public boolean h(View view) {
            return android.support.v4.d.g.h(view);
        }

        public void a(View view, int layerType, Paint paint) {
        }

        public int f(View view) {
            return 0;
        }

        public boolean g(View view) {
            return true;
        }

        public void a(View view, boolean enabled) {
        }
    }

    interface n {
        boolean h(View view);

        void a(View view, int i, Paint paint);

        int f(View view);

        boolean g(View view);

        void a(View view, boolean z);
    }

    // Pick the implementation matching the running API level
    static {
        int version = Build.VERSION.SDK_INT;
        // This check takes precedence over every API-level branch. The version branches must stay
        // ordered from newest to oldest, or a newer device would get an older implementation.
        if (android.support.v4.b.a.ag()) {
            fl = new a();
        } else if (version >= 23) {
            fl = new m();
        } else if (version >= 21) {
            fl = new l();
        } else if (version >= 19) {
            fl = new k();
        } else if (version >= 18) {
            fl = new j();
        } else if (version >= 17) {
            fl = new i();
        } else if (version >= 16) {
            fl = new h();
        } else if (version >= 15) {
            fl = new f_2();
        } else if (version >= 14) {
            fl = new g();
        } else if (version >= 11) {
            fl = new e();
        } else if (version >= 9) {
            fl = new d();
        } else if (version >= 7) {
            fl = new c();
        } else {
            fl = new b();
        }
    }

    public static void a(View view, int layerType, Paint paint) {
        fl.a(view, layerType, paint);
    }

    public static int f(View view) {
        return fl.f(view);
    }

    public static void a(View view, boolean enabled) {
        fl.a(view, enabled);
    }

    public static boolean g(View view) {
        return fl.g(view);
    }

    public static boolean h(View view) {
        return fl.h(view);
    }
}
