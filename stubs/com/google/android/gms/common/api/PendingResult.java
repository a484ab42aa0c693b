// Stand-in for the Play Games pending result: the in-memory service has already done the work, so the
// callback gets the result at once, on the calling thread; not the real library.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
	private final R m_result;

	public PendingResult(R result) {
		m_result = result;
	}

	public void a(h<? super R> callback) {
		if (callback != null) {
			callback.onResult(m_result);
		}
	}
}
