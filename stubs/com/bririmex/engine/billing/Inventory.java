// Stand-in for the in-app billing helper's inventory: the offered SKUs and the owned purchases; not the real service.
package com.bririmex.engine.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, SkuDetails> m_skus = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** The offer for sku, or null when it was not asked for. */
	public SkuDetails getSkuDetails(String sku) {
		return m_skus.get(sku);
	}

	/** The purchase of sku, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return m_purchases.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		m_skus.put(details.m_sku, details);
	}

	void addPurchase(Purchase purchase) {
		m_purchases.put(purchase.getSku(), purchase);
	}

	@Override
	public String toString() {
		return "Inventory: offers " + m_skus.values() + ", owns " + m_purchases.values();
	}
}
