// Stand-in for the in-app billing helper's result: a response code and a message; not the real service.
package com.bririmex.engine.billing;

public class IabResult {
	final int m_response;
	final String m_message;

	IabResult(int response, String message) {
		m_response = response;
		m_message = message;
	}

	public int getResponse() {
		return m_response;
	}

	public boolean isSuccess() {
		return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + m_message + " (response: " + m_response + ")";
	}
}
