/*
 * Copies a sheet range into memory, taking the first row as column names and every later row as a
 * record. join filters the records against a criteria table: each criteria row holds conditions
 * that must all hold, and a record is kept when any criteria row matches it. selectColumn then
 * reduces the result to one column. The compute, count and getSingleValue methods turn that column
 * into a statistic, a count or one value. A condition compares as numbers when both sides parse as
 * numbers, and otherwise through a formula compiled and evaluated on the table's sheet.
 */
package com.tf.calc.func.standard.database;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.formula.FormulaEvaluator;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.math.SUM;
import com.tf.calc.func.basic.statistical.AVERAGE;
import com.tf.calc.func.basic.statistical.MAX;
import com.tf.calc.func.basic.statistical.MIN;
import com.tf.calc.func.basic.statistical.STDEV;
import com.tf.calc.func.basic.statistical.VAR;
import com.tf.calc.func.standard.math.PRODUCT;
import com.tf.calc.func.standard.statistical.STDEVP;
import com.tf.calc.func.standard.statistical.VARP;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.format.NumberParser;

import java.util.Vector;

public final class DBTable {

    /**
     * Header and records; each record is pointed at this same header through setColNames.
     */
    private DBColNameRow colNames = null;
    private DBRow[] rows = null;

    /**
     * Operator codes that matchesCriterion passes to compareOperands and compareNumbers; they must
     * agree with the switch cases there.
     */
    private static final int OP_LESS_EQUAL = 1;
    private static final int OP_GREATER_EQUAL = 2;
    private static final int OP_NOT_EQUAL = 3;
    private static final int OP_LESS = 4;
    private static final int OP_GREATER = 5;

    // information about current sheet
    private SheetDocument sheet;
    /**
     * Only the sheet-based constructors set sheet and range. compareOperands reads sheet for the
     * host locale and for formula evaluation whenever an operand is not a plain Java number.
     */
    private CcDocumentRowRange range;
    private FormulaEvaluator evaluator;

    public DBTable(CalcDocument doc, int sheetIndex, CcDocumentRowRange range,
            FormulaEvaluator fe) {

        int sheetRow;
        int sheetCol;

        SheetDocument sheetDoc = (SheetDocument) doc.getSheet(sheetIndex);
        Object values[][] = new Object[range.getRowCount()][range.getColCount()];

        // set information about current sheet
        sheet = sheetDoc;
        this.range = range;
        this.evaluator = fe;

        // sheetRow and sheetCol track the position on the sheet, while i and j index the copy;
        // sheetCol restarts at the start column for each row.
        sheetRow = range.getStartRow();

        // copy values from sheet
        for (int i = 0; i < (range.getEndRow() - range.getStartRow() + 1); i++) {

            sheetCol = range.getStartCol();

            for (int j = 0; j < (range.getEndCol() - range.getStartCol() + 1); j++) {
                // Empty and error cells become null, text cells a String and all other cells a
                // Double. Matching later sees a numeric 5 as the text "5.0".
                if (sheetDoc.isEmptyCell(sheetRow, sheetCol) || sheetDoc.isErrorCell(sheetRow, sheetCol)) {
                    values[i][j] = null;
                } else if (sheetDoc.isTextCell(sheetRow, sheetCol)) {
                    values[i][j] = sheetDoc.getTextValue(sheetRow, sheetCol);
                } else {
                    values[i][j] = new Double(sheetDoc.getNumberValue(sheetRow, sheetCol));
                }

                sheetCol++;
            }

            sheetRow++;
        }

        // The first copied row becomes the header, so a range must hold a header row above its
        // records.
        fillRows(values);
    }

    /**
     * Gives the table an evaluator of its own instead of a shared one.
     */
    public DBTable(CalcDocument doc, int sheetIndex, CcDocumentRowRange range) {
        this(doc, sheetIndex, range, new FormulaEvaluator(doc));
    }

