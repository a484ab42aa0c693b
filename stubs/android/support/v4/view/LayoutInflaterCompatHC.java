// Stand-in for the support library's inflater-factory installer for API 11 and later (Factory2).
package android.support.v4.d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class c {

	/** Hands the parent view on, which Factory2 is given. */
	static class a implements LayoutInflater.Factory2 {
		final e fi;

		a(e fi) {
			this.fi = fi;
		}

		public View onCreateView(String name, Context context, AttributeSet attrs) {
			return this.fi.onCreateView(null, name, context, attrs);
		}

		public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
			return this.fi.onCreateView(parent, name, context, attrs);
		}

		public String toString() {
			return getClass().getName() + "{" + this.fi + "}";
		}
	}

	c() {
	}

	/**
	 * A null factory installs null, as in b.
	 */
	static void a(LayoutInflater inflater, e factory) {
		inflater.setFactory2(factory != null ? new a(factory) : null);
	}
}
