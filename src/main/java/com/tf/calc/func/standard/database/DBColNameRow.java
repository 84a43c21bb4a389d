/*
 * Maps a name to a column position by comparing each header cell's toString exactly, case
 * included; null headers are skipped, the first match wins and -1 means absent.
 */
package com.tf.calc.func.standard.database;

/**
 * Header row holding the column names of a database table.
 */
final class DBColNameRow {

    private Object[] values;

    DBColNameRow(Object[] initializer) {
        values = initializer;
    }

    public final int indexOfColumn(String columnName) {
        for (int i = 0; i < values.length; i++)
            if (values[i] != null && values[i].toString().compareTo(columnName) == 0)
                return i;
        return -1;
    }

    /**
     * Null for a null header or an out-of-range index.
     */
    public final String getNameAt(int i) {
        try {
            return values[i].toString();
        } catch (Exception err) {
            return null;
        }
    }

    public final int getColumnCount() {
        return values.length;
    }

}