    private void fillRows(Object table[][]) {

        // Row 0 becomes the header and rows 1 to n-1 the records, so a 4-row range yields 3
        // records; every record then shares the one header object.
        if (table[0] != null) {
            colNames = new DBColNameRow(table[0]); // assume first row as name
                                                    // row
            rows = new DBRow[table.length - 1];

            for (int i = 1; i < table.length; i++) {
                if (table[i] != null)
                    rows[i - 1] = new DBRow(table[i]);
            }

            for (int i = 0; i < rows.length; i++) {
                rows[i].setColNames(colNames);
            }
        }
    }

    /**
     * Builds a table from a ready array; no sheet, range or evaluator is attached.
     */
    public DBTable(Object table[][]) {
        fillRows(table);
    }

    /**
     * Wraps existing rows for the results of join and selectColumn, and points each row at the
     * given header.
     */
    public DBTable(DBColNameRow t_colNames, DBRow[] t_rows, FormulaEvaluator fe) {
        colNames = t_colNames;
        rows = t_rows;

        this.evaluator = fe;

        for (int i = 0; i < t_rows.length; i++)
            t_rows[i].setColNames(t_colNames);
    }

    /**
     * Criteria rows are ORed and the conditions within a row ANDed. For example, criteria rows
     * {Age ">30"} and {Region "North"} keep records over 30 and records in North, each only once.
     * Kept records stay in the order they first matched, grouped by criteria row. When b has no
     * rows, the result is empty.
     */
    public DBTable join(DBTable b) {
        Vector joinVector = new Vector();

        /*
         * for every row in b for every row in this see if this row matches with
         * some row b if so append row from this to joinVector
         */
        for (int i = 0; i < b.getRowCount(); i++) {

            for (int j = 0; j < getRowCount(); j++) {

                if (matchesRow(b.getRow(i), getRow(j))) {
                    // addUnique keeps a record that matches several criteria rows from appearing
                    // twice.
                    addUnique(joinVector, j);
                }
            }
        }

        // new table is created.

        DBRow[] joinRows = new DBRow[joinVector.size()];

        for (int i = 0; i < joinVector.size(); i++)
            joinRows[i] = getRow(((Integer) joinVector.elementAt(i)).intValue());

        // The result shares this table's row objects and header, and copies no cell data.
        return new DBTable(getColNames(), joinRows, evaluator);
    }

    /**
     * Scans the boxed indices linearly and appends o only when it is absent, which keeps the order
     * in which indices were first seen.
     */
    private final void addUnique(Vector vector, int o) {
        for (int i = 0; i < vector.size(); i++)
            if (((Integer) vector.elementAt(i)).intValue() == o)
                return;

        vector.addElement(new Integer(o));
    }

    /**
     * Each criteria cell is checked against the record's cell under the same header name. A name
     * that the record lacks looks up as null, which is then compared as "0".
     */
    private final boolean matchesRow(DBRow criteriaRow, DBRow row) {
        for (int i = 0; i < criteriaRow.size(); i++)
            if (!matchesCriterion(criteriaRow.getAt(i), row.getByName(criteriaRow.getNameAt(i))))
                return false;
        return true;
    }

    private final boolean matchesCriterion(Object criterion, Object value) {

        // A blank criteria cell sets no condition, so a criteria row made only of blanks accepts
        // every record.
        if (criterion == null) {
            return true;
        }

        String crit = criterion.toString();
        String val;

        // A blank record cell compares as "0": for criterion "<5" this calls
        // compareOperands(OP_LESS, "5", "0"), which tests 5 > 0, so blanks match.
        if (value == null) {
            val = "0";
        } else {
            val = value.toString();
        }

        int operationIndex = -1;

        try {
            // Two-character operators are tested first, so "<=10" is not read as "<" with operand
            // "=10". The operand is the text after the operator, and any text before the operator
            // is ignored.
            if ((operationIndex = crit.indexOf("<=")) != -1) {
                return compareOperands(OP_LESS_EQUAL, crit.substring(operationIndex + 2), val);
            } else if ((operationIndex = crit.indexOf(">=")) != -1) {
                return compareOperands(OP_GREATER_EQUAL, crit.substring(operationIndex + 2), val);
            } else if ((operationIndex = crit.indexOf("<>")) != -1) {
                return compareOperands(OP_NOT_EQUAL, crit.substring(operationIndex + 2), val);
            } else if ((operationIndex = crit.indexOf('<')) != -1) {
                return compareOperands(OP_LESS, crit.substring(operationIndex + 1), val);
            } else if ((operationIndex = crit.indexOf('>')) != -1) {
                return compareOperands(OP_GREATER, crit.substring(operationIndex + 1), val);
            } else {
                // Without an operator, both texts must be identical, case included. A numeric
                // criterion 5 and a numeric cell 5 both read as "5.0" and match, while a text
                // criterion "5" does not.
                if (crit.compareTo(val) == 0) {
                    return true;
                }
                return false;
            }

        } catch (StringIndexOutOfBoundsException err) {
            return false;
        }

    }

