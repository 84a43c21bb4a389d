/*
 * Stack of FormulaBuffer objects that keeps the total length of the buffers it holds. joinText
 * uses that total to size one array and concatenates every chunk in push order.
 */
package com.tf.calc.formula;

public class FormulaBufferList {
	
	private static final int INITIAL_CAP = 50;
	
    private static final int GROW_SIZE = 50;
    
	private FormulaBuffer[] list;
	private int index;
	private int length;

	private final TableTable owner;

	public FormulaBufferList(TableTable owner) {
		this.owner = owner;
		reset();
	}

	public final void reset() {
		list = null;
		
		list = new FormulaBuffer[INITIAL_CAP];
		index = 0;
		length = 0;
	}

	public FormulaBuffer getItem(int idx) {
		return list[idx];
	}

	/**
	 * The array grows right after its last slot fills, so the next push always has room; for
	 * example, the 50th push enlarges it to 100.
	 */
	public final void push(FormulaBuffer ft) {
		list[index++] = ft;
		length += ft.getLength();
        if (list.length == index) {
            FormulaBuffer[] newList = new FormulaBuffer[list.length+GROW_SIZE];
            System.arraycopy(list, 0, newList, 0, list.length);
            list = newList;
        }
	}

	/**
	 * Returns null when empty; otherwise removes the top buffer and subtracts its length.
	 */
	public final FormulaBuffer pop() {
		if (index == 0) {
			return null;
		}
		
		FormulaBuffer ft = list[--index];
		list[index] = null;//for gc
		length -= ft.getLength();
		
		return ft;
	}

	public final int size() {
		return index;
	}

	/**
	 * Both start and end are inclusive.
	 */
	public final int sumChunkCounts(int start, int end) {
		int cnt = 0;		
		for(int i=start; i<=end; i++){
			cnt += list[i].getChunkCount();
		}
		return cnt;
	}

	public final String joinText() {
		char[] header = new char[length];
		int idx = 0;
		for (int j = 0; j < index; j++) {
			for (int k = 0; k < list[j].getChunkCount(); k++) {
				char[] ch = list[j].getChunk(k);
				System.arraycopy(ch, 0, header, idx, ch.length);
				idx += ch.length;
			}
		}
		// The array holds length characters filled chunk by chunk; leading and trailing whitespace
		// is trimmed from the result.
		return new String(header).trim();
	}
}
