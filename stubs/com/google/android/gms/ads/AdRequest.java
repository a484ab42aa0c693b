// Stand-in for AdMob's ad request and its builder: holds the request's settings; not the real library.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	final Set<String> m_testDevices;
	final boolean m_designedForFamilies;
	final Boolean m_childDirected;

	AdRequest(Builder builder) {
		m_testDevices = new HashSet<String>(builder.m_testDevices);
		m_designedForFamilies = builder.m_designedForFamilies;
		m_childDirected = builder.m_childDirected;
	}

	public static class Builder {
		final Set<String> m_testDevices = new HashSet<String>();
		boolean m_designedForFamilies = false;
		/** Null until tagged: the request then says nothing about child-directed treatment. */
		Boolean m_childDirected = null;

		public Builder addTestDevice(String deviceId) {
			m_testDevices.add(deviceId);
			return this;
		}

		public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
			m_designedForFamilies = designedForFamilies;
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			m_childDirected = childDirected;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