    // left is the criterion operand, right is the cell value
    private final boolean compareNumbers(int operation, double left, double right) {
        // Each case reads as cell OP criterion: OP_LESS with criterion 10 and cell 7 tests 10 > 7
        // and matches.
        switch (operation) {
        case OP_LESS:
            return left > right;
        case OP_GREATER:
            return left < right;
        case OP_LESS_EQUAL:
            return left >= right;
        case OP_GREATER_EQUAL:
            return left <= right;
        case OP_NOT_EQUAL:
            return left != right;
        default:
            return false;
        }
    }

    private final boolean compareOperands(int operation, String leftValue, String rightValue) {

        double left;
        double right;
        boolean result;

        boolean leftHit = true;
        boolean rightHit = true;

        // Each side is tried first as a plain Java number and then with NumberParser under the
        // sheet host's locale; leftHit and rightHit record which parses worked.
        try {
            left = Double.parseDouble(leftValue);
        } catch (NumberFormatException err) {
            try {
                left = NumberParser.parse(leftValue, sheet.getHost().getSettings()
                        .getLocale());
            } catch (NumberFormatException ex) {
                leftHit = false;
                left = 0.0;
            }

        }

        // The right side is parsed only after the left side parses, and the comparison is numeric
        // only when both sides parse.
        if (leftHit == true) {
            try {
                right = Double.parseDouble(rightValue);
            } catch (NumberFormatException err) {
                try {
                    right = NumberParser.parse(rightValue, sheet.getHost()
                            .getSettings().getLocale());
                } catch (NumberFormatException ex) {
                    rightHit = false;
                    right = 0.0;
                }

            }

            if (rightHit == true) {
                return compareNumbers(operation, left, right);
            }
        }

        byte[] formula = null;

        // operands are not both numbers: evaluate the comparison as a formula
        try {
            leftValue = toOperand(leftValue);
            rightValue = toOperand(rightValue);
            // The formula puts the criterion first, so each operator is mirrored. OP_LESS with
            // criterion "pear" and cell "apple" compiles ="pear">"apple", which holds when apple
            // sorts before pear.
            switch (operation) {
            case OP_LESS:
                formula = ((CalcDocument) sheet.getHost()).getFormulaContext()
                        .getCompiler().compile("=" + leftValue + ">" + rightValue);
                break;
            case OP_GREATER:
                formula = ((CalcDocument) sheet.getHost()).getFormulaContext()
                        .getCompiler().compile("=" + leftValue + " < " + rightValue);
                break;
            case OP_LESS_EQUAL:
                formula = ((CalcDocument) sheet.getHost()).getFormulaContext()
                        .getCompiler().compile("=" + leftValue + ">=" + rightValue);
                break;
            case OP_GREATER_EQUAL:
                formula = ((CalcDocument) sheet.getHost()).getFormulaContext()
                        .getCompiler().compile("=" + leftValue + "<=" + rightValue);
                break;
            case OP_NOT_EQUAL:
                formula = ((CalcDocument) sheet.getHost()).getFormulaContext()
                        .getCompiler().compile("=" + leftValue + "<>" + rightValue);
                break;
            default:
                return false;
            }

            // The formula is evaluated on this table's sheet and must yield a Boolean. A compile
            // failure, an evaluation failure or a result of another type all fall to the catch and
            // count as no match.
            result = ((Boolean) evaluator.evaluateAt(formula, sheet.getSheetIndex()))
                    .booleanValue();
            return result;

        } catch (Exception err) {
            return false;
        }
    }

