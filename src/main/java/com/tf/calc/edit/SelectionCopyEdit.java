/*
 * Pastes a copied or cut cell selection onto a target range, carrying cell values, array formulas,
 * anchored ranges, cell styles and drawings. prepareData sizes the paste from the clipboard,
 * validateEdit runs copy or shift checks that may clear anchored ranges in the target after asking
 * the user, checkMove rejects array formulas cut by either range, applyMove rewires formula
 * references for a cut, moveCells writes each cell, and afterMove moves anchors, styles and
 * shapes. oldRanges and newRanges gathered during validation, and the array formulas and shapes
 * gathered later, go to the CopyPasteUndo built by createUndo, so undo must exist before checkMove
 * and refreshBooks use it.
 */
package com.tf.calc.edit;

import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.ccdoc.CcDocumentRowRange;

import java.util.ArrayList;
import java.util.List;

public class SelectionCopyEdit extends com.tf.calcedit.edit.SelectionMoveEdit {


    /**
     * Anchored ranges that reach beyond the target range. See validateCopy().
     */
    protected CcDocumentRowRange[] oldRanges;

    /**
     * Set from the request's getOnlyPasteFormula in readOptions; when true, formula cells are
     * written without updateCell and array formulas are not rebuilt.
     */
    private boolean valuesOnly;

    /**
     * Anchored ranges inside the overlap of source and target.
     */
    protected CcDocumentRowRange[] newRanges;

    public SelectionCopyEdit(CVSelectionCopyData context) {
        super(context);
    }

    /**
     * The clipboard from the copy data is used when present, else one is built from the source
     * range; rowCount and columnCount are refreshed from it on every call.
     */
    protected void prepareData() {
        if (clipboard == null) {
            clipboard = ((CVSelectionCopyData)(Object)copyData).getClipboard();
            
            if (clipboard == null) {
                clipboard = new SheetClipboard(sourceView.getRangeSet(), sourceSheet, sourceRange, false); // build from the source range
            }
        }

        rowCount = clipboard.getRowCount();
        columnCount = clipboard.getColumnCount();
    }

    /**
     * Both parameters are ignored: the item always covers the source sheet and source range.
     */
    protected com.tf.ccdoc.SheetItem createShapeItem(com.tf.ccdoc.CcSheet sheet, CcDocumentRowRange area) {
        return new com.tf.calcedit.edit.CellRangeItem(sourceSheet, sourceRange);
    }

    
    /**
     * A null array needs nothing and returns true. Otherwise an internal paste must be confirmed
     * by the user (an external one skips this), then each range is cleared in the target sheet
     * with one shared CalcEditEdit; declining returns false so the edit stops. An empty non-null
     * array still asks.
     */
    protected boolean copyRangesTo(com.tf.calcedit.doc.EditSheet targetSheet, CcDocumentRowRange[] extendedRanges) {

        if (extendedRanges != null) {
            if (fromExternal
                    || com.tf.calc.ui.UiResources.confirmMessage(26)) {
                
                com.tf.calcedit.edit.CalcEditEdit clearEdit = new com.tf.calcedit.edit.CalcEditEdit((com.tf.ccdoc.ActiveSheet)targetSheet);
                clearEdit.setOptions(false, 0, 
                        false, (byte) 0, false, 0, 
                        true, false, false, false, false, false);

                for (int i = 0; i < extendedRanges.length; i++) {

                    ((com.tf.calc.doc.SheetDocument)targetSheet).getHelper().clearWith(extendedRanges[i],
                            clearEdit);
                }

            } else {
                return false;
            }
        }

        return true;
    }

    protected boolean validateEdit() {
        if (super.validateEdit()) {
            // editMode 4 takes the copy checks; every other mode takes the shift checks.
            if (editMode == 4) {
                return validateCopy();

            } else {
                return validateShift();
            }

        } else {
            return false;
        }
    }

