// Stand-in for AdMob's full-screen ad: keeps its load state in memory, shows nothing; not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd marks the ad loading and posts the result on the main looper: loaded (onAdLoaded) when an
 * ad unit id is set, else onAdFailedToLoad. show() on a loaded ad uses it up (isLoaded turns
 * false) and posts onAdClosed, as if the user had closed it at once; on an ad not loaded it does
 * nothing.
 */
public final class InterstitialAd {
	/** The request could not be served: no ad unit id. */
	static final int ERROR_CODE_INVALID_REQUEST = 1;

	final Handler m_main = new Handler(Looper.getMainLooper());
	String m_adUnitId = null;
	AdListener m_listener = null;
	boolean m_loading = false;
	boolean m_loaded = false;

	/** The context is not needed: nothing is shown. */
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		m_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		m_listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean served = m_adUnitId != null && m_adUnitId.length() > 0;
		m_loading = true;
		m_main.post(new Runnable() {
			@Override
			public void run() {
				m_loading = false;
				m_loaded = served;
				AdListener listener = m_listener;
				if (listener == null) {
					return;
				}
				if (served) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public boolean isLoaded() {
		return m_loaded;
	}

	public boolean isLoading() {
		return m_loading;
	}

	public void show() {
		if (!m_loaded) {
			return;
		}
		m_loaded = false;
		m_main.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = m_listener;
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
	}
}