    // numbers stay as numbers; any other text becomes a quoted string literal
    private String toOperand(String value) {
        try {
            Double.parseDouble(value);
            return value;
        } catch (NumberFormatException err) {
            try {
                // A locale-formatted number is rewritten as a plain decimal double, so the formula
                // gets a number rather than text.
                return String.valueOf(NumberParser.parse(value, sheet.getHost().getSettings()
                        .getLocale()));
            } catch (NumberFormatException ex) {
                // Embedded quotes are doubled so that the value stays one string literal: abc
                // becomes "abc", and a"b becomes "a""b".
                return "\"" + value.replace("\"", "\"\"") + "\"";
            }
        }
    }

    public DBTable selectColumn(int colNr) {

        DBColNameRow selectNames;
        DBRow[] selectRows;

        // A colNr outside the header gives a null name and null cells, because getNameAt and getAt
        // return null instead of throwing; the row count is kept.
        selectNames = new DBColNameRow(new Object[] { colNames.getNameAt(colNr) });
        selectRows = new DBRow[getRowCount()];

        for (int i = 0; i < getRowCount(); i++) {
            selectRows[i] = new DBRow(new Object[] { getRow(i).getAt(colNr) });
        }

        return new DBTable(selectNames, selectRows, evaluator);
    }

    /**
     * Null for an index out of range.
     */
    public final DBRow getRow(int i) {
        try {
            return rows[i];
        } catch (Exception err) {
            return null;
        }
    }

    public final DBColNameRow getColNames() {
        return colNames;
    }

    /**
     * -1 means rows were never filled, which happens only when the first array row was null; it is
     * distinct from a table with 0 records.
     */
    public final int getRowCount() {
        if (rows != null)
            return rows.length;
        return -1;
    }

    public final int getColumnCount() {
        return colNames.getColumnCount();
    }

    /**
     * Writes the header and the cells to standard output, and only when DebugFlags.enabled is set.
     */
    public void printDebug() {
        if (DebugFlags.enabled) {
            System.out.println("---------------------------");
            for (int i = 0; i < getColNames().getColumnCount(); i++) {
                System.out.print(getColNames().getNameAt(i));
                System.out.print("\t");
            }
            System.out.println();
            System.out.println("---------------------------");

            for (int i = 0; i < getRowCount(); i++) {
                for (int j = 0; j < getColumnCount(); j++) {
                    System.out.print(getRow(i).getAt(j));
                    System.out.print("\t");
                }
                System.out.println();
            }

            System.out.println("---------------------------");
        }
    }

    public final double[] getColumnValues(String colName, DBTable criteria) {

        // An unknown header name returns null, which the compute methods turn into an error.
        int colNr = colNames.indexOfColumn(colName);
        if (colNr == -1)
            return null;
        DBTable tmpTable = join(criteria);
        if (tmpTable == null)
            return null;
        DBTable colTable = tmpTable.selectColumn(colNr);
        if (colTable == null)
            return null;

        // Two passes over the column. The first counts cells whose text parses as a double so the
        // array can be sized exactly, and the second fills it in the same order. Cells 3.0, null,
        // "x", "12" therefore give {3.0, 12.0}.
        int nrNumeric = 0;
        for (int i = 0; i < colTable.getRowCount(); i++)
            if (colTable.getRow(i).getAt(0) != null)
                try {
                    Double.valueOf(colTable.getRow(i).getAt(0).toString());
                    nrNumeric++;
                } catch (NumberFormatException err) {

                }
        double[] result = new double[nrNumeric];

        int pos = 0;

        for (int i = 0; i < colTable.getRowCount(); i++)
            if (colTable.getRow(i).getAt(0) != null)
                try {
                    result[pos] = Double.valueOf(colTable.getRow(i).getAt(0).toString())
                            .doubleValue();
                    pos++;
                } catch (NumberFormatException err) {
                }

        return result;
    }

