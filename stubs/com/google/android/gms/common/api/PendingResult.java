// Stand-in for the Play Games pending result: the in-memory service has already done the work, so the
// callback gets the result on the main thread, as with the real library: at once when asked there,
// otherwise posted to the main looper; not the real library.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
	private final R m_result;

	public PendingResult(R result) {
		m_result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		if (callback == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onResult(m_result);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.onResult(m_result);
				}
			});
		}
	}
}
