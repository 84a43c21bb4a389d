/*
 * One record whose cells are read by position or by column name. Name lookups go through the
 * header set by setColNames, which must be called first; out-of-range reads return null.
 */
package com.tf.calc.func.standard.database;

final class DBRow {

    private Object[] values;
    private DBColNameRow colNames;

    DBRow(Object[] initializer) {
        values = initializer;
    }

    final void setColNames(DBColNameRow names) {
        colNames = names;
    }

    /**
     * An unknown name gives index -1, and the failed array access is turned into null.
     */
    public final Object getByName(String columnName) {
        try {
            return values[colNames.indexOfColumn(columnName)];
        } catch (Exception err) {
            return null;
        }
    }

    public final Object getAt(int i) {
        try {
            return values[i];
        } catch (Exception err) {
            return null;
        }
    }

    public final int indexOfColumn(String columnName) {
        return colNames.indexOfColumn(columnName);
    }

    public final String getNameAt(int i) {
        return colNames.getNameAt(i);
    }

    public final int size() {
        return values.length;
    }
}
