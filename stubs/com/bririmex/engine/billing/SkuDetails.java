// Stand-in for the in-app billing helper's SKU details: an offered sku with a title and a price; not the real service.
package com.bririmex.engine.billing;

public class SkuDetails {
	final String m_sku;
	final String m_title;
	final String m_price;

	SkuDetails(String sku, String title, String price) {
		m_sku = sku;
		m_title = title;
		m_price = price;
	}

	@Override
	public String toString() {
		return "SkuDetails: " + m_sku + " \"" + m_title + "\" " + m_price;
	}
}
