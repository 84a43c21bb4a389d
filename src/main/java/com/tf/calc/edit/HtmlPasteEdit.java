/*
 * Pastes HTML clipboard text into a sheet as cells. execute runs the steps in order: prepareData
 * makes sure text is present, prepareSource reads the view, sheet and target ranges from the
 * request, parses the text and checks the paste range, createUndo builds the undo edit when the
 * request is undoable, insertPasteArea swaps the selection for the paste range, the parsed content
 * is inserted, and finishPaste sets the active cell and shows the range. The parser, the paste
 * range and the selection held before the paste are kept in fields between these steps.
 */
package com.tf.calc.edit;

import com.tf.ccdoc.CcDocumentRowRange;

import java.awt.datatransfer.Transferable;
import java.io.StringReader;

import javax.swing.undo.AbstractUndoableEdit;

public class HtmlPasteEdit extends com.tf.calcedit.edit.ClipboardEdit implements com.tf.ccdoc.SheetHost {

    private com.tf.calc.view.CalcSheetView bookView;
    private com.tf.calc.doc.SheetDocument sheet;
    private CcDocumentRowRange[] ranges;
    private String text;
    private CcDocumentRowRange range;
    private com.tf.ccdoc.RangeList pasteArea;
    private com.tf.ccdoc.RangeList selectionArea;

    protected com.tf.calcedit.undo.CalcUndoEdit undoEdit;
    private com.tf.calc.io.html.read.ParseContext htmlReader;

    public HtmlPasteEdit(String text) {
        super();
        this.text = text;
    }

    /**
     * Reads the text held by copyData; null or empty text throws NoDataException, so no edit is
     * created.
     */
    public HtmlPasteEdit(Transferable data) throws com.tf.calcedit.exception.NoDataException {
        super(data);
        text = (String)((com.tf.calcview.edit.CVTextCopyData)copyData).getData();
        if (text == null || text.length() == 0) {
            throw new com.tf.calcedit.exception.NoDataException();
        }
    }

    @Override
    protected void loadFromTransferable(Transferable transferable) {
        try {
            // copyData is set only when the HTML flavor is offered; any failure while reading it
            // is traced only when debug flags are on and otherwise dropped, leaving copyData as it
            // was.
            if (transferable.isDataFlavorSupported(com.tf.calcview.edit.CVEditTransfer.HTML_FLAVOR)) {
                copyData =
                        new com.tf.calcview.edit.CVTextCopyData(
                                (String)transferable
                                        .getTransferData(com.tf.calcview.edit.CVEditTransfer.HTML_FLAVOR));
            }
        } catch (Exception ex) {
            if (com.tf.common.debug.DebugFlags.ENABLED) {
                com.tf.common.debug.DebugFlags.trace(ex);
            }
        }
    }

    @Override
    protected void prepareData() {
        // Text given to the String constructor is used as is; otherwise it comes from copyData,
        // and null or whitespace-only text aborts with EditExecutionException.
        if (text == null) {
            text = (String)copyData.getData();
            if (text == null || text.trim().length() == 0) {
                throw new com.tf.calcedit.edit.EditExecutionException();
            }
        }
    }

    /**
     * The selection held before the paste is kept in selectionArea, which adjustScroll reads
     * later, so this must run before finishPaste.
     */
    protected void insertPasteArea() {
        pasteArea = new com.tf.ccdoc.RangeList(range);
        selectionArea = sheet.getSelection();
        sheet.setSelection(pasteArea, true);
    }

    protected boolean prepareSource(com.tf.calcedit.edit.EditRequest context) {

        bookView = (com.tf.calc.view.CalcSheetView)context.get("bookView");
        sheet = (com.tf.calc.doc.SheetDocument)context.get("sheet");
        ranges = (CcDocumentRowRange[])context.get("ranges");

        // Only a single target range is accepted; none or several shows a message and cancels.
        if (ranges == null || ranges.length != 1) {
            com.tf.calc.ui.UiResources.showMessage(54);
            return false;
        }

        com.tf.ccdoc.CalcBook book = sheet.getBook();
        CcDocumentRowRange target = ranges[0];

        htmlReader =
                com.tf.calc.io.html.read.HtmlReader.read(new StringReader(text), book
                        .getImportContext());
        htmlReader.setFormatted(false);
        range = htmlReader.getPasteRange(target);

        // A multi-cell target that is larger than the parsed data in rows or columns needs the
        // user's confirmation; a single-cell target skips the question.
        if (!target.isSingleCell()
                && (target.getRowCount() > range.getRowCount() || target.getColumnCount() > range.getColumnCount())
                && !com.tf.calc.ui.UiResources
                        .confirmMessage(42)) {
            return false;
        }

        // Check array formula
        com.tf.calc.doc.RangeFormulaList formulas = sheet.getArrayFormulas().findIncluding(range);
        // Compares the array formulas findIncluding returns for the paste range with those
        // findWithin keeps from them; any difference in count shows a message and cancels.
        if (formulas.size() != formulas.findWithin(range).size()) {
            com.tf.calc.ui.UiResources.showMessage(50);
            return false;
        }

        // Any partial range the range store reports for the paste range also cancels the paste.
        if (sheet.getRangeStore().getPartialRanges(range) != null) {
            com.tf.calc.ui.UiResources.showMessage(36);
            return false;
        }

        // Merged ranges from the parsed data are trimmed in place to the paste range before
        // returning true.
        CcDocumentRowRange[] pcs = htmlReader.getMergedRanges(target);
        clipOverlaps(range, pcs);

        return true;
    }

