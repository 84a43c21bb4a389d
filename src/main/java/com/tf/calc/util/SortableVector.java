/*
 * Vector that sorts its elements in place by comparing their toString() values, using a recursive
 * quicksort that pivots on the first element of each range.
 */
package com.tf.calc.util;

import java.util.Vector;

public class SortableVector extends Vector {


	public SortableVector(){
	}
	
	public SortableVector(int initialCapacity) {
		super(initialCapacity);
	}

	
	/**
	 * Sorts the elements by their string representation.
	 */
	public void sort() {
		int first = 0;
		int last = elementCount -1;
		
		// Empty and single-element vectors need no sorting and return at once.
		if(first >= last)
			return;

		quickSort(first, last);
	}

	private void quickSort(int first, int last){
		int i = first;
		int j = last + 1;

		if(first < last){
			Object key = elementData[first];

			do{
				for(i++ ; i < elementCount && elementData[i].toString().compareTo(key.toString()) < 0; i++);

				for(j-- ; j > 0 && elementData[j].toString().compareTo(key.toString()) > 0 ; j--);


				if(i >= j){
					break;
				}

				swap(i, j);

			}while(true);			

			// Moves the pivot to j, leaving smaller strings before it and larger ones after it,
			// and then sorts each side separately.
			swap(first, j);


			quickSort(first, j - 1);
			quickSort(j + 1, last);

		}
	}	


	private void swap(int i, int j){
		Object temp;
		temp = elementData[i];			
		elementData[i]  = elementData[j];
		elementData[j]  = temp;
	}
}
