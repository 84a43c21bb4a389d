/*
 * Orders CellRangeItem objects by row, or by column when the owner's orientation is 4 or its key
 * type is 7, reading both settings through SortSettings' static accessors.
 */
package com.tf.calc.edit;

import java.util.Comparator;

/**
 * Cell Comparator.
 */
class SortComparator implements Comparator {

    private final SortSettings owner;

    SortComparator(SortSettings owner) {
        super();
        this.owner = owner;
    }

    public int compare(Object a, Object b) {
        com.tf.calcedit.edit.CellRangeItem c1 = (com.tf.calcedit.edit.CellRangeItem)a;
        com.tf.calcedit.edit.CellRangeItem c2 = (com.tf.calcedit.edit.CellRangeItem)b;

        if (SortSettings.getOrientation(owner) != 4
                && SortSettings.getKeyType(owner) != 7) {
            // The sign comes from subtracting row or column indexes; equal positions compare as 0.
            return c1.getRow() - c2.getRow();
        } else {
            return c1.getColumn() - c2.getColumn();
        }
    }
}
