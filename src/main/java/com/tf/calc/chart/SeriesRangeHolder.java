/*
 * Pairs a series source range with its row-orientation flag, used as the old and new values of
 * range-change events.
 */
package com.tf.calc.chart;

import com.tf.ccdoc.CellRange;

class SeriesRangeHolder {
    CellRange range;

    boolean rowOriented;

    public SeriesRangeHolder(CellRange range, boolean rowOriented) {
        this.range = range;
        this.rowOriented = rowOriented;
    }

    public String toString() {
        return range + ":::" + " isRowOriented - " + rowOriented;
    }

}