    /**
     * For each range that intersects source without lying inside it, lowers only its end row and
     * end column to those of source; start edges stay as they are. Example: source on rows 0–4 and
     * a range on rows 3–6 becomes rows 3–4. A null array is ignored.
     */
    private void clipOverlaps(CcDocumentRowRange source, CcDocumentRowRange[] target) {

        if (target != null) {
            for (int i = 0; i < target.length; i++) {
                if (!source.contains(target[i]) && source.intersects(target[i])) {
                    if (target[i].getEndRow() > source.getEndRow()) {
                        target[i].setEndRow(source.getEndRow());
                    }
                    if (target[i].getEndColumn() > source.getEndColumn()) {
                        target[i].setEndColumn(source.getEndColumn());
                    }
                }
            }
        }
    }

    /**
     * Returns source when target is a single cell or larger than source in either dimension.
     * Otherwise a one-row target keeps its columns and grows to source's row count: target row 5,
     * columns 2–4, against a 3-row source gives rows 5–7, columns 2–4. A one-column target grows
     * to source's column count the same way; any other target is returned as it is.
     */
    private CcDocumentRowRange intersectRange(CcDocumentRowRange target, CcDocumentRowRange source) {

        if (target.isSingleCell()) {
            return source;
        }

        if (target.getRowCount() > source.getRowCount() || target.getColumnCount() > source.getColumnCount()) {
            return source;
        }

        if (target.getRowCount() == 1 && target.getColumnCount() <= source.getColumnCount()) {
            return new CcDocumentRowRange(target.getStartRow(), target.getStartColumn(),
                    target.getStartRow() + source.getRowCount() - 1, target.getEndColumn());
        }

        if (target.getColumnCount() == 1 && target.getRowCount() <= source.getRowCount()) {
            return new CcDocumentRowRange(target.getStartRow(), target.getStartColumn(), target.getEndRow(),
                    target.getStartColumn() + source.getColumnCount() - 1);
        }

        return target;
    }

    protected void createUndo() {
        // The undo edit receives the view, sheet, paste range and the raw HTML text.
        undoEdit = new com.tf.calc.undo.HtmlPasteEdit(bookView, sheet, range, text);
    }

    public void execute(com.tf.calcedit.edit.EditRequest request) throws com.tf.calcedit.edit.EditExecutionException {

            prepareData();

            if (this.prepareSource(request)) {

                // The undo edit is built before insertInto changes the sheet.
                if (request.isUndoable()) {
                    createUndo();
                }

                insertPasteArea();

                try {
                    // Any exception from inserting the parsed content is rethrown wrapped in
                    // EditExecutionException, and finishPaste is then skipped.
                    htmlReader.insertInto(sheet, range);
                } catch (Exception ex) {
                    throw new com.tf.calcedit.edit.EditExecutionException(ex);
                }

                finishPaste();
            }
    }

    protected void finishPaste() {
        // adjustScroll comes first because it sets the active cell of pasteArea that showRange and
        // the selection model then receive.
        adjustScroll(sheet, pasteArea);
        sheet.showRange(pasteArea);

        com.tf.calcedit.view.CalcSelectionModel selectionModel =
                bookView.getSelectionModel();

        selectionModel.setSelection(pasteArea);
    }

    /**
     * Moves the active cell of the paste area by the offset of the active cell of the selection
     * held before the paste, kept inside the paste area.
     */
    private void adjustScroll(com.tf.calc.doc.SheetDocument sheet, com.tf.ccdoc.RangeList _pasteArea) {
        // Example: the old first range starts at row 2 with the active row 5, an offset of 3; with
        // the paste range on rows 10–11 the new active row is min(11, 13) = 11. Columns follow the
        // same rule.
        com.tf.ccdoc.RangeList _selectionArea = selectionArea;
        int firstNewRow = _selectionArea.getActiveRow();
        int firstNewColumn = _selectionArea.getActiveColumn();
        CcDocumentRowRange area = _selectionArea.getFirstRange();
        int currentScrolledRowCount = firstNewRow - area.getStartRow();
        int currentScrolledColumnCount = firstNewColumn - area.getStartColumn();
        CcDocumentRowRange r = _pasteArea.getFirstRange();
        _pasteArea.setActiveRow((Math.min(r.getEndRow(), r
                .getStartRow()
                + currentScrolledRowCount)));
        _pasteArea.setActiveColumn((Math.min(r.getEndColumn(), r.getStartColumn()
                + currentScrolledColumnCount)));
    }

    public void setRanges(CcDocumentRowRange[] ranges) {
    }

    public String[] getFlavorNames() {

        return null;
    }

    public int getEditType() {
        return 0x15;
    }

    public AbstractUndoableEdit getUndoEdit() {
        return undoEdit;
    }

}
