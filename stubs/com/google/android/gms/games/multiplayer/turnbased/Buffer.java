// Stand-in for a Play Games data buffer: a released list of loaded items; not the real library.
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.ArrayList;
import java.util.List;

public final class Buffer<T> {
	private final ArrayList<T> m_items;

	Buffer(List<T> items) {
		m_items = new ArrayList<T>(items);
	}

	public int getCount() {
		return m_items.size();
	}

	public T get(int index) {
		return m_items.get(index);
	}

	void release() {
		m_items.clear();
	}
}
