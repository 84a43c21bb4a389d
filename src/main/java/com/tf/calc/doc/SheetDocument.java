/*
 * Holds one worksheet of a CalcDocument and adds editing commands to the cell storage inherited
 * from SheetBase. For automatic sums, describeCell and describeCellAlt walk up or left from the
 * target cell to choose a range, applyRangeFormat stores it as a formula, updateCell registers it
 * with the book's reference updater and fireCellChange tells the single eventListener. Typed input
 * goes through setCellTextAt, setCellValue or applyFormulaInput, which keep formulaRanges, the
 * formulas shared over an area, in step with the cells. Structural edits move shapes and shared
 * formula ranges around the SheetBase call and shift references after it.
 */
package com.tf.calc.doc;

import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.edit.CellChange;
import com.tf.calc.edit.FormulaRefUpdater;
import com.tf.calc.edit.RangeSorter;
import com.tf.calc.edit.SelectionTracker;
import com.tf.calc.edit.EditCondition;
import com.tf.calc.edit.NumberFormatConverter;
import com.tf.calc.event.CellChangeEvent;
import com.tf.calc.event.CellChangeListener;
import com.tf.calc.exception.CalcException;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.FormulaShifter;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calcedit.doc.SheetBase;
import com.tf.calcedit.doc.SheetDefaults;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcedit.edit.EditableSheet;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.SheetHost;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.NameRecord;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.StyleFactory;
import com.tf.ccdoc.SectionTarget;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeCollector;
import com.tf.ccdoc.ShapeAnchor;
import com.tf.ccformula.ErrorValue;
import com.tf.chartview.ChartView;
import com.tf.common.debug.DebugFlags;
import com.tf.common.i18n.LocaleManager;
import com.tf.drawing.IShapeList;
import com.tf.drawing.DrawingEvent;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.AnchoredShape;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.FormatListener;
import com.tf.xcom.ccformat.format.FormatProvider;
import com.tf.xcom.ccutil.CloneableValue;
import com.tf.xcom.ccutil.IntRange;
import com.tf.xcom.ccutil.NumberParser;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.ccutil.StringUtil;
import com.tf.xcom.format.DateSettings;
import com.tf.xcom.format.FormatType;
import com.tf.xcom.format.ParseResult;
import com.tf.xcom.format.ValueParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Most commands read the current selection from getSelection() and reach the formula engine and
 * reference updater by casting getBook() to CalcDocument, the type both constructors take.
 */
public class SheetDocument extends SheetBase implements SheetHost, FormatProvider, FormatListener, EditableSheet {

    /**
     * Created at the end of each constructor from this sheet, after reloadStyles has filled the
     * style arrays; getHelper hands out this same instance.
     */
    private CellRangeEditor helper = null;

    /**
     * One parser kept for the sheet and reused by setCellTextAt and setCellValue for cells whose
     * number format is numeric; a NumberFormatException from it sends those methods on to
     * setParsedCell.
     */
    private NumberParser numberParser = new NumberParser();

    /**
     * The only receiver of cell change events; while it is null, fireCellChange, replaceInRange
     * and replaceAllMatches build events but deliver none. setEventListener replaces it and
     * clearChangeListener empties it.
     */
    private CellChangeListener eventListener = null;

    /**
     * Stored through setAutoFillAxis and setAutoFillStep and read back by their getters; no other
     * method here reads them.
     */
    private int autoFillAxis = 0;
    private int autoFillStep = 0;

    /**
     * Both arrays are rebuilt by reloadStyles, each from its own StyleFactory made with the
     * current locale and this book.
     */
    private SectionTarget[] primaryStyles;
    private SectionTarget[] secondaryStyles;

    /**
     * Out-parameter reused by each ValueParser.parse call in setCellTextAt and setCellValue; its
     * value and format fields are read right after the parse that filled them.
     */
    private ParseResult formatResult = new ParseResult();

    /**
     * Formulas shared over an area, looked up by cell with getAt; the getter returns this live
     * list, so removals made by callers change the sheet. formatRanges below is only queried by
     * hasFormatRange here.
     */
    private RangeFormulaList formulaRanges = new RangeFormulaList();
    private RangeFormulaList formatRanges = new RangeFormulaList();

    /**
     * Refreshed after setCellTextAt stores quote-prefixed text and after setStringCell stores a
     * string; while null, nothing is refreshed.
     */
    private Refreshable selectionListener = null;
    /**
     * Replaced by every applyFormulaInput call with a tracker wrapped around the refresh of the
     * edited ranges.
     */
    private SelectionTracker changeEvent;

    /**
     * Builds a sheet with no rows and with default settings taken from entry 0 of the book's font
     * table, then loads the style arrays and creates the helper last.
     */
    public SheetDocument(CalcDocument document, int index) {
        super(document, index);

        // An empty row array lets getSheet(int) treat the sheet as empty and, while the first row
        // is still 0, take the first requested index as the first row.
        setRows(new CellStore[0]);
        setSheetDefaults(new SheetDefaults(document, (CellFormat) document.getFontTable().get(0)));

        reloadStyles();

        helper = new CellRangeEditor(this);
    }

    /**
     * Unlike the other constructor, leaves the row array and sheet defaults as SheetBase sets them
     * and only assigns the name before loading styles and creating the helper.
     */
    public SheetDocument(CalcDocument book, int i, String name) {
        super(book, i);

        setName(name);

        reloadStyles();

        helper = new CellRangeEditor(this);
    }

    /**
     * Each call reads LocaleManager.getLocale() again, so a later call rebuilds both arrays for
     * whatever locale is then current; entries are copied from the factory one by one in index
     * order.
     */
    public final void reloadStyles() {
        StyleFactory f = new StyleFactory(
            LocaleManager.getLocale(),
            ((CalcDocument) getBook()));
        primaryStyles = new SectionTarget[f.size()];
        for (int j = 0; j < f.size(); j++) {
            primaryStyles[j] = f.get(j);
        }

        // A second factory built from the same arguments fills secondaryStyles, so the two arrays
        // come from separate factory instances.
        f = new StyleFactory(LocaleManager.getLocale(), ((CalcDocument) getBook()));
        secondaryStyles = new SectionTarget[f.size()];
        for (int j = 0; j < f.size(); j++) {
            secondaryStyles[j] = f.get(j);
        }
    }

    public CellRangeEditor getHelper() {
        return helper;
    }

    public final RangeFormulaList getFormulaRanges() {
        return formulaRanges;
    }

    public final RangeFormulaList getFormatRanges() {
        return formatRanges;
    }

    public SectionTarget[] getPrimaryStyles() {
        return primaryStyles;
    }

    public SectionTarget[] getSecondaryStyles() {
        return secondaryStyles;
    }

