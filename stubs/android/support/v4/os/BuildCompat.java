// Stand-in for the support library's build-version check: tells whether the device runs API 24 or later.
package android.support.v4.os;

import android.os.Build;

public class BuildCompat {
	private BuildCompat() {
	}

	/** True from API 24 on. */
	public static boolean isAtLeastN() {
		return Build.VERSION.SDK_INT >= 24;
	}
}
