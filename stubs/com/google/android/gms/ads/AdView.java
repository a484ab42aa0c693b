// Stand-in for AdMob's banner view: draws a placeholder; not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A plain View that draws a grey rectangle with the word "Ad". loadAd reports through the listener,
 * posted on the main looper as the real view does: onAdLoaded when an ad unit id is set, else
 * onAdFailedToLoad. Nothing is reported after destroy().
 */
public class AdView extends View {
	/** The request could not be served: no ad unit id. */
	static final int ERROR_CODE_INVALID_REQUEST = 1;

	final Handler m_main = new Handler(Looper.getMainLooper());
	final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	String m_adUnitId = null;
	AdSize m_adSize = null;
	AdListener m_listener = null;
	boolean m_destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		m_adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		m_adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		m_listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean served = m_adUnitId != null && m_adUnitId.length() > 0;
		m_main.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = m_listener;
				if (m_destroyed || listener == null) {
					return;
				}
				if (served) {
					invalidate();
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	/** Nothing runs in the background, so there is nothing to pause or resume. */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		m_destroyed = true;
		m_listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = m_adSize == null ? 0 : m_adSize.getHeightInPixels(getContext());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		m_paint.setColor(0xFF404040);
		canvas.drawRect(0, 0, w, h, m_paint);
		m_paint.setColor(0xFFFFFFFF);
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_paint.setTextSize(h * 0.5f);
		canvas.drawText("Ad", w / 2.0f, (h - m_paint.ascent() - m_paint.descent()) / 2.0f, m_paint);
	}
}