    public final double[] getColumnValuesByIndex(int colNr, DBTable criteria)
            throws CalcErrorValue {

        // colNr is 1-based here, and 0 or below returns null.
        if (colNr < 1)
            return null;
        DBTable tmpTable = join(criteria);
        if (tmpTable == null)
            return null;
        // Shifts the 1-based number to the 0-based position that selectColumn expects.
        DBTable colTable = tmpTable.selectColumn(colNr - 1);
        if (colTable == null)
            return null;

        // Every matched cell must parse. One blank or non-numeric cell, or a colNr past the last
        // column, turns the result into an empty array instead of skipping the cell.
        double[] result = new double[colTable.getRowCount()];

        try {
            for (int i = 0; i < colTable.getRowCount(); i++)
                result[i] = Double.valueOf(colTable.getRow(i).getAt(0).toString())
                        .doubleValue();
        } catch (Exception err) {
            result = new double[0];
        }
        return result;
    }

    /**
     * Each compute method gathers the matched numbers by header name or by 1-based column number
     * and applies its statistic. A null from the gathering step becomes a CalcErrorValue, while an
     * empty array goes to the statistic as it is.
     */
    public final double computeMax(String colName, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return MAX.max(vals);
    }

    public final double computeMax(int colNr, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return MAX.max(vals);
    }

    public final double computeMin(String colName, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return MIN.min(vals);
    }

    public final double computeMin(int colNr, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return MIN.min(vals);
    }

    public final double computeSum(String colName, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return SUM.sum(vals);
    }

    public final double computeSum(int colNr, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return SUM.sum(vals);
    }

    public final double computeProduct(String colName, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return PRODUCT.product(vals);
    }

    public final double computeProduct(int colNr, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return PRODUCT.product(vals);
    }

