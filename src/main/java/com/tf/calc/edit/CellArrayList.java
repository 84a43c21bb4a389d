package com.tf.calc.edit;

/**
 * A list of array-form cells optimized for quick appends.
 */
public class CellArrayList {
	/** Initial capacity and growth step */
	final static int INITIAL_CAPACITY = 8;
	
	/** List size */
	int size;
	
	/** Cell storage */
	CellChange[] elements;
	
	/**
	 * Construct an empty list. 
	 */
	public CellArrayList() {
		size = 0;
		// The array grows by INITIAL_CAPACITY slots at a time: 8, 16, 24. Copy cost therefore
		// rises with size rather than being amortised by doubling.
		elements = new CellChange[INITIAL_CAPACITY];
	}
	
	
	/**
	 * Construct a list containing the elements of the specified array.
	 * @param a - array to populate the list
	 */
	public CellArrayList(CellChange[] a) {
        size = a.length;
        // The array is sized exactly to a, so the first add reallocates. An empty array gives
        // length 0, which grows to 8.
        elements = new CellChange[size];
        System.arraycopy(a, 0, elements, 0, size);
    }


    /**
     * Add an element at the end of the list with linear reallocation cost.
     * @param o - cell change to append
     */ 
   	public void add(CellChange o) {
   		if (elements.length == size) {
   			CellChange[] a = new CellChange[size + INITIAL_CAPACITY];
        	System.arraycopy(elements, 0, a, 0, size);
        	a[size] = o;
        	elements = a;
   		} else {
   			elements[size] = o;
   		}
    	size++;
    }
    
    
    /**
     * Copy the current array.
     * @return a copy of the array
     */
    public CellChange[] toArray() {
       	// Returns a trimmed copy; later adds do not change it.
       	CellChange[] a = new CellChange[size];
    	System.arraycopy(elements, 0, a, 0, size);
        return a;
    }
}
