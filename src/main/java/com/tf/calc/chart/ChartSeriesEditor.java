/*
 * Edits the data series of a chart document against the cells of a calc book, serving as the
 * DataSeriesModel for a series-formula chart editor. Each public mutator brackets its changes
 * between startUpdate and endUpdate. Inside that bracket it rewrites the series' name, value,
 * category or bubble LinkRecords through applyRange, then fires a ChartPropertyEvent carrying old
 * and new values so listeners can see the change. Assigning a whole range goes through
 * updateSeriesFromRange, which cuts the range into lines with splitRange or flattenRanges and
 * detects a header line and label cells. applyRanges then reuses, trims or appends series to match
 * those lines. Literal values created by addSeries are stored in the document's ChartDataSheet
 * under column id 1 for values, 2 for categories and 3 for bubbles.
 */
package com.tf.calc.chart;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.chart.control.ChartPropertyEvent;
import com.tf.chart.control.DataSeriesModel;
import com.tf.chartview.exception.ChartDataException;
import com.tf.chartview.exception.InvalidRangeException;
import com.tf.chartview.exception.SeriesCountException;
import com.tf.chartview.model.ChartDataSheet;
import com.tf.chartview.model.doc.ChartDoc;
import com.tf.chartview.model.doc.ChartFormat;
import com.tf.chartview.model.doc.ChartGroup;
import com.tf.chartview.model.doc.ChartSeries;
import com.tf.chartview.model.rec.ChartFormatRecord;
import com.tf.chartview.model.rec.LinkRecord;
import com.tf.chartview.model.rec.SeriesRecord;
import com.tf.chartview.model.rec.SeriesText;
import com.tf.chartview.view2.ChartView;
import com.tf.chartview.view2.ChartViewKeys;
import com.tf.chartview.view2.util.ChartDocUtil;
import com.tf.chartview.view2.util.ChartTypeUtil;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccformat.format.FormatTable;
import com.tf.xcom.ccutil.CalcChartSupport;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.TFCellFormat;

import java.util.ArrayList;
import java.util.List;

class ChartSeriesEditor extends ChartItemHolder implements DataSeriesModel, CalcChartSupport {

    /**
     * Sequence counter attached to add and remove events, incremented after each one so successive
     * events carry distinct numbers.
     */
    private int seqNo = 0;

    public ChartSeriesEditor(SeriesFormulaChart editor) {
        super(editor);
    }

    private ChartDoc getChartDoc() {
        return getEditor().getChartDocument();
    }

    /**
     * Locks editor updates unless they are already locked.
     */
    private void startUpdate() {
        // Locking only when the editor is unlocked keeps a caller that already holds the lock from
        // locking a second time.
        if (!getEditor().isUpdateLocked()) {
            getEditor().lockUpdate();
        }
    }

    /**
     * Unlocks editor updates unless they are already locked.
     */
    private void endUpdate() {
        if (!getEditor().isUpdateLocked()) {
            getEditor().unlockUpdate();
        }
    }

    public int getSeriesCount() {
        return getChartDoc().getSeriesCount();
    }

    public boolean isRowOriented() {
        return ChartDocUtil.isRowOriented(getDocumentContext(), getChartDoc());
    }

    public CellRange getSelectionRange() {
        CellRange range = ChartRangeResolver.resolveRange(getEditor());
        // A multi-area selection is replaced by one range built from the range's first row and
        // column to its last row and column, marked linked; single-area ranges and null pass
        // through unchanged.
        if ((range != null) && (range.getAreaCount() > 1)) {
            range = new CellRange(range.getSheetIndex(), range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range
                .getLastColumn());
            range.setLinked(true);
        }
        return range;
    }

    public String getSeriesNameText(int seriesIndex) {
        return getEditor().getSeriesName(seriesIndex, true);
    }

    private CellRange parseRange(byte[] encoded) {
        return CellRange.fromFormula(getDocumentContext(), encoded);
    }

    public CellRange getNameRange(int seriesIndex) {
        LinkRecord formula = getChartDoc().getSeries(seriesIndex).getNameLink();
        // Without a stored formula there is no name range and null is returned; otherwise the
        // formula bytes are decoded back into a CellRange on this book.
        if (formula.getFormula() != null) {
            return parseRange(formula.getFormula());
        }
        return null;
    }

    public CellRange getYValuesRange(int seriesIndex) {
        LinkRecord formula = getChartDoc().getSeries(seriesIndex).getValueLink();
        if (formula.getFormula() != null) {
            return parseRange(formula.getFormula());
        }
        return null;
    }

    public CellRange getBubbleRange(int seriesIndex) {
        LinkRecord formula = getChartDoc().getSeries(seriesIndex).getBubbleLink();
        if (formula.getFormula() != null) {
            return parseRange(formula.getFormula());
        }
        return null;
    }

