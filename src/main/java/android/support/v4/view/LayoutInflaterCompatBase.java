/*
 * Adapts a LayoutInflaterFactory to the platform's three-argument LayoutInflater.Factory and
 * installs it on an inflater; this is the path taken below API 11.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class LayoutInflaterCompatBase {

    static class FactoryWrapper implements LayoutInflater.Factory {
        final LayoutInflaterFactory mDelegateFactory;

        FactoryWrapper(LayoutInflaterFactory mDelegateFactory) {
            this.mDelegateFactory = mDelegateFactory;
        }

        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // The platform Factory callback supplies no parent view, so the delegate always
            // receives null as its parent.
            return this.mDelegateFactory.onCreateView(null, name, context, attrs);
        }

        public String toString() {
            return getClass().getName() + "{" + this.mDelegateFactory + "}";
        }
    }

    LayoutInflaterCompatBase() {
    }

    static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        LayoutInflater.Factory wrapper;
        // A null factory installs null on the inflater instead of a wrapper around null.
        if (factory != null) {
            wrapper = new FactoryWrapper(factory);
        } else {
            wrapper = null;
        }
        inflater.setFactory(wrapper);
    }
}
