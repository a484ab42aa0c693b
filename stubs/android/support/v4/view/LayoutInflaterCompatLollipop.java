// Stand-in for the support library's inflater-factory installer for API 21 and later (Factory2).
package android.support.v4.d;

import android.view.LayoutInflater;

class d {
	d() {
	}

	/**
	 * Installs c's Factory2 wrapper. A null factory installs null, as in b.
	 */
	static void a(LayoutInflater inflater, e factory) {
		inflater.setFactory2(factory != null ? new c.a(factory) : null);
	}
}
