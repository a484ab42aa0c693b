package com.bririmex.engine;

/** generator of random numbers on 32-bit integers */
public class Random {
	static final int MAX_AS_RAND = 32769;

	 /** create with random seed */ 
	public Random() {
		if (Core.core != null)
			setSeed((int) Core.core.currentSecond());

	}

	// reset the seed
	public void setSeed(int new_seed) {
		m_rnd = new_seed;
	}

	/** get float random value from 0 to 1 */
	public float randf() {
		return this.rand() / (float) MAX_AS_RAND;
	}

	/** int random value from added range */
	public int rand(int lo, int hi) {
		return (int) (randf() * (hi - lo + 1)) + lo;
	}

	/** int random value from by range */
	public int rand(int range) {
		return (int) (randf() * range);
	}

	/** int random value */
	public int rand() {
		// integer hash of the current state
		int mangled = m_rnd;
		mangled = (mangled ^ 61) ^ (mangled >> 16);
		mangled = mangled + (mangled << 3);
		mangled = mangled ^ (mangled >> 4);
		mangled = mangled * 0x27d4eb2d;
		mangled = mangled ^ (mangled >> 15);

		if (mangled < 0)
			mangled = -mangled & Integer.MAX_VALUE;

		m_rnd = mangled;

		return mangled % MAX_AS_RAND;
	}

	private int m_rnd = 0;
}
