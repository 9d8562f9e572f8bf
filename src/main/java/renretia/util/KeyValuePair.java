/*
 * Holds final references to a key and a value, either of which may be null, since equals and
 * hashCode go through Objects.
 */
package renretia.util;

import java.util.Objects;

/**
 * A key with one value; two pairs are equal when both their keys and their values are.
 */
public class KeyValuePair<K, V> {

	private final K key;
	private final V value;

	public KeyValuePair(K key, V value) {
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
		// instanceof also rejects null. The type arguments are not checked, so a pair ("a", 1)
		// equals any other pair ("a", 1), whatever types it was declared with.
		if (!(o instanceof KeyValuePair)) {
			return false;
		}
		KeyValuePair<?, ?> other = (KeyValuePair<?, ?>) o;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}
}
