/*
 * Wraps a Google Mobile Ads banner (AdView) and interstitial for the engine's Activity. The
 * constructor initializes the SDK and, when the interstitial unit id is long enough, builds a
 * FullscreenAd that starts loading in the background. addToLayout creates the banner once, pins it
 * to the top or bottom of a RelativeLayout, and loads it only when the engine starts with banners;
 * hideAdView and resetBanner later toggle or rebuild it. The lifecycle calls resume, pause and
 * destroy fan out to both ads. Every ad load goes through getRequest.
 */
package com.bririmex.engine;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.security.MessageDigest;

public class AdManager {
	/**
	 * Everything past storing the activity runs only above SDK level 8. On older devices m_adId
	 * stays empty, so addToLayout does nothing, and m_fullscreen stays null, so showFullscreenAd
	 * does nothing.
	 */
	public AdManager(final Core core, String adId, String interstitial) {
		m_activity = core.context();
		if (Build.VERSION.SDK_INT > 8) {
			try {
				// Initialization failures are only logged, so construction continues and the ad
				// unit id is still stored.
				MobileAds.initialize(core.context().getApplicationContext(), adId);
				MobileAds.setAppVolume(0.0f);
			} catch (Exception e) {
				Core.logV(AdManager.TAG, "ERROR " + e.getMessage());
			}
			m_adId = adId;
			// An interstitial id of five characters or fewer disables fullscreen ads; a null id
			// would throw here.
			if (interstitial.length() > 5) {
				final InterstitialAd interstitialAd = new InterstitialAd(m_activity);
				interstitialAd.setAdUnitId(interstitial);
				m_fullscreen = new FullscreenAd(interstitialAd);
			}
		}
	}

	/**
	 * Called before each banner reveal and each interstitial show so ad audio stays silent; SDK
	 * errors are logged instead of thrown.
	 */
	public static void muteSound() {
		try {
			MobileAds.setAppVolume(0);
		} catch (Exception e) {
			Core.logV(AdManager.TAG, "ERROR " + e.getMessage());
		}
	}

	/**
	 * Holds one interstitial and a persisted skip counter. The first three show requests, counted
	 * across runs in the ad_interstitial_count setting, are ignored; after that a loaded ad arms
	 * SHOW_INTERSTITIAL with a timestamp.
	 */
	class FullscreenAd {
		FullscreenAd(InterstitialAd ad) {
			m_ad = ad;
			// A negative stored count is clamped to 0, so a bad setting still means exactly three
			// skipped requests.
			m_count = Core.core.loadSetting("ad_interstitial_count", 0);
			if (m_count < 0) {
				m_count = 0;
			}
			// m_loaded mirrors the SDK state through these callbacks; closing an ad immediately
			// requests the next one and clears the pending-show flag and timestamp.
			m_ad.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					m_loaded = true;
					Core.log(AdManager.TAG, "interstitial ad loaded");
				}

