/*
 * Counts blank cells in a fill series without storing them. Each added value only bumps a counter,
 * every index reads back as null, and computing the series returns the block unchanged.
 */
package com.tf.calc.edit;

/**
 * Null values Series of cells.<br>
 */
final class BlankFillSeries extends EditBlock {

    private int spaceCount = 0;

    BlankFillSeries(TypedValue mytype) {
        super(mytype);
    }

    final EditBlock computeSeries() {
        return this;
    }

    final EditBlock asBlock() {
        return this;
    }

    final void addValue(Object obj) {
        spaceCount++;
    }

    final Object getValue(int i) {
        return null;
    }

    final int getCount() {
        return spaceCount;
    }

    public String toString() {
        String s = super.toString();
        for (int i = 0; i < spaceCount; i++) {
            s = s + "SPACE\n";
        }
        return s;
    }
}