    /**
     * External pastes skip every check. An anchored range that only partly overlaps the target
     * cancels with a message, whereas validateShift clears such ranges instead.
     */
    private boolean validateCopy() {
        if(fromExternal){
            return true;
        }
        
        // checking conditional formatting
        com.tf.ccdoc.RangeStore anchors = targetSheet.getRangeStore().getAnchorsIntersecting(targetRange);

        if (anchors.size() > 0) {

            oldRanges = anchors.getPartialRanges(targetRange);

            if (oldRanges != null) {
                com.tf.calc.ui.UiResources.showMessage(36);
                return false;
            }
        }

        // pasteArea is the overlap of source and target, or null when they do not meet; it goes
        // with the target to the conditional-format check, whose failure needs the user's
        // confirmation.
        CcDocumentRowRange pasteArea = null;
        if (sourceRange.intersects(targetRange)) {
            pasteArea = new CcDocumentRowRange();
            pasteArea.setIntersection(sourceRange, targetRange);
        }
        
        if(!((com.tf.calc.doc.SheetDocument)targetSheet).checkConditionalFormats(targetRange, pasteArea)
                && !com.tf.calc.ui.UiResources.confirmMessage(55)) {
            return false;
        }

        if (sourceRange.intersects(targetRange)) {
            CcDocumentRowRange r = new CcDocumentRowRange();
            r.setIntersection(sourceRange, targetRange);
            
            // Anchored ranges lying wholly in the overlap are kept in newRanges for undo and
            // cleared, after confirmation, before the paste writes over them.
            newRanges = anchors.getRangesWithin(r);
            
            if (!copyRangesTo(targetSheet, newRanges)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Partial anchored ranges are cleared after confirmation and kept in oldRanges; ranges inside
     * the source-target overlap are then cleared too and kept in newRanges. When no anchors
     * intersect the target, neither field is set here.
     */
    private boolean validateShift() {

        // checking conditional formatting
        com.tf.ccdoc.RangeStore anchors = targetSheet.getRangeStore().getAnchorsIntersecting(targetRange);

        if (anchors.size() > 0) {
            oldRanges = anchors.getPartialRanges(targetRange);

            if (!copyRangesTo(targetSheet, oldRanges))
                return false;

            if (sourceRange.intersects(targetRange)) {
                // overlap of source and target
                CcDocumentRowRange r = new CcDocumentRowRange();
                r.setIntersection(sourceRange, targetRange);
                
                newRanges = anchors.getRangesWithin(r);
                return copyRangesTo(targetSheet, newRanges);
            }
        }
        return true;
    }

    protected boolean checkMove() {

            // Pasting an internal selection onto itself on the same sheet does nothing and returns
            // false.
            if (!fromExternal && sourceSheet == targetSheet && sourceRange.equals(targetRange)) {
                return false;
            }

            // cancel adding cells existing array formula
            if(!fromExternal) {
                // array formula check for source.
                com.tf.calc.doc.RangeFormulaList formula = ((com.tf.calc.doc.SheetDocument)sourceSheet).getArrayFormulas().findIncluding(sourceRange);
                com.tf.calc.doc.RangeFormulaList sourceFormula = formula.findWithin(sourceRange);
                
                // An array formula touching the source range without lying inside it cancels,
                // after the shared clipboard is reset and a message shown.
                if (sourceFormula.size() != formula.size()) { // chopped
                    com.tf.calcview.edit.CVClipboard.shared.reset();
                    com.tf.calc.ui.UiResources.showMessage(50);
                    return false;
                }

                // array formula check for target.
                formula = ((com.tf.calc.doc.SheetDocument)targetSheet).getArrayFormulas().findIncluding(targetRange);
                com.tf.calc.doc.RangeFormulaList targetFormula = formula.findWithin(targetRange);
                
                // An array formula cut by the target range cancels a paste across sheets; on the
                // same sheet it is allowed only when every array formula touching the target is
                // one of those inside the source.
                if (targetFormula.size() != formula.size()) { // chopped - then check whether or not they are same
                    if (targetSheet != sourceSheet) {
                        com.tf.calcview.edit.CVClipboard.shared.reset();
                        com.tf.calc.ui.UiResources.showMessage(50);
                        return false;

                    } else {
                        boolean valid = true;
                        for (int i = 0; i < formula.size(); i++) {
                            if (!sourceFormula.contains(formula.get(i))) {
                                valid = false;
                                break;
                            }
                        }

                        if (!valid) {
                            com.tf.calcview.edit.CVClipboard.shared.reset();
                            com.tf.calc.ui.UiResources.showMessage(50);
                            return false;
                        }
                    }
                }
                
                // Source array formulas are deep-copied into the undo, which needs createUndo to
                // have already set undo to a CopyPasteUndo.
                if (sourceFormula.size() > 0) {
                    ((com.tf.calc.undo.CopyPasteUndo)undo).setSheetState(sourceFormula.deepCopy());
                }
            }
                    
            // conditional formatting && chart && object
            com.tf.ccdoc.RangeStore anchors = targetSheet.getRangeStore().getAnchorsWithin(targetRange);
            com.tf.calc.doc.CellRangeEditor sc = ((com.tf.calc.doc.SheetDocument)targetSheet).getHelper();
            
            // Anchored ranges wholly inside the target are cleared without asking, unlike in
            // copyRangesTo.
            if (anchors != null && anchors.size() > 0) {
                com.tf.calcedit.edit.CalcEditEdit clearEdit = 
                        new com.tf.calcedit.edit.CalcEditEdit(targetSheet);
                clearEdit.setOptions(false, 0,
                        false, (byte) 0, false, 0,
                        true, false, false, false, false, false);
                for (int i = 0; i < anchors.size(); i++) {
                    sc.clearWith(anchors.get(i), clearEdit);
                }
            }
            
            finishMove();
        return true;
    }

    protected void applyMove() {

        // Only a cut changes formula references; a plain copy goes straight to the superclass
        // step.
        if (cut) {
            targetSheet.getObjectManager().layout(targetView.getSelectionModel(), cutSheet.getDrawing());

            if (!valuesOnly) {                                

                FormulaRefUpdater fru = ((com.tf.calc.doc.SheetDocument)targetSheet).getFormulaRefUpdater();

                com.tf.ccdoc.CellRange source = new com.tf.ccdoc.CellRange(sourceSheet.getSheetId(),
                        new CcDocumentRowRange[] { sourceRange });
                com.tf.ccdoc.CellRange target = new com.tf.ccdoc.CellRange(targetSheet.getSheetId(),
                        new CcDocumentRowRange[] { targetRange });
                
                // Changes are diffed before and after moveCells, and only those present before but
                // not after are recalculated. A moveCells failure shows a message, but the
                // recalculation still runs.
                CellChange[] cc = com.tf.calc.undo.PasteUndoHelper.diffRanges(fru, source, target);
                
                // moveCells receives clones, not the edit's own sourceRange and targetRange
                // objects.
                try {
                    ((com.tf.calc.doc.SheetDocument)targetSheet).getFormulaRefUpdater().moveCells(
                            sourceSheet.getSheetId(), (CcDocumentRowRange)sourceRange.clone(),
                            targetSheet.getSheetId(), (CcDocumentRowRange)targetRange.clone(), 
                            false);
                            
                } catch (com.tf.calcedit.exception.EditException ex) {
                    com.tf.calc.ui.UiResources.showMessage(70);
                }
                
                // -- recalc
                cc = com.tf.calc.undo.PasteUndoHelper.subtractCells(cc, 
                        com.tf.calc.undo.PasteUndoHelper.diffRanges(fru, source, target));
                fru.recalcCells(cc);

            } else {

                ((com.tf.calc.doc.SheetDocument)targetSheet).getFormulaRefUpdater().refresh(new com.tf.ccdoc.CellRange(cutSheet.getSheetId(),
                        new CcDocumentRowRange[] { sourceRange }));
            }
        }

        super.applyMove();
    }

    protected void createUndo() {

        // A mode-1 edit between different views is recorded as mode 0. The undo gets a clone of
        // the target range, the shared clipboard's copy state, and whatever oldRanges and
        // newRanges validation left, which may be null.
        if (editMode == 1 && sourceView != targetView) {
            editMode = 0;
        }

        com.tf.calc.undo.CopyPasteUndo copyPasteUndo =
                new com.tf.calc.undo.CopyPasteUndo(editMode, sourceView, sourceSheet, targetView, targetSheet, clipboard,
                        (CcDocumentRowRange)targetRange.clone(), 
                        com.tf.calcview.edit.CVClipboard.shared.getCopyState());

        copyPasteUndo.setSourceRanges(oldRanges);
        copyPasteUndo.setTargetRanges(newRanges);            
        undo = copyPasteUndo;
    }

    protected void finishMove() {
        super.finishMove();
        
        if(!fromExternal){
            // For an internal paste, objects on the source sheet are relocated for the source
            // range after the superclass step.
            sourceSheet.getObjectManager().relocate(sourceRange, options, sourceSheet.getDrawing());
        }
    }

    protected void readOptions(com.tf.calcedit.edit.EditRequest req) {
        super.readOptions(req);
        // The request must be a PasteSpecialOptions, or this cast throws ClassCastException.
        valuesOnly = ((PasteSpecialOptions)req).getOnlyPasteFormula();
    }

    protected void moveCells() {

        // Cells are visited row by row over the clipboard's size, offset to the target; skipped
        // target cells are not passed to moveCell.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {

                if (!isSkippedCell(targetRow + row, targetColumn + col)) {
                    moveCell(row, col);
                }
            }
        }
    }

    protected void moveCell(int row, int col) {

        int i = targetRow + row;
        int j = targetColumn + col;

        if (isSkippedCell(i, j)) {
            return;
        }

        com.tf.xcom.ccutil.NumericValue c = clipboard.getValue(clipboard.getSourceRow(row), clipboard.getSourceColumn(col));

        com.tf.calc.doc.FlaggedRangeFormula array = clipboard.getArrayFormula(row, col);

        if (c != null && c.isFormula()) {
            com.tf.calc.doc.CalcCell formulaCell = (com.tf.calc.doc.CalcCell)c;
            com.tf.calc.doc.CalcCell nc;
            boolean array_a = false;

            // Within an array formula only its top-left cell writes anything, and it writes the
            // whole array; every other member returns here.
            if (array != null) {
                if (array.getRange().getStartRow() == clipboard.getSourceRow(row)
                        && array.getRange().getStartColumn() == clipboard.getSourceColumn(col)) {
                    array_a = true;
                } else {
					return;
                }
            }

            if (array_a) {
                CcDocumentRowRange pastedRange =
                        (CcDocumentRowRange)array.getRange().clone();

                // The array keeps its offset from the clipboard's first cell: a clipboard starting
                // at row 3, an array at row 5 and targetRow 10 place the array from row 12.
                // Columns follow the same rule.
                pastedRange.moveTo(
                        targetRow+(array.getRange().getStartRow()-clipboard.getFirstRow()),
                        targetColumn+(array.getRange().getStartColumn()-clipboard.getFirstColumn()));

                try {
                    // idx and idx_b walk the clipboard from this relative cell in step with the
                    // destination cells; each value is cloned before it is set on the target
                    // sheet.
                    for (int idx = row, destRow = pastedRange.getStartRow();
                            destRow <= pastedRange.getEndRow(); destRow++, idx++) {
                        for (int idx_b = col, destCol = pastedRange.getStartColumn();
                                destCol <= pastedRange.getEndColumn(); destCol++, idx_b++) {

                            c = (com.tf.xcom.ccutil.NumericValue)((com.tf.xcom.ccutil.CopyableValue)
                                    clipboard.getValue(clipboard.getSourceRow(idx), clipboard.getSourceColumn(idx_b))).clone();

                            // An existing target cell is refreshed before it is replaced.
                            if (targetSheet.hasCell(destRow, destCol)) {
                                ((com.tf.calc.doc.SheetDocument)targetSheet).refreshCell((com.tf.calc.doc.CalcCell)targetSheet
                                        .getCell(destRow, destCol));
                            }
                            targetSheet.setCell(destRow, destCol, c);

                            // first cell need update.
                            if (valuesOnly == false &&
                                    destRow == pastedRange.getStartRow() && destCol == pastedRange.getStartColumn()) {

                                nc = (com.tf.calc.doc.CalcCell)c;
                                CellChange cc = ((com.tf.calc.doc.CalcDocument)targetSheet.getBook()).getArrayFormulaBuilder().build(
                                        array.getFormula(), nc, nc.getSheetIndex(), nc.getRow(), nc.getColumn()
                                );

                                if (cc != null) {
                                    ((com.tf.calc.doc.SheetDocument)targetSheet).getFormulaRefUpdater().setCell(cc, false);
                                }
                            }
                        }
                    }
                } catch (com.tf.calcedit.exception.EditException ex) {
                    // An EditException stops writing the rest of the array and is only printed.
                    ex.printStackTrace();
                }

            } else {
                if (targetSheet.hasCell(i, j)) {
                    ((com.tf.calc.doc.SheetDocument)targetSheet).refreshCell((com.tf.calc.doc.CalcCell)targetSheet.getCell(i, j));
                }
                // A plain formula cell is cloned, written, and passed to updateCell unless
                // valuesOnly is set.
                nc = (com.tf.calc.doc.CalcCell)formulaCell.clone();

                targetSheet.setCell(i, j, nc);

                if (valuesOnly == false) {
                    try {
                        ((com.tf.calc.doc.SheetDocument)targetSheet).updateCell(nc, true);                        
                    } catch (com.tf.calcedit.exception.EditException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        } else if (c!=null && !c.isBlank()) {
            // Non-blank values keep their own format.
            putCell(i, j, c, c.getFormat());

        } else {
            // Null or blank values still pass the clipboard's format for this cell to putCell.
            putCell(i, j, null, clipboard.getFormat(row, col));
        }
    }    
    
    protected void afterMove() {

        // After the superclass step, anchors, then cell styles, then drawings are handled, in that
        // order.
        super.afterMove();

        updateAnchors();
        copyCellStyles();
        refreshBooks();

    }

    protected void updateAnchors() {
        // Across sheets, anchors are removed from the source range and re-added shifted to the
        // target's top-left; on one sheet they are moved in place. With no anchors in the
        // clipboard nothing changes.
        if (clipboard.getAnchorCount() > 0) {
            if (sourceSheet != targetSheet) {
                sourceSheet.getRangeStore().removeAnchors(sourceRange);
                targetSheet.getRangeStore().addAnchors(clipboard.getShiftedRanges(targetRange.getStartRow(), targetRange.getStartColumn()));
            } else {
                targetSheet.getRangeStore().moveAnchors(sourceRange, targetRange.getStartRow(), targetRange.getStartColumn());
            }
        }
    }

    protected void copyCellStyles() {

        // Styles are pasted from the source sheet only for internal pastes.
        if(!fromExternal){
            clipboard.pasteCells(sourceSheet, targetSheet, targetRow, targetColumn, false, options);
        }
    }

    protected void refreshBooks() {
        
        // Shapes in the source range are copied, moved to the target's top-left cell and added to
        // the target drawing, and the original is removed from the source drawing. Across sheets
        // the original is unhighlighted and stored in a list handed to the undo; on one sheet the
        // undo gets null. External pastes skip all of this.
        if (fromExternal) {
            return;
        }
        
        com.tf.ccdoc.ShapeGroup sourceBook = (com.tf.ccdoc.ShapeGroup)sourceSheet.getDrawing();
        com.tf.ccdoc.ShapeGroup targetBook = (com.tf.ccdoc.ShapeGroup)targetSheet.getDrawing();
        
        ((com.tf.calc.view.CalcSheetView)targetView).setRepaintEnabled(false);

        List comments = null;

        com.tf.ccdoc.ShapeGroup drawingCopy = sourceBook.copyRange(sourceView.getSelectionModel(), sourceRange, true);
        com.tf.ccdoc.ShapeGroup oldDrawing = drawingCopy.getOriginal();

        drawingCopy.moveTo(targetView.getSelectionModel(), targetRow, targetColumn, false);
        targetBook.addShape(drawingCopy, targetView.getSelectionModel().getRenderContext());
        sourceBook.removeShape(oldDrawing.getOriginal());

        sourceSheet.getShapeListeners().fireChanged(sourceSheet);

        if (sourceSheet != targetSheet) {
            if (comments == null) {
                comments = new ArrayList();
            }
            oldDrawing.setHighlighted(false);
            comments.add(oldDrawing);
        }

        ((com.tf.calc.undo.CopyPasteUndo)undo).setComments(comments);

        ((com.tf.calc.view.CalcSheetView)targetView).setRepaintEnabled(true);
    }

}
