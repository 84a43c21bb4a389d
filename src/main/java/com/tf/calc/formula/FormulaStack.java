/*
 * Growable last-in-first-out stack of objects that starts with 50 slots and adds 50 more whenever
 * it is full.
 */
package com.tf.calc.formula;

public class FormulaStack {

	private static final int INITIAL_SIZE = 50;
	private static final int GROW_SIZE = 50;	
	
	private Object[] items;
	private int size;
	static int flag = 1;

	public FormulaStack() {
		reset();
	}
	
	private void reset() {
		items = new Object[INITIAL_SIZE];
		size = 0;
	}

	/**
	 * Only resets size: earlier entries stay referenced in the array until overwritten, whereas
	 * pop clears its slot.
	 */
	public final void clear(){
		size = 0;
	}
	
	public final void push(Object token) {
		
		if(size == items.length) {
			Object[] temp = new Object[items.length + GROW_SIZE];
			System.arraycopy(items, 0, temp, 0, items.length);
			items = temp;
		}
		
		items[size++] = token;
	}

	/**
	 * Returns null when empty.
	 */
	public final Object pop() {
		if(size == 0) {
			return null;
		}
		
		size--;
		Object temp = items[size];
		items[size] = null; //for gc
		
		return temp;
	}
	
	/**
	 * Returns null for any index outside 0 to size - 1.
	 */
	public final Object getAt(int index){
		if(index >= size || index < 0){
			return null;
		}
		return items[index];
	}
	
	public final int getSize() {
		return size;
	}
}
