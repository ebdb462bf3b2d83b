/*
 * Holds a key and a value; equals and hashCode compare both null-safely through Objects, so new
 * Pair(null, 1) equals another new Pair(null, 1).
 */
package visu.platform.analyzer.engineer.function;

import java.util.Objects;

/**
 * An immutable key/value pair, usable as a map key.
 */
public class Pair<K, V> {
	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> p = (Pair<?, ?>) o;
		return Objects.equals(key, p.key) && Objects.equals(value, p.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	@Override
	public String toString() {
		return "<" + key + ", " + value + ">";
	}
}
