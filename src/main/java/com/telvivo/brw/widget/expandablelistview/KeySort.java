/*
 * Derives the key a value is grouped under.
 */
package com.telvivo.brw.widget.expandablelistview;

public interface KeySort<K, V> {
	public K getKey(V value);
}
