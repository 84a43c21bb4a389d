/*
 * Fills selected sheet ranges with linear, growth or date series, and can also report the area
 * such a fill would cover without writing anything. Each public fill call stores its document,
 * direction, step, stop, unit and mode in fields, then applyFill walks every selected range.
 * Without copy mode, the number at the start of each row or column seeds a series: its length
 * comes from countSteps, and its values come from linearValues, growthValues or dateValues. In
 * copy mode, each line is refitted with TREND or GROWTH from its own values. The class also
 * guesses a step with LINEST, expands value arrays through CellInfoFactory, matches words against
 * built-in and custom lists, and does month and workday date arithmetic.
 */
package com.tf.calc.edit;

import com.tf.calc.CalcPreferences;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CellRangeEditor;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.exception.CalcException;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.statistical.TREND;
import com.tf.calc.func.extended.date.WORKDAY;
import com.tf.calc.func.standard.statistical.GROWTH;
import com.tf.calc.func.standard.statistical.LINEST;
import com.tf.calc.ui.UiResources;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.MergedCellTable;
import com.tf.ccdoc.RangeList;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccutil.AutoFillSupport;
import com.tf.xcom.ccutil.CellValue;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.NumberFormatUtil;
import com.tf.xcom.format.SerialNumberException;

import java.util.StringTokenizer;

/**
 * Fills selected ranges with linear, growth and date series.
 */
public class FillSeries implements AutoFillSupport {

    public static final int INVALID_TYPE = -1;

    /**
     * FILL_DOWN makes one series per row, seeded by the row's first cell and running across the
     * columns. FILL_RIGHT makes one series per column, seeded by its first cell and running down
     * the rows. applyFill and buildPreview do nothing with any other direction value.
     */
    public static final int FILL_DOWN = 1;
    public static final int FILL_RIGHT = 2;

    /**
     * convertValues and fillValues switch only on the first three types. Any other value,
     * TYPE_COPY included, falls to their default branch, which returns null or leaves the array as
     * it was.
     */
    public static final int TYPE_LINEAR = 3;
    public static final int TYPE_GROWTH = 4;
    public static final int TYPE_DATE = 5;
    public static final int TYPE_COPY = 6;

    /**
     * Step units for date fills, read by dateValues and countDateSteps. UNIT_ADD adds the step to
     * the serial number and UNIT_WEEKDAY adds working days. UNIT_YEAR and UNIT_MONTH rebuild the
     * date from its calendar fields.
     */
    public static final int UNIT_ADD = 8;
    public static final int UNIT_WEEKDAY = 9;
    public static final int UNIT_YEAR = 10;
    public static final int UNIT_MONTH = 11;

    /**
     * Direction of Fill
     */
    protected int direction = FILL_DOWN;

    /**
     * Fill type.
     */
    private int fillType = TYPE_LINEAR;

    /**
     * Fills each line of a range from a trend of its own values.
     */
    private boolean copyMode = false;

    /**
     * Type of step unit when working with date.
     */
    private int unitType = UNIT_ADD;

    /**
     * Document being filled.
     */
    protected SheetDocument document = null;

    /**
     * Step value.
     */
    private Object stepValue = null;

    /**
     * Stop value.
     */
    private Object stopValue = null;

    /**
     * Passed on to the series analysis.
     */
    private boolean useFormulas;

    /**
     * Selects how expandSeries advances to the next block.
     */
    private boolean useForwardSeries = false;

    /**
     * Built-in lists.
     */
    protected String[] builtInLists = null;

    /**
     * Array of custom lists.
     */
    protected String[] customLists = null;

    /**
     * Built-in lists and custom lists.
     */
    private String[][] allLists = null;

    /**
     * allLists stays null after construction. It is built by setCustomLists or rebuildLists, and
     * indexOfList builds it on first use from the stored preferences.
     */
    public FillSeries() {
        builtInLists = UiResources.getDefaultLists();
        if (builtInLists == null)
            builtInLists = UiResources.getDefaultLists();
    }

    /**
     * Returns the field itself, so a caller that edits the array changes what the next
     * rebuildLists splits.
     */
    public final String[] getBuiltInLists() {
        return builtInLists;
    }

    /**
     * Every call rebuilds allLists at once, so the combined table always matches the custom array
     * last passed in. A null array means no custom lists.
     */
    public final void setCustomLists(String[] s) {
        customLists = s;
        rebuildLists();
    }

    public final String[] getCustomLists() {
        return customLists;
    }

    /**
     * Null until rebuildLists has run. After that it holds the built-in lists first and the custom
     * lists after them, each split into its items.
     */
    public final String[][] getAllLists() {
        return allLists;
    }

    /**
     * Splits the built-in and custom lists into their items.
     */
    public final void rebuildLists() {
        allLists = null;
        // One row per built-in list, followed by one per custom list. For example, 4 built-in and
        // 2 custom lists give 6 rows, and rows 4 and 5 are the custom ones.
        allLists   = new String[(( builtInLists != null)  ?  builtInLists.length : 0) + 
                                ((customLists != null)    ?  customLists.length : 0)  ][];
        int n = 0; 
        for (int i = 0; i < builtInLists.length; i++) 
            allLists[n++] = splitList(builtInLists[i]);
        // With no custom lists, the table holds only the built-in rows.
        if (customLists == null)
            return;
        for (int i = 0; i < customLists.length; i++) 
            allLists[n++] = splitList(customLists[i]);
    }

