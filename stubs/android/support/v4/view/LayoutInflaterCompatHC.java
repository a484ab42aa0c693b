// Stand-in for the support library's inflater-factory installer for API 11 and later (Factory2).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class LayoutInflaterCompatHC {

	/** Hands the parent view on, which Factory2 is given. */
	static class FactoryWrapperHC implements LayoutInflater.Factory2 {
		final LayoutInflaterFactory mDelegateFactory;

		FactoryWrapperHC(LayoutInflaterFactory mDelegateFactory) {
			this.mDelegateFactory = mDelegateFactory;
		}

		public View onCreateView(String name, Context context, AttributeSet attrs) {
			return this.mDelegateFactory.onCreateView(null, name, context, attrs);
		}

		public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
			return this.mDelegateFactory.onCreateView(parent, name, context, attrs);
		}

		public String toString() {
			return getClass().getName() + "{" + this.mDelegateFactory + "}";
		}
	}

	LayoutInflaterCompatHC() {
	}

	/**
	 * A null factory installs null, as in LayoutInflaterCompatBase.
	 */
	static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
		inflater.setFactory2(factory != null ? new FactoryWrapperHC(factory) : null);
	}
}
