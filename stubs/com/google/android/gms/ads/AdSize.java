// Stand-in for AdMob's ad size: a banner 50 dp high; not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public final class AdSize {
	/** Full screen width, 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int m_heightDp;

	private AdSize(int heightDp) {
		m_heightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, m_heightDp,
				context.getResources().getDisplayMetrics());
	}
}