    /**
     * True when the row is missing, or when every cell in col1..col2 is blank or an unmerged
     * spacer (a cell that shows nothing); scanColumnUp walks over such rows and stops on the
     * first number, text or formula. An empty span is true.
     */
    private boolean isRowBlocked(int row, int col1, int col2) {
        // A row without storage skips the loop and counts as blocked, which lets scanColumnUp pass
        // over it. Because isBlank is tested first, getCellStyle is only consulted for a non-blank
        // spacer cell.
        if (getRow(row) != null) {
            for (int c = col1; c <= col2; c++) {
                if (!isBlank(row, c)
                    && (!isSpacerCell(row, c) || getCellStyle(row, c).isMerged())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Column twin of isRowBlocked, used by scanRowUp: true when every cell in rows row1..row2 of
     * the column is blank or a spacer outside a merged area. It has no missing-storage shortcut,
     * and an empty span (row1 > row2) gives true.
     */
    private boolean isColumnBlocked(int col, int row1, int row2) {
        for (int r = row1; r <= row2; r++) {
            if (!isBlank(r, col)
                && (!isSpacerCell(r, col) || getCellStyle(r, col).isMerged())) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when the row exists and every cell in col1..col2 is non-blank, not a value cell,
     * not merged and not text; one blank, value, merged or text cell, or a missing row, gives
     * false. scanLeftBound keeps walking while this holds.
     */
    private boolean isRowEmpty(int row, int col1, int col2) {
        if (getRow(row) != null) {
            for (int c = col1; c <= col2; c++) {
                if (isBlank(row, c)
                    || isValueCell(row, c)
                    || getCellStyle(row, c).isMerged()
                    || getCell(row, c).getType() == NumericValue.TYPE_TEXT) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * The same test along a column, used by scanUpBound; it has no missing-row case, so getCell
     * and getCellStyle are called for every row of the span.
     */
    private boolean isColumnEmpty(int col, int row1, int row2) {
        for (int r = row1; r <= row2; r++) {
            if (isBlank(r, col)
                || isValueCell(r, col)
                || getCellStyle(r, col).isMerged()
                || getCell(r, col).getType() == NumericValue.TYPE_TEXT) {
                return false;
            }
        }

        return true;
    }

    /**
     * The cast means every entry getAt can return here must be a FlaggedRangeFormula; another
     * RangeFormula subtype at this cell would throw ClassCastException.
     */
    public final boolean hasRangeFormula(int row, int col) {
        FlaggedRangeFormula f = (FlaggedRangeFormula) getFormulaRanges().getAt(
                row, col);
        return (f != null);
    }

    /**
     * Same lookup in formatRanges, which is expected to hold PlainRangeFormula entries.
     */
    public final boolean hasFormatRange(int row, int col) {
        PlainRangeFormula f = (PlainRangeFormula) getFormatRanges().getAt(row,
                col);

        return (f != null);
    }

    /**
     * Chooses where an automatic sum at the active cell should read from and returns that range
     * encoded as formula bytes, or null when no range applies. A multi-range selection is first
     * reduced to its active range. formatDataRight takes the cells above the active cell through
     * describeCell, formatDataLeft the cells to its left through describeCellAlt, and the checks
     * below pick between them in order.
     */
    public final byte[] resolveClipboard() {
        normalizeSelection();

        // When isRowBlank holds for columns 0..col-1 of the active row, only the cells above
        // decide: isColumnBlank holding above gives null, anything else the upward range.
        if (isRowBlank(getSelection().getActiveRow(), 0, getSelection().getActiveColumn() - 1)) {
            if (isColumnBlank(getSelection().getActiveColumn(), 0, getSelection().getActiveRow() - 1)) {
                return emptyData();
            } else {
                return formatDataRight();
            }
        }

        // A non-blank active cell past row 0 and column 0 whose left and upper spans both pass the
        // blank tests yields no range; otherwise a blank result for the cells above sends the sum
        // leftwards.
        if (canFillBetween(getSelection().getActiveRow(), getSelection().getActiveColumn())) {
            return emptyData();
        } else if (isColumnBlank(getSelection().getActiveColumn(), 0, getSelection().getActiveRow() - 1)) {
            return formatDataLeft();
        }

        boolean hasLeftData = isColumnBlank(getSelection().getActiveColumn(), 0, getSelection().getActiveRow() - 1);

        // Three cases sum to the left, calling a neighbour occupied when isColumnBlank fails for
        // it alone: the cell just left is occupied, the one above is not, and either scanning left
        // finds no sum or scanning up finds one; both are occupied, the cell above sums its own
        // row and the cell just left is no sum; or neither is occupied, isRowBlank fails left of
        // the active cell, and the scans find a sum above but none to the left.
        boolean leftResult = false;
        if (isAboveOpen()
            && !isLeftOpen()
            && (!hasAboveCell() || hasLeftCell())) {
            leftResult = true;
        } else if (isAboveOpen()
            && isLeftOpen()
            && isLinkedColumnCell(getSelection().getActiveRow() - 1, getSelection().getActiveColumn())
            && !isCellEditable(getSelection().getActiveRow(), getSelection().getActiveColumn() - 1)) {
            leftResult = true;
        } else if (!isAboveOpen()
            && !isLeftOpen()
            && !isRowBlank(getSelection().getActiveRow(), 0, getSelection().getActiveColumn() - 1)
            && !hasAboveCell()
            && !hasLeftData
            && hasLeftCell()) {
            leftResult = true;
        }

        if (leftResult) {
            return formatDataLeft();
        } else if (hasLeftData) {
            return emptyData();
        } else {
            return formatDataRight();
        }
    }

    /**
     * Needs row and column both above 0, so a cell in row 0 or column 0 never takes this early
     * exit.
     */
    private boolean canFillBetween(int row, int col) {
        return (row > 0
            && col > 0
            && !isBlank(row, col)
            && isRowBlank(row, 0, col - 1)
            && isColumnBlank(col, 0, row - 1));
    }

    /**
     * True when the active column is past 0 and isColumnBlank fails for the single cell just left
     * of the active cell.
     */
    private boolean isAboveOpen() {
        return getSelection().getActiveColumn() > 0
            && !isColumnBlank(getSelection().getActiveColumn() - 1, getSelection().getActiveRow(),
                getSelection().getActiveRow());
    }

    /**
     * True when the active row is past 0 and isColumnBlank fails for the single cell just above
     * the active cell.
     */
    private boolean isLeftOpen() {
        return getSelection().getActiveRow() > 0
            && !isColumnBlank(getSelection().getActiveColumn(), getSelection().getActiveRow() - 1,
                getSelection().getActiveRow() - 1);
    }

    /**
     * Scans left from the column before the active one with scanRowUp, skipping blocked columns,
     * and reports whether the cell it stops on in the active row holds a sum formula.
     */
    private boolean hasAboveCell() {
        return getSelection().getActiveColumn() > 0
            && isCellEditable(
                getSelection().getActiveRow(),
                scanRowUp(getSelection().getActiveColumn() - 1, getSelection().getActiveRow(),
                    getSelection().getActiveRow()));
    }

    /**
     * Scans up from the row above the active one with scanColumnUp and reports whether the cell it
     * stops on in the active column holds a sum formula.
     */
    private boolean hasLeftCell() {
        return getSelection().getActiveRow() > 0
            && isCellEditable(
                scanColumnUp(getSelection().getActiveRow() - 1, getSelection().getActiveColumn(),
                    getSelection().getActiveColumn()),
                getSelection().getActiveColumn());
    }

    /**
     * True only for a formula cell whose bytes the engine's isSumFormula accepts; values, text and
     * empty cells give false. The automatic-sum code below uses it wherever it needs to know
     * whether a cell already holds such a sum.
     */
    private boolean isCellEditable(int row, int col) {
        NumericValue cell = getCell(row, col);

        if (cell.isFormula()) {
            return ((CalcDocument) getBook()).getFormulaEngine().isSumFormula(
                    ((CalcCell) cell).getFormula());
        } else {
            return false;
        }
    }

    /**
     * A single-range selection is left as it is; with several ranges only the active range
     * survives, so the sum logic that follows sees one range.
     */
    private void normalizeSelection() {
        if (getSelection().getRangeCount() > 1) {
            getSelection().setSelection(getSelection().getActiveRange().getTop(),
                getSelection().getActiveRange().getLeft(),
                getSelection().getActiveRange().getTop(),
                getSelection().getActiveRange().getLeft(),
                getSelection().getActiveRange().getBottom(),
                getSelection().getActiveRange().getRight());
        }
    }

    /**
     * null is the "no range" answer shared by both format methods; loadSheetData ends its walk
     * when resolveClipboard returns it for the next range.
     */
    private byte[] emptyData() {
        return null;
    }

    /**
     * Uses limit 0 and fixed false, so the upward walk may step over spacer cells and its top is
     * not pinned. An empty result maps to null; any other is encoded by the formula engine into
     * the bytes loadSheetData later decodes with getReferences.
     */
    private byte[] formatDataRight() {
        CellRange c = describeCell(getSelection().getActiveRow(), getSelection().getActiveColumn(), 0, false);

        if (c.size() == 0) {
            return null;
        }

        return ((CalcDocument) getBook()).getFormulaEngine().encode(c);
    }

    /**
     * Leftward counterpart: describeCellAlt walks along the active row instead of up the active
     * column.
     */
    private byte[] formatDataLeft() {
        CellRange c = describeCellAlt(getSelection().getActiveRow(), getSelection().getActiveColumn(), 0, false);

        if (c.size() == 0) {
            return null;
        }

        return ((CalcDocument) getBook()).getFormulaEngine().encode(c);
    }

    /**
     * Decodes the formula bytes of the cell into its reference parts relative to the active sheet
     * index. The cell must be a CalcCell, which callers settle with isCellEditable first, and each
     * call parses again, so the chains in describeCell decode the same cell several times.
     */
    private CellRange[] getPartsAt(int row, int col) {
        byte[] data = ((CalcCell) getCell(row,
                col)).getFormula();
        int index = ((CalcDocument) getBook()).getActiveSheetIndex();
        CellRange[] parts = ((CalcDocument) getBook()).getFormulaEngine()
                .getReferences(data, index);

        return parts;
    }

    /**
     * Walks up column col from the nearest usable row above row and returns the range an automatic
     * sum written at (row, col) should cover. The result comes from buildRowRange, from a range
     * fixed by scanLeftBound, or from the cells collected in c. limit is the top row the range is
     * pinned to when fixed is set, and fixed, used by fillRowCells, forbids stepping over spacers
     * and makes the last test stop the walk at once.
     */
    private CellRange describeCell(int row, int col, int limit, boolean fixed) {
        // rr is the row under inspection; scanColumnUp starts it at the first row above row that
        // isRowBlocked does not pass over, or at row 0.
        int rr = scanColumnUp(row - 1, col, col);

        CellRange c = new CellRange();
        // down marks that rr jumped to a single referenced sum cell and last keeps the row where
        // the first jump started, so extendRowRange records that row instead of the jump target;
        // skipped notes a stepped-over spacer and covered an entered merged area, and either makes
        // buildRowRange search the top from rr instead of row.
        boolean search = true;
        boolean down = false;
        boolean skipped = false;
        boolean covered = false;
        int last = -1;
        // iSel1 and iSel2 are the left and right columns of the result; they widen only when a
        // merged area is met.
        int iSel2 = col;
        int iSel1 = col;

        // Each pass clears search; a branch that sets it again and continues re-enters the loop,
        // while a branch that continues with search false ends the loop, and the method then
        // returns c.
        while (search) {
            search = false;

            // Taken when rr holds a sum whose only reference part has size 1 and either spans one
            // row starting at rr with every cell of that row a sum over its own column, or lies on
            // the active sheet and starts above rr.
            if (isCellEditable(rr, col)
                && isSingleCell(getPartsAt(rr, col))
                && (isLeftEdgeAt(getPartsAt(rr, col), rr)
                    && isRowRangeLinked(getPartsAt(rr, col)[0].getRange(0))
                    || isBeforeRow(getPartsAt(rr, col), rr))) {
                CcDocumentRowRange hSearch = getPartsAt(rr, col)[0].getRange(0);

                // A referenced range that misses column col cannot continue the chain, so the
                // current cell is recorded and the walk ends.
                if (!hSearch.containsColumn(col)) {
                    c = extendRowRange(down, last, rr, col, c);
                    down = false;
                    continue;
                }

                // The chain goes on only when the referenced range does not start at limit and the
                // cell just above it is not blank.
                if (hSearch.getTop() != limit && !isBlank(hSearch.getTop() - 1, col)) {
                    // When the reference is itself a single sum cell, the walk jumps to it; last
                    // keeps the first row left behind so that row, not the jump target, is
                    // recorded later.
                    if (hSearch.isSingleCell() && isCellEditable(hSearch.getTop(), hSearch.getLeft())) {
                        if (last == -1) {
                            last = rr;
                        }
                        rr = hSearch.getTop();
                        search = true;
                        down = true;
                        continue;
                    }

                    // When the cell above the referenced range is a sum with one reference part, a
                    // part whose top lies higher still makes the walk record the current cell and
                    // continue from that cell. Otherwise the result is column col from the row
                    // scanLeftBound gives for row - 1 down to row - 1.
                    if (isCellEditable(hSearch.getTop() - 1, col)
                            && getPartsAt(hSearch.getTop() - 1, col).length == 1) {
                        if (getPartsAt(hSearch.getTop() - 1, col)[0].getRange(0).getTop() < hSearch
                                .getTop() - 1) {
                            c = extendRowRange(down, last, rr, col, c);
                            down = false;
                            rr = hSearch.getTop() - 1;
                            search = true;
                            continue;
                        }
                        return new CellRange(getBook().getActiveSheet(), scanLeftBound(row - 1, col, col),
                                col, row - 1, col);
                    }

                    // A cell above the referenced range that isLabelCell rejects ends the walk
                    // with the current cell recorded; a label there ends it with a range from
                    // buildRowRange.
                    if (!isLabelCell(hSearch.getTop() - 1, col)) {
                        c = extendRowRange(down, last, rr, col, c);
                        down = false;
                        continue;
                    }

                    return buildRowRange(row, col, iSel1, iSel2, limit, rr, skipped || covered, fixed);
                }

                // Sum formulas that fail the inner tests are recorded and end the walk.
                c = extendRowRange(down, last, rr, col, c);
                down = false;
                continue;
            }

            // Outside fixed mode a non-blank spacer is stepped over one row at a time, and skipped
            // makes the final range search its top from rr instead of row.
            if (!fixed
                && !isBlank(rr, col)
                && isSpacerCell(rr, col)) {
                --rr;
                skipped = true;
                search = true;
                continue;
            }

            // Only the first merged cell met before anything is collected is handled here: the
            // walk moves to the row above the merged area, or to its top when that is row 0, and
            // the column span widens to the area's columns.
            if (!covered
                && c.size() == 0
                && !isBlank(rr, col)
                && getCellStyle(rr, col).isMerged()) {
                CcDocumentRowRange aCoveringRange = getMergedRanges().getRangeAt(rr, col);

                if (aCoveringRange.getTop() > 0) {
                    rr = aCoveringRange.getTop() - 1;
                } else {
                    rr = aCoveringRange.getTop();
                }

                iSel1 = aCoveringRange.getLeft();
                iSel2 = aCoveringRange.getRight();

                // After a jump (down set), a sum at the merged area's top-left ends the walk with
                // a one-column range built by buildRowRange from rr + 1; any other origin keeps
                // searching above it.
                if (down) {
                    if (isCellEditable(aCoveringRange.getTop(), aCoveringRange.getLeft())) {
                        return buildRowRange(row, col, col, col, limit, rr + 1, skipped, fixed);
                    }
                    covered = true;
                    search = true;
                    continue;
                }

                covered = true;

                // Without a jump, a non-sum origin above row 0 with isColumnBlank failing for rows
                // 0..rr keeps the walk going; otherwise the origin cell is recorded and the walk
                // ends.
                if (!isCellEditable(aCoveringRange.getTop(), aCoveringRange.getLeft())
                    && rr != 0
                    && !isColumnBlank(col, 0, rr)) {
                    search = true;
                    continue;
                }

                c.addCell(aCoveringRange.getTop(), aCoveringRange.getLeft());
                continue;
            }

            // Stops at the first blank cell, or the first number that is not date-formatted, and
            // at once when fixed is set. The range then ends at row - 1 and its top is searched
            // from rr + 1. Any other cell (text, a date) ends the loop with c as collected.
            if (fixed
                || isBlank(rr, col)
                || isNumberCell(rr, col) && !isDateFormatted(rr, col)) {
                return buildRowRange(row, col, iSel1, iSel2, limit, rr + 1,
                        skipped || covered, fixed);
            }
        }

        // Reached when a branch stopped the loop without returning; c may still be empty, which
        // formatDataRight turns into null.
        return c;
    }

    /**
     * Mirror of describeCell along row row: cc walks left from the nearest usable column before
     * col, iSel1 and iSel2 hold the top and bottom rows, right plays the part of down, and the
     * results come from buildColumnRange, a row range fixed by scanUpBound, or the collected
     * cells.
     */
    private CellRange describeCellAlt(int row, int col, int limit, boolean fixed) {
        int cc = scanRowUp(col - 1, row, row);

        CellRange c = new CellRange();
        boolean search = true;
        boolean right = false;
        boolean skipped = false;
        boolean covered = false;
        int last = -1;
        int iSel2 = row;
        int iSel1 = row;

        while (search) {
            search = false;

            // Taken when the cell at cc holds a sum whose only reference part has size 1 and
            // either spans one column starting at cc with every cell of it a sum over its own row,
            // or lies on the active sheet and starts left of cc.
            if (isCellEditable(row, cc)
                && isSingleCell(getPartsAt(row, cc))
                && (isRightEdgeAt(getPartsAt(row, cc), cc)
                    && isColumnRangeLinked(getPartsAt(row, cc)[0].getRange(0))
                    || isAfterRow(getPartsAt(row, cc), cc))) {
                CcDocumentRowRange vSearch = getPartsAt(row, cc)[0].getRange(0);

                if (!vSearch.containsRow(row)) {
                    c = extendColumnRange(right, row, last, cc, c);
                    right = false;
                    continue;
                }

                // The chain continues only when the referenced range does not start at limit and
                // the cell just left of it is not blank.
                if (vSearch.getLeft() != limit && !isBlank(row, vSearch.getLeft() - 1)) {
                    if (vSearch.isSingleCell() && isCellEditable(vSearch.getTop(), vSearch.getLeft())) {
                        if (last == -1) {
                            last = cc;
                        }
                        cc = vSearch.getLeft();
                        search = true;
                        right = true;
                        continue;
                    }

                    if (isCellEditable(row, vSearch.getLeft() - 1)
                            && getPartsAt(row, vSearch.getLeft() - 1).length == 1) {
                        if (getPartsAt(row, vSearch.getLeft() - 1)[0].getRange(0).getLeft() < vSearch
                                .getLeft() - 1) {
                            c = extendColumnRange(right, row, last, cc, c);
                            right = false;
                            cc = vSearch.getLeft() - 1;
                            search = true;
                            continue;
                        }
                        // Fallback range: row row from the column scanUpBound gives for col - 1
                        // through col - 1.
                        return new CellRange(getBook().getActiveSheet(), row,
                                scanUpBound(col - 1, row, row), row, col - 1);
                    }

                    if (!isLabelCell(row, vSearch.getLeft() - 1)) {
                        c = extendColumnRange(right, row, last, cc, c);
                        right = false;
                        continue;
                    }

                    return buildColumnRange(row, col, iSel1, iSel2, limit, cc, skipped || covered, fixed);
                }

                c = extendColumnRange(right, row, last, cc, c);
                right = false;
                continue;
            }

            // Outside fixed mode a non-blank spacer is stepped over one column to the left.
            if (!fixed
                && !isBlank(row, cc)
                && isSpacerCell(row, cc)) {
                --cc;
                skipped = true;
                search = true;
                continue;
            }

            // The first merged cell met before anything is collected moves the walk left of the
            // merged area, or to its left column at column 0, and widens the row span to the
            // area's rows.
            if (!covered
                && c.size() == 0
                && !isBlank(row, cc)
                && getCellStyle(row, cc).isMerged()) {
                CcDocumentRowRange aCoveringRange = getMergedRanges().getRangeAt(row, cc);

                if (aCoveringRange.getLeft() > 0) {
                    cc = aCoveringRange.getLeft() - 1;
                } else {
                    cc = aCoveringRange.getLeft();
                }

                iSel1 = aCoveringRange.getTop();
                iSel2 = aCoveringRange.getBottom();

                if (right) {
                    if (isCellEditable(aCoveringRange.getTop(), aCoveringRange.getLeft())) {
                        return buildColumnRange(row, col, row, row, limit, cc + 1, skipped, fixed);
                    }
                    covered = true;
                    search = true;
                    continue;
                }

                covered = true;

                if (!isCellEditable(aCoveringRange.getTop(), aCoveringRange.getLeft())
                    && cc != 0
                    && !isRowBlank(row, 0, cc)) {
                    search = true;
                    continue;
                }

                c.addCell(aCoveringRange.getTop(), aCoveringRange.getLeft());
                continue;
            }

            // Only a blank cell or a number without a date format ends the walk with a range from
            // buildColumnRange searched from cc + 1; any other cell ends the loop and c is
            // returned.
            if (isBlank(row, cc)
                || isNumberCell(row, cc) && !isDateFormatted(row, cc)) {
                return buildColumnRange(row, col, iSel1, iSel2, limit, cc + 1,
                        skipped || covered, fixed);
            }
        }

        return c;
    }

    /**
     * True when every cell in the top row of v, from its left to its right column, passes
     * isLinkedCell; only that row is checked, and a range whose left exceeds its right gives true.
     */
    private boolean isRowRangeLinked(CcDocumentRowRange v) {
        boolean iscell = true;

        for (int c = v.getLeft(); c <= v.getRight(); c++) {
            if (!isLinkedCell(v.getTop(), c)) {
                iscell = false;
                break;
            }
        }

        return iscell;
    }

    /**
     * True when every cell in the left column of v, from top to bottom, passes isLinkedColumnCell.
     */
    private boolean isColumnRangeLinked(CcDocumentRowRange v) {
        boolean iscell = true;

        for (int r = v.getTop(); r <= v.getBottom(); r++) {
            if (!isLinkedColumnCell(r, v.getLeft())) {
                iscell = false;
                break;
            }
        }

        return iscell;
    }

    /**
     * A sum cell whose only reference part is one column wide and starts in this same column: a
     * cell in column 3 whose reference covers rows 2 to 9 of column 3 passes.
     */
    private boolean isLinkedCell(int row, int col) {
        if (isCellEditable(row, col)
          && isSingleCell(getPartsAt(row, col))
          && isRightEdgeAt(getPartsAt(row, col), col)) {
          return true;
        } else {
          return false;
        }
    }

    /**
     * Row counterpart: the only reference part is one row high and sits in the same row, as for a
     * cell in row 5 whose reference covers columns 0 to 4 of row 5.
     */
    private boolean isLinkedColumnCell(int row, int col) {
        if (isCellEditable(row, col)
          && isSingleCell(getPartsAt(row, col))
          && isLeftEdgeAt(getPartsAt(row, col), row)) {
          return true;
        } else {
          return false;
        }
    }

    /**
     * Reads only the first range of the first part: true when that range is one column wide and
     * its left column equals ind.
     */
    private boolean isRightEdgeAt(CellRange[] parts, int ind) {
        return parts[0].getRange(0).isSingleColumn()
                && parts[0].getRange(0).getLeft() == ind;
    }

    /**
     * True when the first range of the first part is one row high and its top row equals i1.
     */
    private boolean isLeftEdgeAt(CellRange[] parts, int i1) {
        return parts[0].getRange(0).isSingleRow()
          && parts[0].getRange(0).getTop() == i1;
    }

    /**
     * The first part must lie on the active sheet, compared by index, and its first range must
     * start above row rr.
     */
    private boolean isBeforeRow(CellRange[] parts, int rr) {
        return parts[0].getSheet() == getBook().getActiveSheetIndex()
                && parts[0].getRange(0).getTop() < rr;
    }

    /**
     * The first part must lie on the active sheet and its first range must start left of the
     * column passed as rr.
     */
    private boolean isAfterRow(CellRange[] parts, int rr) {
        return parts[0].getSheet() == getBook().getActiveSheetIndex()
                && parts[0].getRange(0).getLeft() < rr;
    }

    /**
     * True for exactly one reference part whose size is 1; an empty array gives false.
     */
    private boolean isSingleCell(CellRange[] parts) {
          return parts.length == 1 && parts[0].size() == 1;
    }

    /**
     * Builds the upward sum range ending at row - 1 over columns iSel1..iSel2. With x set the top
     * comes from findRowStart on rr, otherwise on row; a result equal to the whole merged area at
     * (row - 1, iSel2) is reduced to that area's top-left cell.
     */
    private CellRange buildRowRange(int row, int col, int iSel1,
            int iSel2, int limit, int rr, boolean x, boolean y) {
        CellRange c;

        if (x) {
            c = new CellRange(getBook().getActiveSheet(), findRowStart(rr, col), iSel1, row - 1, iSel2);

            if (getCellStyle(row - 1, iSel2).isMerged()
                    && getMergedRanges().getRangeAt(row - 1, iSel2).equals(c.getRange(0))) {
                c = new CellRange(getBook().getActiveSheetIndex(), c.getRange(0).getTop(), c.getRange(0)
                        .getLeft());
            }
        } else {
            c = new CellRange(getBook().getActiveSheet(), findRowStart(row, col), iSel1, row - 1, iSel2);
        }

        // With y set the top is pinned to limit: a top above limit is lowered to it, and a top
        // below limit is raised to it unless the cell just above the top holds a sum. Example:
        // limit 2 and top 5 with no sum at row 4 give top 2; with a sum at row 4 the top stays 5.
        if (y) {
            if (c.getRange(0).getTop() < limit) {
                c.getRange(0).setTop(limit);
            } else if (c.getRange(0).getTop() > limit
                    && !isCellEditable(c.getRange(0).getTop() - 1, c.getRange(0).getLeft())) {
                c.getRange(0).setTop(limit);
            }
        }

        return c;
    }

    /**
     * Leftward twin of buildRowRange: rows iSel1..iSel2 ending at column col - 1, the left edge
     * from findColumnStart on cc or col, and in fixed mode the left edge pinned to limit unless
     * the cell just left of it holds a sum.
     */
    private CellRange buildColumnRange(int row, int col, int iSel1,
            int iSel2, int limit, int cc, boolean x, boolean y) {
        CellRange c;

        if (x) {
            c = new CellRange(getBook().getActiveSheet(), iSel1,
                            findColumnStart(row, cc), iSel2, col - 1);

            if (getCellStyle(row, col - 1).isMerged()
                    && getMergedRanges().getRangeAt(row, col - 1).equals(c.getRange(0))) {
                c = new CellRange(getBook().getActiveSheetIndex(), c.getRange(0).getTop(), c.getRange(0).getLeft());
            }
        } else {
            c = new CellRange(getBook().getActiveSheet(), iSel1, findColumnStart(row, col), iSel2, col - 1);
        }

        if (y) {
            if (c.getRange(0).getLeft() < limit) {
                c.getRange(0).setLeft(limit);
            } else if (c.getRange(0).getLeft() > limit
                    && !isCellEditable(c.getRange(0).getTop(), c.getRange(0).getLeft() - 1)) {
                c.getRange(0).setLeft(limit);
            }
        }

        return c;
    }

    /**
     * Records one cell in c and returns the same object: the row saved in last after a jump,
     * otherwise the current row rr.
     */
    private CellRange extendRowRange(boolean down, int last, int rr, int col,
        CellRange c) {
        if (down) {
            c.addCell(last, col);
        } else {
            c.addCell(rr, col);
        }

        return c;
    }

    /**
     * Column twin of extendRowRange: records (row, last) after a jump, else (row, cc).
     */
    private CellRange extendColumnRange(boolean right, int row, int last,
        int cc, CellRange c) {
        if (right) {
            c.addCell(row, last);
        } else {
            c.addCell(row, cc);
        }

        return c;
    }

    /**
     * Finds the top of the run of plain numbers ending above row in column col. From the first
     * usable row above row, if that cell is a non-empty integer or double without date format,
     * outside merged styles, and either no sum or a sum over its own row, it steps up while the
     * same holds and then steps back to the last match; otherwise the scan result stays. A merged
     * style on the result moves it down once more. Example: header text in row 0 and numbers in
     * rows 1 to 4 give 1 for row 5.
     */
    private int findRowStart(int row, int col) {
        int found = scanColumnUp(row - 1, col, col);

        NumericValue curCell = getCell(found, col);
        if (!curCell.isEmpty()
            && (!isCellEditable(found, col) || isLinkedColumnCell(found, col))
            && ((curCell.getType() == NumericValue.TYPE_INTEGER || curCell.getType() == NumericValue.TYPE_DOUBLE) && !isDateFormatted(found, col)
                || curCell.getType() == NumericValue.TYPE_FORMULA && (curCell.getType() == NumericValue.TYPE_INTEGER || curCell.getType() == NumericValue.TYPE_DOUBLE)
                    && !isDateFormatted(found, col))
            && !getValueStyle(curCell).isMerged()) {
            while (!curCell.isEmpty()
                && (!isCellEditable(found, col) || isLinkedColumnCell(found, col))
                && ((curCell.getType() == NumericValue.TYPE_INTEGER || curCell.getType() == NumericValue.TYPE_DOUBLE) && !isDateFormatted(found, col)
                    || curCell.getType() == NumericValue.TYPE_FORMULA && (curCell.getType() == NumericValue.TYPE_INTEGER || curCell.getType() == NumericValue.TYPE_DOUBLE)
                        && !isDateFormatted(found, col))
                && !getValueStyle(curCell).isMerged()) {
                --found;
                curCell = getCell(found, col);
            }
            ++found;
        }

        if (getCellStyle(found, col).isMerged()) {
            ++found;
        }

        return found;
    }

    /**
     * Leftward twin of findRowStart along row row: returns the left column of the run of plain
     * numbers ending left of col, accepting sum cells only when they sum their own column.
     */
    private int findColumnStart(int row, int col) {
        int found = scanRowUp(col - 1, row, row);

        NumericValue curCell = getCell(row, found);
        if (!curCell.isEmpty()
            && (!isCellEditable(row, found) || isLinkedCell(row, found))
            && ((curCell.getType() == NumericValue.TYPE_INTEGER || curCell.getType() == NumericValue.TYPE_DOUBLE) && !isDateFormatted(row, found)
                || curCell.getType() == NumericValue.TYPE_FORMULA && (curCell.getType() == NumericValue.TYPE_INTEGER || curCell.getType() == NumericValue.TYPE_DOUBLE)
                    && !isDateFormatted(row, found))
            && !getValueStyle(curCell).isMerged()) {
            while (!curCell.isEmpty()
                && (!isCellEditable(row, found) || isLinkedCell(row, found))
                && ((curCell.getType() == NumericValue.TYPE_INTEGER || curCell.getType() == NumericValue.TYPE_DOUBLE) && !isDateFormatted(row, found)
                    || curCell.getType() == NumericValue.TYPE_FORMULA && (curCell.getType() == NumericValue.TYPE_INTEGER || curCell.getType() == NumericValue.TYPE_DOUBLE)
                        && !isDateFormatted(row, found))
                && !getValueStyle(curCell).isMerged()) {
                --found;
                curCell = getCell(row, found);
            }
            ++found;
        }

        if (getCellStyle(row, found).isMerged()) {
            ++found;
        }

        return found;
    }

    /**
     * Writes automatic sums into each selected range in turn. data is the encoded range
     * resolveClipboard returned for the active cell, or null to let recalcSelection shape the
     * first range. Ranges isFillTarget accepts get one sum per cell by shifting a single
     * reference; others go through recalcSelection. The walk stops early at a column of row sums
     * (isMergedBlock) or when resolveClipboard finds nothing for the next range, and the leftover
     * ranges stay selected.
     */
    public final void loadSheetData(byte[] data) throws Exception {
        CellRange c = null;
        // The selection is rewritten while each range is handled, so the original ranges and
        // active cell are kept in this copy and written back at the end.
        RangeList temp = (RangeList) getSelection().clone();
        boolean stopped = false;

        if (data != null) {
            // Only the first decoded part is used; it is the reference that will be shifted into
            // every target cell.
            c = ((CalcDocument) getBook()).getFormulaEngine().getReferences(data, getBook().getActiveSheet())[0];
        }

        int i;
        for (i = 0; i < temp.getRangeCount(); i++) {
            // Only the first range can arrive without data: it is selected alone, adjusted and
            // filled by recalcSelection, and its adjusted bounds and active cell are copied back
            // into temp.
            if (data == null && i == 0) {
                getSelection().reset(temp.getRange(0).getTop(),
                        temp.getRange(0).getLeft(),
                        temp.getRange(0).getBottom(),
                        temp.getRange(0).getRight());
                recalcSelection();

                temp.getRange(i).set(getSelection().getRange(0).getTop(),
                        getSelection().getRange(0).getLeft(),
                        getSelection().getRange(0).getBottom(),
                        getSelection().getRange(0).getRight());

                if (i == temp.getActiveIndex()) {
                    temp.setActiveCell(getSelection().getActiveRow(), getSelection().getActiveColumn());
                }
                restoreSelection((RangeList) temp.clone());
            } else if (isFillTarget(temp.getRange(i))) {
                if (i == temp.getActiveIndex()) {
                    // The reference was computed for the active cell, so for the active range it
                    // is moved to the range's top-left. Example: active cell at row 7 in a range
                    // whose top is row 5, same column, gives shiftRows(-2) and shiftColumns(0).
                    c.shiftRows(temp.getRange(temp.getActiveIndex()).getTop() - temp.getActiveRow());
                    c.shiftColumns(temp.getRange(temp.getActiveIndex()).getLeft() - temp.getActiveColumn());
                }
                for (int r = temp.getRange(i).getTop(); r <= temp.getRange(i).getBottom(); r++) {
                    for (int col = temp.getRange(i).getLeft(); col <= temp.getRange(i).getRight(); col++) {
                        // The old value is cloned before the write and a blank cell is reported as
                        // null, so the event keeps the value as it was.
                        NumericValue oldval = !isBlank(r, col)
                                ? (NumericValue) ((CloneableValue) getCell(r, col)).clone() : null;
                        short oldColFmt = getColumnInfo().getFormat(col);
                        short oldRowFmt = getRowFormat(r);

                        applyRangeFormat(r, col, c);

                        // An EditException from registering the formula is ignored; the formula
                        // already written stays and the change is still reported.
                        try {
                            updateCell((CalcCell) getCell(r, col), true);
                        } catch (EditException e) {
                        }

                        // Each next column of the same row receives a copy of the reference moved
                        // one column right.
                        c = (CellRange) c.clone();
                        c.shiftColumns(1);

                        fireCellChange(
                                r,
                                col,
                                oldval,
                                getCell(r, col),
                                oldColFmt,
                                oldRowFmt,
                                getColumnInfo().getFormat(col),
                                getRowFormat(r));
                    }

                    // At the end of a row the reference is read back from the formula just written
                    // in the row's first column and moved one row down, so every row starts from
                    // its own first cell.
                    byte[] bytes = ((CalcCell) getCell(r, temp.getRange(i).getLeft())).getFormula();
                    c = ((CalcDocument) getBook()).getFormulaEngine().getReferences(bytes, getBook()
                            .getActiveSheet())[0];

                    c.shiftRows(1);
                }
            } else {
                // A column of row sums stops the walk; stopped keeps the saved active cell for the
                // leftover selection.
                if (isMergedBlock(temp.getRange(i))) {
                    stopped = true;
                    break;
                }

                getSelection().select(temp.getRange(i).getTop(),
                        temp.getRange(i).getLeft(),
                        temp.getRange(i).getBottom(),
                        temp.getRange(i).getRight());
                recalcSelection();
                temp.getRange(i).set(getSelection().getRange(0).getTop(),
                        getSelection().getRange(0).getLeft(),
                        getSelection().getRange(0).getBottom(),
                        getSelection().getRange(0).getRight());

                if (i == temp.getActiveIndex()) {
                    temp.setActiveCell(getSelection().getActiveRow(), getSelection().getActiveColumn());
                }
                restoreSelection((RangeList) temp.clone());
            }

            // Before the next range the cursor moves to its active cell, for the active range, or
            // to its top-left, so resolveClipboard and the fallback selection work from there.
            if (i + 1 < temp.getRangeCount()) {
                if (i + 1 == temp.getActiveIndex()) {
                    getSelection().moveCursor(temp.getActiveRow(), temp.getActiveColumn());
                } else {
                    getSelection().moveCursor(temp.getRange(i + 1).getTop(),
                            temp.getRange(i + 1).getLeft());
                }

                if (isFillTarget(temp.getRange(i + 1))) {
                    data = resolveClipboard();

                    // When no sum is found for the next range, i moves past the current one and
                    // the loop ends, so the leftover selection starts with that next range.
                    if (data == null) {
                        i++;
                        break;
                    }
                    c = ((CalcDocument) getBook()).getFormulaEngine().getReferences(data, getBook()
                            .getActiveSheet())[0];
                } else {
                    // A range isFillTarget rejects is made the whole selection for the next pass
                    // to adjust.
                    getSelection().setSelection(temp.getRange(i + 1).getTop(),
                            temp.getRange(i + 1).getLeft(),
                            temp.getRange(i + 1).getTop(),
                            temp.getRange(i + 1).getLeft(),
                            temp.getRange(i + 1).getBottom(),
                            temp.getRange(i + 1).getRight());
                }
            }
        }

        // The saved ranges are restored first; after an early stop the selection is cut down to
        // the ranges from index i on, with the first of them active.
        restoreSelection(temp);
        if (i < temp.getRangeCount()) {
            // keep the ranges that were not processed
            CcDocumentRowRange[] list = new CcDocumentRowRange[temp.getRangeCount() - i];

            System.arraycopy(temp.getRanges(), i, list, 0, list.length);

            getSelection().setRanges(list);

            getSelection().setActiveIndex(0);

            // After a stop at a column of row sums the original active cell is kept; otherwise the
            // first leftover range's top-left becomes active.
            if (stopped) {
                getSelection().setActiveCell(temp.getActiveRow(), temp.getActiveColumn());
            } else {
                getSelection().setActiveCell(list[0].getTop(), list[0].getLeft());
            }
        }

        // The updater refreshes the final selection on every normal exit; an exception from
        // recalcSelection leaves the method before this and before the selection is restored.
        getEventDispatcher().refresh(getSelection());
    }

    /**
     * True only for a single-column range in which every cell is non-blank, no value cell, and a
     * sum whose first reference range is one row high in that same row; one other cell or a wider
     * range gives false.
     */
    public final boolean isMergedBlock(CcDocumentRowRange v) {
        if (v.isSingleColumn()) {
            for (int r = v.getTop(); r <= v.getBottom(); r++) {
                if (isBlank(r, v.getLeft())
                    || isValueCell(r, v.getLeft())
                    || !isCellEditable(r, v.getLeft())
                    || !isLeftEdgeAt(
                        ((CalcDocument) getBook()).getFormulaEngine().getReferences(
                            ((CalcCell) getCell(r, v.getLeft())).getFormula(), getBook().getActiveSheet()),
                        r)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Writes reference c as the formula of (row, col). A cell whose style index is 0 receives,
     * through resolveStyleIndex, a style carrying the number format of c's top-left cell; a cell
     * with its own style keeps it.
     */
    private void applyRangeFormat(int row, int col, CellRange c) {
        byte[] data = ((CalcDocument) book)
                .getFormulaEngine().encode(c);

        CcDocumentRowRange v = c.getRange(0);

        short rfmt = getStyleIndex(row, col);
        short pfmt = getCellStyle(v.getTop(), v.getLeft()).getFormatIndex();

        if (rfmt == 0) {
            rfmt = resolveStyleIndex(row, col, pfmt);
        }

        setFormula(row, col, data, null, (byte) 0, rfmt);
    }

    /**
     * When fmt is not 0 and the cell's style has format index 0, the style is cloned, given fmt,
     * addRef is called on that format entry and the new style is added to the style table, whose
     * index is returned. Otherwise the current style index comes back. Example: fmt 5 on a style
     * with format 0 gives a new index; fmt 0 returns the current one.
     */
    private short resolveStyleIndex(int row, int col, short fmt) {
        CcFormatCellFormat format1 = getCellStyle(row, col);

        if (fmt != 0 && format1.getFormatIndex() == 0) {
            // apply the number format of the source range
            CcFormatCellFormat format2 = (CcFormatCellFormat) format1.clone();
            format2.setFormatIndex(fmt);

            book.getFormatTable().addRef(
                book.getFormatTable()
                .get(fmt));
            return (short) book.getStyleTable().add(format2);
        }

        return getStyleIndex(row, col);
    }

    /**
     * Packs the position, old and new values and old and new column and row formats into one
     * event; it is built even without a listener and then dropped.
     */
    public final void fireCellChange(int row, int col, NumericValue oldval,
        NumericValue newval, int oldColFmt,
        int oldRowFmt, int newColFmt, int newRowFmt) {
        CellChangeEvent cellEvent = new CellChangeEvent(this);

        cellEvent.setRow(row);
        cellEvent.setColumn(col);
        cellEvent.setOldValue(oldval);
        cellEvent.setNewValue(newval);
        cellEvent.setOldColumnFormat(oldColFmt);
        cellEvent.setOldRowFormat(oldRowFmt);
        cellEvent.setNewColumnFormat(newColFmt);
        cellEvent.setNewRowFormat(newRowFmt);

        if (eventListener != null) {
            eventListener.cellChanged(cellEvent);
        }
    }

    /**
     * Adjusts and then fills each selected range in order; an exception from any range stops the
     * loop, leaving earlier ranges already filled.
     */
    public final void recalcSelection() throws Exception {
        for (int i = 0; i < getSelection().getRangeCount(); i++) {
            adjustRange(getSelection().getRange(i));
            processRange(getSelection().getRange(i));
        }
    }

    /**
     * Narrows v before filling: when the bottom row is not all sums, the top moves down over rows
     * isRowBlank accepts, never past the bottom; when the right column is not all sums, the left
     * moves right over columns isColumnBlank accepts, never past the right. The active cell
     * follows the new top-left. Example: rows 2 to 6 with rows 2 and 3 blank and no sum in row 6
     * become rows 4 to 6.
     */
    private void adjustRange(CcDocumentRowRange v) throws Exception {
        CcDocumentRowRange orig = (CcDocumentRowRange) v.clone();

        if (!isRowEditable(v.getBottom(), v.getLeft(), v.getRight())) {
            v.setTop(scanRightLimit(
                v.getTop(),
                v.getLeft(),
                v.getRight(),
                v.getBottom()));
        }

        if (!isColumnEditable(v.getRight(), v.getTop(), v.getBottom())) {
            v.setLeft(scanDownLimit(
                v.getLeft(),
                v.getTop(),
                v.getBottom(),
                v.getRight()));
        }

        getSelection().setActiveCell(v.getTop(), v.getLeft());

        // A range that shrinks to one cell gets its original bounds back before
        // "ShouldDoAutoSumSingle" is thrown; the active cell set above is not restored.
        if (v.isSingleCell()) {
            v.set(orig.getTop(),
                orig.getLeft(),
                orig.getBottom(),
                orig.getRight());
            throw new Exception("ShouldDoAutoSumSingle");
        }
    }

    /**
     * Chooses where sums go. A bottom row of empty, blank-valued or sum cells takes column sums;
     * when the range is wider than one column and the right column is also ready, the right column
     * takes row sums too, or alone for a single row that isRowClear rejects. A ready right column
     * alone takes row sums. Otherwise a single cell throws, a single row grows one column right,
     * and anything else grows one row down.
     */
    private void processRange(CcDocumentRowRange v) throws Exception {
        if (isRowReady(v.getBottom(), v.getLeft(), v.getRight())) {
            if (!v.isSingleColumn()
                && isColumnReady(v.getRight(), v.getTop(), v.getBottom())) {
                if (v.isSingleRow()
                    && !isRowClear(v.getTop(), v.getLeft(), v.getRight())) {
                  fillColumnRange(v);
                } else {
                  fillRangeBoth(v);
                }
            } else {
                fillRowRange(v);
            }
        } else if (isColumnReady(v.getRight(), v.getTop(), v.getBottom())) {
            fillColumnRange(v);
        } else if (v.isSingleCell()) {
            throw new Exception("ShouldDoAutoSumSingle");
        } else if (v.isSingleRow()) {
            extendRangeRight(v);
        } else {
            extendRangeDown(v);
        }
    }

    /**
     * Grows v, the selection range itself, by one row; the first row at or below the new bottom
     * that is clear or holds a sum becomes the target for block sums, while single-cell sums go
     * into the new bottom row.
     */
    private void extendRangeDown(CcDocumentRowRange v) {
        v.setBottom(v.getBottom() + 1);

        fillRowCells(findFirstFreeRow(v.getBottom(), v.getLeft(), v.getRight()),
                v.getTop(), v.getLeft(), v.getBottom(), v.getRight());
    }

    /**
     * Grows v by one column and fills row sums the same way, with findFirstFreeColumn supplying
     * the target column for block sums.
     */
    private void extendRangeRight(CcDocumentRowRange v) {
        v.setRight(v.getRight() + 1);

        fillColumnCells(findFirstFreeColumn(v.getRight(), v.getTop(), v.getBottom()),
                v.getTop(), v.getLeft(), v.getBottom(), v.getRight());
    }

    /**
     * Column sums go into the bottom row, which is also the target for block sums.
     */
    private void fillRowRange(CcDocumentRowRange v) {
        fillRowCells(v.getBottom(), v.getTop(), v.getLeft(), v.getBottom(), v.getRight());
    }

    private void fillColumnRange(CcDocumentRowRange v) {
        fillColumnCells(v.getRight(), v.getTop(), v.getLeft(), v.getBottom(), v.getRight());
    }

    /**
     * The bottom row is filled first without the right column, then the right column for every row
     * including the bottom, so the bottom-right sum reads the bottom row after its sums were
     * written.
     */
    private void fillRangeBoth(CcDocumentRowRange v) {
        fillRowCells(v.getBottom(), v.getTop(), v.getLeft(), v.getBottom(), v.getRight() - 1);
        fillColumnCells(v.getRight(), v.getTop(), v.getLeft(), v.getBottom(), v.getRight());
    }

    /**
     * Writes one sum per column cc in left..right. When isColumnBlank holds for rows start..row-1,
     * a reference to exactly those rows goes into (row, cc), but only when that cell already holds
     * a sum. Otherwise, for a cell outside merged areas or at a merged origin, describeCell in
     * fixed mode with start as limit picks the range and the sum goes into (source, cc). Each
     * write saves old state, registers the formula, ignores EditException and fires an event.
     */
    private void fillRowCells(int source, int start, int left, int row, int right) {
        for (int cc = left; cc <= right; cc++) {
            if (isColumnBlank(cc, start, row - 1)) { // fill one cell
                if (isCellEditable(row, cc)) {
                    NumericValue oldval = !isBlank(row, cc)
                            ? (NumericValue) ((CloneableValue) getCell(row, cc)).clone() : null;
                    short oldColFmt = getColumnInfo().getFormat(cc);
                    short oldRowFmt = getRowFormat(row);

                    applyRangeFormat(row, cc, new CellRange(getBook().getActiveSheet(), start, cc, row - 1, cc));

                    try {
                        updateCell((CalcCell) getCell(row, cc), true);
                    } catch (EditException e) {
                    }

                    fireCellChange(
                            row,
                            cc,
                            oldval,
                            getCell(row, cc),
                            oldColFmt,
                            oldRowFmt,
                            getColumnInfo().getFormat(cc),
                            getRowFormat(row));
                }
            } else if (!getCellStyle(row, cc).isMerged()
                || getMergedRanges().getRangeAt(row, cc).isOrigin(row, cc)) { // fill a block
                // Old value and formats come from the source row, the cell about to be written,
                // which can differ from row.
                NumericValue oldval = !isBlank(source, cc)
                        ? (NumericValue) ((CloneableValue) getCell(source, cc)).clone() : null;
                short oldColFmt = getColumnInfo().getFormat(cc);
                short oldRowFmt = getRowFormat(source);

                applyRangeFormat(source, cc, describeCell(row, cc, start, true));

                try {
                    updateCell((CalcCell) getCell(source, cc), true);
                } catch (EditException e) {
                }

                fireCellChange(
                        source,
                        cc,
                        oldval,
                        getCell(source, cc),
                        oldColFmt,
                        oldRowFmt,
                        getColumnInfo().getFormat(cc),
                        getRowFormat(source));
            }
        }
    }

    /**
     * Row-wise twin of fillRowCells over rows top..bottom: a row that isRowBlank accepts over
     * left..col-1 gets a reference to exactly those columns in (r, col) when that cell already
     * holds a sum; other rows get the range describeCellAlt finds in fixed mode with left as
     * limit, written into (r, source).
     */
    private void fillColumnCells(int source, int top, int left, int bottom, int col) {
        for (int r = top; r <= bottom; r++) {
            if (isRowBlank(r, left, col - 1)) { // fill one cell
                if (isCellEditable(r, col)) {
                    NumericValue oldval = !isBlank(r, col)
                            ? (NumericValue) ((CloneableValue) getCell(r, col)).clone() : null;
                    short oldColFmt = getColumnInfo().getFormat(col);
                    short oldRowFmt = getRowFormat(r);

                    applyRangeFormat(r, col, new CellRange(getBook().getActiveSheet(), r, left, r, col - 1));

                    try {
                        updateCell((CalcCell) getCell(r, col), true);
                    } catch (EditException e) {
                    }

                    fireCellChange(
                            r,
                            col,
                            oldval,
                            getCell(r, col),
                            oldColFmt,
                            oldRowFmt,
                            getColumnInfo().getFormat(col),
                            getRowFormat(r));
                }
            } else if (!getCellStyle(r, col).isMerged()
                || getMergedRanges().getRangeAt(r, col).isOrigin(r, col)) { // fill a block
                NumericValue oldval = !isBlank(r, source)
                        ? (NumericValue) ((CloneableValue) getCell(r, source)).clone() : null;
                short oldColFmt = getColumnInfo().getFormat(source);
                short oldRowFmt = getRowFormat(r);

                applyRangeFormat(r, source, describeCellAlt(r, col, left, true));

                try {
                    updateCell((CalcCell) getCell(r, source), true);
                } catch (EditException e) {
                }

                fireCellChange(
                        r,
                        source,
                        oldval,
                        getCell(r, source),
                        oldColFmt,
                        oldRowFmt,
                        getColumnInfo().getFormat(source),
                        getRowFormat(r));
            }
        }
    }

    /**
     * True when every cell of the row in col1..col2 is empty, holds a blank value or holds a sum
     * formula; one other cell gives false, an empty span true.
     */
    private boolean isRowReady(int row, int col1, int col2) {
        for (int c = col1; c <= col2; c++) {
            NumericValue cell = getCell(row, c);

            if (!cell.isEmpty()
                && !cell.isBlankValue()
                && !isCellEditable(row, c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Column form of isRowReady over rows row1..row2.
     */
    private boolean isColumnReady(int col, int row1, int row2) {
        for (int r = row1; r <= row2; r++) {
            NumericValue cell = getCell(r, col);

            if (!cell.isEmpty()
                && !cell.isBlankValue()
                && !isCellEditable(r, col)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when every cell in rows row1..row2 of the column holds a sum formula; an empty
     * span gives true.
     */
    private boolean isColumnEditable(int col, int row1, int row2) {
        for (int r = row1; r <= row2; r++) {
            if (!isCellEditable(r, col)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Row form of isColumnEditable over columns col1..col2.
     */
    private boolean isRowEditable(int row, int col1, int col2) {
        for (int c = col1; c <= col2; c++) {
            if (!isCellEditable(row, c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Moves down from row until it reaches a row isRowClear accepts or one with a sum formula in
     * col1..col2, and returns it; the loop has no other end condition. Example: row 10 holding
     * numbers and row 11 clear give 11.
     */
    public final int findFirstFreeRow(int row, int col1, int col2) {
        while (!isRowClear(row, col1, col2)) {
            for (int c = col1; c <= col2; c++) {
                if (isCellEditable(row, c)) {
                    return row;
                }
            }
            row++;
        }

        return row;
    }

    /**
     * Same search to the right, column by column, over rows row1..row2.
     */
    public final int findFirstFreeColumn(int col, int row1, int row2) {
        while (!isColumnClear(col, row1, row2)) {
            for (int r = row1; r <= row2; r++) {
                if (isCellEditable(r, col)) {
                    return col;
                }
            }
            col++;
        }

        return col;
    }

    /**
     * Counts up from col while isRowBlank(iRet, row1, row2) holds and iRet is below 65535,
     * returning the first index where the test fails or 65535.
     */
    public final int scanRightBound(int col, int row1, int row2) {
        int iRet = col;

        while (iRet < 65535
            && isRowBlank(iRet, row1, row2)) {
            iRet++;
        }

        return iRet;
    }

    /**
     * Same count with isColumnBlank and a cap of 255.
     */
    public final int scanDownBound(int iRow, int iCol1, int iCol2) {
        int iRet = iRow;

        while (iRet < 255
            && isColumnBlank(iRet, iCol1, iCol2)) {
            iRet++;
        }

        return iRet;
    }

    /**
     * Counts up from col while isRowBlank holds, never past limit; a start at or beyond limit
     * comes back unchanged. adjustRange uses it to move a range's top down, capped by its bottom.
     */
    public final int scanRightLimit(int col, int row1, int row2, int limit) {
        int iRet = col;

        while (iRet < limit
            && isRowBlank(iRet, row1, row2)) {
            iRet++;
        }

        return iRet;
    }

    /**
     * Column form of scanRightLimit; adjustRange uses it to move a range's left edge, capped by
     * its right.
     */
    public final int scanDownLimit(int iRow, int iCol1, int iCol2, int limit) {
        int iRet = iRow;

        while (iRet < limit
            && isColumnBlank(iRet, iCol1, iCol2)) {
            iRet++;
        }

        return iRet;
    }

    /**
     * Steps down from col while above 0 and isRowEmpty holds, then steps back once when it moved
     * and stopped above 0. Example: start 8 with 8 and 7 passing and 6 failing stops at 6 and
     * returns 7. A walk that reaches 0 returns 0 unchecked, and a start that fails at once comes
     * back unchanged. describeCell uses it for the top of its fallback range.
     */
    public final int scanLeftBound(int col, int row1, int row2) {
        int col2 = col;

        while (col > 0 && isRowEmpty(col, row1, row2)) {
            col--;
        }

        if (col != 0
            && col < col2) {
            col++;
        }

        return col;
    }

    /**
     * Same walk with isColumnEmpty; describeCellAlt uses it for the left end of its fallback
     * range.
     */
    public final int scanUpBound(int row, int col1, int col2) {
        int row2 = row;

        while (row > 0 && isColumnEmpty(row, col1, col2)) {
            row--;
        }

        if (row != 0
            && row < row2) {
            row++;
        }

        return row;
    }

    /**
     * Steps up from iRow over rows isRowBlocked passes and never below 0; a start of 0 or less
     * comes back unchanged. Example: rows 3 and 4 blank and row 2 holding a number give 2 for iRow
     * 4.
     */
    public final int scanColumnUp(int iRow, int col1, int col2) {
        int iRet = iRow;

        while (iRet > 0 && isRowBlocked(iRet, col1, col2)) {
            iRet--;
        }

        return iRet;
    }

    /**
     * Column form of scanColumnUp: steps left over columns isColumnBlocked passes, never below 0.
     */
    public final int scanRowUp(int col, int row1, int row2) {
        int iRet = col;

        while (iRet > 0 && isColumnBlocked(
            iRet,
            row1,
            row2)) {
            iRet--;
        }

        return iRet;
    }

    /**
     * Counts down from col while above 0 and isRowBlank(iRet, row1, row2) holds, never below 0.
     */
    public final int scanColumnDown(int col, int row1, int row2) {
        int iRet = col;

        while (iRet > 0
            && isRowBlank(iRet, row1, row2)) {
            iRet--;
        }

        return iRet;
    }

    /**
     * Counts down from iRow while above 0 and isColumnBlank holds.
     */
    public final int scanRowDown(int iRow, int iCol1, int iCol2) {
        int iRet = iRow;

        while (iRet > 0
            && isColumnBlank(iRet, iCol1, iCol2)) {
            iRet--;
        }

        return iRet;
    }

    /**
     * The owning book's reference updater; every apply, refresh and reference shift in this class
     * goes through it.
     */
    public final FormulaRefUpdater getEventDispatcher() {
        return ((CalcDocument) getBook()).getReferenceUpdater();
    }

    /**
     * Forwards to setText with the matrix and expanded flags off.
     */
    public final void setCellText(RangeList v, String s) {
        setText(v, s, false, false);
    }

    /**
     * Stores typed text s in (row, col), trying in order: empty text clears the cell, a leading
     * apostrophe stores the rest as text with a quote-prefix style, a leading '=' goes to
     * setCellInput, a text format stores s as typed, "true" and "false" in any case become
     * booleans, a number format parses a number, and otherwise setParsedCell, then ValueParser,
     * then setStringCell are tried. s must not be null.
     */
    protected void setCellTextAt(RangeList v, String s, int row, int col) {
        if (s.equals("")) {
            if (!getCell(row, col).isEmpty()) {
                // Clears only column col of the row and stores the row returned by clear; an
                // already empty cell is left alone.
                setRow(
                    row,
                    getRow(row).clear(
                        1,
                        (short) 0, new IntRange(col, col)));
            }
        } else {
            int inputType = getNumberFormat(row,
                        col).getType();

            if (s.length() >= 1
                    && s.charAt(0) == '\'') {
                // The quote-prefix flag goes into a cloned style added to the style table, so
                // other cells sharing the old style keep theirs.
                CcFormatCellFormat cfmt = (CcFormatCellFormat)
                        getCellStyle(row, col).clone();

                cfmt.setQuotePrefix(true);

                setStyle(row,
                    col,
                    (short) getBook().getStyleTable().add(cfmt));

                // The string is written with the style index of v's active cell, read after the
                // new style was set; a lone apostrophe stores an empty string.
                if (s.length() == 1) {
                    putString(
                        row,
                        col,
                        getBook().addString(""),
                        getStyleIndex(v.getActiveRow(),
                            v.getActiveColumn()));
                } else {
                    putString(row,
                        col,
                        getBook().addString(s.substring(1)),
                        getStyleIndex(v.getActiveRow(),
                            v.getActiveColumn()));
                }

                // Within this method the selection listener is refreshed only on this quoted path;
                // setStringCell refreshes it for plain strings.
                Refreshable s1 = getSelectionListener();

                if (s1 != null) {
                    s1.refresh();
                }

                return;
            } else if (s.length() > 1
                    && s.charAt(0) == '=') {
                // A formula needs at least one character after '='; a lone "=" falls through to
                // the later cases. setCellInput gets undoable false.
                setCellInput(v, row, col, s, false);

                return;
            } else if (FormatType.isText(inputType)) {
                putString(
                    row,
                    col,
                    getBook().addString(s),
                    getStyleIndex(v.getActiveRow(),
                        v.getActiveColumn()));
            } else if (s.substring(0, s.length()).trim()
                .toLowerCase(Locale.US).equals("true")) {
                putBoolean(
                    row,
                    col,
                    true,
                    getStyleIndex(v.getActiveRow(),
                        v.getActiveColumn()));
            } else if (s.substring(0, s.length()).trim()
                .toLowerCase(Locale.US).equals("false")) {
                putBoolean(
                    row,
                    col,
                    false,
                    getStyleIndex(v.getActiveRow(),
                        v.getActiveColumn()));
            } else {
                double d;
                try {
                    if (FormatType.isNumber(inputType)) {
                        // Numeric formats parse with the shared numberParser and percent formats
                        // scale the result, so "25" typed into a percent cell stores 0.25. A
                        // NumberFormatException is swallowed and the text moves on to
                        // setParsedCell.
                        d = numberParser.parse(s.toCharArray());

                        if (FormatType.isPercent(inputType)) {
                            d *= 0.01;
                        }
                        putNumber(
                            row,
                            col,
                            d,
                            getStyleIndex(v.getActiveRow(),
                                v.getActiveColumn()));

                        return;
                    }
                } catch (NumberFormatException e1) {}

                try {
                    // A NumberFormatException from the input parser sends s to ValueParser, which
                    // reads it with the book's 1904 date setting.
                    setParsedCell(row, col, s);
                } catch (NumberFormatException e1) {
                    try {
                        ValueParser.parse(getBook().getFormatTable(), formatResult, s,
                            getBook().getSettings().isDate1904());

                        putNumber(
                            row,
                            col,
                            formatResult.value,
                            getStyleIndex(v.getActiveRow(),
                                v.getActiveColumn()));

                        // The parsed format is applied only when the cell's format is not already
                        // a date, so a date-formatted cell keeps its own format; the sheet index
                        // comes from v.
                        if (!FormatType.isDate(inputType)) {
                            ((CalcDocument) getBook()).applyNumberFormat(v.getSheet(),
                                row,
                                col,
                                formatResult.format);
                        }
                    } catch (NumberFormatException e2) {
                        // Text no parser accepts is stored as a string or an error value.
                        setStringCell(
                            row,
                            col,
                            s);
                    }
                }
            }
        }
    }

    /**
     * Parses s with the sheet's input parser and stores the number. A non-zero parser status is
     * applied as the cell's number format, except when status is 9 or 10 (percentInput) and the
     * cell already has a percent format. The value is scaled by 0.01 when that earlier format is a
     * percent format or the input is a percent. Example: "50" into a percent-formatted cell with
     * status 0 stores 0.5. Callers catch NumberFormatException from here.
     */
    protected void setParsedCell(int row, int col, String s) {
        getInputParser().parse(getBook().getFormatTable(), s.toCharArray());

        double d = getInputParser().getValue();
        CcFormatCellFormat oldFmt = getCellStyle(row, col);
        // Read before applyNumberFormat runs, so a format applied from the status does not change
        // the scaling decision.
        boolean percentFormat = ((FormatType) getBook().getFormatTable()
                .get(oldFmt.getFormatIndex())).isPercentFormat();

        short status = getInputParser().getStatus();
        boolean percentInput = (status == 9 || status == 10);

        boolean changeDateFmt =
            ((status != 0)
               && (percentInput ? !percentFormat : true));

        if (changeDateFmt) {
            ((CalcDocument) getBook()).applyNumberFormat(getSheetIndex(),
                row,
                col,
                status);
        }

        if (percentFormat
            || (!percentFormat && percentInput)) {
            d *= 0.01;
        }

        putNumber(
            row,
            col,
            d,
            getStyleIndex(row, col));
    }

    /**
     * Stores s as text, or as an error value when it starts with '#' and ErrorValue.parse
     * recognizes it. s must hold at least one character.
     */
    protected final void setStringCell(int row, int col, String s) {
        if (s.charAt(0) == '#') {
            ErrorValue ev = ErrorValue.parse(s);

            if (ev != null) {
                // The error path returns before the listener refresh and the wrap check below.
                putError(
                    row,
                    col,
                    ev.getCode(),
                    getStyleIndex(row, col));

                return;
            }
        }

        putString(
            row,
            col,
            getBook().addString(s),
            getStyleIndex(row, col));

        Refreshable s1 = getSelectionListener();

        if (s1 != null) {
            s1.refresh();
        }

        // A line feed (character 10) turns on wrap text through a cloned style, unless the style
        // already wraps.
        if (s.indexOf(10) != -1) { // multi line
            CcFormatCellFormat format = getCellStyle(row, col);

            if (!format.isWrapText()) { // wrap text
                CcFormatCellFormat format2 = (CcFormatCellFormat) format.clone();
                format2.setWrapText(true);

                setStyle(
                    row,
                    col,
                    (short) getBook().getStyleTable()
                        .add(format2));
            }
        }
    }

    /**
     * Writes s through setCellValue into every cell of v's active range when selectionOnly is set,
     * or into the active cell only; cells are visited from the bottom-right corner back to the
     * top-left.
     */
    private void setFormulaRange(RangeList v, String s, boolean selectionOnly) {
        int row1;
        int col1;
        int row2;
        int col2;

        if (selectionOnly) {
            row1 = v.getActiveRange().getTop();
            col1 = v.getActiveRange().getLeft();
            row2 = v.getActiveRange().getBottom();
            col2 = v.getActiveRange().getRight();
        } else {
            row1 = v.getActiveRow();
            col1 = v.getActiveColumn();
            row2 = v.getActiveRow();
            col2 = v.getActiveColumn();
        }

        for (int row = row2; row >= row1; row--) {
            for (int col = col2; col >= col1; col--) {
                setCellValue(
                    v,
                    row,
                    col,
                    s);
            }
        }
    }

    /**
     * Stores s in (row, col) without formula handling, in setCellTextAt's order with these
     * differences: null or empty s empties the cell through SheetBase.setCell, quoted text takes
     * the new quote-prefix style index directly, numbers go through numberParser only for plain
     * number formats and are not scaled for percent, the date format is applied before the value
     * is stored, and any exception in the last step falls back to setStringCell. Values take the
     * cell's own style.
     */
    public final void setCellValue(RangeList v, int row, int col, String s) {
        if (s == null
            || s.equals("")) {
            super.setCell(
                row,
                col,
                (NumericValue) null);
        } else {
            int inputType = getNumberFormat(row, col).getType();

            if (s.length() >= 1
                    && s.charAt(0) == '\'') {
                CcFormatCellFormat cfmt = (CcFormatCellFormat) getCellStyle(
                    row,
                    col).clone();

                cfmt.setQuotePrefix(true);
                short fmt = (short) getBook().getStyleTable().add(cfmt);
                if (s.length() == 1) {
                    putString(
                        row,
                        col,
                        getBook().addString(""),
                        fmt);
                } else {
                    putString(
                        row,
                        col,
                        getBook().addString(s.substring(1)),
                        fmt);
                }
            } else if (FormatType.isText(inputType)) {
                putString(
                    row,
                    col,
                    getBook().addString(s),
                    getStyleIndex(row, col));
            } else if (s.substring(0, s.length()).trim().toLowerCase(Locale.US).equals("true")) {
                putBoolean(
                    row,
                    col,
                    true,
                    getStyleIndex(row, col));
            } else if (s.substring(0, s.length()).trim().toLowerCase(Locale.US).equals("false")) {
                putBoolean(
                    row,
                    col,
                    false,
                    getStyleIndex(row, col));
            } else {
                try {
                    if (FormatType.isNumber(inputType) && FormatType.isPlainNumber(inputType)) {
                        putNumber(
                            row,
                            col,
                            numberParser.parse(s.toCharArray()),
                            getStyleIndex(row, col));

                        return;
                    }
                } catch (NumberFormatException e1) {}

                try {
                    setParsedCell(row, col, s);
                } catch (NumberFormatException e1) {
                    try {
                        ValueParser.parse(getBook().getFormatTable(), formatResult, s,
                            getBook().getSettings().isDate1904());

                        if (!FormatType.isDate(inputType)) {
                            ((CalcDocument) getBook()).applyNumberFormat(v.getSheet(),
                            row,
                            col,
                            formatResult.format);
                        }
                        putNumber(
                            row,
                            col,
                            formatResult.value,
                            getStyleIndex(row, col));
                    } catch (Exception e2) {
                        setStringCell(
                            row,
                            col,
                            s);
                    }
                }
            }
        }
    }

    // quotes sheet names that start with a digit where they are followed by '!'
    private String expandSheetReferences(String s) {
        int i = 0;
        String[] sheetNames = getBook()
                .getSheetNames();
        ArrayList digitalSheetNames = null;

        // Collects the sheet names whose first character is a digit; an input without '!' or a
        // book without such names is returned as it is.
        for (i = 0; i < sheetNames.length; i++) {
            char[] name = sheetNames[i].toCharArray();

            if (name[0] >= '0' && name[0] <= '9') {
                if (digitalSheetNames == null) {
                    digitalSheetNames = new ArrayList<>();
                }

                digitalSheetNames.add(sheetNames[i]);
            }
        }

        if (s.indexOf('!') <= -1 || digitalSheetNames == null) {
            return s;
        }

        StringBuffer sb = new StringBuffer(s);

        // For each such name, every '!' is examined from the end of the text backwards. The token
        // before it runs back to the nearest space, tab, line feed, '+', '-', '*', '/', '!' or
        // '='; when it equals the name ignoring case, it becomes the name in single quotes. An
        // already quoted name keeps its quotes in the token and so is not matched. Example: sheet
        // "3Q" turns "=3Q!A1" into "='3Q'!A1".
        for (i = 0; i < digitalSheetNames.size(); i++) {
            String name = (String) (digitalSheetNames.get(i));
            int r = sb.lastIndexOf("!");

            while (r > -1) {
                String prefix = sb.substring(0, r);
                int k = 0;

                for (int j = prefix.length() - 1; j >= 0; j--) {
                    char ch = prefix.charAt(j);

                    if (ch == ' ' || ch == '\t' || ch == '\n'
                            || ch == '+' || ch == '-'
                            || ch == '*' || ch == '/'
                            || ch == '!' || ch == '=') {
                        break;
                    } else {
                        k = j;
                    }
                }

                if (prefix.substring(k)
                    .equalsIgnoreCase(name)) {
                    // from is where the token starts, so the text before it is kept; the inserted
                    // text uses the sheet's own spelling of the name.
                    int from = r - name.length();
                    sb.delete(from, from + name.length());
                    sb.insert(
                        from,
                        new StringBuffer().append('\'').append(name).append('\'')
                            .toString());
                    // The two quotes moved the '!' two places right; r is set to its new position
                    // so the next search, from r - 1, starts just before it.
                    r += 2;
                }

                r = sb.lastIndexOf("!",
                        r - 1);
            }
        }

        return sb.toString();
    }

    /**
     * Enters s at v's active cell as single-cell input, neither as an array nor expanded over a
     * shared range.
     */
    public final void setFormulaAt(
        RangeList v,
        String s,
        boolean undoable) throws ParseError, EditException {
        applyFormulaInput(
            v,
            s,
            undoable,
            false,
            false);
    }

    /**
     * Stores s as one shared formula over rect. The parsed body is kept once in a
     * FlaggedRangeFormula over a clone of rect, so later changes to rect do not move the entry.
     * Every cell gets the bytes buildPtgBytes makes for rect's top-left, and only the top-left
     * cell, written last, has the shared body registered with the reference updater.
     */
    public final void setFormulaBlock(
        RangeList v,
        String s,
        CcDocumentRowRange rect,
        boolean undoable) throws ParseError, EditException {
        byte[] body = ((CalcDocument) getBook()).getFormulaEngine().getParser().parse(
                s,
                true);

        FlaggedRangeFormula shared
            = new FlaggedRangeFormula(
                (CcDocumentRowRange) rect.clone(),
                body,
                (byte) 0);
        getFormulaRanges()
                .add(shared);

        short rfmt =
            ((CalcDocument) getBook()).getFormulaEngine().getParser().getFormulaSize();

        byte[] fbody = FormulaParser.buildPtgBytes(
                getBook(),
                rect.getTop(),
                rect.getLeft());

        for (int r = rect.getBottom(); r >= rect.getTop(); r--) {
            for (int c = rect.getRight(); c >= rect.getLeft(); c--) {
                setFormula(
                    r,
                    c,
                    fbody,
                    null,
                    (byte) 0,
                    resolveStyleIndex(r, c, rfmt));

                if ((r == rect.getTop()) && (c == rect.getLeft())) {
                    CalcCell cell = (CalcCell) peekCell(
                        r,
                        c);

                    CellChange event =
                        ((CalcDocument) getBook()).getFormulaEngine().createCellChange(
                            body,
                            cell,
                            cell.getSheet(),
                            cell.getRow(),
                            cell.getColumn());

                    if (event != null) {
                        getEventDispatcher().apply(event, undoable);
                    }
                }
            }
        }
    }

    /**
     * Handles an entry typed into v's active cell. A shared formula already covering that cell is
     * checked first; then formula input is stored expanded over the selection, as an array of
     * shifted copies (isMatrix) or in the one cell, and other input goes to setText. The edited
     * ranges are then refreshed inside a new SelectionTracker and a "cellData" change is fired.
     */
    public final void applyFormulaInput(
        RangeList v,
        String s,
        boolean undoable,
        boolean isMatrix,
        boolean expanded) throws ParseError, EditException {
        int cr = v.getActiveRow();
        int cc = v.getActiveColumn();

        RangeFormulaList list = getFormulaRanges();
        RangeFormula validFormula = list.getAt(cr, cc);

        if (validFormula != null) {
            CcDocumentRowRange currentSheetRange = v.getActiveRange();
            // When the active range neither equals nor contains the existing formula range, it
            // must lie inside it and expanded must be set; the last selection range is then
            // widened to the whole formula range. Anything else is refused with ParseError code
            // 50.
            if (!currentSheetRange.equals(validFormula.getRange())
                && !currentSheetRange.contains(validFormula.getRange())) {
                if (!validFormula.getRange().contains(currentSheetRange)) {
                    throw new ParseError(50, -1, -1, null);
                }
                if (!expanded) {
                    throw new ParseError(50, -1, -1, null);
                }
                v.setRange(v.getRangeCount() - 1, validFormula.getRange());
            } else {
                // An equal or containing selection over a multi-cell formula range needs expanded
                // or isMatrix; with isMatrix the old entry is removed before the new formula is
                // written.
                if (!expanded && !isMatrix
                    && !validFormula.getRange().isSingleCell()) {
                    throw new ParseError(50, -1, -1, null);
                }
                if (isMatrix) {
                    list.removeAt(list.indexAt(cr, cc));
                }
            }
        }

        if (isFormulaInput(s)) {
            String expandedText = expandSheetReferences(s);

            // Every entry findIncluding returns for the selection must also lie within it,
            // otherwise ParseError 50 is thrown before anything changes; then the selection is
            // cleared, those entries dropped and the new shared formula written.
            if (expanded) {
                CcDocumentRowRange rect = v.getActiveRange();
                CcDocumentRowRange sel = v.getActiveRange();
                RangeFormulaList result = list.findIncluding(sel);
                int count1 = result.size();

                RangeFormulaList within = result.findWithin(sel);
                if (count1 != within.size()) {
                    throw new ParseError(50, -1, -1, null);
                }

                clearContents(v);
                list.removeAll(within);
                setFormulaBlock(v, expandedText, rect, undoable);
            } else if (isMatrix) {
                CcDocumentRowRange rect = v.getActiveRange();
                // The formula is parsed once; each cell gets its own copy with references shifted
                // by its column and row distance from the active cell. Example: active cell (2, 1)
                // and cell (4, 3) shift by 2 columns and 2 rows.
                byte[] bytes = ((CalcDocument) getBook()).getFormulaEngine()
                        .getParser().parse(
                            expandedText,
                            FormulaParser.MODE_ALT);

                short fmt = ((CalcDocument) getBook()).getFormulaEngine()
                        .getParser().getFormulaSize();

                for (int r = rect.getBottom(); r >= rect.getTop(); r--) {
                    for (int c = rect.getRight(); c >= rect.getLeft(); c--) {
                        byte[] mybytes;
                        // The loops run from the bottom-right, so the top-left cell comes last and
                        // shifts the original array only after every other cell has copied it
                        // unchanged.
                        if ((r == rect.getTop()) && (c == rect.getLeft())) {
                            mybytes = bytes;
                        } else {
                            mybytes = new byte[bytes.length];
                            System.arraycopy(bytes,
                                    0,
                                    mybytes,
                                    0,
                                    mybytes.length);
                        }

                        FormulaShifter.offsetFormulaRefs(
                            getBook(),
                            mybytes,
                            r,
                            c,
                            c - cc,
                            r - cr,
                            false);

                        setFormula(
                            r,
                            c,
                            mybytes,
                            null,
                            (byte) 0,
                            resolveStyleIndex(r, c, fmt));

                        updateCell((CalcCell) getCell(r, c), undoable);
                    }
                }
            } else {
                // Single-cell path; overlapping formula ranges are checked in setFormulaCell.
                setFormulaCell(
                    v,
                    cr,
                    cc,
                    expandedText,
                    undoable);
            }
        } else { // normal text or value.
            setText(
                v,
                s,
                isMatrix,
                expanded);
        }

        // The tracker is kept in changeEvent, and the refresh runs between beginTracking and
        // endTracking so the tracker sees the refresh of v.
        changeEvent = new SelectionTracker(this);
        getEventDispatcher().beginTracking(changeEvent);

        getEventDispatcher().refresh(v);
        getEventDispatcher().endTracking(changeEvent);

        firePropertyChange("cellData", null, null);
    }

    /**
     * Tries s as a formula first; any exception from parsing or storing is swallowed and s is then
     * stored by setCellValue instead.
     */
    public final void setCellInput(RangeList v, int cr, int cc, String s, boolean undoable) {
        try {
            if (isFormulaInput(s)) {
                setFormulaCell(v, cr, cc, s, undoable);
                return;
            }
        } catch (Exception e) {
        }

        setCellValue(v, cr, cc, s);
    }

    /**
     * Decides from the text and the active cell's format, not the target cell's, whether input is
     * a formula. A text format means never. Otherwise s needs two or more characters and must
     * start with '=' or '@', or with two signs from '+' and '-', as matched by
     * StringUtil.isSameChar. Example: "=A1" and "--5" are formulas; "-5" and "=" are not.
     */
    private boolean isFormulaInput(String s) {
        if (getNumberFormat(getSelection().getActiveRow(), getSelection().getActiveColumn()).isTextFormat()) { // text mode
            return false;
        }

        if (s.length() > 1) {
            char first = s.charAt(0);
            if (StringUtil.isSameChar(first, '=')
                || StringUtil.isSameChar(first, '@')) {
                return true;
            } else if (StringUtil.isSameChar(first, '-')
                        || StringUtil.isSameChar(first, '+')) {
                char ref = s.charAt(1);
                if (StringUtil.isSameChar(ref, '-')
                    || StringUtil.isSameChar(ref, '+')) {
                return true;
                }
            }
        }

        return false;
    }

    /**
     * Parses s, then drops every formula range takeIncluding returns for v, except that a single
     * multi-cell range makes it throw ParseError 50 before anything is written. The formula is
     * stored with a style from resolveStyleIndex and registered through updateCell.
     */
    private void setFormulaCell(RangeList v, int cr, int cc, String s, boolean undoable)
        throws ParseError, EditException {
        byte[] body = ((CalcDocument) getBook()).getFormulaEngine().getParser().parse(
                s,
                FormulaParser.MODE_ALT);

        RangeFormulaList result = getFormulaRanges().takeIncluding(v);
        int count = result.size();

        if (count > 0) { // overlap detected.
            if (count == 1 && !result.get(0).getRange().isSingleCell()) {
                throw new ParseError(50, -1, -1, null);
            }

            getFormulaRanges().removeAll(result);
        }

        setFormula(
            cr,
            cc,
            body,
            null,
            (byte) 0,
            resolveStyleIndex(cr, cc, ((CalcDocument) getBook()).getFormulaEngine().getParser()
                .getFormulaSize()));

        updateCell((CalcCell) getCell(cr, cc), undoable);
    }

    /**
     * Registers ref's formula with the reference updater. For the top-left cell of a shared
     * formula range the range's body is used instead of the cell's own bytes; every other cell
     * uses its own. Nothing happens when createCellChange returns null, and a volatile change or a
     * cell reporting isProtected is recalculated at once.
     */
    public final void updateCell(
        CalcCell ref,
        boolean undoable) throws EditException {
        RangeFormula validFormula = getFormulaRanges().getAt(
                ref.getRow(),
                ref.getColumn());
        byte[] body;

        if (validFormula != null
                && ref.getRow() == validFormula.getRange()
                        .getTop()
                && ref.getColumn() == validFormula.getRange()
                        .getLeft()) { // shared formula and start position.
            body = validFormula.getFormula();
        } else {
            body = ref.getFormula();
        }

        CellChange event = ((CalcDocument) getBook()).getFormulaEngine()
                .createCellChange(
                    body,
                    ref,
                    ref.getSheet(),
                    ref.getRow(),
                    ref.getColumn());

        if (event != null) {
            getEventDispatcher().apply(event, undoable);

            if (event.isVolatile() || ref.isProtected()) {
                getEventDispatcher().recalculate(event);
            }
        }
    }

    /**
     * Registers a chart's series formulas as one change on this sheet; a chart without series
     * formulas is skipped, and an EditException is printed rather than thrown.
     */
    public final void updateChart(SeriesFormulaChart ref) {
        ArrayList originalValue = ref.getSeriesFormulas();
        if (originalValue != null && originalValue.size() > 0) {
            CellChange event = ((CalcDocument) getBook()).getFormulaEngine().createChartChange(
                    originalValue,
                    ref,
                    getSheetIndex(),
                    0,
                    0);

            try {
                getEventDispatcher().apply(event, true);
            } catch (EditException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes a non-empty formula cell's references from the reference updater through detachCell.
     */
    protected final void refreshFormulaCell(NumericValue cell) {
        if (!cell.isEmpty() && cell.isFormula()) {
            detachCell((CalcCell) cell);
        }
    }

    /**
     * Detaches every CalcCell in v except those inside omit; rows are clamped to the used rows and
     * columns to each existing row's used span, so missing rows are skipped. A null omit excludes
     * nothing.
     */
    public void refreshCellsExcept(CcDocumentRowRange v, CcDocumentRowRange omit) {
        int top = Math.max(getFirstRow(), v.getTop());
        int bottom = Math.min(getLastRow(),
                v.getBottom());

        for (int r = top; r <= bottom; r++) {
            CellRow arow = getRow(r);

            if (arow != null) {
                int left = Math.max(arow.getColumnRange()
                        .getFirst(), v.getLeft());
                int right = Math.min(arow.getColumnRange()
                        .getLast(), v.getRight());
                for (int c = left; c <= right; c++) {
                    if (omit == null
                            || !omit.containsCell(
                            r,
                            c)) {
                        NumericValue cell = arow
                                .getCell(c);
                        if (cell instanceof CalcCell) {
                            detachCell((CalcCell) cell);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the references of ref's formula from the updater. The formula range is looked up on
     * the sheet ref.getSheet() names; inside a shared range only the top-left cell removes the
     * shared body's references, other cells of the range remove nothing, and a cell outside any
     * range removes its own.
     */
    public final void detachCell(CalcCell ref) {
        if (ref.getFormula() != null) {
            CalcDocument book = (CalcDocument) getBook();
            FlaggedRangeFormula validFormula = (FlaggedRangeFormula) ((SheetDocument) book.getSheet(ref
                    .getSheet())).getFormulaRanges().getAt(
                        ref.getRow(),
                        ref.getColumn());

            if (validFormula != null) {
                if ((ref.getRow() == validFormula.getRange()
                        .getTop())
                        && (ref.getColumn() == validFormula.getRange()
                                .getLeft())) { // shared formula.
                    CellRange[] parts = book
                            .getFormulaEngine().getReferences(
                                validFormula.getFormula(),
                                ref.getSheet());

                    book.getReferenceUpdater().removeReferences(
                        parts,
                        ref.getSheet(),
                        ref.getRow(),
                        ref.getColumn(),
                        true);
                }
            } else {
                CellRange[] parts = book.getFormulaEngine().getReferences(
                        ref.getFormula(),
                        ref.getSheet());

                book.getReferenceUpdater().removeReferences(
                    parts,
                    ref.getSheet(),
                    ref.getRow(),
                    ref.getColumn(),
                    true);
            }
        }
    }

    public final void refreshRanges(RangeList v) {
        refreshCells(v, false);
    }

    /**
     * Re-registers every formula cell in v up to the last used row and column. Each CalcCell first
     * gets this sheet's index and its actual row and column, so updateCell works from the cell's
     * current position; EditException is ignored per cell.
     */
    public final void refreshCells(RangeList v, boolean undoable) {
        int bottom = getLastRow();
        int right = getLastColumn();

        for (int i = 0; i < v.getRangeCount(); i++) {
            CcDocumentRowRange orig = v.getRange(i);
            for (int r = orig.getTop(); r <= orig.getBottom() && r <= bottom; r++) {
                for (int c = orig.getLeft(); c <= orig.getRight() && c <= right; c++) {
                    NumericValue cell = getCell(r,
                            c);
                    if (!cell.isEmpty()
                            && cell instanceof CalcCell) {
                        CalcCell ref = (CalcCell) cell;
                        ref.setSheet(getSheetIndex());
                        ref.setRow(r);
                        ref.setColumn(c);

                        try {
                            updateCell(ref,
                                    undoable);
                        } catch (EditException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-registers formula cells of orig outside omit, read with peekCell; inside a shared range
     * only its top-left cell is registered, so the shared body is registered once. Errors are
     * printed only when DebugFlags.enabled is set.
     */
    public final void refreshRange(CcDocumentRowRange orig, CcDocumentRowRange omit, boolean undoable) {
        int bottom = getLastRow();
        int right = getLastColumn();

        for (int r = orig.getTop(); r <= orig.getBottom() && r <= bottom; r++) {
            for (int c = orig.getLeft(); c <= orig.getRight() && c <= right; c++) {
                NumericValue cell = peekCell(
                    r,
                    c);

                if (cell instanceof CalcCell
                    && (omit == null
                    || !omit.containsCell(
                        r,
                        c))) {

                    CalcCell ref = (CalcCell) cell;

                    try {
                        RangeFormula validFormula = getFormulaRanges()
                            .getAt(
                                r,
                                c);

                        if (validFormula == null
                            || (r == validFormula.getRange().getTop()
                                && c == validFormula.getRange().getLeft())) {
                            updateCell(ref, undoable);
                        }
                    } catch (EditException e3) {
                        if (DebugFlags.enabled) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches every formula cell in v without registering anything again.
     */
    public final void refreshRangesLight(RangeList v) {
        int bottom = getLastRow();
        int right = getLastColumn();

        for (int i = 0; i < v.getRangeCount(); i++) {
            CcDocumentRowRange orig = v.getRange(i);
            for (int r = orig.getTop(); r <= orig.getBottom() && r <= bottom; r++) {
                for (int c = orig.getLeft(); c <= orig.getRight() && c <= right; c++) {
                    NumericValue cell = getCell(r,
                            c);
                    if (!cell.isEmpty()
                            && cell instanceof CalcCell) {
                        detachCell((CalcCell) cell);
                    }
                }
            }
        }
    }

    /**
     * Returns the row at index, creating it when missing. An index before the first row makes room
     * for it and becomes the first row; on a sheet with no rows and first row 0 the requested
     * index also becomes the first row. A new row takes the default height, style and flags, and a
     * style-table reference is added for the default style.
     */
    public final CellRow getSheet(int index) {
        if ((index - getFirstRow()) < 0) {
            growRows(index);
            setFirstRow(index);
        } else if (index - getFirstRow() >= getRows().length) {
            if (getFirstRow() == 0
                    && getRows().length == 0) {
                setFirstRow(index);
            }

            growRows(index);
        }

        if (getRow(index) == null) {
            setRow(index, new CellStore(this,
                            getDefaultHeight(),
                            getDefaultStyleIndex(),
                            getDefaultFlags()));
            getBook().getStyleTable().addRef(getDefaultStyleIndex());
        }

        return getRow(index);
    }

    public final void onLoadStart() {}

    public final void onLoadEnd() {}

    /**
     * Applies one CalcEditEdit whose setCellOptions gets true, depth and true as its first three
     * arguments and fixed values for the rest.
     */
    public final void applyFillRows(int depth) {
        CalcEditEdit fill = new CalcEditEdit(this);
        fill.setCellOptions(
                true,
                depth,
                true,
                (byte) 0,
                false,
                0,
                false,
                false,
                false,
                false,
                false,
                false);
        fill.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Only code 57 passes true as the fifth setColors argument; every other code passes false
     * there, and fmt always goes in as the second argument.
     */
    public final void applyFormatCode(byte fmt) {
        CalcEditEdit edit = new CalcEditEdit(this);

        if (fmt == 57) {
            edit.setColors(
                    true,
                    fmt,
                    false,
                    (byte) 0,
                    true,
                    (byte) 0);
        } else {
            edit.setColors(
                    true,
                    fmt,
                    false,
                    (byte) 0,
                    false,
                    (byte) 0);
        }

        edit.apply();
        firePropertyChange("cellData", null, null);
    }

    public final void clearFormats() {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setNumberFormat((short) 0);
        // every cell takes the default style; values stay
        ce.applyFormat(getCellFormat((short) 0), false, false, false, false);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Sets number format index 3 on a new CalcEditEdit for this sheet and applies it; setFormat20,
     * setFormat14 and setFormat11 do the same with the index in their names.
     */
    public final void setFormat3() {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setNumberFormat((short) 3);
        ce.apply();

        firePropertyChange("cellData", null, null);
    }

    public final void setFormat20() {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setNumberFormat((short) 20);
        ce.apply();

        firePropertyChange("cellData", null, null);
    }

    public final void setFormat14() {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setNumberFormat((short) 14);
        ce.apply();

        firePropertyChange("cellData", null, null);
    }

    public final void setFormat11() {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setNumberFormat((short) 11);
        ce.apply();

        firePropertyChange("cellData", null, null);
    }

    /**
     * Picks index 41 when DateSettings reports order 0 and 43 otherwise.
     */
    public final void applyDateFormat() {
        CalcEditEdit ce = new CalcEditEdit(this);

        if (new DateSettings().getOrder() == 0) {
            ce.setNumberFormat((short) 41);
        } else {
            ce.setNumberFormat((short) 43);
        }

        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    public final void applyTimeFormat() {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setNumberFormat((short) 9);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Passes -1 to changeDecimals; increaseDecimals passes 1.
     */
    public final void decreaseDecimals() {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.changeDecimals((byte) -1);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    public final void increaseDecimals() {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.changeDecimals((byte) 1);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Passes the selection and true to NumberFormatConverter.applyFormat; deleteRows passes false.
     */
    public final void insertRows() {
        new NumberFormatConverter(this).applyFormat(getSelection(), true);

        firePropertyChange("cellData", null, null);
    }

    public final void deleteRows() {
        new NumberFormatConverter(this).applyFormat(getSelection(), false);

        firePropertyChange("cellData", null, null);
    }

    /**
     * Looks up the font table entry named by the cell style's font index; getFontAtRow and
     * getFontAtColumn do the same for row and column styles.
     */
    public final CellFormat getCellStyleFormat(int row,
            int col) {
        return (CellFormat) getBook().getFontTable().get(
            getCellStyle(row, col).getFontIndex());
    }

    public final CellFormat getFontAtRow(int row) {
        return (CellFormat) getBook().getFontTable().get(
              getRowStyle(row).getFontIndex());
    }

    public final CellFormat getFontAtColumn(int col) {
        return (CellFormat) getBook().getFontTable().get(
                getColumnStyle(col)
                        .getFontIndex());
    }

    /**
     * LocaleManager.update runs before DateSettings is created; order 2 gives index 44, anything
     * else 42.
     */
    public final void toggleDateFormat() {
        CalcEditEdit ce = new CalcEditEdit(this);
        LocaleManager.update();

        if (new DateSettings().getOrder() == 2) {
            ce.setNumberFormat((short) 44);
        } else {
            ce.setNumberFormat((short) 42);
        }

        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Only the ninth and tenth setFormat arguments carry a setting, true and on; all others stay
     * false, zero or null, as in the single-setting commands below.
     */
    public final void applyWrap(boolean on) {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setFormat(
                false,
                (byte) 0,
                false,
                null,
                false,
                0.0F,
                false,
                (byte) 0,
                true,
                on,
                false,
                false,
                false,
                false,
                false,
                false,
                false);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Sets only the first two arguments, true and the alignment.
     */
    public final void applyAlignment(byte alignment) {
        CalcEditEdit ce = new CalcEditEdit(this);
        ce.setFormat(
                true,
                alignment,
                false,
                null,
                false,
                0.0F,
                false,
                (byte) 0,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Sets only the third and fourth arguments, true and the format string.
     */
    public final void applyNumberFormat(String format) {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setFormat(
                false,
                (byte) 0,
                true,
                format,
                false,
                0.0F,
                false,
                (byte) 0,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Sets only the fifth and sixth arguments; the short size widens to the float parameter.
     */
    public final void applyFontSize(short fontSize) {
        CalcEditEdit ce = new CalcEditEdit(this);
        ce.setFormat(
                false,
                (byte) 0,
                false,
                null,
                true,
                fontSize,
                false,
                (byte) 0,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Sets only the eleventh and twelfth arguments, true and on.
     */
    public final void applyShrink(boolean on) {
        CalcEditEdit ce = new CalcEditEdit(this);
        ce.setFormat(
                 false,
                 (byte) 0,
                 false,
                 null,
                 false,
                 0.0F,
                 false,
                 (byte) 0,
                 false,
                 false,
                 true,
                 on,
                 false,
                 false,
                 false,
                 false,
                 false);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Sets only the seventh and eighth arguments, true and value.
     */
    public final void applyBorder(byte value) {
        CalcEditEdit ce = new CalcEditEdit(this);
        ce.setFormat(
                false,
                (byte) 0,
                false,
                null,
                false,
                0.0F,
                true,
                value,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Sets the seventh argument to true with value 0 and the thirteenth and fourteenth to true and
     * on.
     */
    public final void applyMerge(boolean on) {
        CalcEditEdit ce = new CalcEditEdit(this);

        ce.setFormat(
                false,
                (byte) 0,
                false,
                null,
                false,
                0.0F,
                true,
                (byte) 0,
                false,
                false,
                false,
                false,
                true,
                on,
                false,
                false,
                false);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    /**
     * Passes 1 to stepFont; toggleItalic passes -1.
     */
    public final void toggleBold() {
        CalcEditEdit ce = new CalcEditEdit(this);
        ce.stepFont((byte) 1);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    public final void toggleItalic() {
        CalcEditEdit ce = new CalcEditEdit(this);
        ce.stepFont((byte) -1);
        ce.apply();
        firePropertyChange("cellData", null, null);
    }

    public final short resolveFormatIndex(CcFormatCellFormat cfmt, CellFormat fmt) {
        return 0;
    }

    /**
     * Format table entry for the number format index of the cell's style.
     */
    public final FormatType getNumberFormat(int row, int col) {
        return (FormatType) getBook().getFormatTable().get(
            getCellStyle(row,
                col).getFormatIndex()
        );
    }

    /**
     * Pattern text of that format from toPattern(true); the row and column variants read the row
     * or column style instead.
     */
    public final String getFormattedText(int row, int col) {
        return ((FormatType) getBook().getFormatTable().get(
            getCellStyle(row,
                col).getFormatIndex())
        )
            .toPattern(true);
    }

    public final String getFormattedTextAtRow(int row) {
        return ((FormatType)
            getBook().getFormatTable().get(
                getRowStyle(row).getFormatIndex())
        )
            .toPattern(true);
    }

    public final String getFormattedTextAtColumn(int col) {
        return ((FormatType)
            getBook().getFormatTable().get(
                getColumnStyle(col).getFormatIndex())
        )
            .toPattern(true);
    }

    /**
     * SheetBase removes the cells first; then formula ranges inside v are dropped, print ranges
     * are recollected for v and the updater refreshes v.
     */
    public final void removeRange(RangeList v, boolean copyDelete) {
        super.removeRange(v, copyDelete);

        removeFormulaRangesIn(v);
        refreshPrintRanges(v);
        getEventDispatcher().refresh(v);
    }

    /**
     * Same cleanup as removeRange without recollecting print ranges.
     */
    public void clearContents(RangeList v) {
        super.clearContents(v);

        removeFormulaRangesIn(v);
        getEventDispatcher().refresh(v);
    }

    /**
     * Removes from formulaRanges exactly the entries takeWithin returns for v.
     */
    private void removeFormulaRangesIn(RangeList v) {
        RangeFormulaList result = getFormulaRanges().takeWithin(v);
        getFormulaRanges().removeAll(result);
    }

    private CalcEditEdit createSelectionEdit() {
        CalcEditEdit edit = new CalcEditEdit(this);

        edit.setCellOptions(
            true,
            0,
            true,
            (byte) 0,
            true,
            0x100000,
            true,
            false,
            true,
            false,
            true,
            false);

        edit.setBorders(
            true, (byte) 0x38, (byte) 0, true,
            (byte) 0x38, (byte) 0, true,
            (byte) 0x38, (byte) 0, true,
            (byte) 0x38, (byte) 0, true,
            (byte) 0x38, (byte) 0, true,
            (byte) 0x38, (byte) 0, true,
            (byte) 0x38, (byte) 0, true,
            (byte) 0);

        edit.setFormat(
            true, (byte) 0x38, true, getBook().getFontTable().getDefaultFontName(), true,
            10.0F, true, (byte) 0, true, false, true,
            false, true, false, true, false, false);

        edit.setColors(
            true, (byte) 57, true, (byte) 0x38, true,
            (byte) 0);

        edit.setProtection(
            true, true, true, false);

        edit.setNumberFormat((short) 0);

        return edit;
    }

    /**
     * Runs shiftCellFormula for this sheet with force false; relocateCellInSheet passes its own
     * force.
     */
    public final void updateCellInSheet(
        CalcCell cell, int sr, int sc, int tr, int tc,
        boolean shift) throws EditException {
        shiftCellFormula(cell, getSheetIndex(), sr, sc, tr, tc, shift, false);
    }

    public final void relocateCellInSheet(
        CalcCell cell, int sr, int sc, int tr, int tc,
        boolean shift, boolean force) throws EditException {
        shiftCellFormula(cell, getSheetIndex(), sr, sc, tr, tc, shift, force);
    }

    private final void relocateFormula(
        CalcCell cell, int sheet, int sr, int sc, int tr, int tc,
        boolean shift) throws EditException {
        shiftCellFormula(cell, sheet, sr, sc, tr, tc, shift, false);
    }

    /**
     * Places cell at (sr, sc) on sheet and shifts its formula references by tc and tr from the row
     * and column the cell recorded before. For a shared range whose top-left is (sr, sc), the
     * shared body is shifted, every cell of the range gets fresh bytes from buildPtgBytes for (sr,
     * sc) and the top-left is registered again; other cells of a shared range are left alone. A
     * cell without formula stops after the position update. shift is passed to updateCell as
     * undoable.
     */
    private final void shiftCellFormula(
        CalcCell cell, int sheet, int sr, int sc,
        int tr, int tc,
        boolean shift, boolean force) throws EditException {
        // The old position is read before the cell is moved, because offsetFormulaRefs takes it as
        // the starting point.
        int oldRow = cell.getRow();
        int oldCol = cell.getColumn();

        cell.setSheet(sheet);
        cell.setRow(sr);
        cell.setColumn(sc);

        RangeFormula validFormula = getFormulaRanges().getAt(sr, sc);

        if (validFormula != null) {
            int top = validFormula.getRange().getTop();
            int left = validFormula.getRange().getLeft();
            int rows = validFormula.getRange().getRowCount();
            int cols = validFormula.getRange().getColumnCount();

            if (sr == top && sc == left) { // shared formula and start position.
                FormulaShifter.offsetFormulaRefs(book, validFormula.getFormula(),
                    oldRow, oldCol, tc, tr, force);

                for (int a = sr; a < sr + rows; a++) {
                    for (int b = sc; b < sc + cols; b++) {
                        ((CalcCell) peekCell(a, b)).setFormula(
                            FormulaParser.buildPtgBytes(getBook(), sr, sc));
                    }
                }

                updateCell(cell, shift);
                cell.resetCache();
            }
        } else {
            byte[] formula = cell.getFormula();

            if (formula == null) {
                return;
            }

            FormulaShifter.offsetFormulaRefs(book, formula, oldRow, oldCol, tc, tr, force);
            updateCell(cell, shift);
            cell.resetCache();
        }
    }

    public final void refreshFormulasInSelection() {
        for (int i = 0; i < getSelection().getRangeCount(); i++) {
            if (!getSelection().getRange(i).isWholeSheet()) {
                if (getSelection().getRange(i).isWholeColumn()) {
                    for (int c = getSelection().getRange(i).getLeft(); c <= getSelection().getRange(i).getRight(); c++) {
                    }
                } else if (getSelection().getRange(i).isWholeRow()) {
                    for (int r = getSelection().getRange(i).getTop(); r <= getSelection().getRange(i).getBottom(); r++) {
                    }
                } else {
                    for (int r = getSelection().getRange(i).getTop(); r <= getSelection().getRange(i).getBottom(); r++) {
                        for (int c = getSelection().getRange(i).getLeft(); c <= getSelection().getRange(i).getRight(); c++) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Direction 0: shape anchors, shape sizes and shared formula ranges are adjusted first, then
     * SheetBase inserts, then references in the area built from startCol are shifted by the
     * inserted count with the flag true. Example: startCol 2 and endCol 4 shift by 3.
     */
    public final void insertColumns(int startCol, int endCol) throws EditException {
        // t keeps startCol and endCol in its first and third slots, which the direction-0 helpers
        // read as its top and bottom.
        CcDocumentRowRange t = new CcDocumentRowRange(startCol, 0,
            endCol, CcDocumentRowRange.MAX_COLUMN);

        shiftShapeAnchors(t, (byte) 0);
        adjustShapes(t, (byte) 0);
        shiftFormulaRanges(t, (byte) 0);

        super.insertColumns(startCol, endCol);

        getEventDispatcher().shiftReferences(
            getBook().getActiveSheetIndex(),
            new CcDocumentRowRange(startCol, 0, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN),
            endCol - startCol + 1,
            true);
    }

    /**
     * Direction 1: t holds top and bottom in its second and fourth slots, which the direction-1
     * helpers read as left and right; references shift by bottom - top + 1 with the flag false.
     */
    public final void insertRowsAt(int top, int bottom) throws EditException {
        CcDocumentRowRange t = new CcDocumentRowRange(0, top, CcDocumentRowRange.MAX_ROW, bottom);

        shiftShapeAnchors(t, (byte) 1);
        adjustShapes(t, (byte) 1);
        shiftFormulaRanges(t, (byte) 1);

        super.insertRowsAt(top, bottom);

        getEventDispatcher().shiftReferences(
            getBook().getActiveSheetIndex(),
            new CcDocumentRowRange(0, top, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN),
            bottom - top + 1,
            false);
    }

    /**
     * Direction 3 for the block, adjusted before SheetBase inserts it; references shift by bottom
     * - top + 1 with the flag false.
     */
    public final void insertBlock(int left, int top, int right, int bottom) throws EditException {
        CcDocumentRowRange t = new CcDocumentRowRange(left, top,
            right, bottom);

        shiftShapeAnchors(t, (byte) 3);
        adjustShapes(t, (byte) 3);
        shiftFormulaRanges(t, (byte) 3);

        super.insertBlock(left, top, right, bottom);

        getEventDispatcher().shiftReferences(
            getBook().getActiveSheetIndex(),
            new CcDocumentRowRange(left, top, right, CcDocumentRowRange.MAX_COLUMN),
            bottom - top + 1,
            false);
    }

    /**
     * Direction 2 for the block; references shift by right - left + 1 with the flag true.
     */
    public final void deleteBlock(int left, int top, int right, int bottom) throws EditException {
        CcDocumentRowRange t = new CcDocumentRowRange(left, top,
            right, bottom);

        shiftShapeAnchors(t, (byte) 2);
        adjustShapes(t, (byte) 2);
        shiftFormulaRanges(t, (byte) 2);

        super.deleteBlock(left, top, right, bottom);

        getEventDispatcher().shiftReferences(
            getBook().getActiveSheetIndex(),
            new CcDocumentRowRange(left, top, CcDocumentRowRange.MAX_ROW, bottom),
            right - left + 1,
            true);
    }

    private final int shiftIndex(int from, int to, int index) {
        if (index >= from) {
            return index + (to - from + 1);
        }

        return index;
    }

    private final int[] collectSheetIndexes(CalcCell cell) {
        CellRange[] parts =
              ((CalcDocument) getBook()).getFormulaEngine().getReferences(cell.getFormula(), getBook()
                        .getActiveSheet());
        int count = 0;
        int[] idx = new int[parts.length];

        for (int i = parts.length - 1; i > -1; i--) {
            for (int j = 0; j < idx.length; j++) {
                if (j == count) {
                    idx[count] = parts[i].getSheet();
                    count++;

                    break;
                }
                if (parts[i].getSheet() == idx[j]) {
                    break;
                }
            }
        }

        return idx;
    }

    /**
     * Removal order: shapes and shared formula ranges inside the rows go first, the remaining
     * formula ranges move before SheetBase removes the rows, and shape anchors and sizes are
     * adjusted afterwards. References shift by top - bottom - 1, a negative count: rows 3 to 5
     * give -3.
     */
    public final void shiftRowsUp(int top, int bottom) throws EditException {
        CcDocumentRowRange t = new CcDocumentRowRange(top, 0, bottom, CcDocumentRowRange.MAX_COLUMN);

        removeShapesAt(t, (byte) 4);
        removeFormulaRangesRange(t, (byte) 4);
        shiftFormulaRanges(t, (byte) 4);

        super.shiftRowsUp(top, bottom);

        shiftShapeAnchors(t, (byte) 4);
        adjustShapes(t, (byte) 4);

        getEventDispatcher().shiftReferences(
            getBook().getActiveSheetIndex(),
            new CcDocumentRowRange(top, 0, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN),
            top - bottom - 1,
            true);
    }

    /**
     * Same order with direction 5; references shift by left - right - 1 with the flag false.
     */
    public final void shiftColumnsLeft(int left, int right) throws EditException {
        CcDocumentRowRange t = new CcDocumentRowRange(0, left, CcDocumentRowRange.MAX_ROW, right);

        removeShapesAt(t, (byte) 5);
        removeFormulaRangesRange(t, (byte) 5);
        shiftFormulaRanges(t, (byte) 5);

        super.shiftColumnsLeft(left, right);

        shiftShapeAnchors(t, (byte) 5);
        adjustShapes(t, (byte) 5);

        getEventDispatcher().shiftReferences(
            getBook().getActiveSheetIndex(),
            new CcDocumentRowRange(0, left, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN),
            left - right - 1,
            false);
    }

    /**
     * Direction 7 for the block, with references shifted by top - bottom - 1 and the flag false.
     */
    public final void shiftBlockRight(int left, int top, int right, int bottom) throws EditException {
        CcDocumentRowRange t = new CcDocumentRowRange(left, top,
          right, bottom);

        removeShapesAt(t, (byte) 7);
        removeFormulaRangesRange(t, (byte) 7);
        shiftFormulaRanges(t, (byte) 7);

        super.shiftBlockRight(left, top, right, bottom);

        shiftShapeAnchors(t, (byte) 7);
        adjustShapes(t, (byte) 7);

        getEventDispatcher().shiftReferences(
            getBook().getActiveSheetIndex(),
            new CcDocumentRowRange(left, top, right, CcDocumentRowRange.MAX_COLUMN),
            top - bottom - 1,
            false);
    }

    /**
     * Direction 6 for the block, with references shifted by left - right - 1 and the flag true.
     */
    public final void shiftBlockDown(int left, int top, int right, int bottom) throws EditException {
        CcDocumentRowRange t = new CcDocumentRowRange(left, top,
          right, bottom);

        removeShapesAt(t, (byte) 6);
        removeFormulaRangesRange(t, (byte) 6);
        shiftFormulaRanges(t, (byte) 6);

        super.shiftBlockDown(left, top, right, bottom);

        shiftShapeAnchors(t, (byte) 6);
        adjustShapes(t, (byte) 6);

        getEventDispatcher().shiftReferences(
            getBook().getActiveSheetIndex(),
            new CcDocumentRowRange(left, top, CcDocumentRowRange.MAX_ROW, bottom),
            left - right - 1,
            true);
    }

    public final void syncScrollState() { // sync from its own selection.
        getRowScroller().setPosition(getSelection().getActiveRow());
        getColumnScroller().setPosition(getSelection().getActiveColumn());
    }

    public final void onAfterLoad() {}

    public final void setAutoFillAxis(int axis) {
        autoFillAxis = axis;
    }

    public final int getAutoFillAxis() {
        return autoFillAxis;
    }

    public final void setAutoFillStep(int step) {
        autoFillStep = step;
    }

    public final int getAutoFillStep() {
        return autoFillStep;
    }

    /**
     * Tests the cell at (row, column) against searchKey; only the top-left cell of the range
     * getMergedRangeAt returns can match. An empty key matches only an empty cell, and an empty
     * cell matches no other key. valueType 0 compares the text with formulas, 1 the displayed
     * text; any other value never matches.
     */
    protected final boolean matchCellText(int row, int column, byte valueType,
        boolean options, boolean useregex, String searchKey) {
        CcDocumentRowRange t = getMergedRangeAt(row, column);

        if (row == t.getTop()
            && column == t.getLeft()) {
            NumericValue c = getCell(row, column);

            if (searchKey.length() == 0) { // empty
                return c.isEmpty();
            }

            if (c.isEmpty()) { // empty
                return false;
            }

            String workingKey;
            switch (valueType) {
            case 0:
                workingKey = describeCellText(c, row, column, true);
                break;
            case 1:
                workingKey = describeCellText(c, row, column, false);
                break;
            default:
                return false;
            }

            String key = new String(searchKey);

            // useregex only switches the upper-casing: without it key and text are both
            // upper-cased, with it they are compared as given.
            if (!useregex) {
                 // not case sensitive
                 key = searchKey.toUpperCase();
                 workingKey = workingKey == null ? "" : workingKey.toUpperCase();
            }

            // options asks for the whole text to equal the key; otherwise the key is wrapped in
            // '*' for ViewUtils.matchesWildcard, so it may occur anywhere. Example: key "ab"
            // matches "xABy" when case is ignored.
            if (options) {
                return workingKey.equals(key);
            }

            return ViewUtils.matchesWildcard(workingKey,
                new StringBuffer().append("*").append(key).append("*").toString());
        }

        return false;
    }

    /**
     * Replaces the search text in the active cell when it matches, then moves on with findNext.
     * searchFormulas reaches matchCellText as its whole-text option, and regex is both its case
     * switch and replaceInCell's matchCase. One event with old and new state goes to the listener,
     * also when the write fails, and the EditException is then rethrown after it.
     */
    public final void replaceInRange(
            boolean next,
            boolean regex,
            boolean searchFormulas,
            String search,
            String replacement,
            int startRow,
            int startCol,
            NamedIndex index,
            boolean undoable) throws ParseError, EditException {

        RangeList list = getSelection();

        int row = list.getActiveRow();
        int col = list.getActiveColumn();

        if (matchCellText(row, col, (byte) 0, searchFormulas, regex, search)) {

            CellChangeEvent before
                = new CellChangeEvent(this);

            before.setRow(row);
            before.setColumn(col);
            before.setOldValue(getCell(row, col));
            before.setOldColumnFormat(getColumnInfo().getFormat(col));
            before.setOldRowFormat(getRowFormat(row));

            try {
                replaceInCell(
                    list,
                    row,
                    col,
                    regex,
                    search,
                    replacement,
                    index,
                    undoable);

                before.setNewValue(getCell(row, col));
                before.setNewColumnFormat(getColumnInfo().getFormat(col));
                before.setNewRowFormat(getRowFormat(row));

                if (eventListener != null) {
                    eventListener.cellChanged(before);
                }
            } catch (EditException e) {
                before.setNewValue(getCell(row, col));
                before.setNewColumnFormat(getColumnInfo().getFormat(col));
                before.setNewRowFormat(getRowFormat(row));

                if (eventListener != null) {
                    eventListener.cellChanged(before);
                }

                throw e;
            }

            findNext(next,
                (byte) 0,
                regex,
                searchFormulas,
                search,
                startRow,
                startCol);
        }
    }

    /**
     * Replaces every match from the cursor on and returns the number of replacements. The first
     * match's cell is remembered, and replaceInRange runs until one pass replaces nothing or the
     * cursor returns to that cell. changesStarted and changesFinished bracket the loop only when a
     * first match was found; the selection is restored before a normal return.
     */
    public final int replaceAllMatches(
            boolean next,
            boolean regex,
            String search,
            String replacement,
            boolean undoable) throws ParseError, EditException {

        RangeList origin = (RangeList) getSelection().clone();

        int row = getCursorRow();
        int col = getCursorColumn();

        boolean matched = findNext(true,
                (byte) 0,
                next,
                regex,
                search,
                row,
                col);

        int si = getSelection().getActiveRow();
        int sj = getSelection().getActiveColumn();

        int index = 0;

        NamedIndex ind = new NamedIndex();

        if (matched) {
            if (eventListener != null) {
                eventListener.changesStarted(new CellChangeEvent(this));
            }

            do {
                // ind is reset each pass, so ind.index counts one cell's replacements and index
                // sums them over all cells.
                ind.name = null;
                ind.index = 0;

                replaceInRange(
                        true,
                        next,
                        regex,
                        search,
                        replacement,
                        row,
                        col,
                        ind,
                        undoable);

                RangeList list = getSelection();
                int r = list.getActiveRow();
                int c = list.getActiveColumn();
                if (r == si && c == sj) {
                    matched = false;
                }
                index += ind.index;
            }
            while ((ind.index > 0) && matched);

            if (eventListener != null) {
                eventListener.changesFinished(new CellChangeEvent(this));
            }
        }

        restoreSelection(origin);
        return index;
    }

    /**
     * Rebuilds the cell's full text, formula text included, with every occurrence replaced, and
     * enters it again through setFormulaAt, so the result is parsed like typed input; index
     * receives the new text and the count.
     */
    private final void replaceInCell(
            RangeList list,
            int row,
            int col,
            boolean matchCase,
            String search,
            String replacement,
            NamedIndex index,
            boolean undoable) throws ParseError, EditException {
        replaceAllText(
                describeCellText(getCell(row, col), row, col, true),
                search,
                replacement,
                matchCase,
                index);

        setFormulaAt(list, index.name, undoable);
    }

    /**
     * Builds source with every occurrence of key replaced and puts the text in index.name and the
     * count in index.index. A null source or key counts as empty, and an empty source gives the
     * replacement itself with count 0. Without matchCase the search runs on upper-cased copies
     * while text is cut from the original. Example: "a-b-a", key "a" and replacement "x" give
     * "x-b-x" and 2.
     */
    private static void replaceAllText(
        String source,
        String key,
        String replacement,
        boolean matchCase,
        NamedIndex index) {
        String orig = source == null ? "" : source;
        key = key == null ? "" : key;
        String tmpOrig = orig;
        String tmpKey = key;

        StringBuffer sb = new StringBuffer();

        if (!matchCase) {
            tmpOrig = orig.toUpperCase();
            tmpKey = key.toUpperCase();
        }

        int ij = 0;
        int oIndex = -1;

        if (orig.length() == 0) {
            index.name = replacement;
            index.index = 0;
            return;
        }

        int len
           = tmpOrig.length() - 1;
        int count
            = 0;

        while (ij <= len) {
            oIndex = tmpOrig.indexOf(tmpKey, ij);

            if (oIndex == -1) { // not found
                sb.append(orig.substring(ij));
                ij = orig.length();
            } else { // append original string before
                sb.append(orig.substring(ij, oIndex));

                // append the replacement.
                sb.append(replacement);
                // The next search starts after the matched text, so replaced text is never
                // searched again and matches do not overlap.
                ij = oIndex + key.length();
                ++count;
            }
        }

        index.name = sb.toString();
        index.index = count;
    }

    /**
     * Keeps one listener; a second call replaces the first.
     */
    public final void setEventListener(CellChangeListener listener) {
        eventListener = listener;
    }

    public final void clearChangeListener() {
        eventListener = null;
    }

    /**
     * Returns a cell's text for searching: null for an empty cell, the display text when
     * includeFormula is false, the formula text for a CalcCell whose formula the formatter turns
     * into text, and otherwise a plain rendering of the value.
     */
    public final String describeCellText(NumericValue cell, int row, int col, boolean includeFormula) {
        if (cell.isEmpty()) { // empty
            return null;
        }

        if (!includeFormula) { // regular cells
            return getDisplayText(row,
                col);
        }

        if (cell instanceof CalcCell) {
            CalcCell formulaCell = (CalcCell) cell;
            byte[] bodyBytes = formulaCell.getFormula();

            if (bodyBytes != null) {
                String contents
                = ((CalcDocument) getBook()).getFormulaEngine().getFormatter().toText(bodyBytes,
                    formulaCell.getSheet());

                if (null != contents) {
                    return contents;
                }
            }
        }

        // Non-numbers map by type: error codes to their error text, strings through the book's
        // string table, booleans to "TRUE" or "FALSE", anything else to "".
        if (cell.getType() != NumericValue.TYPE_INTEGER
                && cell.getType() != NumericValue.TYPE_DOUBLE) {
            if (cell.getType() == NumericValue.TYPE_ERROR) { // Error
                return new String(
                    ErrorValue.getText(
                        cell.getErrorCode()));
            } else if (cell.getType() == 2) { // String
                return getBook().getString(cell.getStringIndex());
            } else if (cell.getType() == 3) { // Boolean
                return cell.getBoolean() ? "TRUE" : "FALSE";
            } else {
                return "";
            }
        }

        double num = cell.getNumber();
        short fmtIndex = getCellStyle(row,
            col).getFormatIndex();
        int fmtVal = ((FormatType) getBook().getFormatTable()
                .get(fmtIndex)).getType();

        new FormatType();

        // Numbers in a date format render as a time strictly between -1 and 1, as a date when
        // whole, and as a date-time otherwise, using the book's 1904 setting. Example: 0.5 gives a
        // time, 45000.0 a date, 45000.25 a date-time. Percent formats pass true to formatNumber,
        // all others false.
        if (FormatType.isDate(fmtVal)) {
            if (num < 1
                    && num > -1) {
                return FormatType.formatTime(
                    num,
                    getBook().getSettings().isDate1904());
            } else if (num == (long) num) {
                return FormatType.formatDate(
                    num,
                    getBook().getSettings().isDate1904());
            } else {
                return FormatType.formatDateTime(
                    num,
                    getBook().getSettings().isDate1904());
            }
        } else if (FormatType.isPercent(fmtVal)) {
            return FormatType.formatNumber(
                num,
                true);
        } else {
            return FormatType.formatNumber(
                num,
                false);
        }
    }

    /**
     * Sorts through RangeSorter with up to three keys; a key index of -1 leaves that key out, and
     * keys are added in the order given.
     */
    public final void applySearchOptions(
            int row1,
            boolean less1,
            int row2,
            boolean less2,
            int row3,
            boolean less3,
            boolean hasHeader,
            boolean ingoreCase,
            String[] list) throws CalcException, EditException {

        RangeSorter sorter = new RangeSorter(this, list, hasHeader, ingoreCase);

        if (row1 != -1) {
            sorter.addCondition(new EditCondition(row1, less1));
        }

        if (row2 != -1) {
            sorter.addCondition(new EditCondition(row2, less2));
        }

        if (row3 != -1) {
            sorter.addCondition(new EditCondition(row3, less3));
        }

        sorter.sort();
    }

    public final void onChartChanged(SeriesFormulaChart chart) {
    }

    private final void onChartUpdate(ChartView chart) {
    }

    /**
     * True for a selection of zero or one range; several ranges give false.
     */
    public final boolean isSingleRow() {
        if (getSelection().getRangeCount() > 1) {
            return false;
        }
        return true;
    }

    /**
     * The chart must also be a SeriesFormulaChart; it is registered under its owner sheet's index.
     */
    public void registerChart(ChartView chart) {
        ((CalcDocument) getBook()).getReferenceUpdater()
                .registerChart(chart.getOwnerSheet().getSheetIndex(),
                        (SeriesFormulaChart) chart);
    }

    public void refreshChart(ChartView chart) {
        updateChart((SeriesFormulaChart) chart);
    }

    /**
     * True when any non-empty cell in rows first..last of column col on the given sheet is a
     * string (type 2) or has a label format; first above last gives false.
     */
    protected boolean hasTextInRow(int sheet, int first, int last, int col) {
        for (int i = 0; i <= (last - first); i++) {
            NumericValue cell = getBook().getSheet(sheet).getCell(
                        (first + i),
                        col);
            if (!cell.isEmpty()
                && (cell.getType() == 2
                    || getNumberFormat(
                        (first + i),
                        col).isLabelFormat())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test across columns first..last of row row.
     */
    protected boolean hasTextInColumn(int sheet, int first, int last, int row) {
        for (int i = 0; i <= (last - first); i++) {
            NumericValue cell = getBook().getSheet(sheet).getCell(
                            row,
                            (first + i));

            if (!cell.isEmpty()
                && (cell.getType() == 2
                    || getNumberFormat(
                        row,
                        (first + i)).isLabelFormat())) {
                return true;
            }
        }

        return false;
    }

    // shrinks the single selected range to its non-empty part; null when it is all empty
    public final CcDocumentRowRange getSingleRangeBounds() {
        if (getSelection().getRangeCount() != 1) {
            return null;
        }

        RangeList list = getSelection();
        CcDocumentRowRange v = list.getRange(0);
        int top = v.getTop();
        int left = v.getLeft();
        int bottom = v.getBottom();
        int right = v.getRight();
        boolean allEmpty = true;

        // A block selection is trimmed on all four sides, a column selection only left and right,
        // a row selection only top and bottom; the row scans use the already trimmed columns, and
        // any other selection comes back untrimmed. Example: a block over rows 0-9 and columns 0-9
        // with data only at (3, 4) and (5, 6) becomes rows 3-5, columns 4-6.
        if (list.isBlockSelection()) {
            for (int c = left; c <= right; c++) {
                if (!isColumnClear(c, top, bottom)) {
                    left = c;
                    allEmpty = false;
                    break;
                }
            }

            for (int c = right; c >= left; c--) {
                if (!isColumnClear(c, top, bottom)) {
                    right = c;
                    allEmpty = false;
                    break;
                }
            }

            for (int r = top; r <= bottom; r++) {
                if (!isRowClear(r, left, right)) {
                    top = r;
                    allEmpty = false;
                    break;
                }
            }

            for (int r = bottom; r >= top; r--) {
                if (!isRowClear(r, left, right)) {
                    bottom = r;
                    allEmpty = false;
                    break;
                }
            }
        } else if (list.isColumnSelection()) {
            for (int c = left; c <= right; c++) {
                if (!isColumnClear(c, top, bottom)) {
                    left = c;
                    allEmpty = false;
                    break;
                }
            }

            for (int c = right; c >= left; c--) {
                if (!isColumnClear(c, top, bottom)) {
                    right = c;
                    allEmpty = false;
                    break;
                }
            }
        } else if (list.isRowSelection()) {
            for (int r = top; r <= bottom; r++) {
                if (!isRowClear(r, left, right)) {
                    top = r;
                    allEmpty = false;
                    break;
                }
            }

            for (int r = bottom; r >= top; r--) {
                if (!isRowClear(r, left, right)) {
                    bottom = r;
                    allEmpty = false;
                    break;
                }
            }
        } else {
            allEmpty = false;
        }

        if (allEmpty) {
            return null;
        }

        return new CcDocumentRowRange(top, left, bottom, right);
    }

    public final CcFormatCellFormat getFirstStyle() {
        return getStyleAt(0);
    }

    /**
     * The range list is tagged with this sheet's index after SheetBase adds it.
     */
    public final void addSelection(RangeList v, boolean append) {
        super.addSelection(v, append);
        v.setSheet(getSheetIndex());
    }

    /**
     * Sets, changes or removes the active sheet's print area, kept as the book name "Print_Area"
     * whose sheet number is the active sheet index plus one. A null selection removes an existing
     * name; otherwise the name's formula is updated through the reference updater from its old
     * references. Only the first matching name is handled, and when none exists a non-null
     * selection adds one.
     */
    public final void setPrintArea(CellRange selection) throws EditException {
        CalcDocument doc = (CalcDocument) getBook();

        int id = doc.getActiveSheetIndex();
        int count = doc.getNameCount();

        for (int i = 0; i < count; i++) {
            NameRecord record = doc.getNameRecord(i);

            if (record.getName().equals("Print_Area")) {
                if ((record.getSheetNumber() == id + 1)
                    && (record.getFormula() != null)) {
                    if (selection == null) {
                        doc
                            .removeName(i);
                    } else {
                        byte[] bytes
                            = record.getFormula();
                        CellRange[] parts
                            = doc.getFormulaEngine().getReferences(
                                              bytes,
                                              doc.getActiveSheet());
                        byte[] body
                            = selection.toFormula(doc);
                        doc.getReferenceUpdater()
                            .updateName(
                                parts,
                                (SheetObjectList) record,
                                body,
                                new CellRange[]
                                    { selection });
                    }
                    return;
                }
            }
        }

        if (selection != null) {
            doc
                .addName("Print_Area", id + 1, selection);
        }
    }

    /**
     * Passes each range of list to the sheet's range collector together with the sheet context.
     */
    public void refreshPrintRanges(RangeList list) {
        CcDocumentRowRange[] selList
                = list.getRanges();
        RangeCollector rc
                = getRangeCollector();

        for (int i = 0; i < selList.length; i++) {
            rc.collect(selList[i],
                    null,
                    getSheetContext());
        }
    }

    public Refreshable getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(Refreshable s) {
        this.selectionListener = s;
    }

    protected void syncShapeLock(DrawingShape shape) {
        // hidden shapes are unlocked; the lock is restored once they are shown again
        if (shape.isHidden()) {
            if (shape.isLocked()) {
                shape.setLocked(false);
                shape.putProperty(CommentRecord.HIDDEN_LOCK, Boolean.TRUE);
            }
        } else {
            // Only the HIDDEN_LOCK mark set above relocks a shape, so a shape that was already
            // unlocked while hidden stays unlocked when shown.
            Boolean b = (Boolean) shape.getProperty(CommentRecord.HIDDEN_LOCK);
            if ((b != null) && b) {
                shape.removeProperty(CommentRecord.HIDDEN_LOCK);
                shape.setLocked(true);
            }
        }
    }

    /**
     * Drops every row and resets the first row to 0, so getSheet(int) again takes the next
     * requested index as the first row.
     */
    public final void resetSheet() {
        setFirstRow(0);
        setRows(new CellStore[0]);
    }

    /**
     * Directions 4 and 5 remove shapes over full rows or full columns of t, 6 and 7 only those
     * over t; other directions remove nothing.
     */
    private void removeShapesAt(CcDocumentRowRange t, byte direction) {
        switch (direction) {
        case 4:
            shapeManager.removeShapes(new CcDocumentRowRange(t.getTop(), 0, t.getBottom(), CcDocumentRowRange.MAX_COLUMN), null, shapes);
            break;
        case 5:
            shapeManager.removeShapes(new CcDocumentRowRange(0, t.getLeft(), CcDocumentRowRange.MAX_ROW, t.getRight()), null, shapes);
            break;
        case 6:
            shapeManager.removeShapes(t, null, shapes);
            break;
        case 7:
            shapeManager.removeShapes(t, null, shapes);
            break;
        default:
            break;
        }
    }

    /**
     * Moves shapes after an insertion (directions 0 to 3) by t's row or column count, and after a
     * removal (4 to 7) by its negative, over an area built from t for each direction. Example:
     * direction 4 with t over rows 3 to 5 moves shapes from row 5 on by -3 rows.
     */
    private void shiftShapeAnchors(CcDocumentRowRange t, byte direction) {
        switch (direction) {
        case 0:
            shapeManager.moveShapes(new CcDocumentRowRange(t.getTop(), 0, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN),
                t.getBottom() - t.getTop() + 1, 0);
            break;
        case 1:
            shapeManager.moveShapes(new CcDocumentRowRange(0, t.getLeft(), CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN),
                0, t.getRight() - t.getLeft() + 1);
            break;
        case 2:
            shapeManager.moveShapes(new CcDocumentRowRange(t.getTop(), t.getLeft(), CcDocumentRowRange.MAX_ROW, t.getBottom()),
                t.getBottom() - t.getTop() + 1, 0);
            break;
        case 3:
            shapeManager.moveShapes(new CcDocumentRowRange(t.getTop(), t.getLeft(), t.getBottom(), CcDocumentRowRange.MAX_COLUMN),
                0, t.getRight() - t.getLeft() + 1);
            break;
        case 4:
            shapeManager.moveShapes(new CcDocumentRowRange(t.getBottom(), 0, CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN),
                -(t.getBottom() - t.getTop() + 1), 0);
            break;
        case 5:
            shapeManager.moveShapes(new CcDocumentRowRange(0, t.getRight(), CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN),
                0, -(t.getRight() - t.getLeft() + 1));
            break;
        case 6:
            shapeManager.moveShapes(new CcDocumentRowRange(t.getBottom(), t.getLeft(), CcDocumentRowRange.MAX_ROW, t.getRight()),
                -(t.getBottom() - t.getTop() + 1), 0);
            break;
        default:
            shapeManager.moveShapes(new CcDocumentRowRange(t.getTop(), t.getLeft(), t.getBottom(), CcDocumentRowRange.MAX_COLUMN),
                0, -(t.getRight() - t.getLeft() + 1));
            break;
        }
    }

    /**
     * Lists top-level shapes, those without a parent, whose cell span meets the area
     * buildShapeRange makes and that the direction's test accepts: 0 and 2 use shouldMoveShapeUp,
     * 1 and 3 shouldMoveShapeLeft, 5 and 7 shouldResizeShapeX, all others shouldResizeShapeY.
     */
    public List findOverlappingShapes(CcDocumentRowRange targetSelection, byte direction) {
        List v = new ArrayList<>();

        CcDocumentRowRange t = buildShapeRange(targetSelection, direction);
        // One range object is reused for every shape, so it only ever holds the current shape's
        // span.
        CcDocumentRowRange affectedRange = new CcDocumentRowRange();

        for (int i = 0; i < shapes.size(); i++) {
            DrawingShape shape = shapes.getShape(i);

            if (shapeManager.getParent(shape) == null) {
                CoordinateConverter coord = (CoordinateConverter) shape.getAnchor();
                ShapeAnchor anchor = coord.getAnchor();
                affectedRange.setRows(anchor.getTopRow(), anchor.getBottomRow());
                affectedRange.setColumns(anchor.getLeftColumn(), anchor.getRightColumn());

                if (affectedRange.intersects(t)) {
                    switch (direction) {
                    case 0:
                    case 2:
                        if (shouldMoveShapeUp(targetSelection, affectedRange, coord, anchor)) {
                            v.add(shape);
                        }
                        break;
                    case 1:
                    case 3:
                        if (shouldMoveShapeLeft(targetSelection, affectedRange, coord, anchor)) {
                            v.add(shape);
                        }
                        break;
                    case 5:
                    case 7:
                        if (shouldResizeShapeX(targetSelection, shapes, affectedRange, shape, coord, anchor)) {
                            v.add(shape);
                        }
                        break;
                    default:
                        if (shouldResizeShapeY(targetSelection, shapes, affectedRange, shape, coord, anchor)) {
                            v.add(shape);
                        }
                        break;
                    }
                }
            }
        }

        return v;
    }

    /**
     * True when the shape's rows overlap the target's and the shape starts in a column left of the
     * target.
     */
    private boolean shouldMoveShapeLeft(CcDocumentRowRange targetSelection, CcDocumentRowRange affectedRange, CoordinateConverter coord, ShapeAnchor anchor) {
        if (targetSelection.overlapsRows(affectedRange.getTop(), affectedRange.getBottom())
            && affectedRange.getLeft() < targetSelection.getLeft()
            && Math.abs(affectedRange.getRight() - targetSelection.getRight()) >= 0) {
            return true;
        }

        return false;
    }

    /**
     * True when the shape's columns overlap the target's and the shape starts in a row above the
     * target.
     */
    private boolean shouldMoveShapeUp(CcDocumentRowRange targetSelection, CcDocumentRowRange affectedRange, CoordinateConverter coord, ShapeAnchor anchor) {
        if (targetSelection.overlapsColumns(affectedRange.getLeft(), affectedRange.getRight())
            && affectedRange.getTop() < targetSelection.getTop()
            && Math.abs(affectedRange.getBottom() - targetSelection.getBottom()) >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Applies only when the target's rows overlap the shape's; then true when the target overlaps
     * the shape's columns, lies strictly inside them, or intersects the shape while the shape
     * starts left of it or ends right of it.
     */
    private boolean shouldResizeShapeX(CcDocumentRowRange targetSelection, IShapeList undoList, CcDocumentRowRange affectedRange, DrawingShape shape, CoordinateConverter coord, ShapeAnchor anchor) {
        boolean bShouldResize = false;
        if (targetSelection.overlapsRows(affectedRange.getTop(), affectedRange.getBottom())) {
            if (targetSelection.overlapsColumns(affectedRange.getLeft(), affectedRange.getRight())) {
                bShouldResize = true;
            } else if (affectedRange.overlapsColumns(targetSelection.getLeft(), targetSelection.getRight())
                    && targetSelection.getLeft() > affectedRange.getLeft()
                    && targetSelection.getRight() < affectedRange.getRight()) {
                bShouldResize = true;
            } else if (targetSelection.intersects(affectedRange)
                    && affectedRange.getLeft() < targetSelection.getLeft()
                    && Math.abs(affectedRange.getRight() - targetSelection.getRight()) >= 0) {
                bShouldResize = true;
            } else if (targetSelection.intersects(affectedRange)
                    && affectedRange.getLeft() >= targetSelection.getLeft()
                    && affectedRange.getRight() > targetSelection.getRight()) {
                bShouldResize = true;
            }
        }
        return bShouldResize;
    }

    /**
     * Twin of shouldResizeShapeX with rows and columns exchanged.
     */
    private boolean shouldResizeShapeY(CcDocumentRowRange targetSelection, IShapeList undoList, CcDocumentRowRange affectedRange, DrawingShape shape, CoordinateConverter coord, ShapeAnchor anchor) {
        boolean bShouldResize = false;
        if (targetSelection.overlapsColumns(affectedRange.getLeft(), affectedRange.getRight())) {
            if (targetSelection.overlapsRows(affectedRange.getTop(), affectedRange.getBottom())) {
                bShouldResize = true;
            } else if (affectedRange.overlapsRows(targetSelection.getTop(), targetSelection.getBottom())
                    && targetSelection.getTop() > affectedRange.getTop()
                    && targetSelection.getBottom() < affectedRange.getBottom()) {
                bShouldResize = true;
            } else if (targetSelection.intersects(affectedRange)
                    && affectedRange.getTop() < targetSelection.getTop()
                    && Math.abs(affectedRange.getBottom() - targetSelection.getBottom()) >= 0) {
                bShouldResize = true;
            } else if (targetSelection.intersects(affectedRange)
                    && affectedRange.getTop() >= targetSelection.getTop()
                    && affectedRange.getBottom() > targetSelection.getBottom()) {
                bShouldResize = true;
            }
        }
        return bShouldResize;
    }

    // updates shape anchors when rows or columns are inserted or removed
    private void adjustShapes(CcDocumentRowRange targetSelection, byte direction) {
        // Directions 0 and 2 go to moveShapeRight, 1 and 3 to moveShapeDown, 5 and 7 to
        // resizeShapeY, all others to resizeShapeX; only top-level shapes whose span meets the
        // area buildShapeRange makes are touched, and each handler replaces the shape's anchor.
        CcDocumentRowRange t = buildShapeRange(targetSelection, direction);
        CcDocumentRowRange affectedRange = new CcDocumentRowRange();

        for (int i = 0; i < shapes.size(); i++) {
            DrawingShape shape = shapes.getShape(i);

            if (shapeManager.getParent(shape) == null) {
                CoordinateConverter coord = (CoordinateConverter) shape.getAnchor();
                ShapeAnchor anchor = coord.getAnchor();
                affectedRange.setRows(anchor.getTopRow(), anchor.getBottomRow());
                affectedRange.setColumns(anchor.getLeftColumn(), anchor.getRightColumn());

                if (affectedRange.intersects(t)) {
                    switch (direction) {
                    case 0:
                    case 2:
                        moveShapeRight(targetSelection, affectedRange, coord, anchor);
                        break;
                    case 1:
                    case 3:
                        moveShapeDown(targetSelection, affectedRange, coord, anchor);
                        break;
                    case 5:
                    case 7:
                        resizeShapeY(targetSelection, shapes, affectedRange, shape, coord, anchor);
                        break;
                    default:
                        resizeShapeX(targetSelection, shapes, affectedRange, shape, coord, anchor);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Acts only when the target's columns overlap the shape's and rebuilds the anchor by rows: a
     * row overlap collapses the shape to the target's top row; a target strictly inside shortens
     * the bottom by the target's row count; a shape starting above ends on the row before the
     * target with bottom offset 256; a shape starting inside and reaching below starts at the
     * target's top and shortens; otherwise it moves up by the row count. Example: rows 10-12 with
     * 3 target rows become 7-9.
     */
    private void resizeShapeX(CcDocumentRowRange targetSelection, IShapeList undoList, CcDocumentRowRange affectedRange, DrawingShape shape, CoordinateConverter coord, ShapeAnchor anchor) {
        if (targetSelection.overlapsColumns(affectedRange.getLeft(), affectedRange.getRight())) {
            ShapeAnchor newAnchor;

            if (targetSelection.overlapsRows(affectedRange.getTop(), affectedRange.getBottom())) {
                newAnchor = new ShapeAnchor(
                    targetSelection.getTop(), 0, affectedRange.getLeft(), anchor.getLeftOffset(),
                    targetSelection.getTop(), 1, affectedRange.getRight(), anchor.getRightOffset());
            } else if (affectedRange.overlapsRows(targetSelection.getTop(), targetSelection.getBottom())
                    && targetSelection.getTop() > affectedRange.getTop()
                    && targetSelection.getBottom() < affectedRange.getBottom()) {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(), affectedRange.getLeft(), anchor.getLeftOffset(),
                    affectedRange.getBottom() - targetSelection.getRowCount(), anchor.getBottomOffset(),
                    affectedRange.getRight(), anchor.getRightOffset());
            } else if (targetSelection.intersects(affectedRange)
                    && affectedRange.getTop() < targetSelection.getTop()
                    && Math.abs(affectedRange.getBottom() - targetSelection.getBottom()) >= 0) {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(), affectedRange.getLeft(), anchor.getLeftOffset(),
                    targetSelection.getTop() - 1, 256, affectedRange.getRight(), anchor.getRightOffset());
            } else if (targetSelection.intersects(affectedRange)
                    && affectedRange.getTop() >= targetSelection.getTop()
                    && affectedRange.getBottom() > targetSelection.getBottom()) {
                newAnchor = new ShapeAnchor(
                    targetSelection.getTop(), 0, affectedRange.getLeft(), anchor.getLeftOffset(),
                    affectedRange.getBottom() - targetSelection.getRowCount(), anchor.getBottomOffset(),
                    affectedRange.getRight(), anchor.getRightOffset());
            } else {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop() - targetSelection.getRowCount(), anchor.getTopOffset(),
                    affectedRange.getLeft(), anchor.getLeftOffset(),
                    affectedRange.getBottom() - targetSelection.getRowCount(), anchor.getBottomOffset(),
                    affectedRange.getRight(), anchor.getRightOffset());
            }
            coord.setAnchor(new CoordinateConverter(this, newAnchor));
        }
    }

    /**
     * Same rules along columns: a column overlap collapses the shape onto the target's left
     * column, a shape starting left ends on the column before the target with right offset 1024,
     * and otherwise the shape moves left by the target's column count.
     */
    private void resizeShapeY(CcDocumentRowRange targetSelection, IShapeList undoList, CcDocumentRowRange affectedRange, DrawingShape shape, CoordinateConverter coord, ShapeAnchor anchor) {
        if (targetSelection.overlapsRows(affectedRange.getTop(), affectedRange.getBottom())) {
            ShapeAnchor newAnchor;

            if (targetSelection.overlapsColumns(affectedRange.getLeft(), affectedRange.getRight())) {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(), targetSelection.getLeft(), 0,
                    affectedRange.getBottom(), anchor.getBottomOffset(), targetSelection.getLeft(), 1);
            } else if (affectedRange.overlapsColumns(targetSelection.getLeft(), targetSelection.getRight())
                    && targetSelection.getLeft() > affectedRange.getLeft()
                    && targetSelection.getRight() < affectedRange.getRight()) {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(), affectedRange.getLeft(), anchor.getLeftOffset(),
                    affectedRange.getBottom(), anchor.getBottomOffset(),
                    affectedRange.getRight() - targetSelection.getColumnCount(), anchor.getRightOffset());
            } else if (targetSelection.intersects(affectedRange)
                    && affectedRange.getLeft() < targetSelection.getLeft()
                    && Math.abs(affectedRange.getRight() - targetSelection.getRight()) >= 0) {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(), affectedRange.getLeft(), anchor.getLeftOffset(),
                    affectedRange.getBottom(), anchor.getBottomOffset(), targetSelection.getLeft() - 1, 1024);
            } else if (targetSelection.intersects(affectedRange)
                    && affectedRange.getLeft() >= targetSelection.getLeft()
                    && affectedRange.getRight() > targetSelection.getRight()) {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(), targetSelection.getLeft(), 0,
                    affectedRange.getBottom(), anchor.getBottomOffset(),
                    affectedRange.getRight() - targetSelection.getColumnCount(), anchor.getRightOffset());
            } else {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(),
                    affectedRange.getLeft() - targetSelection.getColumnCount(), anchor.getLeftOffset(),
                    affectedRange.getBottom(), anchor.getBottomOffset(),
                    affectedRange.getRight() - targetSelection.getColumnCount(), anchor.getRightOffset());
            }
            coord.setAnchor(new CoordinateConverter(this, newAnchor));
        }
    }

    /**
     * Acts when the target's columns overlap the shape's: a shape starting above the target keeps
     * its top and its bottom moves down by the target's row count, so it stretches; any other
     * shape moves down whole. Example: 2 target rows from row 5 turn rows 2-7 into 2-9 and rows
     * 8-9 into 10-11.
     */
    private void moveShapeRight(CcDocumentRowRange targetSelection, CcDocumentRowRange affectedRange, CoordinateConverter coord, ShapeAnchor anchor) {
        if (targetSelection.overlapsColumns(affectedRange.getLeft(), affectedRange.getRight())) {
            ShapeAnchor newAnchor;

            if (affectedRange.getTop() < targetSelection.getTop()
                    && Math.abs(affectedRange.getBottom() - targetSelection.getBottom()) >= 0) {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(), affectedRange.getLeft(), anchor.getLeftOffset(),
                    affectedRange.getBottom() + targetSelection.getRowCount(), anchor.getBottomOffset(),
                    affectedRange.getRight(), anchor.getRightOffset());
            } else {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop() + targetSelection.getRowCount(), anchor.getTopOffset(),
                    affectedRange.getLeft(), anchor.getLeftOffset(),
                    affectedRange.getBottom() + targetSelection.getRowCount(), anchor.getBottomOffset(),
                    affectedRange.getRight(), anchor.getRightOffset());
            }
            coord.setAnchor(new CoordinateConverter(this, newAnchor));
        }
    }

    /**
     * Same along columns: a shape starting left of the target widens by the target's column count,
     * any other moves right whole.
     */
    private void moveShapeDown(CcDocumentRowRange targetSelection, CcDocumentRowRange affectedRange, CoordinateConverter coord, ShapeAnchor anchor) {
        if (targetSelection.overlapsRows(affectedRange.getTop(), affectedRange.getBottom())) {
            ShapeAnchor newAnchor;

            if (affectedRange.getLeft() < targetSelection.getLeft()
                    && Math.abs(affectedRange.getRight() - targetSelection.getRight()) >= 0) {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(), affectedRange.getLeft(), anchor.getLeftOffset(),
                    affectedRange.getBottom(), anchor.getBottomOffset(),
                    affectedRange.getRight() + targetSelection.getColumnCount(), anchor.getRightOffset());
            } else {
                newAnchor = new ShapeAnchor(
                    affectedRange.getTop(), anchor.getTopOffset(),
                    affectedRange.getLeft() + targetSelection.getColumnCount(), anchor.getLeftOffset(),
                    affectedRange.getBottom(), anchor.getBottomOffset(),
                    affectedRange.getRight() + targetSelection.getColumnCount(), anchor.getRightOffset());
            }
            coord.setAnchor(new CoordinateConverter(this, newAnchor));
        }
    }

    /**
     * Builds the area shapes are tested against: 0 and 4 take every row from range's top, 1 and 5
     * every column from its left, 2 and 6 rows from its top with columns from its left to the
     * value in its bottom slot, and all others its own rows from its left to the last column.
     */
    private CcDocumentRowRange buildShapeRange(CcDocumentRowRange range, byte direction) {
        CcDocumentRowRange t;

        switch (direction) {
        case 0:
        case 4:
            t = new CcDocumentRowRange(range.getTop(), 0,
                    CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
            break;
        case 1:
        case 5:
            t = new CcDocumentRowRange(0, range.getLeft(),
                    CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
            break;
        case 2:
        case 6:
            t = new CcDocumentRowRange(range.getTop(), range.getLeft(),
                    CcDocumentRowRange.MAX_ROW, range.getBottom());
            break;
        default:
            t = new CcDocumentRowRange(range.getTop(), range.getLeft(),
                    range.getBottom(), CcDocumentRowRange.MAX_COLUMN);
            break;
        }

        return t;
    }

    // moves the shared formula ranges that lie in the affected area
    private void shiftFormulaRanges(CcDocumentRowRange range, byte direction) {
        // Only entries findWithin returns for the sweep area move, and only FlaggedRangeFormula
        // ones; each entry's range is changed through getRange and not re-added. Directions 0 to 3
        // shift by range's height or width, 4 to 7 by the negative. Example: direction 4 over rows
        // 3 to 5 moves an entry on rows 8-9 to 5-6.
        CcDocumentRowRange t = buildShapeSweep(range, direction);
        RangeFormulaList list = formulaRanges.findWithin(t);

        for (int i = 0; i < list.size(); i++) {
            RangeFormula formula = list.get(i);

            if (formula instanceof FlaggedRangeFormula) {
                CcDocumentRowRange v = ((FlaggedRangeFormula) formula).getRange();

                switch (direction) {
                case 0:
                case 2:
                    {
                        int shift = range.getBottom() - range.getTop() + 1;
                        v.setRows(v.getTop() + shift, v.getBottom() + shift);
                        break;
                    }
                case 1:
                case 3:
                    {
                        int shift = range.getRight() - range.getLeft() + 1;
                        v.setColumns(v.getLeft() + shift, v.getRight() + shift);
                        break;
                    }
                case 4:
                case 6:
                    {
                        int shift = -(range.getBottom() - range.getTop() + 1);
                        v.setRows(v.getTop() + shift, v.getBottom() + shift);
                        break;
                    }
                default:
                    {
                        int shift = -(range.getRight() - range.getLeft() + 1);
                        v.setColumns(v.getLeft() + shift, v.getRight() + shift);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Drops entries within full rows of range (direction 4), full columns (5) or range itself (6
     * and 7); callers run this before shiftFormulaRanges so removed entries are not moved.
     */
    private void removeFormulaRangesRange(CcDocumentRowRange range, byte direction) {
        RangeFormulaList originalRanges = null;

        switch (direction) {
        case 4:
            originalRanges = formulaRanges.findWithin(new CcDocumentRowRange(
                    range.getTop(), 0, range.getBottom(), CcDocumentRowRange.MAX_COLUMN));
            break;
        case 5:
            originalRanges = formulaRanges.findWithin(new CcDocumentRowRange(
                    0, range.getLeft(), CcDocumentRowRange.MAX_ROW, range.getRight()));
            break;
        case 6:
        case 7:
            originalRanges = formulaRanges.findWithin(range);
            break;
        default:
            break;
        }

        formulaRanges.removeAll(originalRanges);
    }

    /**
     * Sweep area for shiftFormulaRanges; it matches buildShapeRange except that direction 5 starts
     * at range's right column and directions 2 and 6 end at range's right column.
     */
    private CcDocumentRowRange buildShapeSweep(CcDocumentRowRange range, byte direction) {
        CcDocumentRowRange t;

        switch (direction) {
        case 0:
            t = new CcDocumentRowRange(range.getTop(), 0,
                    CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
            break;
        case 1:
            t = new CcDocumentRowRange(0, range.getLeft(),
                    CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
            break;
        case 2:
            t = new CcDocumentRowRange(range.getTop(), range.getLeft(),
                    CcDocumentRowRange.MAX_ROW, range.getRight());
            break;
        case 3:
            t = new CcDocumentRowRange(range.getTop(), range.getLeft(),
                    range.getBottom(), CcDocumentRowRange.MAX_COLUMN);
            break;
        case 4:
            t = new CcDocumentRowRange(range.getTop(), 0,
                    CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
            break;
        case 5:
            t = new CcDocumentRowRange(0, range.getRight(),
                    CcDocumentRowRange.MAX_ROW, CcDocumentRowRange.MAX_COLUMN);
            break;
        case 6:
            t = new CcDocumentRowRange(range.getTop(), range.getLeft(),
                    CcDocumentRowRange.MAX_ROW, range.getRight());
            break;
        default:
            t = new CcDocumentRowRange(range.getTop(), range.getLeft(),
                    range.getBottom(), CcDocumentRowRange.MAX_COLUMN);
            break;
        }

        return t;
    }

    /**
     * Creates a missing row with style index 0; unlike getSheet(int) it neither grows the row
     * array nor adds a style-table reference.
     */
    protected final CellRow fillCellFormat(int row) {
        if (getRow(row) == null) {
            setRow(
                row,
                new CellStore(this, getDefaultHeight(), (short) 0, getDefaultFlags()));
        }

        return getRow(row);
    }

    /**
     * Drops rows startRow..endRow within the used rows; with refresh set, formula cells are
     * detached first so their references leave the updater. Every row in the clamped span is set
     * to null, existing or not.
     */
    protected final void clearRange(int startRow, int endRow, boolean refresh) {
        int top = Math.max(startRow, getFirstRow());
        int bottom = Math.min(endRow,
                getLastRow());

        for (int r = top; r <= bottom; r++) {
            CellRow arow = getRow(r);

            if (arow != null) {
                int left = arow.getColumnRange().getFirst();
                int right = arow.getColumnRange().getLast();

                for (int c = left; c <= right; c++) {
                    NumericValue oldval = arow.getCell(c);

                    if (!oldval.isEmpty() && oldval instanceof CalcCell && refresh) {
                        detachCell((CalcCell) oldval);
                    }
                }
            }

            setRow(r, null);
        }
    }

    /**
     * Event id 1 makes the source shape reset its rows before SheetBase handles the event; the
     * source must then be an AnchoredShape.
     */
    public void handleDrawingEvent(DrawingEvent de) {
        if (de.getId() == 1) {
            ((AnchoredShape) de.getSource()).resetRows();
        }

        super.handleDrawingEvent(de);
    }

    /**
     * Latest tracker created by applyFormulaInput, or null before its first call.
     */
    public SelectionTracker getChangeEvent() {
        return changeEvent;
    }
}
