package android.support.v4.d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class b {

    static class a implements LayoutInflater.Factory {
        final e fi;

        a(e fi) {
            this.fi = fi;
        }

        /**
         * Forwards with a null parent, because this factory type is never given one.
         */
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return this.fi.onCreateView(null, name, context, attrs);
        }

        public String toString() {
            return getClass().getName() + "{" + this.fi + "}";
        }
    }

    b() {
    }

    /**
     * A null factory installs null, which clears any factory already set.
     */
    static void a(LayoutInflater inflater, e factory) {
        LayoutInflater.Factory wrapper;
        if (factory != null) {
            wrapper = new a(factory);
        } else {
            wrapper = null;
        }
        inflater.setFactory(wrapper);
    }
}
