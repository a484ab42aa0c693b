// Stand-in for AdMob's MobileAds entry point: keeps the app id and volume in memory; not the real library.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	static String s_appId = null;
	static float s_volume = 1.0f;

	private MobileAds() {
	}

	public static void initialize(Context context, String appId) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null.");
		}
		s_appId = appId;
	}

	/** Volume from 0 (muted) to 1 (the device's volume). */
	public static void setAppVolume(float volume) {
		if (volume < 0.0f || volume > 1.0f) {
			throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
		}
		s_volume = volume;
	}
}
