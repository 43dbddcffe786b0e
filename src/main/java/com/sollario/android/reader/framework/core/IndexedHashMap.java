/*
 * Adds only a serial version to the SDK's map, so framework code can use it under its own package.
 */
package com.sollario.android.reader.framework.core;

/**
 * The framework's name for the subscription SDK's IndexedHashMap (a LinkedHashMap with getByIndex).
 */
public class IndexedHashMap<K, V> extends com.sollario.subscriptionsdk.sql.IndexedHashMap<K, V> {

	private static final long serialVersionUID = 1L;
}
