// Stand-in for the Play Games call status: the code of one service call (0 = success); not the real library.
package com.google.android.gms.common.api;

public final class Status {
	private final int m_code;

	public Status(int code) {
		m_code = code;
	}

	public int getStatusCode() {
		return m_code;
	}
}
