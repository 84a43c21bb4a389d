/*
 * Stores clones of the cells added to it, in the order they are added, and returns them by index.
 * computeSeries and asBlock both return the block itself, so nothing is derived from the stored
 * values.
 */
package com.tf.calc.edit;

import com.tf.calc.doc.CalcCell;

/**
 * Edit block that keeps clones of the cells added to it.
 */
final class CloneListEdit extends EditBlock { 

    private CalcCell items[] = null;
    private TypedValue owner = null;
    
    CloneListEdit(TypedValue cell) {
        super(cell);
        owner = cell;
    }
    
    /**
     * do not compute anything : return itself.
     */
    final EditBlock computeSeries() {
        return this;
    }
    
    final EditBlock asBlock() {
        return this;
    }
    
    /**
     * Stores a clone rather than the given object, which must be a CalcCell, and copies the array
     * into one a slot longer on each call.
     */
    final void addValue(Object obj) {
        if (items == null) {
            items = new CalcCell[1];
            items[0] =  (CalcCell) ((CalcCell) obj).clone();
        } else {
            CalcCell[] temp = new CalcCell[items.length + 1];
            System.arraycopy(items, 0, temp, 0, items.length);
            temp[items.length] =  (CalcCell) ((CalcCell) obj).clone();
            items = temp;
        }
    }
    
    /**
     * Null while nothing was added; otherwise offset must be below getCount.
     */
    final Object getValue(int offset) {
        if (items == null) {
            return null;
        } else {
            return items[offset];
        }
    }
    
    /**
     * @return the number of values, or -1 when none were added
     */
    final int getCount() {
        if (items == null) {
            return -1;
        } else {
            return items.length;
        }
    }
    
    public String toString() {
        String str = super.toString();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                str += items[i] + "\n";
            }
        }
        return str;
    }
}