    /**
     * Splits a comma separated list into its items.
     * 
     * @param w
     * @return
     */
    private final String[] splitList(String w) {
        StringTokenizer st = new StringTokenizer(w, ",");
        if (w == null)
            return null;
        w.toUpperCase();
        // countTokens sizes the array exactly, because the loop below takes the same tokens.
        // StringTokenizer treats a run of commas as one separator and keeps spaces, so "a, b,,c"
        // yields "a", " b" and "c". Case is kept here; indexOfList compares without regard to
        // case.
        String[] list = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            list[i] = st.nextToken();
            i++;
        }
        return list;
    }

    /**
     * Returns the index of the last list that contains the word, ignoring case, or -1.
     * 
     * @param w
     * @return
     */
    public final int indexOfList(String w) {
        // A null word returns -1 without building the lists.
        if (w == null)
            return -1;
        // Builds the combined table on first use, taking the custom lists from the stored
        // preferences.
        if (allLists == null)
            setCustomLists(CalcPreferences.getCustomList());
        // Searching from the last row backward means custom lists, which rebuildLists appends
        // after the built-in ones, win when a word appears in both. Both sides are upper-cased
        // before comparing, so "mon" matches "MON", and null items are skipped.
        for (int l = allLists.length - 1; l >= 0; l--) {
            for (int i = 0; i < allLists[l].length; i++) {
                if (allLists[l][i] != null && allLists[l][i].toUpperCase().compareTo(w.toUpperCase()) == 0)
                    return l;
            }
        }

        return -1;
    }

    /**
     * Holds the value last set by a fill call or by detectFillStep, which picks it from the shape
     * of the selection.
     */
    public final int getDirection() {
        return direction;
    }

    /**
     * Fills the selection as a linear series.
     * 
     * @param document
     *            The document to be changed.
     * @param direction
     *            The fill direction (FILL_DOWN or FILL_RIGHT).
     * @param useFormulas
     *            Passed on to the series analysis.
     * @param step
     *            The step value. Could be null for 0.
     * @param stop
     *            The stop value. Could be null for none.
     * @param copyMode
     *            Fill each line from a trend of its values.
     * @param forwardSeries
     *            Not used by the fill.
     */
    public final void fillLinear(SheetDocument document, int direction, boolean useFormulas, Object step, Object stop,
            boolean copyMode, boolean forwardSeries) throws CalcException, EditException {
        // The helpers read their inputs from these fields, not from parameters, so every field
        // must be set before applyFill runs. unitType is left as it was; the linear path does not
        // read it.
        fillType = TYPE_LINEAR;
        this.document = document;
        this.direction = direction;
        this.useFormulas = useFormulas;
        // stepValue and stopValue are cast to Double wherever they are read, so only Double or
        // null values work here.
        this.stepValue = step;
        this.stopValue = stop;
        this.copyMode = copyMode;

        applyFill(forwardSeries);
    }

    /**
     * Returns the ranges a linear fill would cover, without changing the document.
     */
    public final RangeList computeLinearPreview(SheetDocument document, int direction, boolean useFormulas, Object step,
            Object stop, int unitType, boolean copyMode, boolean forwardSeries) {
    
        // Stores the same fields as fillLinear, plus unitType, but then calls buildPreview, which
        // only reads the document and returns ranges.
        fillType = TYPE_LINEAR;
        this.document = document;
        this.direction = direction;
        this.useFormulas = useFormulas;
        this.stepValue = step;
        this.stopValue = stop;
        this.unitType = unitType;
        this.copyMode = copyMode;
        // The returned list carries the sheet index of the document, with one range per selected
        // range.
        return buildPreview();
    }

    /**
     * Fills the selection as a growth series.
     * 
     * @param document
     *            The document to be changed.
     * @param direction
     *            The fill direction (FILL_DOWN or FILL_RIGHT).
     * @param useFormulas
     *            Passed on to the series analysis.
     * @param step
     *            The factor. Could be null for 1.
     * @param stop
     *            The stop value. Could be null for none.
     * @param copyMode
     *            Fill each line from a trend of its values.
     * @param forwardSeries
     *            Not used by the fill.
     */
    public final void fillGrowth(SheetDocument document, int direction, boolean useFormulas, Object step, Object stop,
            boolean copyMode, boolean forwardSeries) throws CalcException, EditException {
        // growthValues treats a null step as a factor of 1, so every later cell would repeat the
        // start value.
        fillType = TYPE_GROWTH;
        this.document = document;
        this.direction = direction;
        this.useFormulas = useFormulas;
        this.stepValue = step;
        this.stopValue = stop;
        this.copyMode = copyMode;

        applyFill(forwardSeries);
    }

    /**
     * Fill the selection as a date series.
     * 
     * @param document
     *            The document to be changed.
     * @param direction
     *            The fill direction (FILL_DOWN or FILL_RIGHT)
     * @param useFormulas
     *            Passed on to the series analysis.
     * @param step
     *            The step value. Could be null for 0.
     * @param stop
     *            The stop value. Could be null for none.
     * @param unitType
     *            Type of step unit.
     * @param forwardSeries
     *            Not used by the fill.
     */
    public final void fillDate(SheetDocument document, int direction, boolean useFormulas, Object step, Object stop,
            int unitType, boolean forwardSeries) throws CalcException, EditException  {
        fillType = TYPE_DATE;
        this.document = document;
        this.direction = direction;
        this.useFormulas = useFormulas;
        this.stepValue = step;
        this.stopValue = stop;
        this.unitType = unitType;
        // Copy mode is forced off because dateValues has no trend form. A date fill always extends
        // from the first value of each line.
        this.copyMode = false;

        applyFill(forwardSeries);
    }

    private final RangeList buildPreview() {
        // Walks the same selection as applyFill, so the preview has one entry per range that
        // applyFill would process.
        CellRange r = document.getSelection();
        CcDocumentRowRange range;
        RangeList out = new RangeList();
        out.setSheetIndex(document.getSheetIndex());
        for (int ri = 0; ri < r.getCount(); ri++) {
            range = r.getRange(ri);
            switch (direction) {
            case FILL_DOWN:
                // computeDownRange returns null when only the seed columns are selected, a stop is
                // given, and the step is null or zero. The preview then shows the selected range
                // unchanged. Copy mode never grows a range, so the range itself is the preview.
                if (!copyMode) {
                    CcDocumentRowRange res = computeDownRange(range);
                    if (res != null)
                        out.add(res);
                    else
                        out.add(range);

                } else
                    out.add(range);
                break;
            case FILL_RIGHT:
                if (!copyMode) {
                    CcDocumentRowRange res = computeRightRange(range);
                    if (res != null)
                        out.add(res);
                    else
                        out.add(range);
                } else
                    out.add(range);
                break;
            }
        }
        return out;
    }

    /**
     * Fills every selected range in the current direction and passes the ranges to the document's updater.
     */
    private final void applyFill(boolean forwardSeries) throws CalcException, EditException {
        // Each selected range is filled on its own, in selection order. A range that stops with a
        // message does not prevent the later ranges from being filled.
        CellRange r = document.getSelection();
        CcDocumentRowRange range;
        for (int ri = 0; ri < r.getCount(); ri++) {
            range = r.getRange(ri);
            switch (direction) {
            case FILL_DOWN:
                // Series mode grows the line from its first value; copy mode rewrites the selected
                // cells from their own trend.
                if (!copyMode)
                    fillDownRange(range);
                else
                    copyDownRange(range);
                break;
            case FILL_RIGHT:
                if (!copyMode)
                    fillRightRange(range);
                else
                    copyRightRange(range);
                break;
            }
        }

        // The updater receives the whole selection once, after every range has been written.
        document.getUpdater().update(r);
    }

    /**
     * Refresh the formula cells included in a list.
     * 
     * @param cellList
     *            the list of cells to refresh
     * @param isShared
     *            passed on to the document
     */
    private void refreshCells(RangeList cellList, boolean isShared) throws EditException {
        SheetDocument cDocument = document;
        CcDocumentRowRange range;
        CalcCell cell;

        // For each formula cell in the listed ranges, updateCellInSheet receives the row and
        // column plus their differences from the cell's y() and x() values. Cells that are not
        // formulas are skipped.
        for (int ri = 0; ri < cellList.getCount(); ri++) {
            range = cellList.getRange(ri);
            for (int r = range.getFirstRow(); r <= range.getLastRow(); r++) {
                for (int c = range.getFirstColumn(); c <= range.getLastColumn(); c++) {
                    if (cDocument.isFormula(r, c)) {
                        cell = (CalcCell) cDocument.getCell(r, c);
                        cDocument.updateCellInSheet(cell, r,
                                c, r - cell.y(), c - cell.x(), isShared);
                    }
                }
            }
        }
    }

    /**
     * Counts the steps from the value towards the stop value, at most count. Without a stop value, returns count.
     * 
     * @param value
     * @param count
     * @return
     */
    private int countSteps(double value, int count) {
        int res = 0;

        // Without a stop value the full count is used, so the fill covers every cell the selection
        // allows.
        if (stopValue == null) return count;

        // With a stop present, both values are cast, so stepValue must also be set whenever
        // stopValue is.
        double step = ((Double) stepValue).doubleValue();
        double stop = ((Double) stopValue).doubleValue();

        // fillType selects the counter. Any other type leaves res at 0, which gives a series of no
        // steps.
        switch (fillType) {
        case TYPE_LINEAR:
            res = countLinear(value, step, stop, count);
            break;
        case TYPE_GROWTH:
            res = countGeometric(value, step, stop, count);
            break;
        case TYPE_DATE:
            // date1904 selects the workbook's date system for the serial conversions in
            // countDateSteps.
            boolean date1904 = document.getBook().getOptions().isDate1904();
            res = countDateSteps(value, step, stop, unitType, date1904, count);
            break;
        }

        return res;
    }

    private final CcDocumentRowRange computeDownRange(CcDocumentRowRange range) {
        // The first pass counts header entries: one per row, with a merged cell in the first
        // column counted once and its rows skipped. msize ends as the column width of the last
        // merged cell found, or 1 if none. Example: rows 0 to 3 with rows 1 and 2 merged two
        // columns wide give hlen 3 and msize 2.
        int hlen = 0, msize = 1;
        MergedCellTable mergedCells = document.getMergedCells();

        for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
            hlen++;
            CcDocumentRowRange mRange = mergedCells.getMergedRange(row, range.getFirstColumn());
            if (mRange != null) {
                row = mRange.getLastRow();
                msize = mRange.getColumnCount();
            }
        }
        // The second pass reads each entry's first-column value. Booleans, text and non-numeric
        // formula cells are kept as they are; numbers and numeric formula results become Double.
        // lastRef is the index of the last numeric entry, and lastEnd is its row, extended to the
        // end of its merged block.
        Object[] headerValues = new Object[hlen];
        CcDocumentRowRange[] mergedRanges = new CcDocumentRowRange[hlen];
        int lastRef = 0;
        int lastEnd = 0;

        int r = 0;
        for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
            NumericValue nv = document.getValue(row, range.getFirstColumn());
            if (nv.isBoolean())
                headerValues[r] = new Boolean(nv.getBoolean());
            else if (nv.isText())
                headerValues[r] = nv.getText();
            else if (nv.isFormula()) {

                if (nv.isNumeric()) {
                    headerValues[r] = new Double(nv.getNumber());
                    lastRef = r;
                    lastEnd = row;
                } else
                    headerValues[r] = (CalcCell) ((CellValue) nv).clone();
            } else if (nv.isNumeric()) {
                headerValues[r] = new Double(nv.getNumber());
                lastRef = r;
                lastEnd = row;
            }

            CcDocumentRowRange mRange = mergedCells.getMergedRange(row, range.getFirstColumn());
            if (mRange != null) {
                mergedRanges[r] = mRange;
                row = mRange.getLastRow();
                if (r == lastRef)
                    lastEnd = row;
            }
            r++;
        }
        // For each numeric entry, the series length is the number of msize-wide steps that fit
        // right of the seed, trimmed by countSteps. mlen and size keep the largest value across
        // entries, so all rows share one width. Non-numeric entries are skipped in the preview.
        int mlen = 0;
        int size = 0;
        int destSize = range.getColumnCount() - msize;
        for (int i = 0; i <= lastRef; i++) {
            if (!(headerValues[i] instanceof Double))
                continue;
            double initialValue = ((Double) headerValues[i]).doubleValue();
            // When only the seed columns are selected and a stop exists, the series may run to the
            // sheet's last column. A null or zero step returns null, because such a step never
            // moves toward the stop.
            if (range.getColumnCount() == msize && stopValue != null) {
                if (stepValue == null)
                    return null;
                else {
                    if (((Double) stepValue).doubleValue() == 0)
                        return null;
                }
                destSize = CcDocumentRowRange.MAX_COLUMN - range.getFirstColumn();
            }
            // Example: 7 selected columns with msize 1 give destSize 6. countSteps from 1 with
            // step 2 and stop 7 returns 3 (3, 5 and 7), so size is 3.
            destSize = (int) Math.floor(destSize / msize);
            if ((destSize % msize) > 0)
                destSize++;
            int len = countSteps(initialValue, destSize);
            int rr2 = (int) Math.floor(len * msize);
            if (i == 0) {
                mlen = len;
                size = rr2;
            } else {
                mlen = Math.max(mlen, len);
                size = Math.max(size, rr2);
            }
        }
        // The preview starts at the seed cell itself and runs down to lastEnd and across to first
        // column + size + msize - 1. In the example above, that is the first column + 3.
        CcDocumentRowRange sRange = new CcDocumentRowRange(range.getFirstRow(), range.getFirstColumn(), lastEnd,
                range.getFirstColumn() + size + msize - 1);

        return sRange;
    }

    /**
     * Sizes the series the same way as computeDownRange, checks the target area, clears it, then
     * writes rounded numbers and repeats merged seed blocks. It returns with a message and no
     * change to this range if an array formula or a merged cell is in the way.
     */
    private final void fillDownRange(CcDocumentRowRange range) throws CalcException, EditException {
        int hlen = 0, msize = 1;
        MergedCellTable mergedCells = document.getMergedCells();

        for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
            hlen++;
            CcDocumentRowRange mRange = mergedCells.getMergedRange(row, range.getFirstColumn());
            if (mRange != null) {
                row = mRange.getLastRow();
                msize = mRange.getColumnCount();
            }
        }
        Object[] headerValues = new Object[hlen];
        CcDocumentRowRange[] mergedRanges = new CcDocumentRowRange[hlen];
        int lastRef = 0;
        int lastEnd = range.getLastRow();

        int r = 0;
        for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
            NumericValue nv = document.getValue(row, range.getFirstColumn());
            if (nv.isBoolean())
                headerValues[r] = new Boolean(nv.getBoolean());
            else if (nv.isText())
                headerValues[r] = nv.getText();
            else if (nv.isFormula()) {

                if (nv.isNumeric()) {
                    headerValues[r] = new Double(nv.getNumber());
                    lastRef = r;
                    lastEnd = row;
                } else
                    headerValues[r] = (CalcCell) ((CellValue) nv).clone();
            } else if (nv.isNumeric()) {
                headerValues[r] = new Double(nv.getNumber());
                lastRef = r;
                lastEnd = row;
            }

            CcDocumentRowRange mRange = mergedCells.getMergedRange(row, range.getFirstColumn());
            if (mRange != null) {
                mergedRanges[r] = mRange;
                row = mRange.getLastRow();
                if (r == lastRef)
                    lastEnd = row;
            }
            r++;
        }
        int mlen = 0;
        int size = 0;
        int destSize = range.getColumnCount() - msize;
        for (int i = 0; i <= lastRef; i++) {
            // Unlike the preview, any non-number up to the last numeric entry stops the fill with
            // IllegalStateException before anything is written.
            if (!(headerValues[i] instanceof Double))
                throw new IllegalStateException("Fill Value is not Number !");

            double initialValue = ((Double) headerValues[i]).doubleValue();
            // Same early exit as in computeDownRange, except that here it returns without writing
            // anything.
            if (range.getColumnCount() == msize && stopValue != null) {
                if (stepValue == null)
                    return;
                else {
                    if (((Double) stepValue).doubleValue() == 0)
                        return;
                }
                destSize = CcDocumentRowRange.MAX_COLUMN - range.getFirstColumn();
            }
            destSize = (int) Math.floor(destSize / msize);
            if ((destSize % msize) > 0)
                destSize++;
            int len = countSteps(initialValue, destSize);
            int rr2 = (int) Math.floor(len * msize);
            if (i == 0) {
                mlen = len;
                size = rr2;
            } else {
                mlen = Math.max(mlen, len);
                size = Math.max(size, rr2);
            }
        }
        // The target area leaves out the seed columns. It starts msize columns right of the first
        // column, ends at the preview's last column, and runs from the first row down to lastEnd.
        CcDocumentRowRange middleRange = new CcDocumentRowRange(range.getFirstRow(), range.getFirstColumn() + msize,
                lastEnd, range.getFirstColumn() + size + msize - 1);
        // findIncluding lists the array formulas touching the target, and findWithin lists those
        // lying wholly inside it. A shorter second list means an array formula crosses the edge,
        // so the fill stops before any cell of this range changes.
        RangeFormulaList formulaList = document.getArrayFormulaTable().findIncluding(middleRange);
        RangeFormulaList tempList = formulaList.findWithin(middleRange);
        if (tempList.size() < formulaList.size()) {
            UiResources.showMessage(50);
            return;
        }

        // Any merged cell overlapping the target also stops the fill with the range untouched.
        if (mergedCells.findIntersecting(middleRange) != null) {
            UiResources.showMessage(37);
            return;
        }
        // From here on, range covers the seed columns plus the target area; the write loop below
        // walks it.
        range.setColumns(range.getFirstColumn(), range.getFirstColumn() + size + msize - 1);
        range.setRows(range.getFirstRow(), lastEnd);
        // One row per header entry up to lastRef. Each row holds the seed in slot 0 and mlen
        // computed values after it, filled in place by fillValues and then rounded. Example: seed
        // 1, step 2, stop 7 and mlen 3 give [1, 3, 5, 7].
        Double[][] results = new Double[lastRef + 1][mlen + 1];
        for (int i = 0; i <= lastRef; i++) {
            Object v = headerValues[i];
            if (v instanceof Double)
                results[i][0] = ((Double) v);
            else if ((v instanceof CalcCell) && ((CalcCell) v).isNumeric())
                results[i][0] = new Double(((CalcCell) v).getNumber());

            fillValues(results[i]);
            roundValues((Object[]) results[i]);
        }
        // Checks every target cell against the merged cells, treating a merged seed's whole height
        // as one entry. A mismatch shows the message and returns before clearRange, so the cells
        // stay as they were.
        int rr = 0;
        for (int row = middleRange.getFirstRow(); row <= middleRange.getLastRow(); row++) {
            CcDocumentRowRange rc = mergedRanges[rr];
            int cc = 0;
            for (int col = middleRange.getFirstColumn(); col <= middleRange.getLastColumn(); col++) {
                if (rc == null && (mergedCells.getMergedRange(row, col) != null)) {
                    UiResources.showMessage(37);
                    return;
                }
                if (rc != null) {
                    CcDocumentRowRange thisRange = mergedCells.getMergedRange(row, col);
                    if (thisRange != null) {
                        if (!thisRange.getSize().matches(middleRange.getSize())) {
                            UiResources.showMessage(37);
                            return;
                        }
                    }
                }
                cc++;
            }
            if (rc != null)
                row = rc.getLastRow();
            rr++;
        }

        // Clearing first removes old contents, so target cells that get no result end up empty.
        document.clearRange(middleRange);
        CellRangeEditor helper = document.getRangeEditor();
        rr = 0;
        for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
            // Each written value takes the number format of its row's seed cell.
            short fmt = document.getFormatIndex(row, range.getFirstColumn());
            CcDocumentRowRange rc = mergedRanges[rr];
            int cc = 0;
            for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
                // The seed column block is skipped, and so is any column beyond the computed
                // values. cc counts msize-wide steps, so results[rr][cc] is the value for step cc.
                if (col == range.getFirstColumn() || cc >= results[0].length) {
                    col += msize - 1;
                    cc++;
                    continue;
                }
                // A null result, which comes from passing the stop, empties the cell and keeps its
                // format. Example: seed 1, step 2, stop 6 gives a count of 3, but linearValues
                // yields 3, 5 and null, so the third target cell is left empty.
                if (results[rr][cc] == null) {
                    short oldFmt = document.getFormatIndex(row, col);
                    document.setValue(row, col, (NumericValue)null);
                    document.setFormatIndex(row, col, oldFmt);
                } else if (results[rr][cc] instanceof Double) {
                    // Infinite or NaN results are stored as an error cell rather than a number.
                    if (Double.isInfinite(results[rr][cc].doubleValue()) || Double.isNaN(results[rr][cc].doubleValue()))
                        document.setError(row, col, (byte) 0x24, fmt);
                    else
                        document.setNumber(row, col, results[rr][cc].doubleValue(), fmt);
                }
                // A merged seed is repeated at each step: a copy of its block is moved to the
                // current cell and merged there, and the range editor receives the merged block.
                if (rc != null) {
                    CcDocumentRowRange nRange = (CcDocumentRowRange)rc.clone();
                    nRange.moveTo(row, col);
                    helper.editRange(mergedCells.merge(nRange));
                }
                // Jumps past the rest of the msize-wide step so the next value lands on the next
                // block.
                col += msize - 1;
                cc++;
            }
            if (rc != null)
                row = rc.getLastRow();
            rr++;
        }
    }

    /**
     * Copy mode: each selected row is read across the selected columns and rewritten in place from
     * a trend of its own values. No cells outside the selection are touched.
     */
    private final void copyDownRange(CcDocumentRowRange range) {
        int rr = 0;
        for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
            Object[] headerValues = new Object[range.getColumnCount()];
            int r = 0;
            for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
                if (document.isEmpty(row, col))
                    headerValues[r] = null;
                else if (document.isBoolean(row, col))
                    headerValues[r] = new Boolean(document.getCell(row, col).getBoolean());
                else if (document.isFormula(row, col)) {
                    if (fillType != TYPE_GROWTH)
                        headerValues[r] = new Double(document.getNumericValue(row, col));
                    else
                        headerValues[r] = (CalcCell) ((CellValue) document.getCell(row, col)).clone();
                } else if (document.isText(row, col))
                    headerValues[r] = document.getText(row, col);
                else if (document.isNumber(row, col))
                    headerValues[r] = new Double(document.getValue(row, col).getNumber());
                else
                    headerValues[r] = null;
                r++;
            }
            Object[] mladderValues = null;

            // convertValues returns null when the row's first cell holds no number or the trend
            // calculation fails. Such a row is left as it is.
            mladderValues = convertValues(headerValues);
            if (mladderValues == null)
                continue;

            roundValues(mladderValues);

            r = 0;
            CcFormatCellFormat fmt = null;
            short rFormat = 0;
            // Null slots are skipped and their cells left alone. A row only gets here with a
            // number in its first slot, so rFormat and fmt come from the first column before any
            // later column is written. Each later cell is emptied and given that cell format.
            for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
                if (mladderValues[r] == null) {
                    r++;
                    continue;
                }
                if (col == range.getFirstColumn()) {
                    rFormat = document.getFormatIndex(row, col);
                    fmt = document.getCellFormat(row, col);
                } else {
                    document.getSheet(row).setCell(col, null);
                    document.setFormatIndex(row, col, (short) document.getBook().getFormatTable().indexOf(fmt));
                }
                // Each value is written by its type. Numbers that are infinite or NaN become error
                // cells with the first column's format.
                if (mladderValues[r] instanceof CalcCell) {
                    document.getSheet(row).setCell(col, (CalcCell) ((CalcCell) mladderValues[r]).clone());
                    CalcCell cell = (CalcCell) document.getCell(row, col);
                    try {
                        // An EditException from updateCell is caught and ignored, and the copied
                        // cell stays in place.
                        document.updateCell(cell, false);
                    } catch (EditException ex) {
                    }
                }
                if (mladderValues[r] instanceof Double) {
                    if (Double.isInfinite(((Double) mladderValues[r]).doubleValue())
                            || Double.isNaN(((Double) mladderValues[r]).doubleValue()))
                        document.setError(row, col, (byte) 0x24, rFormat);
                    else
                        document.setNumber(row, col, ((Double) mladderValues[r]).doubleValue(), rFormat);
                } else if (mladderValues[r] instanceof Boolean)
                    document.setBoolean(row, col, ((Boolean) mladderValues[r]).booleanValue(), rFormat);
                else if (mladderValues[r] instanceof String)
                    document.setText(row, col, document.getBook().createText((String) mladderValues[r]), rFormat);
                else if (mladderValues[r] instanceof FormatEntry) {
                    document.setNumber(row, col, ((FormatEntry) mladderValues[r]).getValue().doubleValue(),
                            (short) document.getBook().getFormatTable().indexOf(((FormatEntry) mladderValues[r]).getFormat()));
                }
                r++;
            }
        }
    }

    /**
     * Column-wise counterpart of computeDownRange. Header entries come from the first row, msize
     * is the row height of the last merged cell found there, and the series runs down the rows.
     */
    private final CcDocumentRowRange computeRightRange(CcDocumentRowRange range) {
        int hlen = 0, msize = 1;
        MergedCellTable mergedCells = document.getMergedCells();

        for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
            hlen++;
            CcDocumentRowRange mRange = mergedCells.getMergedRange(range.getFirstRow(), col);
            if (mRange != null) {
                col = mRange.getLastColumn();
                msize = mRange.getRowCount();
            }
        }
        Object[] headerValues = new Object[hlen];
        CcDocumentRowRange[] mergedRanges = new CcDocumentRowRange[hlen];
        int lastRef = 0;
        int lastEnd = 0;

        int r = 0;
        for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
            NumericValue nv = document.getValue(range.getFirstRow(), col);
            if (nv.isBoolean())
                headerValues[r] = new Boolean(nv.getBoolean());
            else if (nv.isText())
                headerValues[r] = nv.getText();
            else if (nv.isFormula()) {

                if (nv.isNumeric()) {
                    headerValues[r] = new Double(nv.getNumber());
                    lastRef = r;
                    lastEnd = col;
                } else
                    headerValues[r] = (CalcCell) ((CellValue) nv).clone();
            } else if (nv.isNumeric()) {
                headerValues[r] = new Double(nv.getNumber());
                lastRef = r;
                lastEnd = col;
            }

            CcDocumentRowRange mRange = mergedCells.getMergedRange(range.getFirstRow(), col);
            if (mRange != null) {
                mergedRanges[r] = mRange;
                col = mRange.getLastColumn();
                if (r == lastRef)
                    lastEnd = col;
            }
            r++;
        }
        int mlen = 0;
        int size = 0;
        // destSize starts as the rows below the seed. With only the seed rows selected and a stop
        // set, it grows to the sheet's last row.
        int destSize = range.getRowCount() - msize;
        for (int i = 0; i <= lastRef; i++) {
            if (!(headerValues[i] instanceof Double))
                continue;
            double initialValue = ((Double) headerValues[i]).doubleValue();
            if (range.getRowCount() == msize && stopValue != null) {
                if (stepValue == null)
                    return null;
                else {
                    if (((Double) stepValue).doubleValue() == 0)
                        return null;
                }
                destSize = CcDocumentRowRange.MAX_ROW - range.getFirstRow();
            }
            destSize = (int) Math.floor(destSize / msize);
            if ((destSize % msize) > 0)
                destSize++;
            int len = countSteps(initialValue, destSize);
            int rr2 = (int) Math.floor(len * msize);
            if (i == 0) {
                mlen = len;
                size = rr2;
            } else {
                mlen = Math.max(mlen, len);
                size = Math.max(size, rr2);
            }
        }
        // The preview covers the seed row to first row + size + msize - 1, and the first column to
        // lastEnd, the column of the last numeric entry.
        CcDocumentRowRange sRange = new CcDocumentRowRange(range.getFirstRow(), range.getFirstColumn(),
                range.getFirstRow() + size + msize - 1, lastEnd);

        return sRange;
    }

    /**
     * Column-wise counterpart of fillDownRange, with the same checks and the same order: size,
     * check, clear, then write.
     */
    private final void fillRightRange(CcDocumentRowRange range) throws CalcException, EditException {
        int hlen = 0, msize = 1;
        MergedCellTable mergedCells = document.getMergedCells();

        for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
            hlen++;
            CcDocumentRowRange mRange = mergedCells.getMergedRange(range.getFirstRow(), col);
            if (mRange != null) {
                col = mRange.getLastColumn();
                msize = mRange.getRowCount();
            }
        }
        Object[] headerValues = new Object[hlen];
        CcDocumentRowRange[] mergedRanges = new CcDocumentRowRange[hlen];
        int lastRef = 0;
        int lastEnd = range.getLastColumn();

        int r = 0;
        for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
            NumericValue nv = document.getValue(range.getFirstRow(), col);
            if (nv.isBoolean())
                headerValues[r] = new Boolean(nv.getBoolean());
            else if (nv.isText())
                headerValues[r] = nv.getText();
            else if (nv.isFormula()) {

                if (nv.isNumeric()) {
                    headerValues[r] = new Double(nv.getNumber());
                    lastRef = r;
                    lastEnd = col;
                } else
                    headerValues[r] = (CalcCell) ((CellValue) nv).clone();
            } else if (nv.isNumeric()) {
                headerValues[r] = new Double(nv.getNumber());
                lastRef = r;
                lastEnd = col;
            }

            CcDocumentRowRange mRange = mergedCells.getMergedRange(range.getFirstRow(), col);
            if (mRange != null) {
                mergedRanges[r] = mRange;
                col = mRange.getLastColumn();
                if (r == lastRef)
                    lastEnd = col;
            }
            r++;
        }
        int mlen = 0;
        int size = 0;
        int destSize = range.getRowCount() - msize;
        for (int i = 0; i <= lastRef; i++) {
            if (!(headerValues[i] instanceof Double))
                throw new IllegalStateException("Fill Value is not Number !");

            double initialValue = ((Double) headerValues[i]).doubleValue();
            if (range.getRowCount() == msize && stopValue != null) {
                if (stepValue == null)
                    return;
                else {
                    if (((Double) stepValue).doubleValue() == 0)
                        return;
                }
                destSize = CcDocumentRowRange.MAX_ROW - range.getFirstRow();
            }
            destSize = (int) Math.floor(destSize / msize);
            if ((destSize % msize) > 0)
                destSize++;
            int len = countSteps(initialValue, destSize);
            int rr2 = (int) Math.floor(len * msize);
            if (i == 0) {
                mlen = len;
                size = rr2;
            } else {
                mlen = Math.max(mlen, len);
                size = Math.max(size, rr2);
            }
        }
        // The target area starts msize rows below the first row, so the seed rows are never
        // overwritten.
        CcDocumentRowRange middleRange = new CcDocumentRowRange(range.getFirstRow() + msize, range.getFirstColumn(),
                range.getFirstRow() + size + msize - 1, lastEnd);
        RangeFormulaList formulaList = document.getArrayFormulaTable().findIncluding(middleRange);
        RangeFormulaList tempList = formulaList.findWithin(middleRange);
        if (tempList.size() < formulaList.size()) {
            UiResources.showMessage(50);
            return;
        }

        if (mergedCells.findIntersecting(middleRange) != null) {
            UiResources.showMessage(37);
            return;
        }
        range.setColumns(range.getFirstColumn(), lastEnd);
        range.setRows(range.getFirstRow(), range.getFirstRow() + size + msize - 1);

        // Indexed as [column entry][step]. Slot 0 holds the seed and fillValues fills the
        // following steps in place.
        Double[][] results = new Double[lastRef + 1][mlen + 1];
        for (int i = 0; i <= lastRef; i++) {
            Object v = headerValues[i];
            if (v instanceof Double)
                results[i][0] = ((Double) v);
            else if (v instanceof CalcCell) {
                if (((CalcCell) v).isNumeric())
                    results[i][0] = new Double(((CalcCell) v).getNumber());
            }

            fillValues(results[i]);
            roundValues((Object[]) results[i]);
        }
        int cc = 0;
        for (int col = middleRange.getFirstColumn(); col <= middleRange.getLastColumn(); col++) {
            CcDocumentRowRange rc = mergedRanges[cc];
            int rr = 0;
            for (int row = middleRange.getFirstRow(); row <= middleRange.getLastRow(); row++) {

                if (rc == null && (mergedCells.getMergedRange(row, col) != null)) {
                    UiResources.showMessage(37);
                    return;
                }
                if (rc != null) {
                    CcDocumentRowRange thisRange = mergedCells.getMergedRange(row, col);
                    if (thisRange != null) {
                        if (!thisRange.getSize().matches(middleRange.getSize())) {
                            UiResources.showMessage(37);
                            return;
                        }
                    }
                }
                rr++;
            }
            if (rc != null)
                col = rc.getLastColumn();
            cc++;
        }

        document.clearRange(middleRange);
        CellRangeEditor helper = document.getRangeEditor();
        cc = 0;
        for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
            // Each value takes the number format of its column's seed cell in the first row.
            short fmt = document.getFormatIndex(range.getFirstRow(), col);
            CcDocumentRowRange rc = mergedRanges[cc];
            int rr = 0;
            for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
                // The seed row block is skipped, and so is any row beyond the computed values. rr
                // counts msize-high steps.
                if (row == range.getFirstRow() || rr >= results[0].length) {
                    row += msize - 1;
                    rr++;
                    continue;
                }
                if (results[cc][rr] == null) {
                    short oldFmt = document.getFormatIndex(row, col);
                    document.setValue(row, col, (NumericValue)null);
                    document.setFormatIndex(row, col, oldFmt);
                } else if (results[cc][rr] instanceof Double) {
                    if (Double.isInfinite(results[cc][rr].doubleValue()) || Double.isNaN(results[cc][rr].doubleValue()))
                        document.setError(row, col, (byte) 0x24, fmt);
                    else
                        document.setNumber(row, col, results[cc][rr].doubleValue(), fmt);
                }
                if (rc != null) {
                    CcDocumentRowRange nRange = (CcDocumentRowRange)rc.clone();
                    nRange.moveTo(row, col);
                    helper.editRange(mergedCells.merge(nRange));
                }
                row += msize - 1;
                rr++;
            }
            if (rc != null)
                col = rc.getLastColumn();
            cc++;
        }
    }

    /**
     * Column-wise copy mode: each selected column is read down the selected rows and rewritten
     * from a trend of its own values.
     */
    private final void copyRightRange(CcDocumentRowRange range) {
        int rr = 0;
        for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
            Object[] headerValues = new Object[range.getRowCount()];
            int r = 0;
            for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
                if (document.isEmpty(row, col))
                    headerValues[r] = null;
                else if (document.isBoolean(row, col))
                    headerValues[r] = new Boolean(document.getCell(row, col).getBoolean());
                else if (document.isFormula(row, col)) {
                    if (fillType != TYPE_GROWTH)
                        headerValues[r] = (CalcCell) ((CellValue) document.getCell(row, col)).clone();
                    else
                        headerValues[r] = new Double(document.getNumericValue(row, col));
                } else if (document.isNumber(row, col))
                    headerValues[r] = new Double(document.getCell(row, col).getNumber());
                else if (document.isText(row, col))
                    headerValues[r] = document.getText(row, col);
                else
                    headerValues[r] = null;
                r++;
            }
            Object[] mladderValues = null;

            mladderValues = convertValues(headerValues);
            if (mladderValues == null)
                continue;

            roundValues(mladderValues);

            r = 0;
            short rFormat = 0;
            CcFormatCellFormat fmt = null;
            for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
                if (mladderValues[r] == null) {
                    r++;
                    continue;
                }
                // The first row supplies the formats. Later cells are emptied, and their format is
                // set only when a cell format was found.
                if (row == range.getFirstRow()) {
                    rFormat = document.getFormatIndex(row, col);
                    fmt = document.getCellFormat(row, col);
                } else {
                    document.getSheet(row).setCell(col, null);
                    if (fmt != null)
                        document.setFormatIndex(row, col, (short) document.getBook().getFormatTable().indexOf(fmt));
                }
                if (mladderValues[r] instanceof CalcCell) {
                    document.getSheet(row).setCell(col, (CalcCell) ((CalcCell) mladderValues[r]).clone());
                    CalcCell cell = (CalcCell) document.getCell(row, col);
                    try {
                        document.updateCell(cell, false);
                    } catch (EditException ex) {
                    }
                } else if (mladderValues[r] instanceof Double) {
                    if (Double.isInfinite(((Double) mladderValues[r]).doubleValue())
                            || Double.isNaN(((Double) mladderValues[r]).doubleValue()))
                        document.setError(row, col, (byte) 0x24, rFormat);
                    else
                        document.setNumber(row, col, ((Double) mladderValues[r]).doubleValue(), rFormat);
                } else if (mladderValues[r] instanceof Boolean)
                    document.setBoolean(row, col, ((Boolean) mladderValues[r]).booleanValue(), rFormat);
                else if (mladderValues[r] instanceof String)
                    document.setText(row, col, document.getBook().createText((String) mladderValues[r]), rFormat);
                else if (mladderValues[r] instanceof FormatEntry) {
                    document.setNumber(row, col, ((FormatEntry) mladderValues[r]).getValue().doubleValue(),
                            (short) document.getBook().getFormatTable().indexOf(((FormatEntry) mladderValues[r]).getFormat()));
                }
                r++;
            }
        }
    }

    private final Object[] convertValues(Object[] headerValues) {
        Object[] mladderValues = null;

        switch (fillType) {
        case TYPE_LINEAR:
            mladderValues = linearValues(toDoubles(headerValues));
            break;
        case TYPE_GROWTH:
            mladderValues = growthValues(toDoubles(headerValues));
            break;
        case TYPE_DATE:
            mladderValues = dateValues(toDoubles(headerValues));
            break;
        default:
            if (DebugFlags.DEBUG)
                System.out.println("ERROR : no supported type in FillSeriesDlg");
            break;
        }
        return mladderValues;
    }

    /**
     * Works in place: each calculation writes into the given array and returns that same array, so
     * the return value is not needed. When a calculation returns null, the array keeps its input.
     */
    private final void fillValues(Double[] values) {
        switch (fillType) {
        case TYPE_LINEAR:
            linearValues(values);
            break;
        case TYPE_GROWTH:
            growthValues(values);
            break;
        case TYPE_DATE:
            dateValues(values);
            break;
        default:
            if (DebugFlags.DEBUG)
                System.out.println("ERROR : no supported type in FillSeriesDlg");
            break;
        }
    }

    /**
     * Double entries are kept and CalcCell entries give their getResult(). Text, booleans and
     * nulls become null and count as gaps in the trend fits.
     */
    private final Double[] toDoubles(Object[] headerValue) {
        Double[] values = new Double[headerValue.length];

        for (int i = 0; i < headerValue.length; i++) {
            if (headerValue[i] instanceof Double)
                values[i] = (Double) headerValue[i];
            else if (headerValue[i] instanceof CalcCell)
                values[i] = new Double(((CalcCell) headerValue[i]).getResult());
            else
                values[i] = null;
        }

        return values;
    }

    /**
     * Repeats the analysed series until it is at least as long as the data.
     * 
     * @param data
     * @return the expanded values, or null if the series is empty
     */
    private final Object[] expandSeries(Object[] data) {
        Object[] cellsToFill = null;
        Object[] tmp = null;
        int fillStepSize = 0;
        // analyze() runs once. The block taken after the first advance() sets the step size, and
        // blocks of that size are appended until the result is at least as long as data. Example:
        // 5 data values and blocks of 2 give 6 values.
        CellInfoFactory factory = new CellInfoFactory(data, this, false, useFormulas);

        factory.analyze();
        CellInfoFactory ci = factory.advance();

        cellsToFill = ci.getValues();
        fillStepSize = cellsToFill.length;

        // An empty block returns null; otherwise the loop below would never get longer.
        if (fillStepSize == 0)
            return null;

        while (data.length > cellsToFill.length) {
            tmp = new Object[cellsToFill.length + fillStepSize];
            System.arraycopy(cellsToFill, 0, tmp, 0, cellsToFill.length);

            // useForwardSeries picks advance() or nextSeries() for each further block, and the
            // factory returned is used for the next one.
            if (useForwardSeries)
                ci = ci.advance();
            else
                ci = ci.nextSeries();

            Object[] fillCellValues = ci.getValues();

            System.arraycopy(fillCellValues, 0, tmp, cellsToFill.length, fillStepSize);
            cellsToFill = tmp;
        }

        return cellsToFill;
    }

    /**
     * Expands the values to the given length by continuing their series.
     * 
     * @param values
     * @param types
     * @param length
     *            must not be smaller than the count of values
     * @param forward
     * @param onlyKnownSeries
     * @param onlyBlocks
     * @param localUseFormulas
     * @return the expanded and rounded values
     */
    public final Object[] expandArray(Object[] values, TypedValue[] types, int length, boolean forward, boolean onlyKnownSeries,
            boolean onlyBlocks, boolean localUseFormulas) {

        // The result must hold at least the input values, so a shorter length is rejected.
        if (length < values.length)
            throw new IllegalArgumentException();

        int i = 0;
        int fillStepSize = 0;
        Object[] results = new Object[length];

        CellInfoFactory factory = new CellInfoFactory(values, types, this, true, localUseFormulas);
        factory.analyze();

        // Copies blocks of values.length, cutting the last block to what remains. Example: 3
        // values and length 8 give blocks of 3, 3 and 2.
        while (i < results.length) {
            Object[] fillCellValues = factory.getValues();
            if (results.length - i >= values.length) {
                System.arraycopy(fillCellValues, 0, results, i, values.length);
                fillStepSize = values.length;
            } else {
                System.arraycopy(fillCellValues, 0, results, i, results.length - i);
                fillStepSize = results.length - i;
            }
            i += fillStepSize;

            // Forward: a known numeric series outside block mode replaces the factory with
            // nextSeries(); otherwise advance() is called on the same factory and its return is
            // ignored. Backward reverses this: a known numeric series advances in place, and
            // anything else switches to nextSeries().
            if (forward) {
                if (onlyKnownSeries && !onlyBlocks && (factory.getEntry(0).getTypedValue().getType() == CellInfoFactory.KIND_NUMBER)) {
                    factory = factory.nextSeries();
                } else {
                    factory.advance();
                }
            } else {
                if (onlyKnownSeries && (factory.getEntry(0).getTypedValue().getType() == CellInfoFactory.KIND_NUMBER)) {
                    factory.advance();
                } else {
                    factory = factory.nextSeries();
                }
            }
        }

        // Only Double entries are rounded; text and other values pass through unchanged.
        roundValues(results);

        return results;
    }

    /**
     * Replaces Double entries in place with their rounded value. Nulls and other types are left
     * alone.
     */
    private void roundValues(Object[] cellValues) {
        int i;

        for (i = 0; i < cellValues.length; i++) {
            if ((cellValues[i] != null) && (cellValues[i] instanceof Double)) {
                cellValues[i] = roundValue((Double) cellValues[i]);
            }
        }
    }

    private Double roundValue(Double theValue) {
        Double ZERO = new Double(0.0);

        // An exact zero returns at once without ViewUtils.round. Double.equals tells -0.0 from
        // 0.0, so a negative zero still goes through the rounding call.
        if (theValue.equals(ZERO)) {
            return ZERO;
        } else {
            double d = theValue.doubleValue();

            return new Double(ViewUtils.round(d));
        }
    }

    /**
     * Counts multiplications by theStep from firstStep until the value reaches or passes stop, at
     * most count. The step that reaches or passes the stop is counted. Example: 2 with factor 3
     * and stop 50 gives 6, 18 and 54, so 3; growthValues then turns 54 into null because it lies
     * past the stop.
     */
    private final int countGeometric(double firstStep, double theStep, double stop, int count) {
        double first = firstStep;
        int res = 0;

        /* Step to break ? */
        if (((theStep > 0) && (stop < first)) || ((theStep < 0) && (stop > first)))
            return res;

        /* Count guard */
        if ((theStep == 0) || (theStep == 1))
            return res;

        /* Direction of the count */
        boolean up = (theStep > 0) && (stop > first);

        // A factor of 0 or 1 has already returned 0, because the value would stay at 0 or never
        // change.
        for (int i = 0; i < count; i++) {

            if (up && first >= stop)
                break;
            else if (!up && first <= stop)
                break;

            first *= theStep;
            res++;
        }
        return res;
    }

    /**
     * Counts date steps that do not pass the stop, at most count. A step that passes the stop is
     * not counted. Example, UNIT_ADD: start 100, step 7, stop 120 gives 2 (107 and 114, then 121
     * passes).
     */
    private final int countDateSteps(double first, double step, double stop, int unit, boolean date1904, int count) {
        int res = 0;

        // Step to break ?
        if (((step > 0) && (stop < first)) || ((step < 0) && (stop > first))) {
            return res;
        }

        // Direction of the count
        boolean up = (step > 0) && (stop > first);

        // months keeps the value taken as the day from the first date only, so later UNIT_YEAR
        // steps start again from that day rather than from a day shortened by an earlier month.
        int months = 0;

        for (int i = 0; i < count; i++) {
            switch (unit) {
            // UNIT_ADD moves the serial number by the step directly.
            case UNIT_ADD:
                first += step;
                break;
            // UNIT_WEEKDAY adds the step, truncated to an int, as working days. The time of day of
            // the current value is added back to the new date.
            case UNIT_WEEKDAY:
                int[] dateTime = NumberFormatUtil.toTimeFields(first);
                int workDayCount = (int) step;

                first = addWorkdays(date1904, first, workDayCount)
                        + NumberFormatUtil.timeToSerial(dateTime[0], dateTime[1], dateTime[2], dateTime[3]);
                break;
            // UNIT_YEAR passes date fields 1, 2 and 3 to addMonthsToDate as year, month and day,
            // with the step as the month count. On SerialNumberException the value stays as it was
            // and counting goes on.
            case UNIT_YEAR:
                try {
                    int[] dateComponents = NumberFormatUtil.toDateFields(date1904, first);
                    int[] timeComponents = NumberFormatUtil.toTimeFields(first);
                    months = (months == 0) ? dateComponents[3] : months;
                    int monthsToAdd = (int) step;
                    int[] dateFields = addMonthsToDate(date1904, dateComponents[1], dateComponents[2], months, monthsToAdd);

                    first = NumberFormatUtil.dateToSerial(date1904, dateFields[0], dateFields[1], dateFields[2]);
                    first += NumberFormatUtil.timeToSerial(timeComponents[0], timeComponents[1], timeComponents[2],
                            timeComponents[3]);
                } catch (SerialNumberException ex) {
                    if (DebugFlags.DEBUG)
                        System.out.println("ERROR : serial number conversion error in AutoFill::fillDate");
                }
                break;
            // UNIT_MONTH adds the step to date field 1, then rebuilds the serial from fields 1 to
            // 3 and adds back the time of day.
            case UNIT_MONTH:
                try {
                    int[] dateComponents = NumberFormatUtil.toDateFields(date1904, first);
                    int[] timeComponents = NumberFormatUtil.toTimeFields(first);
                    dateComponents[1] += step;

                    first = NumberFormatUtil.dateToSerial(date1904, dateComponents[1], dateComponents[2], dateComponents[3]);
                    first += NumberFormatUtil.timeToSerial(timeComponents[0], timeComponents[1], timeComponents[2],
                            timeComponents[3]);
                } catch (SerialNumberException ex) {
                    if (DebugFlags.DEBUG)
                        System.out.println("ERROR : serial number conversion error in AutoFill::fillDate");
                }
                break;
            }

            // Complete ?
            if ((up && first > stop) || (!up && first < stop)) {
                break;
            }

            res++;
        }

        return res;
    }

    /**
     * Fills slots 1 and onward in place from slot 0, which is left unchanged.
     */
    private final Double[] dateValues(Double[] initialValues) {
        Double step = null;
        Double stop = null;
        double thisValue;
        double lastValue;
        int months = 0;

        // With no start value, nothing can be extended; null tells callers to leave the line as it
        // is.
        if (initialValues[0] == null)
            return null;

        // A null step becomes 0, so with UNIT_ADD every slot repeats the start.
        if (stepValue == null)
            step = new Double(0);
        else
            step = (Double) stepValue;

        if (stopValue != null)
            stop = (Double) stopValue;

        lastValue = initialValues[0].doubleValue();

        // doesn't forget 1 !
        for (int i = 1; i < initialValues.length; i++) {
            // The stop test uses the last value plus the raw step, whatever the unit. Once a slot
            // fails it, lastValue stops changing, so every later slot is null too.
            if (step.doubleValue() > 0) {
                if (stop != null && (lastValue + step.doubleValue()) > stop.doubleValue()) {
                    initialValues[i] = null;
                    continue;
                }
            } else {
                if (stop != null && (lastValue + step.doubleValue()) < stop.doubleValue()) {
                    initialValues[i] = null;
                    continue;
                }
            }

            switch (unitType) {
            case UNIT_ADD:
                lastValue += step.doubleValue();
                break;

            case UNIT_WEEKDAY:
                int[] dateTime = NumberFormatUtil.toTimeFields(lastValue);
                // holidays holds the step truncated to an int and is the working-day count passed
                // to addWorkdays. The time of day of lastValue is added back.
                int holidays = (int) step.doubleValue();
                lastValue = addWorkdays(document.getBook().getOptions().isDate1904(), lastValue, holidays)
                        + NumberFormatUtil.timeToSerial(dateTime[0], dateTime[1], dateTime[2], dateTime[3]);
                break;

            case UNIT_YEAR:
                try {
                    int[] dateComponents = NumberFormatUtil.toDateFields(
                            document.getBook().getOptions().isDate1904(), lastValue);
                    int[] timeComponents = NumberFormatUtil.toTimeFields(lastValue);
                    // Only the first date sets months. Example: starting on day 31 with step 1, a
                    // 30-day month gets day 30, and the following month gets day 31 again because
                    // months still holds 31.
                    months = (months == 0) ? dateComponents[3] : months;
                    int monthsToAdd = (int) step.doubleValue();
                    int[] dateFields = addMonthsToDate(document.getBook().getOptions().isDate1904(),
                            dateComponents[1], dateComponents[2], months, monthsToAdd);

                    lastValue = NumberFormatUtil.dateToSerial(document.getBook().getOptions().isDate1904(),
                            dateFields[0], dateFields[1], dateFields[2]);
                    lastValue += NumberFormatUtil.timeToSerial(timeComponents[0], timeComponents[1], timeComponents[2],
                            timeComponents[3]);
                } catch (SerialNumberException ex) {
                    if (DebugFlags.DEBUG)
                        System.out.println("ERROR : serial number conversion error in AutoFill::fillDate");
                }
                break;

            case UNIT_MONTH:
                try {
                    int[] dateComponents = NumberFormatUtil.toDateFields(
                            document.getBook().getOptions().isDate1904(), lastValue);
                    int[] timeComponents = NumberFormatUtil.toTimeFields(lastValue);

                    // Adds the step to date field 1 before the serial is rebuilt from fields 1 to
                    // 3.
                    dateComponents[1] += step.doubleValue();

                    lastValue = NumberFormatUtil
                            .dateToSerial(document.getBook().getOptions().isDate1904(),
                                    dateComponents[1], dateComponents[2], dateComponents[3]);
                    lastValue += NumberFormatUtil.timeToSerial(timeComponents[0], timeComponents[1], timeComponents[2],
                            timeComponents[3]);
                } catch (SerialNumberException ex) {
                    if (DebugFlags.DEBUG)
                        System.out.println("ERROR : serial number conversion error in AutoFill::fillDate");
                }
                break;
            }

            // Slots are written only when they pass the stop test, so lastValue always equals the
            // last stored slot.
            initialValues[i] = new Double(lastValue);
        }

        return initialValues;
    }

    /**
     * Counts additions of theStep from firstStep until the value reaches or passes stop, at most
     * count. The step that passes is counted. Example: start 1, step 2, stop 6 and count 10 give
     * 3, 5 and 7, so 3; linearValues then turns 7 into null.
     */
    private final int countLinear(double firstStep, double theStep, double stop, int count) {
        double first = firstStep;
        int res = 0;

        /* Step to break ? */
        if (((theStep > 0) && (stop < first)) || ((theStep < 0) && (stop > first)))
            return res;

        /* Direction of the count */
        boolean up = (theStep > 0) && (stop > first);

        // A step pointing away from the stop has already returned 0.
        for (int i = 0; i < count; i++) {
            /* Complete ? */
            if (up && first >= stop)
                break;
            else if (!up && first <= stop)
                break;

            first += theStep;
            res++;
        }
        return res;
    }

    private final Double[] linearValues(Double[] initialValues) {
        Double step = null;
        Double stop = null;
        double value;

        // Copy mode refits the whole line from its own values instead of stepping from the first
        // one.
        if (copyMode)
            return linearTrend(initialValues);
        if (initialValues[0] == null)
            return null;

        // A null step becomes 0, so every slot repeats the start value.
        if (stepValue == null)
            step = new Double(0);
        else
            step = (Double) stepValue;

        if (stopValue != null)
            stop = (Double) stopValue;

        value = initialValues[0].doubleValue();

        // doesn't forget 1 !
        for (int i = 1; i < initialValues.length; i++) {
            // Each slot is the previous value plus the step, or null once past the stop. value
            // keeps growing after a null, so all later slots are null as well. Example: start 10,
            // step -3, stop 2 gives 7, 4, then null.
            value += step.doubleValue();
            if (step.doubleValue() > 0) {
                if (stop != null && value > stop.doubleValue())
                    initialValues[i] = null;
                else
                    initialValues[i] = new Double(value);
            } else {
                if (stop != null && value < stop.doubleValue())
                    initialValues[i] = null;
                else
                    initialValues[i] = new Double(value);
            }
        }

        return initialValues;
    }

    private final Double[] growthValues(Double[] initialValues) {
        Double step = null;
        Double stop = null;
        double value;

        // Copy mode refits the line with a growth curve instead of multiplying from the first
        // value.
        if (copyMode)
            return growthTrend(initialValues);
        if (initialValues[0] == null)
            return null;

        if (stepValue == null)
            step = new Double(1);
        else
            step = (Double) stepValue;

        if (stopValue != null)
            stop = (Double) stopValue;

        value = initialValues[0].doubleValue();

        // doesn't forget 1 !
        for (int i = 1; i < initialValues.length; i++) {
            // A positive factor nulls values above the stop; a zero or negative factor nulls
            // values below it. Example: 2 with factor 3 and stop 50 gives 6, 18, then null.
            value *= step.doubleValue();
            if (step.doubleValue() > 0) {
                if (stop != null && value > stop.doubleValue())
                    initialValues[i] = null;
                else
                    initialValues[i] = new Double(value);
            } else {
                if (stop != null && value < stop.doubleValue())
                    initialValues[i] = null;
                else
                    initialValues[i] = new Double(value);
            }
        }

        return initialValues;
    }

    /**
     * Guesses the step of the first selected range and sets the direction from the shape of that range.
     * 
     * @param document
     * @return the rounded step, or null if none was found or the range meets an array formula
     */
    public final Double detectFillStep(SheetDocument document) {
        Double step = null;
        this.document = document;
        // Only the first selected range is examined.
        CcDocumentRowRange range = this.document.getSelection().getRange(0);
        RangeFormulaList formulaList = this.document.getArrayFormulaTable().findIncluding(range);
        // No step is guessed when any array formula touches the range.
        if (formulaList != null && formulaList.size() > 0)
            return null;
        // The shape sets the direction field. A range with fewer columns than rows, such as 2
        // columns by 5 rows, gets FILL_RIGHT and a step read down its columns; any other shape
        // gets FILL_DOWN and a step read across its rows.
        if (range.getColumnCount() < range.getRowCount())
            direction = FILL_RIGHT;
        else
            direction = FILL_DOWN;
        switch (direction) {
        case FILL_DOWN:
            step = detectRowStep(range);
            break;
        case FILL_RIGHT:
            step = detectColumnStep(range);
            break;
        }
        if (step != null)
            step = roundValue(step);
        return step;
    }

    /**
     * Guesses the step from the numbers of each row of the range.
     * 
     * @param range
     * @return
     */
    protected final Double detectRowStep(CcDocumentRowRange range) {
        int r = 0;
        int c = 0;
        // One array per row. Cells for which isNumber is false become null, so text and booleans
        // count as gaps.
        Double[][] values = new Double[range.getRowCount()][range.getColumnCount()];
        for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
            for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
                if (document.isEmpty(row, col))
                    values[r][c] = null;
                else if (document.isNumber(row, col))
                    values[r][c] = new Double(document.getValue(row, col).getNumber());
                else
                    values[r][c] = null;
                c++;
            }
            c = 0;
            r++;
        }
        // When every row has a number in its last selected column, the step is 1.0 without any
        // fitting.
        boolean allFilled = true;
        for (int i = 0; i < range.getRowCount(); i++) {
            if (values[i][range.getColumnCount() - 1] == null) {
                allFilled = false;
                break;
            }
        }
        // every row filled up to its last cell
        if (allFilled)
            return new Double(1.0);
        // The first row with a non-null slope decides. Example: rows [1, 3, null] and [2, null,
        // null] give 2 from the first row.
        for (int i = 0; i < range.getRowCount(); i++) {
            Double step = computeSlope(values[i]);
            if (step != null)
                return step;
        }
        return null;
    }

    /**
     * Guesses the step from the numbers of each column of the range.
     * 
     * @param range
     * @return
     */
    protected final Double detectColumnStep(CcDocumentRowRange range) {
        int c = 0;
        int r = 0;
        // Column-wise counterpart of detectRowStep: one array per column, with non-numbers stored
        // as null.
        Double[][] values = new Double[range.getColumnCount()][range.getRowCount()];
        for (int col = range.getFirstColumn(); col <= range.getLastColumn(); col++) {
            for (int row = range.getFirstRow(); row <= range.getLastRow(); row++) {
                if (document.isEmpty(row, col))
                    values[c][r] = null;
                else if (document.isNumber(row, col))
                    values[c][r] = new Double(document.getValue(row, col).getNumber());
                else
                    values[c][r] = null;
                r++;
            }
            r = 0;
            c++;
        }
        // When every column has a number in its last selected row, the step is 1.0 without any
        // fitting.
        boolean allFilled = true;
        for (int i = 0; i < range.getColumnCount(); i++) {
            if (values[i][range.getRowCount() - 1] == null) {
                allFilled = false;
                break;
            }
        }
        // every column filled up to its last cell
        if (allFilled)
            return new Double(1.0);
        for (int i = 0; i < range.getColumnCount(); i++) {
            Double step = computeSlope(values[i]);
            if (step != null)
                return step;
        }
        return null;
    }

    /**
     * Returns the slope of the leading values, computed with LINEST.
     * 
     * @param values
     * @return
     */
    protected final Double computeSlope(Double[] values) {
        int count = 0;
        // A line whose first cell holds no number gives no step, and the caller moves on to the
        // next line.
        if (values[0] == null)
            return null;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null)
                count++;
        }
        if (count == 0)
            return null;
        // A single number gives a step of 1.0, since one point has no slope.
        if (count == 1)
            return new Double(1.0);
        // Runs only when some slot is null. Trailing nulls are dropped by lowering count, and
        // inner nulls, or zeros after slot 0, are replaced by the previous value plus the last
        // difference. Example: [1, 3, null, 7, null] becomes count 4 with 1, 3, 5, 7.
        if (count < values.length) {
            // drop trailing blanks, then fill gaps from the previous difference
            for (int i = values.length - 1; i >= 0 && values[i] == null; i--)
                count = i;
            for (int i = 0; i < count; i++) {
                if (i > 0 && (values[i] == null || values[i].doubleValue() == 0.0)) {
                    double diff;
                    if (i > 1)
                        diff = values[i - 1].doubleValue() - values[i - 2].doubleValue();
                    else
                        diff = 0.0;
                    values[i] = new Double(values[i - 1].doubleValue() + diff);
                }
            }
        }
        // known holds the first count values as one column of y values, with no x values given.
        double[][] known = new double[count][1];
        for (int i = 0; i < count; i++)
            known[i][0] = values[i].doubleValue();
        Object[] args = new Object[1];
        args[0] = known;
        Object[][] result;
        try {
            // result[0][0] is the slope LINEST returns. For 1, 3, 5 and 7 that is 2.
            result = (Object[][]) LINEST.evaluate(LINEST.prepare(LINEST.parseArguments(args)));
        } catch (CalcErrorValue ex) {
            // A calculation error falls back to a step of 1.0 rather than no step.
            return new Double(1.0);
        }
        return (Double) result[0][0];
    }

    /**
     * Replaces the values with their linear trend. A single value is counted up by 1.
     * 
     * @param values
     * @return
     */
    protected final Double[] linearTrend(Double[] values) {
        int count = 1;
        if (values[0] == null)
            return null;
        // count includes slot 0, which has already been checked, so count 1 means slot 0 is the
        // only number.
        for (int i = 1; i < values.length; i++) {
            if (values[i] != null)
                count++;
        }
        // A single number is counted up by 1. Example: [5, null, null] becomes [5, 6, 7].
        if (count == 1) {
            double value = values[0].doubleValue();
            for (int i = 0; i < values.length; i++) {
                values[i] = new Double(value);
                value += 1.0;
            }
            return values;
        }
        // Non-null values are packed in order, so gaps close up: [2, null, 6] fits 2 and 6 as
        // neighbouring points.
        double[][] known = new double[count][1];
        int n = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                known[n][0] = values[i].doubleValue();
                n++;
            }
        }
        // The arguments are the known y values, no known x values, and new x positions from
        // LINEST.sequence(values.length). The trend rows are then written back into values in
        // place.
        Object[] args = new Object[3];
        args[0] = known;
        args[1] = null;
        args[2] = LINEST.sequence(values.length);
        double[][] trend;
        try {
            trend = (double[][]) TREND.evaluate(TREND.prepare(LINEST.parseArguments(args)));
        } catch (CalcErrorValue ex) {
            // A calculation error returns null, which the copy callers treat as a line to leave
            // unchanged.
            return null;
        }
        for (int i = 0; i < trend.length; i++)
            values[i] = new Double(trend[i][0]);
        return values;
    }

    /**
     * Replaces the values with their linear trend. A single value is counted down by 1 if descending, else up.
     * 
     * @param values
     * @param descending
     * @return
     */
    protected final Double[] directedTrend(Double[] values, boolean descending) {
        int count = 1;
        if (values[0] == null)
            return null;
        for (int i = 1; i < values.length; i++) {
            if (values[i] != null)
                count++;
        }
        // Same as linearTrend except for a single number, which counts down when descending.
        // Example: [5, null, null] with descending gives [5, 4, 3].
        if (count == 1) {
            double value = values[0].doubleValue();
            for (int i = 0; i < values.length; i++) {
                if (descending) {
                    values[i] = new Double(value);
                    value -= 1.0;
                } else {
                    values[i] = new Double(value);
                    value += 1.0;
                }
            }
            return values;
        }
        double[][] known = new double[count][1];
        int n = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                known[n][0] = values[i].doubleValue();
                n++;
            }
        }
        Object[] args = new Object[3];
        args[0] = known;
        args[1] = null;
        args[2] = LINEST.sequence(values.length);
        double[][] trend;
        try {
            trend = (double[][]) TREND.evaluate(TREND.prepare(LINEST.parseArguments(args)));
        } catch (CalcErrorValue ex) {
            return null;
        }
        for (int i = 0; i < trend.length; i++)
            values[i] = new Double(trend[i][0]);
        return values;
    }

    /**
     * Replaces the values with their growth trend. A single value is repeated.
     * 
     * @param values
     * @return
     */
    protected final Double[] growthTrend(Double[] values) {
        int count = 1;
        if (values[0] == null)
            return null;
        for (int i = 1; i < values.length; i++) {
            if (values[i] != null)
                count++;
        }
        // A single number is repeated. Example: [3, null, null] becomes [3, 3, 3].
        if (count == 1) {
            for (int i = 1; i < values.length; i++)
                values[i] = new Double(values[0].doubleValue());
            return values;
        }
        double[][] known = new double[count][1];
        int n = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                known[n][0] = values[i].doubleValue();
                n++;
            }
        }
        Object[] args = new Object[3];
        args[0] = known;
        args[1] = null;
        args[2] = LINEST.sequence(values.length);
        double[][] trend;
        try {
            // GROWTH is evaluated on arguments prepared by TREND.prepare, with the same known
            // values and sequence as the linear trend.
            trend = (double[][]) GROWTH.evaluate(TREND.prepare(LINEST.parseArguments(args)));
        } catch (CalcErrorValue ex) {
            return null;
        }
        for (int i = 0; i < trend.length; i++)
            values[i] = new Double(trend[i][0]);
        return values;
    }

    /**
     * Adds working days to a date serial number. Returns 0 if the calculation fails.
     */
    public final double addWorkdays(boolean date1904, double start, int days) {
        try {
            // The holiday argument is null. Callers add the time of day to the result, so a failed
            // calculation leaves only that time.
            return WORKDAY.compute(date1904, start, days, null);
        } catch (Exception ex) {
            if (DebugFlags.DEBUG)
                ex.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Adds months to a date and returns year, month and day, with the day limited to the length of the new month.
     */
    public final int[] addMonthsToDate(boolean date1904, int year, int month, int day, int months) {
        int newMonth;
        // Forward: total is the zero-based month. Example: month 11 plus 3 gives total 13, one
        // year added, and month 13 % 12 + 1 = 2.
        if (months >= 0) {
            int total = month + months - 1;
            year += total / 12;
            newMonth = total % 12 + 1;
        } else {
            // Backward examples: month 2 minus 3 gives total -1, so the year drops by 1 and the
            // month is -1 + 12 = 11. Month 1 minus 1 gives total 0, so the year drops by 1 and the
            // month is 12. Month 3 minus 2 gives total 1, so month 1 of the same year.
            int total = month + months;
            newMonth = total % 12;
            if (total <= 0) {
                year = year + total / 12 - 1;
                newMonth += 12;
            }
        }
        // Only days from 28 up can exceed a month's length, so only they are limited. Example: day
        // 31 moved into a 30-day month becomes 30.
        if (day >= 28)
            day = Math.min(day, NumberFormatUtil.daysInMonth(year, newMonth, date1904));
        return new int[] { year, newMonth, day };
    }

}
