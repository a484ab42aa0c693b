// Stand-in for the Play Games result callback: receives the outcome of one service call; not the real library.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
