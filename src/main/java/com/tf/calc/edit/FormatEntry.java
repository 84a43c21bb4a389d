/*
 * Pairs an index with a numeric value and a cell format. Only the value can change after
 * construction.
 */
package com.tf.calc.edit;

import com.tf.xcom.ccformat.format.CcFormatCellFormat;

/**
 * Holds an index, a value and a cell format.
 */
final class FormatEntry {
    private CcFormatCellFormat format;
    private Double value;
    private int index;
    
    FormatEntry(int index, Double value, CcFormatCellFormat format) {
        this.index = index;
        this.value = value;
        this.format = format;
    }

    /**
     * The only mutator. The index and format stay as the constructor set them.
     */
    final void setValue(Double value) {
        this.value = value;
    }

    final Double getValue() {
        return value;
    }
    
    final CcFormatCellFormat getFormat() {
        return format;
    }
    
    final int getIndex() {
        return index;
    }
}
