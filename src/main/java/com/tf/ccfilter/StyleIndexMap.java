package com.tf.ccfilter;

/**
 * Maps the style (XF) indices of a file to the style indices of the book; indices without an
 * entry stay as they are.
 */
public class StyleIndexMap {

	private int[] map = new int[0];

	public void put(int fileIndex, int bookIndex) {
		if (fileIndex >= map.length) {
			int[] m = new int[Math.max(fileIndex + 1, map.length * 2)];
			for (int i = 0; i < m.length; i++) {
				m[i] = i < map.length ? map[i] : -1;
			}
			map = m;
		}
		map[fileIndex] = bookIndex;
	}

	public int map(short fileIndex) {
		int i = fileIndex & 0xFFFF;
		return i < map.length && map[i] >= 0 ? map[i] : i;
	}

	public void clear() {
		map = new int[0];
	}
}
