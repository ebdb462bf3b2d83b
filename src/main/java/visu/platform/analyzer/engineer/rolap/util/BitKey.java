/*
 * A set of bit positions over java.util.BitSet, created only through Factory. copy gives an
 * independent key, clear empties this one in place, and equality compares the set bits.
 */
package visu.platform.analyzer.engineer.rolap.util;

import java.util.BitSet;

/**
 * A set of column bit positions.
 */
public class BitKey {
	private final BitSet bits;

	private BitKey(BitSet bits) {
		this.bits = bits;
	}

	public BitKey copy() {
		return new BitKey((BitSet) bits.clone());
	}

	public void clear() {
		bits.clear();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BitKey && ((BitKey) o).bits.equals(bits);
	}

	@Override
	public int hashCode() {
		return bits.hashCode();
	}

	public static class Factory {
		public static BitKey makeBitKey(int size) {
			// A negative size is treated as zero because BitSet rejects negative sizes; the size
			// is only an initial capacity.
			return new BitKey(new BitSet(Math.max(size, 0)));
		}
	}
}
