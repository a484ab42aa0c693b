// Stand-in for the support library's inflater-factory installer for API 21 and later (Factory2).
package android.support.v4.view;

import android.view.LayoutInflater;

class LayoutInflaterCompatLollipop {
	LayoutInflaterCompatLollipop() {
	}

	/**
	 * Installs LayoutInflaterCompatHC's Factory2 wrapper. A null factory installs null, as in LayoutInflaterCompatBase.
	 */
	static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
		inflater.setFactory2(factory != null ? new LayoutInflaterCompatHC.FactoryWrapperHC(factory) : null);
	}
}
