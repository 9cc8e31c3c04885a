/*
 * Groups values under keys computed by KeySort, using two index-aligned lists: one of keys and one
 * of value groups. Groups stay in the order their keys first appeared until sortKeyComparator
 * reorders them.
 */
package com.telvivo.brw.widget.expandablelistview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按键分组的列表:每个值放进KeySort给出的键的组里,组按加入的先后或sortKeyComparator排序
 */
public class HashList<K, V> {
	private final KeySort<K, V> keySort;
	private final List<K> keys = new ArrayList<K>();
	private final List<List<V>> groups = new ArrayList<List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	public void add(V value) {
		K key = keySort.getKey(value);
		// Key lookup compares with equals across the key list, a linear scan on every add.
		int index = indexOfKey(key);
		if (index == -1) {
			keys.add(key);
			groups.add(new ArrayList<V>());
			index = keys.size() - 1;
		}
		// Values keep their insertion order inside a group; nothing sorts them.
		groups.get(index).add(value);
	}

	/** 组数 **/
	public int size() {
		return keys.size();
	}

	/** 键所在组的序号,没有为-1 **/
	public int indexOfKey(K key) {
		return keys.indexOf(key);
	}

	public K getKeyIndex(int index) {
		return keys.get(index);
	}

	public List<V> getValueListIndex(int index) {
		// This returns the stored group list itself, so changes to it change the HashList.
		return groups.get(index);
	}

	public V getValueIndex(int groupIndex, int childIndex) {
		return groups.get(groupIndex).get(childIndex);
	}

	/** 按键排序各组 **/
	public void sortKeyComparator(final Comparator<K> comparator) {
		// Positions are sorted rather than the lists, so keys and groups move together. For
		// example, keys [C, A, B] give order [1, 2, 0] and become [A, B, C] along with their
		// groups. Collections.sort is stable, so equal keys keep their relative order.
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < keys.size(); i++) {
			order.add(i);
		}
		final List<K> oldKeys = new ArrayList<K>(keys);
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return comparator.compare(oldKeys.get(lhs), oldKeys.get(rhs));
			}
		});
		List<List<V>> oldGroups = new ArrayList<List<V>>(groups);
		for (int i = 0; i < order.size(); i++) {
			keys.set(i, oldKeys.get(order.get(i)));
			groups.set(i, oldGroups.get(order.get(i)));
		}
	}
}
