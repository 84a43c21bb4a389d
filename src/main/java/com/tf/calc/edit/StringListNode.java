/*
 * Keeps a list of strings that grows one at a time; computeSeries and asBlock both return the node
 * itself.
 */
package com.tf.calc.edit;

/**
 * 문자열의 배열을 저장하고 리턴하기 위해 사용되는 클래스
 */
final class StringListNode extends EditBlock {

    private String[] values = null;

    StringListNode(TypedValue tv) {
        super(tv);
    }

    final EditBlock computeSeries() {
        return this;
    }

    final EditBlock asBlock() {
        return this;
    }

    final void addValue(Object l) {
        if (values == null) {
            values = new String[1];
            values[0] = (String) l;
        } else {
            // Each added value copies the array into a new one that is one slot longer.
            String[] newValues = new String[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            // The cast throws ClassCastException if the value is not a String.
            newValues[values.length] = (String) l;
            values = newValues;
        }
    }

    final Object getValue(int index) {
        // Returns null before the first add; otherwise an index outside the stored count throws.
        return (values == null) ? null : values[index];
    }

    final int getCount() {
        // Gives -1 rather than 0 when nothing has been added yet.
        return (values == null) ? (-1) : values.length;
    }

    public String toString() {
        String str = super.toString();

        if (values != null) {
            for (int index = 0; index < values.length; index++) {
                str += values[index] + "\n";
            }
        }

        return str;
    }
}
