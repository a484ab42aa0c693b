// Stand-in for the support library's build-version check: tells whether the device runs API 24 or later.
package android.support.v4.b;

import android.os.Build;

public class a {
	private a() {
	}

	/** True from API 24 on. */
	public static boolean ag() {
		return Build.VERSION.SDK_INT >= 24;
	}
}