    public CellRange getXLabelsRange() {
        // Categories are read from the first series only, since setXLabels writes the same
        // category link into every series; an empty chart yields null.
        if (getChartDoc().getSeriesCount() > 0) {
            LinkRecord formula = getChartDoc().getSeries(0).getCategoryLink();
            if (formula.getFormula() != null) {
                return parseRange(formula.getFormula());
            }
            return null;
        }
        return null;
    }

    public CellRange getEmptyRange() {
        return null;
    }

    public CellRange getXValuesRange(int seriesIndex) {
        // The count check only covers the empty chart; seriesIndex itself is not compared with the
        // count here.
        if (getChartDoc().getSeriesCount() > 0) {
            LinkRecord formula = getChartDoc().getSeries(seriesIndex).getCategoryLink();
            if (formula.getFormula() != null) {
                return parseRange(formula.getFormula());
            }
            return null;
        }
        return null;
    }

    public void setRowOriented(boolean rowOriented)
        throws ChartDataException, SeriesCountException {
        // The current orientation is captured before the series are rebuilt, so the event reports
        // both states.
        Boolean oldValue = new Boolean(isRowOriented());
        Boolean newValue = new Boolean(rowOriented);

        // When no source range can be resolved, the call changes nothing and fires no event.
        CellRange range = ChartRangeResolver.normalizeRange(getEditor());
        if (range != null) {
            startUpdate();
            // Rebuilds every series from the same cells, now split along the requested axis.
            updateSeriesFromRange(getDocumentContext().getSheet(range.getSheetIndex()), range, rowOriented);
            fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_DATA,
                "DataSeriesRowOriented", oldValue, newValue,
                (byte) 3));
            ChartDocUtil.refreshSeries(getChartDoc());
            endUpdate();
        }
    }

    public void setRange(CellRange range, boolean rowOriented)
        throws ChartDataException, SeriesCountException {
        SeriesRangeHolder oldValue = null;
        CellRange prev = getSelectionRange();
        if (prev == null) {
            oldValue = null;
        } else {
            // The previous selection is cloned so that later edits to the live range do not alter
            // the value recorded in the event.
            prev = (CellRange) prev.clone();
            oldValue = new SeriesRangeHolder(prev, isRowOriented());
        }
        startUpdate();
        SeriesRangeHolder newValue = new SeriesRangeHolder((CellRange) range.clone(),
            rowOriented);
        updateSeriesFromRange(getDocumentContext().getSheet(range.getSheetIndex()), range, rowOriented);
        fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_DATA,
            "DataSeriesRange", oldValue, newValue,
            (byte) 3));
        ChartDocUtil.refreshSeries(getChartDoc());
        endUpdate();
    }

    public void addSeries(int seriesIndex)
        throws ChartDataException, SeriesCountException {

        ChartDoc doc = getChartDoc();
        // nSeries is both the data sheet row that receives the new literal value and the index
        // given to the new data format.
        int nSeries = doc.getSeriesList().size();
        // Only the first chart group decides whether the new series also needs a bubble size.
        boolean doasBubbleSeries = ChartTypeUtil.isBubbleGroup(doc.getGroup(0));
        startUpdate();
        ChartSeries series = new ChartSeries();
        series.getSeriesRecord().setCategoryType((short) 1);
        series.getSeriesRecord().setValueType((short) 1);
        // Series numbers are kept distinct by taking the lowest number not used by any existing
        // series.
        series.setDataFormat(ChartDocUtil.createDataFormat((short) nSeries,
            nextSeriesId(doc), (short) -1));
        series.getAxisParent().setAxisIndex((short) 0);
        if (nSeries > 0) {
            // A new series shares the category link of series 0, cloned so that later changes to
            // one link do not reach the other.
            series.setCategoryLink((LinkRecord) doc.getSeries(0).getCategoryLink().clone());
        }
        // ensureLayout creates a 1x1 data sheet only when none exists, so fillValues below has a
        // sheet to write to.
        ensureLayout(doc, 1, 1);
        // Writes the placeholder value 1 into values column 1 at row nSeries; the value link is
        // then marked literal so removeSeries knows to clear this entry.
        fillValues(doc, 1, nSeries, new Double[] {new Double(1)});
        series.getValueLink().setReferenceType(LinkRecord.REF_LITERAL);
        series.getSeriesRecord().setValueCount((short) 1);
        series.getSeriesRecord().setCategoryCount((short) 1);

        if (doasBubbleSeries) {
            // Bubble charts also get a literal size of 0 in column 3.
            fillValues(doc, 3, nSeries, new Double[] {new Double(0)});
            series.getBubbleLink().setReferenceType(LinkRecord.REF_LITERAL);
            series.getSeriesRecord().setBubbleCount((short) 1);
        }

        doc.addSeries(series);
        // seriesIndex only labels the event; the series itself is appended by doc.addSeries.
        fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_DATA,
            "DataSeriesAdd", new Integer(seriesIndex),
            new Integer(seriesIndex), (byte) 3, seqNo++));
        ChartDocUtil.refreshSeries(getChartDoc());
        endUpdate();
    }

    private void ensureLayout(ChartDoc doc, int numRows, int numCols) {
        if (doc.getDataSheet() == null) {
            ChartDataSheet l = new ChartDataSheet(0, 0, numRows, numCols);
            l.setOrientation((byte) 1);
            doc.setDataSheet(l);
        }
    }

    private void fillValues(ChartDoc doc, int colId, int start, Double[] values) {
        doc.getDataSheet().setValues(colId, start, values);
    }

    private void fillStrings(ChartDoc doc, int colId, int start, String[] strings) {
        doc.getDataSheet().setStrings(colId, start, strings);
    }

    /**
     * Returns the smallest non-negative series number that no series uses. With numbers 0, 1 and 3
     * in use, testId climbs through 0, 1 and 2 and stops at 2; with no series it returns 0.
     */
    private short nextSeriesId(ChartDoc doc) {
        int nSeries = doc.getSeriesList().size();

        int testId = -1;
        boolean foundId = true;

        while (foundId) {
            testId++;
            foundId = false;

            for (int x = 0; x < nSeries; x++) {
                if (testId == doc.getSeries(x).getDataFormat().getRecord().getSeriesNumber()) {
                    foundId = true;
                    break;
                }
            }
        }

        return (short) testId;
    }

    public void removeSeries(int seriesIndex)
        throws ChartDataException, SeriesCountException {
        ChartDoc doc = getChartDoc();
        // An empty chart ignores the call and fires no event.
        if (doc.getSeriesCount() > 0) {
            startUpdate();
            // Literal data must be cleared while the series is still at seriesIndex, so this step
            // comes before removeSeriesAt.
            clearSeriesReferences(doc, seriesIndex);

            doc.removeSeriesAt(seriesIndex);

            fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_DATA,
                "DataSereisRemove", new Integer(seriesIndex),
                new Integer(seriesIndex), (byte) 3, seqNo++));

            ChartDocUtil.refreshSeries(getChartDoc());
            endUpdate();
        }
    }

    /**
     * Drops the data sheet entry of each link marked literal, using column 1 for values, 3 for
     * bubbles and 2 for categories. Links to worksheet cells have nothing stored there.
     */
    private final void clearSeriesReferences(ChartDoc doc, int seriesIndex) {
        ChartSeries series = doc.getSeries(seriesIndex);
        ChartDataSheet dataSheet = doc.getDataSheet();
        if (dataSheet == null)
            return;

        if (series.getValueLink().getReferenceType() == LinkRecord.REF_LITERAL)
            dataSheet.removeValues(1, seriesIndex);
        if (series.getBubbleLink().getReferenceType() == LinkRecord.REF_LITERAL)
            dataSheet.removeValues(3, seriesIndex);
        if (series.getCategoryLink().getReferenceType() == LinkRecord.REF_LITERAL)
            dataSheet.removeValues(2, seriesIndex);
    }

    private ChartSeries getSeries(int seriesIndex) {
        return getChartDoc().getSeries(seriesIndex);
    }

    public void setSeriesName(int seriesIndex, String name) {
        ChartSeries series = getSeries(seriesIndex);
        SeriesText text = series.getSeriesText();

        startUpdate();
        ChartArgs oldValue = new ChartArgs(seriesIndex);
        ChartArgs newValue = new ChartArgs(seriesIndex);

        // The old value records the literal text when there is one, otherwise the name range, so
        // the event carries whichever form was in use.
        if (text != null) {
            oldValue.text = text.getText();
        } else {
            oldValue.range = getNameRange(seriesIndex);
        }

        // A null or empty name removes the series text altogether instead of storing an empty
        // string.
        if (name == null || name.equals("")) {
            series.setSeriesText((SeriesText) null);
            newValue.text = null;
        } else {
            if (text == null) {
                text = new SeriesText();
                series.setSeriesText(text);
            }
            text.setTextLength((byte) name.length());
            text.setText(name);

            newValue.text = name;
        }

        // The name link's formula is cleared in both cases, so after a manual name the series no
        // longer follows a cell.
        series.getNameLink().setFormula(null);
        series.getNameLink().setFormulaLength((short) 0);

        fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_NAME,
            "DataSeriesNameText", oldValue, newValue,
            (byte) 3, seriesIndex));

        endUpdate();
    }

    public void setNameRange(int seriesIndex, CellRange range)
        throws InvalidRangeException {
        // Null ranges and two-dimensional areas are rejected before the lock is taken or any state
        // changes.
        if (isInvalidRange(range)) {
            throw new InvalidRangeException();
        }
        startUpdate();

        ChartSeries series = getSeries(seriesIndex);
        ChartArgs oldValue = new ChartArgs(seriesIndex);
        ChartArgs newValue = new ChartArgs(seriesIndex);

        // Both the displayed name and the old range are recorded, because the new range replaces
        // whichever one the series showed.
        oldValue.text = getSeriesNameText(seriesIndex);
        oldValue.range = getNameRange(seriesIndex);

        if (range == null) {
            newValue.range = null;
        } else {
            // The event gets a linked clone, while applyRange marks and encodes the caller's range
            // itself.
            newValue.range = toLinkedRange(range);
            applyRange(series.getNameLink(), range, false);
        }

        fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_NAME,
            "DataSeriesNameRange", oldValue, newValue,
            (byte) 3, seriesIndex));

        endUpdate();
    }

    private boolean isInvalidRange(CellRange range) {
        if (range == null) {
            return true;
        }
        return hasMergedArea(range);
    }

    /**
     * Flags any area that spans more than one row and more than one column: B2:B9 and B2:F2 pass,
     * B2:C3 is flagged. A null range also counts as flagged.
     */
    private boolean hasMergedArea(CellRange range) {
        if (range == null) {
            return true;
        }
        for (int i = 0, count = range.getAreaCount(); i < count; i++) {
            CcDocumentRowRange r = range.getArea(i);
            if (r.getColumnCount() > 1 && r.getRowCount() > 1) {
                return true;
            }
        }
        return false;
    }

    public void setYValues(int seriesIndex, CellRange range)
        throws InvalidRangeException {
        if (isInvalidRange(range)) {
            throw new InvalidRangeException();
        }
        startUpdate();

        ChartSeries series = getSeries(seriesIndex);

        ChartArgs oldValue = new ChartArgs(seriesIndex);
        ChartArgs newValue = new ChartArgs(seriesIndex);

        oldValue.range = getYValuesRange(seriesIndex);
        newValue.range = toLinkedRange(range);

        // Each area adds its row count when it spans several rows, otherwise its column count. For
        // example, A1:A5 plus C1:E1 gives 5 + 3 = 8 values, and the sum is held in a short.
        short len = 0;
        for (int i = 0; i < range.getAreaCount(); i++) {
            CcDocumentRowRange r = range.getArea(i);
            len += (r.getRowCount() > 1) ? r.getRowCount() : r.getColumnCount();
        }
        series.getSeriesRecord().setValueCount(len);
        // Without a category formula, the category count is kept equal to the value count.
        if (series.getCategoryLink().getFormula() == null) {
            series.getSeriesRecord().setCategoryCount(len);
        }

        applyRange(series.getValueLink(), range, false);

        fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_VALUES,
            "DataSeriesYValues", oldValue, newValue,
            (byte) 3, seriesIndex));

        endUpdate();
    }

    /**
     * Returns a linked clone and leaves the caller's range untouched.
     */
    private CellRange toLinkedRange(CellRange range) {
        range = (CellRange) range.clone();
        range.setLinked(true);
        return range;
    }

    /**
     * rowOriented only selects the reference type used when clearing. Callers pass true for
     * category links, which fall back to REF_DEFAULT, and false for the other links, which become
     * REF_LITERAL. A non-null range is marked linked in place, encoded as formula bytes with their
     * length, and tagged REF_WORKSHEET.
     */
    private void applyRange(LinkRecord f, CellRange range, boolean rowOriented) {
        if (range == null) {
            f.setReferenceType(rowOriented ? LinkRecord.REF_DEFAULT : LinkRecord.REF_LITERAL);
            f.setFormulaLength((short) 0);
            f.setFormula(null);
        } else {
            range.setLinked(true);
            byte[] encoded = range.toFormula(getDocumentContext());
            f.setReferenceType(LinkRecord.REF_WORKSHEET);
            // The number format of the first area's top-left cell is stored with the link.
            f.setFormatIndex(getDocumentContext().getSheet(range.getSheetIndex()).getCellStyle(
                range.getArea(0).getFirstRow(), range.getArea(0).getFirstColumn()).getFormatIndex());
            f.setFormulaLength((short) encoded.length);
            f.setFormula(encoded);
        }
    }

    public void setBubbleValues(int seriesIndex, CellRange range)
        throws InvalidRangeException {
        if (hasMergedArea(range)) {
            throw new InvalidRangeException();
        }
        startUpdate();
        ChartSeries series = getSeries(seriesIndex);

        ChartArgs oldValue = new ChartArgs(seriesIndex);
        ChartArgs newValue = new ChartArgs(seriesIndex);

        oldValue.range = getBubbleRange(seriesIndex);
        newValue.range = toLinkedRange(range);

        // Only the first area sets the bubble count: its row count if it spans several rows,
        // otherwise its column count.
        CcDocumentRowRange r = range == null ? null : range.getArea(0);

        if (r == null) {
            series.getSeriesRecord().setBubbleCount((short) 0);
        } else {
            int len = (r.getRowCount() > 1) ? r.getRowCount() : r.getColumnCount();
            series.getSeriesRecord().setBubbleCount((short) len);
        }
        applyRange(series.getBubbleLink(), range, false);

        fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_VALUES,
            "DataSeriesBubbleValues", oldValue, newValue,
            (byte) 3, seriesIndex));

        endUpdate();
    }

    /**
     * Categories are shared, so the same range is written into every series' category link; a null
     * range clears them all to REF_DEFAULT.
     */
    public void setXLabels(CellRange range) {
        ChartDoc doc = getChartDoc();
        // The old value is captured before any series is changed.
        CellRange oldValue = getXLabelsRange();
        CellRange newValue = range == null ? null : toLinkedRange(range);

        startUpdate();

        int count = doc.getSeriesList().size();
        ChartSeries series = null;
        for (int i = 0; i < count; i++) {
            series = doc.getSeries(i);
            applyRange(series.getCategoryLink(), range, true);
        }

        fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_VALUES,
            "DataSeriesXLabels", oldValue, newValue,
            (byte) 3));

        endUpdate();
    }

    public void refreshCategories(CellRange range) {
        startUpdate();
        endUpdate();
    }

    public void setXValues(int seriesIndex, CellRange range)
        throws InvalidRangeException {
        if (hasMergedArea(range)) {
            throw new InvalidRangeException();
        }
        startUpdate();
        ChartArgs oldValue = new ChartArgs(seriesIndex);
        ChartArgs newValue = new ChartArgs(seriesIndex);

        ChartSeries series = getSeries(seriesIndex);
        ChartDoc doc = getChartDoc();

        oldValue.range = getXValuesRange(seriesIndex);
        newValue.range = toLinkedRange(range);

        CcDocumentRowRange r = range == null ? null : range.getArea(0);
        // Clearing the x range makes the category count fall back to the series' value count; a
        // range uses only its first area's length.
        if (r == null) {
            series.getSeriesRecord().setCategoryCount(series.getSeriesRecord().getValueCount());
        } else {
            int len = (r.getRowCount() > 1) ? r.getRowCount() : r.getColumnCount();
            series.getSeriesRecord().setCategoryCount((short) len);
        }

        applyRange(series.getCategoryLink(), range, true);

        fireEvent(new ChartPropertyEvent(ChartViewKeys.SERIES_VALUES,
            "DataSeriesXValues", oldValue, newValue,
            (byte) 3, seriesIndex));

        endUpdate();
    }

    /**
     * The first group whose first type record has options decides the answer; if no group has one,
     * the answer is false.
     */
    public boolean hasFirstSeriesFlag() {
        ChartDoc doc = getChartDoc();
        int count = doc.getGroupList().size();
        ChartGroup group = null;
        for (int i = 0; i < count; ++i) {
            group = doc.getGroup(i);
            if (group.getTypeRecord(0).getOptions() != null) {
                return group.getTypeRecord(0).getOptions().isFirstSeries();
            }
        }
        return false;
    }

    /**
     * Counts chart groups, not series: the result is true only when the chart has more than one
     * group.
     */
    public boolean hasMultipleSeries() {
        return getChartDoc().getGroupList().size() > 1;
    }

    public boolean hasSeriesLabel() {
        ChartDoc doc = getChartDoc();
        int count = doc.getGroupList().size();
        ChartGroup group = null;
        for (int i = 0; i < count; ++i) {
            group = doc.getGroup(i);
            if (group.getDataLabel() != null) {
                if (group.getDataLabel().getLabelText() != null) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the series from a sheet range. For example, with asRow false over A1:C4 and text in
     * A1, splitRange gives A1:A4, B1:B4 and C1:C4. Column A becomes nameRange and A1, B1 and C1
     * become categoryRanges. After trimming, the values are B2:B4 and C2:C4, nameRange is A2:A4,
     * and the label cells are B1 and C1.
     */
    private void updateSeriesFromRange(ActiveSheet sheet, CellRange range,
                                       boolean asRow) throws ChartDataException, SeriesCountException {
        ChartDoc doc = getEditor().getChartDocument();

        CcDocumentRowRange[] rows = null;
        // Multi-area selections are split area by area, and the resulting lines are concatenated.
        if (range.getAreaCount() > 1) {
            rows = flattenRanges(range, asRow);
        } else if (range.getArea(0).isWholeRange() && sheet.isBlank(range.getArea(0))) {
            return;
        } else {
            rows = splitRange(range.getArea(0), asRow);
        }

        CcDocumentRowRange nameRange = null;
        CcDocumentRowRange[] categoryRanges = null;
        CcDocumentRowRange[] valueRanges = null;

        valueRanges = rows;

        // nameRange is the first line when it looks like a header. categoryRanges holds the
        // leading cell of every line, or is null when those cells hold values.
        nameRange = findCommonHeader(sheet, rows);
        categoryRanges = toSeriesRanges(sheet, rows, asRow);

        if (nameRange != null) {
            // The header line is not itself a series, so the values start at the second line.
            valueRanges = new CcDocumentRowRange[rows.length - 1];
            for (int i = 0; i < valueRanges.length; i++) {
                valueRanges[i] = rows[i + 1];
            }
        }

        if (categoryRanges != null) {
            // When label cells exist, each value line drops its first cell: single-row lines shift
            // right by one column, and other lines shift down by one row. These are the same
            // objects held in rows, so nameRange is not shifted here.
            for (int i = 0; i < valueRanges.length; i++) {
                if (valueRanges[i].getRowCount() == 1) {
                    valueRanges[i].setFirstColumn(valueRanges[i].getFirstColumn() + 1);
                } else {
                    valueRanges[i].setFirstRow(valueRanges[i].getFirstRow() + 1);
                }
            }
        }

        if (nameRange != null && categoryRanges != null) {
            // When both a header and labels exist, the first label cell is the corner above the
            // header, so it is dropped. The header line is then shortened by one cell at its
            // start.
            CcDocumentRowRange[] nextRoundRows =
                new CcDocumentRowRange[categoryRanges.length - 1];
            for (int i = 0; i < nextRoundRows.length; i++) {
                nextRoundRows[i] = categoryRanges[i + 1];
            }

            categoryRanges = nextRoundRows;

            if (asRow) {
                nameRange.setFirstColumn(nameRange.getFirstColumn() + 1);
            } else {
                nameRange.setFirstRow(nameRange.getFirstRow() + 1);
            }
        }

        // Bubble charts need at least two value lines; with fewer, ChartDataException is raised
        // before any series is touched.
        if (ChartTypeUtil.isBubbleType(getChart().getChartType())) {
            if ((valueRanges == null) || (valueRanges.length < 2) ||
                (valueRanges.length == 1 && nameRange != null)) {
                throw new ChartDataException();
            }

        } else if (ChartTypeUtil.isScatterType(getChart().getChartType())) {
            if (valueRanges == null || valueRanges.length < 2 ||
                (valueRanges.length == 1 && nameRange != null)) {
                new SeriesCountException();
            }
        }

        applyRanges(sheet, doc, categoryRanges, nameRange, valueRanges);

        refreshIfVisible();
    }

    /**
     * Only bubble charts are validated after a rebuild; a ChartDataException is swallowed and
     * printed only when debugging is on.
     */
    private void refreshIfVisible() {
        if (ChartTypeUtil.isBubbleType(getChart().getChartType())) {
            try {
                ChartDocUtil.validate(getChartDoc());
            } catch (ChartDataException e) {
                if (DebugFlags.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void applyRanges(ActiveSheet sheet, ChartDoc doc,
                             CcDocumentRowRange[] xRanges, CcDocumentRowRange nameRange,
                             CcDocumentRowRange[] yRanges) {
        ChartSeries series = null;
        SeriesRecord cs = null;
        // Every series gets the longest value line as its category count; for example, lines of 3
        // and 5 cells give 5.
        int len = maxSpan(yRanges);

        int nSeries = doc.getSeriesCount();
        int nRanges = yRanges.length;
        // Existing series, up to the number of value lines, are reused in place and keep their
        // data formats.
        for (int i = 0; i < nSeries; i++) {
            if (i < nRanges) {
                series = doc.getSeries(i);
                cs = series.getSeriesRecord();
                cs.setCategoryType((short) 1);
                cs.setValueType((short) 1);
                cs.setCategoryCount((short) len);
                // The value count is the line's length: its rows for a one-column line, otherwise
                // its columns.
                cs.setValueCount((short) ((yRanges[i].getColumnCount() == 1) ?
                    yRanges[i].getRowCount() : yRanges[i].getColumnCount()));
                if (xRanges != null) {
                    applySeriesRanges(sheet, series, xRanges[i], nameRange, yRanges[i]);
                } else {
                    applySeriesRanges(sheet, series, null, nameRange, yRanges[i]);
                }
            }
        }

        if (nRanges < nSeries) { // remove residual series
            // Surplus series are collected first and then removed by reference, so removing them
            // does not shift the indices still being read.
            ChartSeries[] removedSeries = new ChartSeries[nSeries - nRanges];
            for (int x = nRanges; x < nSeries; x++) {
                removedSeries[x - nRanges] = doc.getSeries(x);
            }

            for (int k = 0; k < removedSeries.length; k++) {
                doc.removeSeries(removedSeries[k]);
            }
        }

        // New series are created for value lines beyond the existing count, each with a default
        // data format numbered by its position.
        for (int i = nSeries; i < nRanges; i++) { // add new series
            series = new ChartSeries();
            cs = series.getSeriesRecord();
            cs.setCategoryType((short) 1);
            cs.setValueType((short) 1);
            cs.setCategoryCount((short) len);
            cs.setValueCount((short) ((yRanges[i].getColumnCount() == 1) ?
                yRanges[i].getRowCount() : yRanges[i].getColumnCount()));
            series.setDataFormat(ChartDocUtil.createDefaultDataFormat(
                (short) i,
                (short) -1));
            series.getAxisParent().setAxisIndex((short) 0);
            if (xRanges != null) {
                applySeriesRanges(sheet, series, xRanges[i], nameRange, yRanges[i]);
            } else {
                applySeriesRanges(sheet, series, null, nameRange, yRanges[i]);
            }
            doc.appendSeries(series);
        }

        // A chart left with one series and label cells gets a fresh chart format record.
        if ((doc.getSeriesCount() == 1) && (xRanges != null)) {
            doc.setChartFormat(new ChartFormat());
            ChartFormatRecord s = new ChartFormatRecord();
            s.setType((short) 1);
            s.setFlags((short) 0);
            s.setIndex((short) 0);
            doc.getChartFormat().setFormatRecord(s);
        }
    }

    /**
     * Longest line length, measuring a one-column line by its rows and any other line by its
     * columns; an empty array gives 0.
     */
    private int maxSpan(CcDocumentRowRange[] rows) {
        int len = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].getColumnCount() == 1) {
                if (len < rows[i].getRowCount()) {
                    len = rows[i].getRowCount();
                }
            } else {
                if (len < rows[i].getColumnCount()) {
                    len = rows[i].getColumnCount();
                }
            }
        }
        return len;
    }

    private void applySeriesRanges(ActiveSheet sheet, ChartSeries series,
                                   CcDocumentRowRange nameRange, CcDocumentRowRange xRange, CcDocumentRowRange yRange) {
        SeriesText text = null;
        String strBuf = null;

        // The callers pass the series' own label cell as nameRange and the header line shared
        // by all series as xRange (the categories). The series text is taken from the text of
        // the label's first cell. If that cell
        // does not exist, the empty string is used.
        if (nameRange != null) {
            strBuf = "";

            CellRange seriesRange = new CellRange(sheet.getSheetIndex(), nameRange);
            seriesRange.setLinked(true);

            if (sheet.getCell(nameRange.getFirstRow(), nameRange.getFirstColumn()) != null) {
                strBuf = sheet.getCell(nameRange.getFirstRow(), nameRange.getFirstColumn()).getText();
            }
            // The name link points at the label cell, while the series text stores a copy of the
            // cell's current contents.
            applyRange(series.getNameLink(), seriesRange, false);

            // If the cell returns null text, no SeriesText is set and any earlier text stays in
            // place.
            if (strBuf != null) {
                text = new SeriesText();
                text.setId((short) 0);
                text.setTextLength((byte) strBuf.length());
                text.setText(strBuf);
                series.setSeriesText(text);
            }
        } else {
            applyRange(series.getNameLink(), null, false);
            series.setSeriesText((SeriesText) null);
        }

        if (xRange != null) {
            CellRange seriesRange = new CellRange(sheet.getSheetIndex(), xRange);
            applyRange(series.getCategoryLink(), seriesRange, true);
        } else {
            applyRange(series.getCategoryLink(), null, true);
        }

        if (yRange != null) {
            CellRange seriesRange = new CellRange(sheet.getSheetIndex(), yRange);
            applyRange(series.getValueLink(), seriesRange, false);
        } else {
            applyRange(series.getValueLink(), null, false);
        }
    }

    /**
     * Treats the first line as a header if its first cell is text, or if none of its cells is a
     * plain number; a number formatted as a date does not disqualify it. A lone range of a single
     * row or column has no header and is all data.
     */
    private CcDocumentRowRange findCommonHeader(ActiveSheet sheet,
                                                CcDocumentRowRange[] rows) {
        CcDocumentRowRange rangeToReturn = rows[0];
        short type = 0;
        TFCellFormat cellFormat = null;
        FormatTable formats = sheet.getWorkbook().getFormatTable();

        if (rows.length == 1 &&
            (rangeToReturn.isSingleRow() || rangeToReturn.isSingleColumn())) {
            return null;
        }
        if (sheet.isTextCell(rangeToReturn.getFirstRow(), rangeToReturn.getFirstColumn())) {
            return rangeToReturn;
        }
        for (int i = rangeToReturn.getFirstRow(); i <= rangeToReturn.getLastRow(); i++) {
            for (int x = rangeToReturn.getFirstColumn(); x <= rangeToReturn.getLastColumn(); x++) {
                cellFormat = (TFCellFormat) formats.getFormatType(sheet.getCellStyle(i, x).getFormatIndex());
                type = sheet.getCellType(i, x);

                if (!sheet.isTextCell(i, x)) {
                    if ((type == NumericValue.TYPE_INTEGER || type == NumericValue.TYPE_DOUBLE) &&
                        !cellFormat.isDate()) {
                        return null;
                    }
                }
            }
        }

        return rangeToReturn;
    }

    /**
     * Returns the leading cell of each line as that line's label, or null when there are no label
     * cells. When the very first cell is text every line qualifies; otherwise any line whose
     * leading cell is a non-text value cancels the labels.
     */
    private CcDocumentRowRange[] toSeriesRanges(ActiveSheet sheet,
                                                CcDocumentRowRange[] rows, boolean sheetw) {
        CcDocumentRowRange range = rows[0];
        boolean merged = false;
        if (sheet.isTextCell(range.getFirstRow(), range.getFirstColumn())) {
            merged = true;
        }

        for (int i = 0; i < rows.length; i++) {
            if (!merged && !sheet.isTextCell(rows[i].getFirstRow(), rows[i].getFirstColumn()) &&
                sheet.isValueCell(rows[i].getFirstRow(), rows[i].getFirstColumn())) {
                return null;
            }
        }

        CcDocumentRowRange[] preparedRows =
            new CcDocumentRowRange[rows.length];
        for (int i = 0; i < rows.length; i++) {
            if (sheetw) { // column oriented
                preparedRows[i] = new CcDocumentRowRange(
                    rows[i].getFirstRow(), rows[i].getFirstColumn(), rows[i].getLastRow(),
                    rows[i].getFirstColumn());
            } else { // row oriented
                preparedRows[i] = new CcDocumentRowRange(
                    rows[i].getFirstRow(), rows[i].getFirstColumn(), rows[i].getFirstRow(),
                    rows[i].getLastColumn());
            }
        }

        return preparedRows;
    }

    /**
     * Cuts one area into single-row lines when asrow is true, otherwise into single-column lines.
     * For example, B2:D3 gives B2:D2 and B3:D3 as rows, or B2:B3, C2:C3 and D2:D3 as columns.
     */
    private CcDocumentRowRange[] splitRange(CcDocumentRowRange row,
                                            boolean asrow) {
        CcDocumentRowRange range = null;
        CcDocumentRowRange[] rows = null;
        if (asrow) {// row oriented
            rows = new CcDocumentRowRange[row.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                range = new CcDocumentRowRange(row.getFirstRow() + i, row.getFirstColumn(),
                    row.getFirstRow() + i, row.getLastColumn());
                rows[i] = range;
            }
        } else { // column oriented
            rows = new CcDocumentRowRange[row.getColumnCount()];
            for (int i = 0; i < rows.length; i++) {
                range = new CcDocumentRowRange(row.getFirstRow(), row.getFirstColumn() + i,
                    row.getLastRow(), row.getFirstColumn() + i);
                rows[i] = range;
            }
        }
        return rows;
    }

    /**
     * Splits each area in turn and keeps the resulting lines in area order.
     */
    private CcDocumentRowRange[] flattenRanges(CellRange range,
                                               boolean valueRow) {
        CcDocumentRowRange[] rows = null;
        List list = new ArrayList();
        CcDocumentRowRange[] temp = null;
        for (int i = 0; i < range.getAreaCount(); i++) {
            temp = splitRange(range.getArea(i), valueRow);
            for (int x = 0; x < temp.length; x++) {
                list.add(temp[x]);
            }
        }

        rows = new CcDocumentRowRange[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (CcDocumentRowRange) list.get(i);
        }
        return rows;
    }

    private CalcBook getDocumentContext() {
        return getEditor().getCalcDocument().getBook();
    }

    public ChartView getChartView() {
        return getEditor().getChartView();
    }
}
