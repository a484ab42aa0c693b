// Stand-in for the in-app billing helper's purchase record: the sku and its developer payload; not the real service.
package com.bririmex.engine.billing;

public class Purchase {
	final String m_sku;
	final String m_developerPayload;

	Purchase(String sku, String developerPayload) {
		m_sku = sku;
		m_developerPayload = developerPayload;
	}

	public String getSku() {
		return m_sku;
	}

	public String getDeveloperPayload() {
		return m_developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + m_sku + " (payload: " + m_developerPayload + ")";
	}
}