    /**
     * The overload that computeDAverage uses: a String argument arrives here, and a Number, after
     * roundToInt, reaches the int overload.
     */
    public final double computeAverage(String colName, DBTable criteria)
            throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return AVERAGE.average(vals);
    }

    public final double computeAverage(int colNr, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return AVERAGE.average(vals);
    }

    /**
     * Both standard-deviation and both variance overloads read the same arrays as the other
     * statistics, differing only in the helper that is applied.
     */
    public final double computeStdev(String colName, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return STDEV.stdev(vals);
    }

    public final double computeStdev(int colNr, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return STDEV.stdev(vals);
    }

    public final double computeStdevP(String colName, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return STDEVP.stdevp(vals);
    }

    public final double computeStdevP(int colNr, DBTable criteria)
            throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return STDEVP.stdevp(vals);
    }

    public final double computeVar(String colName, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return VAR.var(vals);
    }

    public final double computeVar(int colNr, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return VAR.var(vals);
    }

    public final double computeVarP(String colName, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValues(colName, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return VARP.varp(vals);
    }

    public final double computeVarP(int colNr, DBTable criteria) throws CalcErrorValue {
        double vals[] = getColumnValuesByIndex(colNr, criteria);
        if (vals == null)
            throw new CalcErrorValue((byte) 2);
        return VARP.varp(vals);
    }

    /**
     * Counts only cells stored as Number. A text cell "12" is therefore not counted here, although
     * getColumnValues would include it as 12.
     */
    public final int countNumbers(String colName, DBTable criteria) throws CalcErrorValue {
        int colNr = colNames.indexOfColumn(colName);

        if (colNr == -1)
            throw new CalcErrorValue((byte) 2);

        int nrNumeric = 0;

        DBTable tmpTable = join(criteria);
        if (tmpTable == null)
            throw new CalcErrorValue((byte) 2);
        DBTable colTable = tmpTable.selectColumn(colNr);
        if (colTable == null)
            throw new CalcErrorValue((byte) 2);

        for (int i = 0; i < colTable.getRowCount(); i++)
            if (colTable.getRow(i).getAt(0) instanceof Number)
                nrNumeric++;

        return nrNumeric;
    }

    /**
     * Below 1 is an error, while a number past the last column counts 0 because every cell there
     * is null.
     */
    public final int countNumbers(int colNr, DBTable criteria) throws CalcErrorValue {
        if (colNr < 1)
            throw new CalcErrorValue((byte) 2);
        int nrNumeric = 0;

        DBTable tmpTable = join(criteria);
        if (tmpTable == null)
            throw new CalcErrorValue((byte) 2);

        DBTable colTable = tmpTable.selectColumn(colNr - 1);
        if (colTable == null)
            throw new CalcErrorValue((byte) 2);

        for (int i = 0; i < colTable.getRowCount(); i++)
            if (colTable.getRow(i).getAt(0) instanceof Number)
                nrNumeric++;

        return nrNumeric;
    }

    /**
     * Counts the distinct records that join keeps, without looking at any column.
     */
    public final int countMatching(DBTable criteria) throws CalcErrorValue {
        DBTable tmpTable = join(criteria);
        if (tmpTable == null)
            throw new CalcErrorValue((byte) 2);

        return tmpTable.rows.length;
    }

    public final int countNonEmpty(String colName, DBTable criteria) throws CalcErrorValue {
        int colNr = colNames.indexOfColumn(colName);

        if (colNr == -1)
            throw new CalcErrorValue((byte) 2);

        int nrNonEmpty = 0;

        DBTable tmpTable = join(criteria);

        if (tmpTable == null)
            throw new CalcErrorValue((byte) 2);

        DBTable colTable = tmpTable.selectColumn(colNr);

        if (colTable == null)
            throw new CalcErrorValue((byte) 2);

        // Any non-null cell counts, text or number; only blank and error cells, which are stored
        // as null, are left out.
        for (int i = 0; i < colTable.getRowCount(); i++)
            if (colTable.getRow(i).getAt(0) != null)
                nrNonEmpty++;

        return nrNonEmpty;
    }

    public final int countNonEmpty(int colNr, DBTable criteria) throws CalcErrorValue {
        if (colNr < 1)
            throw new CalcErrorValue((byte) 2);
        int nrNonEmpty = 0;

        DBTable tmpTable = join(criteria);
        if (tmpTable == null)
            throw new CalcErrorValue((byte) 2);

        DBTable colTable = tmpTable.selectColumn(colNr - 1);
        if (colTable == null)
            throw new CalcErrorValue((byte) 2);

        for (int i = 0; i < colTable.getRowCount(); i++)
            if (colTable.getRow(i).getAt(0) != null)
                nrNonEmpty++;

        return nrNonEmpty;
    }

    /**
     * Gives the same result as countMatching.
     */
    public final int countRecords(DBTable criteria) throws CalcErrorValue {
        return countMatching(criteria);
    }

    public final Object getSingleValue(String colName, DBTable criteria)
            throws CalcErrorValue {
        int colNr = colNames.indexOfColumn(colName);

        if (colNr == -1)
            throw new CalcErrorValue((byte) 2);

        Object value;

        DBTable tmpTable = join(criteria);
        if (tmpTable == null)
            throw new CalcErrorValue((byte) 2);
        DBTable colTable = tmpTable.selectColumn(colNr);
        if (colTable == null)
            throw new CalcErrorValue((byte) 2);
        // Exactly one matched record is required: none throws one error code, more than one throws
        // another, and the single cell that is returned may itself be null when it was blank.
        if (colTable.getRowCount() == 0)
            throw new CalcErrorValue((byte) 2);
        else if (colTable.getRowCount() == 1) {
            value = colTable.getRow(0).getAt(0);
            return value;
        } else
            throw new CalcErrorValue((byte) 5);
    }

    public final Object getSingleValue(int colNr, DBTable criteria) throws CalcErrorValue {
        Object value;
        if (colNr < 1)
            throw new CalcErrorValue((byte) 2);
        DBTable tmpTable = join(criteria);
        if (tmpTable == null)
            throw new CalcErrorValue((byte) 2);
        // Converts the 1-based number to the 0-based position before the column is selected.
        colNr--;
        DBTable colTable = tmpTable.selectColumn(colNr);
        if (colTable == null)
            throw new CalcErrorValue((byte) 2);
        if (colTable.getRowCount() == 0)
            throw new CalcErrorValue((byte) 2);
        else if (colTable.getRowCount() == 1) {
            value = colTable.getRow(0).getAt(0);
            return value;
        } else
            throw new CalcErrorValue((byte) 5);
    }
}