				@Override
				public void onAdClosed() {
					m_loaded = false;
					m_ad.loadAd(getRequest());
					SHOW_INTERSTITIAL = false;
					INTERSTITIAL_TIME = 0;
				}
			});
			m_loaded = false;
			m_ad.loadAd(getRequest());
		}

		InterstitialAd m_ad = null;

		boolean m_loaded = false;

		/**
		 * Whole seconds of uptime from the monotonic clock, e.g. 125400 ms gives 125.
		 */
		int time() {
			return (int) (SystemClock.uptimeMillis() / 1000);
		}

		boolean SHOW_INTERSTITIAL = false;
		long INTERSTITIAL_TIME = 0;
		/**
		 * Overwritten by every showFullscreenAd call; 2000 holds only until the first call.
		 */
		int INTERSTITIAL_TIMEOUT = 2000;
		int m_count = 0;

		/**
		 * Example: with a stored count of 2, the first call raises it to 3 and shows nothing. The
		 * next call with a loaded ad sets the flag and timestamp; without one, it checks on the UI
		 * thread and starts a load if none is running.
		 */
		public void showFullscreenAd(int timeout) {
			INTERSTITIAL_TIMEOUT = timeout;
			if (m_ad != null) {
				if (m_count < 3) {
					m_count++;
					Core.core.saveSetting("ad_interstitial_count", m_count);
					Core.log(AdManager.TAG, "ignore interstitial");
				} else if (m_loaded) {
					SHOW_INTERSTITIAL = true;
					INTERSTITIAL_TIME = Core.core.time();
				} else {
					// The SDK's isLoaded and isLoading are queried on the UI thread; any failure
					// just clears the pending show.
					m_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (!m_ad.isLoaded()) {
									SHOW_INTERSTITIAL = false;
									INTERSTITIAL_TIME = 0;
									if (!m_ad.isLoading()) {
										m_loaded = false;
										m_ad.loadAd(getRequest());
									}
								}
							} catch (Exception e) {
								SHOW_INTERSTITIAL = false;
								INTERSTITIAL_TIME = 0;
							}
						}
					});
				}
			}
		}

		/**
		 * Ignores the skip counter and timeout. If the SDK reports a loaded ad, it mutes and shows
		 * it; otherwise it clears the flag and starts a load unless one is already in progress.
		 */
		public void openFullscreenAd() {
			if (m_ad != null) {
				if (m_loaded) {
					SHOW_INTERSTITIAL = true;
				}
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!m_ad.isLoaded()) {
								SHOW_INTERSTITIAL = false;
								if (!m_ad.isLoading()) {
									m_loaded = false;
									m_ad.loadAd(getRequest());
								}
							} else {
								Core.log(AdManager.TAG, "show interstitial ad");
								muteSound();
								m_ad.show();
							}
						} catch (Exception e) {
							SHOW_INTERSTITIAL = false;
							INTERSTITIAL_TIME = 0;
						}
					}
				});
			}
		}

		/**
		 * Drops any pending show, then reloads on the UI thread only when nothing is loaded or
		 * loading, so resuming never starts a second concurrent load.
		 */
		public void resume() {
			SHOW_INTERSTITIAL = false;
			INTERSTITIAL_TIME = 0;
			try {
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!m_ad.isLoaded() && !m_ad.isLoading()) {
								m_loaded = false;
								m_ad.loadAd(getRequest());
							}
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}

		public void pause() {
		}

		public void destroy() {
			SHOW_INTERSTITIAL = false;
			INTERSTITIAL_TIME = 0;
		}
	}

	/**
	 * Null when the SDK level is 8 or lower or the interstitial id is too short; each delegating
	 * method checks for that.
	 */
	FullscreenAd m_fullscreen = null;

	public void showFullscreenAd(int timeout) {
		if (m_fullscreen != null) {
			m_fullscreen.showFullscreenAd(timeout);
		}
	}

	public void resume() {
		Core.log(TAG, "resume ad view");
		if (m_fullscreen != null) {
			m_fullscreen.resume();
		}
		// Banner errors are swallowed so lifecycle calls from the Activity cannot throw.
		try {
			if (m_view != null) {
				m_view.resume();
			}
		} catch (Exception e) {

		}
	}

	public void destroy() {
		Core.log(TAG, "destroy ad view");
		if (m_fullscreen != null) {
			m_fullscreen.destroy();
		}
		try {
			if (m_view != null) {
				m_view.destroy();
			}
		} catch (Exception e) {

		}
	}

	public void pause() {
		Core.log(TAG, "pause ad view");
		if (m_fullscreen != null) {
			m_fullscreen.pause();
		}
		try {
			if (m_view != null) {
				m_view.pause();
			}
		} catch (Exception e) {
		}
	}

	public boolean adVisible() {
		return m_adVisible;
	}

	/**
	 * Falls back to 50 dp in pixels until addToLayout has stored the smart banner height; at
	 * density 2.0 the fallback is 100 px.
	 */
	public int bannerSize() {
		int bannerDimensions = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f,
				m_activity.getResources().getDisplayMetrics());
		if (m_adSize > 0) {
			bannerDimensions = m_adSize;
		}

		Core.log(TAG, "ret banner size = " + String.valueOf(bannerDimensions));
		return bannerDimensions;
	}

	private AdView m_view = null;
	private Activity m_activity = null;
	private boolean m_adVisible = false;
	// Ad variables
	String m_adId = "";
	int m_adSize = 0;
	// Log tag
	static final String TAG = "AdManager";

	/**
	 * Before the banner exists, returns fresh full-width, wrap-content params instead of null.
	 */
	public LayoutParams getLayoutParams() {
		return m_view == null ? new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
				: m_view.getLayoutParams();
	}

	/**
	 * Ad unit ids of ten characters or fewer skip the banner entirely. The AdView and its listener
	 * are created only on the first call. Every call re-applies the smart banner size and adds the
	 * view to layout, or only sets its params when layout is null. Alignment 0 pins it to the top;
	 * any other value pins it to the bottom.
	 */
	public void addToLayout(RelativeLayout layout, int alignment) {
		if (m_adId != null && m_adId.length() > 10) {
			boolean init = false;
			if (m_view == null) {
				Core.log(TAG, "Init ad view");
				m_view = new AdView(m_activity);
				if (m_view == null) {
					return;
				}
				init = true;
				m_view.setAdUnitId(m_adId);
			}
			// set top ad by default
			if (alignment == 0) {
				// The smart banner height is stored first so that bannerSize below returns it
				// instead of the 50 dp fallback.
				m_adSize = AdSize.SMART_BANNER.getHeightInPixels(m_activity);
				m_view.setAdSize(AdSize.SMART_BANNER);
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				adParams.height = bannerSize();
				adParams.width = LayoutParams.MATCH_PARENT;

				if (layout != null) {
					layout.addView(m_view, adParams);
				} else {
					m_view.setLayoutParams(adParams);
				}
			} else {
				m_adSize = AdSize.SMART_BANNER.getHeightInPixels(m_activity);
				m_view.setAdSize(AdSize.SMART_BANNER);
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adParams.height = bannerSize();
				adParams.width = LayoutParams.MATCH_PARENT;

				if (layout != null) {
					layout.addView(m_view, adParams);
				} else {
					m_view.setLayoutParams(adParams);
				}
			}
			Core.log(TAG, "set new banner size = " + String.valueOf(m_adSize));
			// The first successful load mutes audio, raises the banner above its siblings and
			// marks it visible; a failed load marks it hidden, which adVisible reports.
			if (init) {
				m_view.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						if (!m_adVisible) {
							muteSound();
							m_view.bringToFront();
							m_adVisible = true;
						}
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						m_adVisible = false;
					}
				});
			}
			// Otherwise the view exists but stays hidden and unloaded until hideAdView(false)
			// loads it.
			if (Core.core.isStartWithAdBanner()) {
				m_view.loadAd(getRequest());
			} else {
				m_view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * In debug builds the device registers as a test device using the uppercase MD5 hex of
	 * ANDROID_ID; release requests instead carry the engine's designed-for-families and
	 * child-directed settings.
	 */
	AdRequest getRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		if (Core.isDebug()) {
			builder.addTestDevice(md5(Settings.Secure.getString(Core.core.context().getContentResolver(), Settings.Secure.ANDROID_ID))
					.toUpperCase());
			Core.log(TAG, "use debug mode");
		} else {
			builder.setIsDesignedForFamilies(Core.core.isDesignedForFamilies());
			builder.tagForChildDirectedTreatment(Core.core.isTagForChildDirectedTreatment());
		}

		return builder.build();
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits. Each byte is masked to 0..255 and left-padded, so 0x0A becomes "0a" rather than "a".
	 * Any exception, including a null input, yields an empty string.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Acts only when a banner exists: it removes and destroys it, then clears m_view so
	 * addToLayout builds a fresh AdView and listener with the new alignment. layout must be
	 * non-null here, unlike in addToLayout.
	 */
	public void resetBanner(RelativeLayout layout, int alignment) {
		if (m_view != null) {
			layout.removeView(m_view);
			m_view.destroy();
			m_view = null;
			addToLayout(layout, alignment);
		}
	}

	/**
	 * Visibility changes are posted to the view's handler so they run on its thread. Showing also
	 * requests a new ad each time, while hiding keeps the loaded one. A view with no handler yet
	 * throws, and that error is only logged.
	 */
	public void hideAdView(final boolean hide) {

		try {
			if (m_view != null) {
				synchronized (m_view) {
					if (hide) {
						m_view.getHandler().post(new Runnable() {
							@Override
							public void run() {
								try {
									m_view.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
								}
							}
						});
					} else {
						m_view.getHandler().post(new Runnable() {
							@Override
							public void run() {
								try {
									m_view.setVisibility(View.VISIBLE);
									m_view.loadAd(getRequest());
									muteSound();
								} catch (Exception e) {
								}
							}
						});
					}
				}
			}
		} catch (Exception e) {
			Core.logE(TAG, "Error while hidding/showing ad view");
		}
	}
}
