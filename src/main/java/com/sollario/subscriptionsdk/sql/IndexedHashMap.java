/*
 * PS_SubsDataSource returns query results in this map, keyed by row id in id order.
 */
package com.sollario.subscriptionsdk.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A LinkedHashMap whose values can also be read by position, in insertion order.
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Copies every value into a new list on each call, so a lookup costs linear time. An index
	 * outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public V getByIndex(int index){
		return new ArrayList<V>(values()).get(index);
	}
}
