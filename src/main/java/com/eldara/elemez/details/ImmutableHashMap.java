package com.eldara.elemez.details;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A copy of the given map that refuses every change. It stays a HashMap, so Gson writes it as a
 * JSON object.
 */
public class ImmutableHashMap<K, V> extends HashMap<K, V> {

	public ImmutableHashMap(Map<? extends K, ? extends V> map) {
		super(map);
	}

	@Override
	public V put(K key, V value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public V remove(Object key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<K> keySet() {
		return Collections.unmodifiableSet(super.keySet());
	}

	@Override
	public Collection<V> values() {
		return Collections.unmodifiableCollection(super.values());
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return Collections.unmodifiableSet(super.entrySet());
	}
}
