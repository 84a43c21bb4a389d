/*
 * Adds fill-handle dragging to the sheet editor's mouse handling: a press on the painted fill
 * handle sets mode 1, or mode 3 with Shift, and handleDrag then sends each drag step to updateFill
 * instead of the inherited selection drag. updateFill turns the pointer into a cell, places it
 * with regionOf in one of nine regions around the selection, and lets one region helper move a
 * single edge of a fresh clone of the selection into fillRange. commitFillSelection hands the
 * result to the book view as its first range when the pointer is outside the selection, or as its
 * second range with the selection as third when it is inside. On release, mouseReleased runs
 * fillWithUndo or applyFillSeries for a first range and clearFill or extendFill for a second one,
 * then clears all three ranges and sourceRange. The fields fillRange, sourceRange, vertical,
 * fillType, currentRegion and scratchRange carry state between these calls within one drag, so the
 * helpers rely on updateFill having set them first.
 */
package com.tf.calc.view;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcWindow;
import com.tf.calc.action.ClearAllAction;
import com.tf.calc.action.PasteAction;
import com.tf.calc.dlgs.TextButtonDialog;
import com.tf.calc.dlgs.FunctionArgumentsDialog;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.CellRangeShift;
import com.tf.calc.edit.CellShiftEdit;
import com.tf.calc.edit.EditRuntimeException;
import com.tf.calc.edit.FillSeries;
import com.tf.calc.edit.PasteCommand;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.SelectionCopyEdit;
import com.tf.calc.ui.CalcResources;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.CellContentUndoEdit;
import com.tf.calc.undo.RangeUndoEdit;
import com.tf.calc.undo.SheetRangeEdit;
import com.tf.calc.view.reference.ReferenceState;
import com.tf.calcedit.control.CellEditStyleControl;
import com.tf.calcedit.edit.EditCommand;
import com.tf.calcedit.edit.PasteSpecialOption;
import com.tf.calcedit.exception.MergedCellException;
import com.tf.calcedit.util.RangeChecker;
import com.tf.calcview.CalcViewHost;
import com.tf.calcview.CalcViewManager;
import com.tf.calcview.action.CVAddSelectionRangeAction;
import com.tf.calcview.action.CVChangeActiveCellAction;
import com.tf.calcview.action.CVModifyActiveRangeAction;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVEditSpec;
import com.tf.calcview.edit.CVEditTransfer;
import com.tf.calcview.edit.CVEditTypes;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.util.CVPropertyChangeEvent;
import com.tf.calcview.util.CalcRangeUndoRecorder;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.PaintSettings;
import com.tf.calcview.view.RangeUpdate;
import com.tf.calcview.view.ViewHelper;
import com.tf.calcview.view.ViewModes;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellPosition;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.MergeTable;
import com.tf.ccdoc.RangeCollector;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.common.debug.DebugFlags;
import com.tf.drawing.HitResult;
import com.tf.drawing.ViewportModel;
import com.tf.drawing.handler.BaseHandler;
import com.tf.drawing.handler.MoveHandler;
import com.tf.drawing.handler.ResizeHandler;
import com.tf.drawing.undo.DrawingUndoBase;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;

import javax.swing.JDialog;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * Mouse handler for the sheet view that adds auto-fill dragging to cell selection.
 */
public class AutoFillMouseHandler extends com.tf.calcedit.view.EditorStyles implements CVClipboard {

    // Auto-fill cursors.
    public static final Cursor autoFillCursor = Toolkit.getDefaultToolkit().
        createCustomCursor(com.tf.common.awt.ImageLoader.loadImage("/com/tf/calc/images/autoFillCursor.gif",
                           AutoFillMouseHandler.class),
                           new Point(15, 13), "autoFillCursor");
    /**
     * Shown in place of autoFillCursor during a mode 1 drag when ViewUtils.isIncrementModifierDown
     * is true and the book view holds no second range; both cursors are built once at class load
     * with the hotspot at (15, 13) of their images.
     */
    public static final Cursor autoFillIncCursor = Toolkit.getDefaultToolkit().
        createCustomCursor(com.tf.common.awt.ImageLoader.loadImage("/com/tf/calc/images/AutoFillIncCursor.gif",
                           AutoFillMouseHandler.class),
                           new Point(15, 13), "AutoFillIncCursor");
    /**
     * selectCellOrRange compares getMode() with this value to decide pivot mode, in which a plain
     * or Shift click changes nothing; mouseDragged tests the literal 4 rather than reading this
     * field, so changing the field alone does not change the drag path.
     */
    public static byte autoFillMode = 4;

    // Regions of the pointer relative to the source range.
    private static final int regionAboveLeft = 10;
    /**
     * regionOf returns one of these nine values, laid out as a 3 by 3 grid around the selection:
     * rows above, within and below crossed with columns left, within and right, so 10 to 12 lie
     * above, 13 to 15 beside or inside, and 16 to 18 below.
     */
    private static final int regionAbove     = 11;
    private static final int regionAboveRight = 12;
    private static final int regionLeft      = 13;
    /**
     * updateFill treats this region on its own: captureSourceRange takes the bounding box of the
     * selection's merges, dragFillNearest handles ordinary selections, and commitFillSelection
     * stores the result as the second range instead of the first. The fallback value 14 of
     * fillDirectionOf is equal to it.
     */
    private static final int regionInside    = 14;
    private static final int regionRight     = 15;
    private static final int regionBelowLeft  = 16;
    private static final int regionBelow     = 17;
    private static final int regionBelowRight= 18;

    /**
     * A boolean flag true
     */
    private static final boolean TRUE_FLAG = true;

    /**
     * A boolean flag false
     */
    private static final boolean FALSE_FLAG = false;
    //work variables used across methods
    /**
     * The computed fill range.
     */
    private CcDocumentRowRange fillRange;
    /**
     * A scratch range to avoid recreating ranges.
     */
    private CcDocumentRowRange scratchRange = new CcDocumentRowRange();
    /**
     * Used to indicate whether the fillRange is in a vertical or horizontal orientation.
     * true for vertical, false for horizontal.
     */
    private boolean vertical;
    /**
     * The source range, widened to whole merged areas when the selection covers merges.
     */
    private CcDocumentRowRange sourceRange;
    /**
     * Region of the last pointer position, written by updateFill on every drag step and read by
     * mouseReleased to pick the fill direction through fillDirectionOf.
     */
    private int currentRegion;
    /**
     * Values for fillType. fillRangeAtRow and fillRangeAtColumn set FILL_COPY when the row or
     * column block crosses no merge and FILL_FORMAT when merges widen it; the block helpers branch
     * on these to choose where the fill edge snaps.
     */
    private static final int FILL_COPY = 1;
    private static final int FILL_SERIES = 2;
    private static final int FILL_FORMAT = 3;
    /**
     * Starts as FILL_COPY and keeps the value from the last fillRangeAtRow or fillRangeAtColumn
     * call, so it describes only the block computed in the current drag step.
     */
    private int fillType = FILL_COPY;

    /**
     * ViewHelper of the document's main bean, used by updateCursor to choose the cursor over a
     * drawing shape while a range is being picked.
     */
    private ViewHelper dragHandler;

    /**
     * The editor view's book view as a CalcSheetView; its first, second and third ranges are how
     * the drag passes the fill preview on to mouseReleased.
     */
    private CalcSheetView bookView;

    /**
     * The constructor. Used to create a AutoFillMouseHandler.
     *
     * @param    view  a CalcEditorView.
     */
    public AutoFillMouseHandler(CalcEditorView view) {
        super(view);
        // Both casts throw ClassCastException unless the book view is a CalcSheetView and its main
        // bean a CalcDocumentView, so this handler can only be built for such a sheet editor.
        bookView = (CalcSheetView) view.getBookView();
        dragHandler = ((CalcDocumentView) bookView.getMainBean()).getViewHelper();
    }

    /**
     * Checks to see if there is a source range.
     *
     * @return true if a source range is recorded.
     */
    public boolean hasSourceRange() {
        // Reads the book view's second range, which commitFillSelection sets only while the
        // pointer is inside the selection; the sourceRange field plays no part here.
        return (bookView.getSecondRange() != null);
    }

    /**
     * Returns a value indicating if the fill runs vertically or horizontally.
     *
     * @return true if the fill is vertical, false if horizontal.
     */
    public boolean isVertical() {
        // Holds the orientation chosen by the last drag helper that ran; it is false until the
        // first drag and is not reset on release.
        return vertical;
    }

    /**
     * Called when the mouse button is pressed. A press on the fill handle of
     * the sheet view starts an auto-fill drag, otherwise the press is handled
     * as a normal selection.
     *
     * @param    event  a <code>MouseEvent</code> fired by a MouseListener.
     * @param    paint  the paint settings holding the fill handle area.
     */
    protected void handlePress(MouseEvent event, PaintSettings paint) {
        // Array formulas on the sheet block auto-fill.
        final boolean isArrayFormula = ((SheetDocument) view.getActiveSheet()).getArrayFormulas().size() > 0;
        // Mode 0 is set and super.handlePress is never reached, so on a sheet with at least one
        // array formula a press anywhere starts neither a fill nor a normal press.
        if (isArrayFormula) {
            setMode((byte) 0);
            return;
        }

        // A null area sends the press to super.handlePress just like a press outside the handle.
        Area area = paint.getFillHandleArea();
        // The press must land inside the handle and arrive at the book view's sheet view; a press
        // inside the handle seen by any other view falls through to normal handling.
        if ((area != null) && area.contains(event.getX(), event.getY()) && (view == bookView.getSheetView())) {
            // Shift selects mode 3 and a plain press mode 1; on release mode 3 leads to
            // applyFillSeries or extendFill, mode 1 to fillWithUndo or clearFill.
            if (event.isShiftDown()) {
                setMode((byte) 3);
            }
            else {
                setMode((byte) 1);
            }
        }
        else {
            super.handlePress(event, paint);
        }
    }

    /**
     * Commits the pending edit of the book view.
     */
    private void commitEdit(MouseEvent event) {
        // The event is not used; the commit goes to the book view as a whole.
        bookView.commitPendingEdit();
    }

    /**
     * This method directs the mouse drag to the proper sub-function depending on the
     * operation mode.
     *
     * @param   event  the mouse event
     * @see #extendSelection
     * @see #selectCellOrRange
     */
    protected void dispatchDrag(MouseEvent event) {
        // Modes 1 and 3 are the fill-handle drags set by handlePress; here they only commit the
        // pending cell edit, while the fill preview itself is moved by handleDrag through
        // updateFill.
        switch (getMode()) {
            case 1:
            case 3:
                // While isFormulaIncomplete is true nothing is committed, so a formula that still
                // waits for an operand stays in the editor during the drag.
                if (!isFormulaIncomplete()) {
                    if (bookView.isEditingFormula()) {
                        // When a formula is being edited, the dialog editor's style control is
                        // committed first, then the book view's pending edit.
                        bookView.getDialogEditor().getStyleControl().commit();
                    }

                    commitEdit(event);
                }
                break;

            case 2:
                if (!isFormulaIncomplete()) {
                    if (bookView.isEditingFormula()) {
                        bookView.getDialogEditor().getStyleControl().commit();
                    }

                    // Mode 2 extends the selection after the same commit checks; every other mode
                    // falls to selectCellOrRange.
                    extendSelection(event);
                }
                break;
            default:
                selectCellOrRange(event);
                break;
        }
    }

    /**
     * Updates the cursor for the current mouse position and operation mode.
     *
     * @param event  the mouse event
     */
    protected void updateCursor(MouseEvent event) {
        // The cursor is chosen in priority order: a drawing move handler, then an active resize
        // handler, then a shape under the pointer, and only after those the fill modes.
        BaseHandler handler =
           ((CalcDocumentView) bookView.getMainBean()).getDrawingHandler().getActiveHandler();

        // The cast to Object lets this instanceof test compile even when the declared types
        // BaseHandler and MoveHandler are not related by the language's cast rules.
        if ((Object) handler instanceof MoveHandler) {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        } else if (handler instanceof ResizeHandler
                && ((ResizeHandler) handler).isActive()) {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            // The event's component must be a ViewportModel or the cast throws; a hit whose type
            // is -1 counts as no shape.
            HitResult hit = ((ViewportModel) event.getComponent()).findShape(event);
            CcDocumentRowRange piv = bookView.getSecondRange();

            if ((hit != null) && (hit.getType() != -1)) {
                // Over a shape while a range is being picked, dragHandler chooses the cursor;
                // otherwise the default arrow is shown.
                if (ViewModes.current.isPickingRange()) {
                    dragHandler.setCursorFor(event);
                } else {
                    view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            } else {
                Cursor custom;

                switch (getMode()) {
                    case 1:
                        // piv is the book view's second range; the increment cursor is offered
                        // only while no second range is set.
                        if (ViewUtils.isIncrementModifierDown(event) && (piv == null)) {
                            custom = AutoFillMouseHandler.autoFillIncCursor;
                        } else {
                            custom = AutoFillMouseHandler.autoFillCursor;
                        }
                        // Cursors are compared by identity and set only on change, so repeated
                        // mouse events do not reset the same cursor.
                        if (view.getCursor() != custom) {
                            view.setCursor(custom);
                        }
                    break;
                    case 3:
                        // headerMode is inherited; when it is false the fill-rows cursor is used
                        // in every case, otherwise the cursor follows vertical and whether a
                        // second range exists, the clear cursors being used while one does.
                        if (!headerMode) {
                            custom = CalcResources.getFillRowsCursor();
                        } else if (piv == null) {
                            if (vertical) {
                                custom = CalcResources.getFillRowsCursor();
                            } else {
                                custom = CalcResources.getFillColumnsCursor();
                            }
                        } else {
                            if (vertical) {
                                custom = CalcResources.getClearRowsCursor();
                            } else {
                                custom = CalcResources.getClearColumnsCursor();
                            }
                        }

                        if (view.getCursor() != custom) {
                            view.setCursor(custom);
                        }
                    break;
                    default:
                        // Modes other than 1 and 3 keep the inherited cursor logic.
                        super.updateCursor(event);
                        break;
                }
            }
        }
    }

    /**
     * Check if formula is incomplete or not.
     *
     * @return if formula is incompleted then return true, otherwise return false.
     */
    private boolean isFormulaIncomplete() {

        // Only a formula being edited can be incomplete; a null editor text also counts as
        // complete.
        if (!bookView.isEditingFormula()) {
            return false;
        }

        String str = bookView.getEditorPane().getStyleControl().getText();
        if (str == null) {
            return false;
        }

        // Strip trailing ")" so the operator before them can be checked.
        if (str.endsWith(")")) {

            // start walks left over the run of trailing ')' characters. For "=SUM(A1+)" the run is
            // one character, start ends at 7, and substring(0, 8) gives "=SUM(A1+", which then
            // ends with '+'. A text made only of ')' reduces to the empty string.
            int start = str.length() - 1;

            for (int i = start; i >= 0; i--) {
                if (str.charAt(i) != ')') {
                    break;
                }
                start--;
            }

            str = str.substring(0, start + 1);
        }

        // A dialog host or a current sheet on the book view makes the formula count as incomplete
        // whatever its text; otherwise the stripped text is incomplete when it ends with an
        // arithmetic operator, '(', ',', '=', '!', ':' or a space.
        if ((bookView.getDialogHost() != null)
                || (bookView.getCurrentSheet() != null)
                ||
                // Check formula is incomplete or not.
                str.endsWith("+")
                || str.endsWith("-")
                || str.endsWith("*")
                || str.endsWith("/")
                || str.endsWith("(")
                || str.endsWith(",")
                || str.endsWith("=")
                || str.endsWith("!")
                || str.endsWith(":")
                || str.endsWith(" ")
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Selects the cell under the mouse. With the control key down the cell
     * range is added to the selection; with shift down the active range is
     * extended; otherwise the active cell is changed.
     */
    protected void selectCellOrRange(MouseEvent event) {

        CalcSheetView book = (CalcSheetView) view.getBookView();

        boolean ctrlDown  = ViewUtils.isCtrlDown((InputEvent) event);
        // isFormula looks at the in-cell editor text; the pickingReference test below adds that
        // the book view is editing a formula and has no current sheet.
        boolean isFormula = view.getStyleControl().getText().startsWith("=");

        // a reference is being picked into a formula edited in the cell
        boolean pickingReference = book.isEditingFormula() &&
                    isFormula &&
                    (book.getCurrentSheet() == null);
        ActiveSheet activeSheet = view.getActiveSheet();

        // Ctrl adds the clicked cell's area as a further selection range, unless a reference is
        // being picked into the formula.
        if (ctrlDown && (!pickingReference)) {

            // With a reference state set and a formula open in the editor, a Ctrl-click only
            // commits the formula and selects nothing.
            if (((ReferenceState) book.getReferenceState()).getState() != ReferenceState.UNSPECIFIED) {
                CellEditStyleControl sc =
                    book.getEditorPane().getStyleControl();

                if (book.isEditingFormula() && sc.getText().startsWith("=")) {
                    sc.commit();
                    return;
                }
            }

            // getCellArea may give an area larger than one cell; the whole area is what gets
            // added.
            CcDocumentRowRange range = activeSheet.getCellArea(
                bookView.getSelectedColumn(), bookView.getSelectedRow());
            RangeList rlist = this.view.getRangeList();

            CVAddSelectionRangeAction.instance.addRange(activeSheet, rlist, range);
            // Focus goes back to the book view after both kinds of click so that keyboard input
            // reaches the sheet.
            bookView.requestFocus();
        } else {
            boolean shiftDown = event.isShiftDown();
            // In pivot mode, when the mode equals autoFillMode, a non-Ctrl click leaves both the
            // selection and the editor untouched.
            boolean pivotMode = (getMode() == autoFillMode);

            if (pivotMode == false) {
                // A non-zero input mode with a complete formula commits the editor before the
                // selection moves; an incomplete formula stays open.
                if (book.getWindow().getInputMode() != 0) {
                    if (!isFormulaIncomplete()) {
                        CellEditStyleControl sc =
                            book.getEditorPane().getStyleControl();
                        sc.commit();
                    }
                }

                ((ReferenceState) book.getReferenceState()).setState(ReferenceState.UNSPECIFIED);

                RangeList rlist = this.view.getRangeList();
                int row = bookView.getSelectedColumn();
                int col = bookView.getSelectedRow();
                // Without Shift the click moves the active cell and so replaces the selection;
                // setExtending(false) asks the action not to grow the current range.
                if (!shiftDown) {
                    CVChangeActiveCellAction action = CVChangeActiveCellAction.instance;
                    action.setExtending(false);
                    CcDocumentRowRange range = activeSheet.getCellArea(
                        row, col);
                    // The active cell goes to the top-left of the cell range that getCellArea
                    // returns for the clicked cell.
                    action.setCell(new CellPosition(
                        range.getFirstRow(), range.getFirstColumn()));
                    action.setRangeList(rlist);
                    // actionPerformed runs with a null event; the action works from the cell and
                    // range list set just before.
                    action.actionPerformed(null);
                } else {
                    // With Shift the new range runs between the clicked position and the active
                    // cell, taking min and max on each axis, so the values 7 and 3 give the span 3
                    // to 7 whichever end was clicked.
                    int beginRow = Math.min(row, rlist.getActiveRow());
                    int endRow = Math.max(row, rlist.getActiveRow());
                    int beginCol = Math.min(col, rlist.getActiveColumn());
                    int endCol = Math.max(col, rlist.getActiveColumn());
                    CVModifyActiveRangeAction.instance.modifyRange(activeSheet, rlist,
                            new CcDocumentRowRange(beginRow, beginCol, endRow, endCol));
                }
                bookView.requestFocus();
            }
        }
    }

    /**
     * Copies the source range to the destination cell after an auto fill.
     *
     * @param sourceRange the source cells.
     */
    protected void commitAutoFill(ActiveSheet sheet, CcDocumentRowRange sourceRange,
            BaseBookView destView, ActiveSheet destSheet, CellPosition destLoc, boolean isVertical) {
        // The edit type is computed from the sheet and sourceRange arguments; the cells actually
        // copied below are the selection of the active host's selected sheet.
        int edtType = CVEditTypes.getEditType(sheet,
            new CcDocumentRowRange[] { sourceRange });

        // A type of -8 for a vertical fill is replaced by a positive type chosen from the shape of
        // the source: whole sheet 1, whole rows 3, whole columns 5, any other range 8. So the -8
        // branch further down is reached only for a horizontal fill.
        if (edtType == -8 && isVertical) {
            if (sourceRange.isEntireSheet()) {
                edtType = 1;
            } else if (sourceRange.isEntireRows()) {
                edtType = 3;
            } else if (sourceRange.isEntireColumns()) {
                edtType = 5;
            } else {
                edtType = 8;
            }
        }

        // Any positive type copies; zero or a negative type other than -8 does nothing here, and
        // the cellData property change is then skipped too.
        if (edtType > 0) {
            CalcViewHost mainWnd = CalcViewManager.getActive();
            CalcSheetView book = (CalcSheetView) mainWnd.getBookView();

            ActiveSheet sheetToCopy = book.getSelectedSheet();

            CcDocumentRowRange[] es = sheetToCopy.getSelection().getRanges();

            // When RangeChecker.canCopy rejects the selection nothing is pasted, yet the cellData
            // change below is still sent.
            if (RangeChecker.canCopy(sheetToCopy.getRows(),
                    sheetToCopy.getSelection().getRanges())) {
                // The spec kind is 5 for a vertical fill and 4 for a horizontal one, and the spec
                // carries a copy of the selected ranges made with CcDocumentRowRange.copyOf.
                CVEditSpec spec = new CVEditSpec(isVertical ? 5 : 4, edtType);
                spec.put("bookView", book);
                spec.put("book", book.getDocument());
                spec.put("sheet", sheetToCopy);
                spec.put("ranges", CcDocumentRowRange.copyOf(es));
                CVSelectionCopyData ce = new CVSelectionCopyData(spec);

                PasteSpecialOptions pso = new PasteSpecialOptions();
                pso.put("bookView", destView);
                pso.put("sheet", destSheet);
                // The destination is the single cell at destLoc; the paste or copy edit decides
                // how far the data spreads from it.
                pso.put("ranges",
                    new CcDocumentRowRange[] {
                        new CcDocumentRowRange(destLoc.getRow(),
                            destLoc.getColumn(),
                            destLoc.getRow(),
                            destLoc.getColumn())
                    });

                EditCommand editingTransfer;

                // Vertical fills run a PasteCommand and horizontal ones a SelectionCopyEdit, both
                // built on the same copy data and executed with the same options.
                if (isVertical) {
                    editingTransfer = new PasteCommand(ce);
                } else {
                    editingTransfer = new SelectionCopyEdit(ce);
                }

                UndoableEditSupport undoSupport = book.getUndoSupport();
                RangeCollector collector = destSheet.getRangeCollector();
                CalcRangeUndoRecorder undoRecorder = null;
                // beginUpdate here and endUpdate in the finally block bracket everything posted
                // during the transfer, so the undo support's update level returns to where it was
                // even when execute throws.
                undoSupport.beginUpdate();
                try {
                    CalcWindow appView = (CalcWindow) book.getWindow();
                    // The recorder is registered on the destination sheet's RangeCollector only
                    // for the transfer and removed in finally; it is still null if the cast or
                    // createRecorder throws, hence the null check there.
                    undoRecorder =
                        RangeCollector.createRecorder(collector, undoSupport);
                    collector.addRecorder(undoRecorder);

                    DrawingUndoBase drawingUndo = ((CalcDocumentView) appView.getMainBean()).getUndoBase();

                    // The transfer runs between begin and end on the drawing undo base, which is
                    // committed before the cell edit is posted.
                    drawingUndo.begin();
                    editingTransfer.execute(pso);
                    drawingUndo.end();
                    drawingUndo.commit();
                    // The command may return no undoable edit, in which case nothing is posted.
                    AbstractUndoableEdit edit = editingTransfer.getUndoableEdit();
                    if (edit != null) {
                        undoSupport.postEdit(edit);
                    }
                } catch (Exception e) {
                    // Any exception is reported through showFillError, which picks the message
                    // code from the exception type.
                    showFillError(e);
                } finally {
                    undoSupport.endUpdate();

                    if (undoRecorder != null) {
                        collector.removeRecorder(undoRecorder);
                    }
                }
            }
            // The cellData property change goes to the active host for every positive edit type,
            // whether or not anything was copied.
            mainWnd.propertyChange(new CVPropertyChangeEvent(this, "cellData", null, null));
        } else if (edtType == -8) {
            // the source range cannot be copied: select it with its merges and report
            CcDocumentRowRange toClear = (CcDocumentRowRange) sourceRange.clone();
            // The clone keeps the caller's range unchanged while the merge table widens it; the
            // widened range becomes the whole selection before error 36 is shown, the same code
            // showFillError uses for a MergedCellException.
            sheet.getMergeTable().expand(toClear);
            sheet.setSelection(new RangeList(toClear));

            UiResources.showError(36);
        }
    }

    /**
     * Parses what happens on a drag within a mouse selection mode and executes
     * the appropriate method.
     * @see #dispatchDrag
     *
     * @param event  the mouse event
     */
    public void mouseDragged(MouseEvent event) {
        // In mode 4 a drag moves the selection; if the active drawing handler is a ResizeHandler
        // without a target, the mode drops to -1 and the fill flag is cleared before the move.
        if (getMode() == 4) {
            BaseHandler handler = ((CalcDocumentView) view.getBookView().getBean())
                                        .getDrawingHandler().getActiveHandler();
            if (handler instanceof ResizeHandler && ((ResizeHandler) handler).getTarget() == null) {
                setMode((byte) -1);
                setFillActive(false);
                // The cursor is left alone while a formula is being edited.
                if (!view.getBookView().isEditingFormula()) {
                    updateCursor(event);
                }
            }

            moveSelection(event);
            return;
        }
        // Mode -1 keeps moving the selection under the same cursor rule until the mode changes.
        if (getMode() == -1) {
            if (!view.getBookView().isEditingFormula()) {
                updateCursor(event);
            }

            moveSelection(event);
            return;
        }
        // Other modes reach the inherited drag handling only when no reference state is set.
        if (((ReferenceState) view.getBookView().getReferenceState()).getState() == ReferenceState.UNSPECIFIED) {
            super.mouseDragged(event);
        }
    }

    /**
     * Mouse listener method called when a mouse event is fired.
     * Commits the cell editor before a new operation is initialized.
     *
     * @param event
     *            a MouseEvent generated by the View.
     */
    public void mousePressed(MouseEvent event) {
        // While busy every press is ignored, before any commit takes place.
        if (isBusy()) {
            return;
        }

        //commit user input value; a formula waiting for a reference stays open for the pick.
        if (!view.hitTest(event).isInEditor() && ((CalcSheetView) view.getBookView()).isEditingFormula()
                && !isFormulaIncomplete()) {
            ((CellEditorView) view).getStyleControl().commit();
        }
        // The inherited press handling runs after the commit above, so it sees the editor already
        // committed whenever the formula was complete.
        super.mousePressed(event);
    }

    /**
     * A mouse event handler called when a mouse button is released.<p> Finishes
     * a fill, extend or clear operation that was started by dragging the fill handle.
     *
     * @param event
     *            the mouse event
     */
    public void mouseReleased(MouseEvent event) {
        // Only a primary-button release is dropped while busy; other buttons go on to the normal
        // release handling.
        if (isBusy() && ViewUtils.isPrimaryButton(event)) {
            return;
        }

        super.mouseReleased(event);
        // A CVSelectionEdit on the shared clipboard whose type is 2 or 3 is completed as a paste
        // special into the current selection once the button is released.
        CVEditTransfer transfer = CVClipboard.clipboard.getTransfer();

        if (transfer instanceof CVSelectionEdit) {
            int type = transfer.getType();

            if ((type == 2) || (type == 3)) {
                runPasteSpecial();
            }
        }

        // The fill-handle modes end here; the three book view ranges written by
        // commitFillSelection tell which operation the drag prepared.
        if ((getMode() == 1) || (getMode() == 3)) {
            final CalcViewHost mainWnd = CalcViewManager.getActive();
            final SheetDocument sheet1 = (SheetDocument) view.getActiveSheet();
            final RangeList loc1 = sheet1.getSelection();
            // zone and destZone are the second and third ranges, set while the pointer was inside
            // the selection; select is the first range, set while it was outside.
            CcDocumentRowRange zone = bookView.getSecondRange();
            final CcDocumentRowRange select = bookView.getFirstRange();
            final CcDocumentRowRange destZone = bookView.getThirdRange();

            // On a protected sheet a locked active cell cancels the whole operation: a message is
            // shown and the preview ranges and sourceRange are cleared with no edit.
            if (ViewModes.current.isProtected()
                    && sheet1.getCellStyle(loc1.getActiveRow(), loc1.getActiveColumn()).isLocked()) {
                MessageBox.showMessage(bookView,
                        UiResources.getString(52), mainWnd.getApplicationName(), 2);

                //abort edits!
                if ((zone != null) && (destZone != null)) {
                    bookView.setFirstRange(null);
                    bookView.setSecondRange(null);
                    bookView.setThirdRange(null);
                } else if (select != null) {
                    bookView.setFirstRange(null);
                    bookView.setSecondRange(null);
                    bookView.setThirdRange(null);
                }

                sourceRange = null;
                return;
            }

            // The increment modifier is read from the release event, so the key state at release
            // is what fillWithUndo receives.
            final boolean incrementDrag = ViewUtils.isIncrementModifierDown(event);

            // With a second and a third range, mode 3 extends through extendFill and mode 1 clears
            // through clearFill, both measured against the selection's main range.
            if ((zone != null) && (destZone != null)) {
                if (zone != null) {
                    if (getMode() == 3) {
                        extendFill(view.getActiveSheet(), loc1, zone, this.vertical);
                    } else {
                        clearFill(view.getActiveSheet(), loc1, loc1.getMainRange(), zone);
                    }
                }

                bookView.setFirstRange(null);
                bookView.setSecondRange(null);
                bookView.setThirdRange(null);
                bookView.updateUndoState();
            } else if (select != null) {
                // if select and the current range are the same, just deselect.
                if (!loc1.getMainRange().equals(select)) {
                    // The direction comes from the region of the last drag step and the
                    // orientation held in vertical; fillDirectionOf gives the mapping.
                    final int fillDir = fillDirectionOf(currentRegion, vertical);
                    if (getMode() == 3) {
                        // Mode 3 fills a series with applyFillSeries; mode 1 runs fillWithUndo
                        // with the increment flag read above.
                        applyFillSeries(view.getActiveSheet(), loc1.getMainRange(), select, fillDir);
                    } else {
                        fillWithUndo(view.getActiveSheet(), loc1, select, fillDir, incrementDrag);
                    }

                    bookView.setFirstRange(null);
                    bookView.setSecondRange(null);
                    bookView.setThirdRange(null);
                } else {
                    // A fill area equal to the main range means the drag ended back on the
                    // selection, so only the preview is cleared.
                    bookView.setFirstRange(null);
                    bookView.setSecondRange(null);
                    bookView.setThirdRange(null);
                }
            } else {
                // With no preview range at all, for example after dragFillNearest set fillRange to
                // null, the drag ends without an edit.
                bookView.setFirstRange(null);
                bookView.setSecondRange(null);
                bookView.setThirdRange(null);
            }

            sourceRange = null; //need to reset to null for cancelling this.

            // The repaint removes the preview that was drawn from the cleared ranges.
            bookView.repaint();
        }

        CalcWindow window = (CalcWindow) CalcViewManager.getActive();

        // The instanceof test covers an active host that is a CalcWindow but not an AWT Window; no
        // dialog is then touched.
        if (window instanceof Window) {
            // give the focus back to an open function dialog
            Window frame = (Window) window;
            Window[] modalDlgs = frame.getOwnedWindows();

            for (int di = 0; di < modalDlgs.length; di++) {
                if (modalDlgs[di] instanceof JDialog) {
                    JDialog dlg = (JDialog) modalDlgs[di];

                    // Hidden owned dialogs are skipped, and of the visible ones only
                    // FunctionArgumentsDialog and TextButtonDialog instances request focus.
                    if (!dlg.isVisible()) {
                        continue;
                    }

                    if (dlg instanceof FunctionArgumentsDialog ||
                            (Object) dlg instanceof TextButtonDialog) {
                        dlg.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Fills the cell range specified by range from the current selection and
     * records the undo edit.
     */
    private void fillWithUndo(ActiveSheet sheet, RangeList rlist, CcDocumentRowRange range,
        final int direction, final boolean incrementDrag) {
        // rl is the current main range, the source of the fill; range is the area the preview
        // covered, and nothing happens when the two are equal.
        final CcDocumentRowRange rl = rlist.getMainRange();

        if (rl.equals(range)) {
            return;
        }

        // initRList rebuilds the fill area from a clone of the book view's first range with the
        // current active cell, and the undo edit receives clones of both lists taken before the
        // fill runs.
        RangeList initRList = new RangeList(sheet.getSheetId(),
                (CcDocumentRowRange) bookView.getFirstRange().clone());
        initRList.setActiveCell(rlist.getActiveRow(), rlist.getActiveColumn());

        RangeUndoEdit undo = new RangeUndoEdit(
                "autofill", bookView, (SheetDocument) sheet, (RangeList) rlist.clone(),
                (RangeList) initRList.clone(), true);

        // The local fillType shadows the field and holds the book's FillSeries, not one of the
        // FILL_ constants.
        FillSeries fillType = ((CalcDocument) ((CalcWindow) CalcViewManager.getActive())
                                        .getBook()).getFillSeries();
        boolean isReverse = false;
        int seriesWidth = 0;
        // Cases 1 and 4 set isReverse and fall through to cases 2 and 3, so each pair shares the
        // width rule. Source rows 3 to 5 with direction 1 give isReverse true and seriesWidth 3;
        // columns 2 to 6 with direction 3 give false and 5. Any other direction keeps width 0 and
        // no reverse.
        switch (direction) {
            case 1:
                isReverse = true;
            case 2:
                seriesWidth = rl.getRowCount();
            break;
            case 4:
                isReverse = true;
            case 3:
                seriesWidth = rl.getColumnCount();
            break;
            default:
            break;
        }

        // The shift works on the target range with the source width, the direction and
        // incrementDrag passed through unchanged.
        final CellRangeShift edit = new CellRangeShift(
            (SheetDocument) sheet, range, fillType, direction,
            isReverse, seriesWidth, incrementDrag);

        try {
            // The undo edit is posted only after apply returns normally; when apply throws, the
            // selection is reset below and no undo entry is added.
            edit.apply(false);

            sheet.getSelection().setRanges(new CcDocumentRowRange[]
                                           { range });

            this.bookView.getUndoSupport().postEdit(undo);
            this.bookView.updateUndoState();
        } catch (Exception e) {
            // On failure the selection falls back to the source range that shiftRange derives from the
            // series width and direction. The error shown depends on the exception type.
            sheet.getSelection().setRanges(new CcDocumentRowRange[]
                        { CellRangeShift.shiftRange(range, seriesWidth, direction) });

            showFillError(e);
        }
    }

    /**
     * Copies Series values from the existing values into the fill range
     * specified.
     */
    private void applyFillSeries(ActiveSheet sheet, CcDocumentRowRange range,
            CcDocumentRowRange fillZone, int direction) {
        // Nothing happens when the selection and the fill zone are equal.
        if (range.equals(fillZone)) {
            return;
        }

        CcDocumentRowRange intersection = new CcDocumentRowRange();
        // The intersection is the part of the fill zone already covered by the source; realRange
        // below is the rest of the fill zone along the fill axis.
        intersection.setIntersection(range, fillZone);

        //  The real area where the fillSeries to be executed.
        CcDocumentRowRange realRange;

        // Directions 1 and 2 cut rows. If the fill zone starts where the source starts, the series
        // runs after the source: source rows 2 to 4 in a zone of rows 2 to 9 give rows 5 to 9.
        // Otherwise it runs before it: a zone of rows 0 to 4 gives rows 0 to 1.
        switch (direction) {
        case 1:
        case 2:
            int startRow = (fillZone.getFirstRow() == intersection.getFirstRow()) ? (intersection.getLastRow() +
                    1) : fillZone.getFirstRow();
            int endRow = (fillZone.getFirstRow() == intersection.getFirstRow()) ? fillZone.getLastRow()
                                                               : (intersection.getFirstRow() -
            1);
            realRange = new CcDocumentRowRange(startRow, fillZone.getFirstColumn(),
                    endRow, fillZone.getLastColumn());

            break;
        // Every other direction cuts columns the same way: source columns 3 to 4 in a zone of
        // columns 3 to 8 give columns 5 to 8.
        default:
            int startColumn = (fillZone.getFirstColumn() == intersection.getFirstColumn()) ? (intersection.getLastColumn() +
                    1) : fillZone.getFirstColumn();
            int endColumn = (fillZone.getFirstColumn() == intersection.getFirstColumn()) ? fillZone.getLastColumn()
                                                            : (intersection.getFirstColumn() -
            1);
            realRange = new CcDocumentRowRange(fillZone.getFirstRow(), startColumn,
                    fillZone.getLastRow(), endColumn);

            break;
        }

        try {
            CalcWindow book = (CalcWindow) CalcViewManager.getActive();
            MergeTable merges = sheet.getMergeTable();

            //The range which will be changed, widened to merges that cross it.
            CcDocumentRowRange[] arrayIntersection = merges.getIntersecting(realRange);
            CcDocumentRowRange sourceRange = range;
            CcDocumentRowRange changeRange = realRange;

            // If merges cross realRange it is widened to them, and the widened range becomes
            // changeRange only when it reaches outside realRange along the fill axis; realRange
            // rows 5 to 9 with a merge on rows 8 to 10 widens to rows 5 to 10, past the last row,
            // so changeRange becomes rows 5 to 10.
            if ((arrayIntersection != null) && (arrayIntersection.length > 0)) {
                CcDocumentRowRange expanded = merges.expand(realRange);

                switch (direction) {
                    case 1:
                    case 2:
                        if (!(expanded.getFirstRow() >= realRange.getFirstRow() && expanded.getLastRow() <= realRange.getLastRow())) {
                            changeRange = expanded;
                        }
                        break;
                    case 3:
                    case 4:
                        if (!(expanded.getFirstColumn() >= realRange.getFirstColumn() && expanded.getLastColumn() <= realRange.getLastColumn())) {
                            changeRange = expanded;
                        }
                        break;
                    default:
                        break;
                }

            } else {
                // Only when no merge crosses realRange are the source's merges checked, and a
                // widened source replaces sourceRange under the same axis test, still measured
                // against realRange.
                arrayIntersection = merges.getIntersecting(range);

                if ((arrayIntersection != null) && (arrayIntersection.length > 0)) {
                    CcDocumentRowRange expanded = merges.expand(range);
                    switch (direction) {
                        case 1:
                        case 2:
                            if (!(expanded.getFirstRow() >= realRange.getFirstRow() && expanded.getLastRow() <= realRange.getLastRow())) {
                                sourceRange = expanded;
                            }
                            break;
                        case 3:
                        case 4:
                            if (!(expanded.getFirstColumn() >= realRange.getFirstColumn() && expanded.getLastColumn() <= realRange.getLastColumn())) {
                                sourceRange = expanded;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // The series works on changeRange; backupValue holds the source with the active cell
            // at its top-left and serves as both selection lists of the undo edit.
            RangeList toReturn = new RangeList(changeRange);
            CellContentUndoEdit undo = null;
            // Each branch below builds the CellContentUndoEdit with one code from 0 to 3, passes
            // the same code to createUndoData, and attaches the edit with setUndoEdit before the
            // series call runs.
            CellShiftEdit csUndo = new CellShiftEdit(book);

            //using for canceling state.
            RangeList backupValue = new RangeList(
                    sheet.getSheetId(), sourceRange);
            backupValue.setActiveCell(range.getFirstRow(), range.getFirstColumn());

            // Whole rows and whole columns of realRange take precedence over the direction;
            // otherwise directions 1 and 2 run vertically and 3 and 4 horizontally.
            if (realRange.isEntireRows()) {
                undo = new CellContentUndoEdit(
                        (CellEditorView) view, (SheetDocument) sheet,
                        (byte) 0, backupValue, backupValue,
                        csUndo.createUndoData(toReturn, (byte) 0));
                csUndo.setUndoEdit(undo);
                csUndo.seriesEntireRows(toReturn);
            } else if (realRange.isEntireColumns()) {
                undo = new CellContentUndoEdit(
                        (CellEditorView) view, (SheetDocument) sheet,
                        (byte) 1, backupValue, backupValue,
                        csUndo.createUndoData(toReturn, (byte) 1));
                csUndo.setUndoEdit(undo);
                csUndo.seriesEntireColumns(toReturn);
            } else {
                switch (direction) {
                case 1:
                case 2:
                    undo = new CellContentUndoEdit(
                            (CellEditorView) view, (SheetDocument) sheet,
                            (byte) 2, backupValue, backupValue,
                            csUndo.createUndoData(toReturn, (byte) 2));
                    csUndo.setUndoEdit(undo);
                    csUndo.seriesVertical(toReturn);

                    break;

                case 3:
                case 4:
                    undo = new CellContentUndoEdit(
                            (CellEditorView) view, (SheetDocument) sheet,
                            (byte) 3, backupValue, backupValue,
                            csUndo.createUndoData(toReturn, (byte) 3));
                    csUndo.setUndoEdit(undo);
                    csUndo.seriesHorizontal(toReturn);

                    break;

                default:
                    break;
                }
            }

            //the new selection is the fill zone
            RangeList rl = new RangeList(fillZone);
            // The fill zone becomes both the undo edit's result selection and the sheet's
            // selection.
            undo.setResultSelection(rl);

            sheet.setSelection(rl);
        } catch (Exception ex) {
            // Failures here are only printed; unlike extendFill and fillWithUndo, no error message
            // is shown to the user.
            ex.printStackTrace();
        }
    }

    /**
     * Extends the content of range, the book view's second range, over the rest of the selection's
     * main range while recording a CellContentUndoEdit; replace is the part of the main range
     * beyond range along the fill axis and becomes the new selection.
     */
    private void extendFill(ActiveSheet sheet, RangeList rlist,
            CcDocumentRowRange range, boolean vertical) {
        CcDocumentRowRange rl = rlist.getMainRange();

        CcDocumentRowRange destZone = new CcDocumentRowRange();
        // destZone is the overlap of the main range and range. For main rows 2 to 9 and range rows
        // 2 to 5 the overlap is rows 2 to 5, both start at row 2, and replace becomes rows 6 to 9;
        // when the starts differ, replace runs from the main range's first row to the row before
        // the overlap.
        destZone.setIntersection(rl, range);

        CcDocumentRowRange replace;

        if (vertical) {
            int tempRange = 0;

            if (rl.getFirstRow() == destZone.getFirstRow()) {
                tempRange = destZone.getLastRow() + 1;
            } else {
                tempRange = rl.getFirstRow();
            }

            int extend = 0;

            if (rl.getFirstRow() == destZone.getFirstRow()) {
                extend = rl.getLastRow();
            } else {
                extend = destZone.getFirstRow() - 1;
            }

            replace = new CcDocumentRowRange(tempRange, rl.getFirstColumn(),
                    extend, rl.getLastColumn());
        } else {
            // The horizontal case does the same on columns: main columns 1 to 6 with range columns
            // 4 to 6 overlap at 4 to 6, the starts differ, and replace spans columns 1 to 3.
            int tempRange = 0;

            if (rl.getFirstColumn() == destZone.getFirstColumn()) {
                tempRange = destZone.getLastColumn() + 1;
            } else {
                tempRange = rl.getFirstColumn();
            }

            int extend = 0;
            if (rl.getFirstColumn() == destZone.getFirstColumn()) {
                extend = rl.getLastColumn();
            } else {
                extend = destZone.getFirstColumn() - 1;
            }

            replace = new CcDocumentRowRange(rl.getFirstRow(),
                    tempRange, rl.getLastRow(), extend);
        }

        try {
        CalcWindow book = (CalcWindow) CalcViewManager.getActive();
        RangeList initRList = new RangeList(range);
        CellContentUndoEdit undo;

        CellShiftEdit csUndo = new CellShiftEdit(book);

        // Whole rows and whole columns of replace are checked before the orientation; the codes 4
        // to 7 go both to the undo edit and to createUndoData, and the edit is attached with
        // setUndoEdit before the extend call.
        if (replace.isEntireRows()) {
            undo = new CellContentUndoEdit(
                    (CellEditorView) view, (SheetDocument) sheet, (byte) 4,
                    rlist, initRList,
                    csUndo.createUndoData(initRList, (byte) 4));
            csUndo.setUndoEdit(undo);
            csUndo.extendEntireRows(initRList);
        } else if (replace.isEntireColumns()) {
            undo = new CellContentUndoEdit((CellEditorView) view, (SheetDocument) sheet, (byte) 5,
                    rlist, initRList,
                    csUndo.createUndoData(initRList, (byte) 5));
            csUndo.setUndoEdit(undo);
            csUndo.extendEntireColumns(initRList);
        } else if (vertical) {
            undo = new CellContentUndoEdit((CellEditorView) view, (SheetDocument) sheet, (byte) 6,
                    rlist, initRList,
                    csUndo.createUndoData(initRList, (byte) 6));
            csUndo.setUndoEdit(undo);
            csUndo.extendVertical(initRList);
        } else {
            undo = new CellContentUndoEdit((CellEditorView) view, (SheetDocument) sheet, (byte) 7,
                    rlist, initRList,
                    csUndo.createUndoData(initRList, (byte) 7));
            csUndo.setUndoEdit(undo);
            csUndo.extendHorizontal(initRList);
        }

        // The selection changes only when the main range differs from range; replace is then also
        // recorded as the undo edit's result selection.
        if (!rl.equals(range)) {
            RangeList iniValue = new RangeList(replace);
            undo.setResultSelection(iniValue);

            sheet.setSelection(iniValue);
        }
        } catch (Exception ex) {
            showFillError(ex);
        }
    }

    /**
     * Maps the exception type to a message code for UiResources.showError: EditRuntimeException
     * gives 50, MergedCellException 36 and any other exception 37. The stack trace is printed only
     * while DebugFlags.enabled is set.
     */
    private void showFillError(Exception e) {
        if (DebugFlags.enabled) {
            e.printStackTrace();
        }

        int type;

        if (e instanceof EditRuntimeException) {
            type = 50;
        } else if (e instanceof MergedCellException) {
            type = 36;
        } else {
            type = 37;
        }

        UiResources.showError(type);
    }

    /**
     * Clears the cells in fillRange,
     * if the fillRange area is inside srcRange area then try to shrink.
     */
    private void clearFill(ActiveSheet sheet, RangeList rlist,
            CcDocumentRowRange srcRange, CcDocumentRowRange fillRange) {
        // The undo edit is built before anything changes, from a clone of the source range and the
        // fill range.
        SheetRangeEdit undo = new SheetRangeEdit(
                "autofill clear !", bookView, (SheetDocument) sheet, (CcDocumentRowRange) srcRange.clone(),
                fillRange);

        //check if selected region has merges
        CcDocumentRowRange[] toCheck = sheet.getMergeTable().getMergesIn(fillRange);

        // When merges lie inside the fill range they must all have the size of the first one, or
        // the clear is dropped with no change and no undo entry.
        if ((toCheck != null) && (toCheck.length > 0)) {
            CcDocumentRowRange first = toCheck[0];

            //merges of different sizes: do nothing
            for (int i = 0; i < toCheck.length; i++) {
                if ((first.getRowCount() != toCheck[i].getRowCount()) ||
                        (first.getColumnCount() != toCheck[i].getColumnCount())) {
                    return;
                }
            }

            // Past the size check, the clear also needs, on rows or on columns, a fill extent that
            // differs from one merge and equals one merge times the merge count. Two merges of 2
            // rows by 1 column in a fill of 4 rows by 1 column pass on rows, since 4 differs from
            // 2 and equals 2 times 2; one such merge filling a 2 by 1 range matches on both axes
            // and returns.
            if (((fillRange.getRowCount() == toCheck[0].getRowCount()) ||
                    (fillRange.getRowCount() != toCheck[0].getRowCount() * toCheck.length)) &&
                    ((fillRange.getColumnCount() == toCheck[0].getColumnCount()) ||
                    (fillRange.getColumnCount() != toCheck[0].getColumnCount() * toCheck.length))) {
                return;
            }
        }

        //clear fillregion
        rlist.setRanges(new CcDocumentRowRange[]
                 { fillRange });

        // The selection is first set to the fill range so that clearAll works on exactly that
        // area; clearAll is skipped when hasArrayConflict reports a conflict there.
        if (!ClearAllAction.hasArrayConflict((SheetDocument) sheet, rlist)) {
            ((SheetDocument) sheet).clearAll(rlist);
        }

        if (!srcRange.equals(fillRange)) {
            // When only part of the source is cleared the selection shrinks to the rest: if the
            // rows match, the last column moves to just before the fill, otherwise the last row
            // does. Source rows 2 to 9 with fill rows 6 to 9 leaves rows 2 to 5.
            CcDocumentRowRange shrink = (CcDocumentRowRange) srcRange.clone();

            //do we need to shrink the width or the height?
            if ((shrink.getFirstRow() == fillRange.getFirstRow()) &&
                    (shrink.getLastRow() == fillRange.getLastRow())) {
                //shrink the width
                shrink.setLastColumn(fillRange.getFirstColumn() - 1);
            } else {
                //shrink the height
                shrink.setLastRow(fillRange.getFirstRow() - 1);
            }

            rlist.setRanges(new CcDocumentRowRange[]
                     { shrink });

            //keep the active cell inside the shrunk range
            if (!shrink.contains(rlist.getActiveRow(), rlist.getActiveColumn())) {
                // An active cell that lay in the cleared part moves to the shrunk range's
                // top-left.
                rlist.setActiveCell(shrink.getFirstRow(), shrink.getFirstColumn());
            }
        }

        // The undo edit is posted whenever the merge checks above let the clear go ahead.
        bookView.getUndoSupport().postEdit(undo);

        bookView.updateUndoState();
    }

    /**
     * Maps a region and the drag orientation to the direction code read by fillWithUndo and
     * applyFillSeries: 1 above, 2 below, 3 right, 4 left. Corners follow the orientation: with
     * vertical true the upper corners give 1 and the lower ones 2; with it false the left corners
     * give 4 and the right ones 3.
     */
    private int fillDirectionOf(int region, boolean isVertical) {
        if (((region == regionAbove) ||
                ((region == regionAboveLeft) && isVertical)) ||
                ((region == regionAboveRight) && isVertical)) {
            return 1;
        } else if (((region == regionLeft) ||
                ((region == regionAboveLeft) && !isVertical)) ||
                ((region == regionBelowLeft) && !isVertical)) {
            return 4;
        } else if (((region == regionRight) ||
                ((region == regionAboveRight) && !isVertical)) ||
                ((region == regionBelowRight) && !isVertical)) {
            return 3;
        } else if (((region == regionBelow) ||
                ((region == regionBelowLeft) && isVertical)) ||
                ((region == regionBelowRight) && isVertical)) {
            return 2;
        } else {
            // regionInside, or any value outside the grid, gives 14, which equals regionInside and
            // falls to the default cases of the fill switches.
            return 14;
        }
    }

    /**
     * Run Paste Special command into the current selection.
     */
    private void runPasteSpecial() {
        // The paste targets every range of the current selection with a PasteSpecialOption of type
        // 4 and runs through the shared PasteAction instance.
        PasteSpecialOptions pso = new PasteSpecialOptions();
        ActiveSheet sheet = view.getActiveSheet();
        RangeList loc = sheet.getSelection();
        pso.put("bookView", bookView);
        pso.put("sheet", sheet);
        pso.put("ranges", loc.getRanges());
        PasteSpecialOption pasteSpecial = new PasteSpecialOption();
        pasteSpecial.setType(4);
        pso.put("pasteSpecial", pasteSpecial);

        PasteAction.instance.paste(pso);
    }

    /**
     * Finds the region of a particular row/column pair in terms of a cell. See
     * regionX constants declared in this class.
     */
    private int regionOf(CcDocumentRowRange cellRegion, int row, int column) {
        // Tests the column first, then the row. For a region of rows 2 to 4 and columns 1 to 3,
        // row 0 and column 5 lie above and right, giving regionAboveRight; row 3 and column 0 give
        // regionLeft.
        if (cellRegion.contains(row, column)) {
            return regionInside;
        }

        int region;

        if (column < cellRegion.getFirstColumn()) {
            if (row < cellRegion.getFirstRow()) {
                region = regionAboveLeft;
            } else if ((row >= cellRegion.getFirstRow()) &&
                    (row <= cellRegion.getLastRow())) {
                region = regionLeft;
            } else {
                region = regionBelowLeft;
            }
        } else if ((column >= cellRegion.getFirstColumn()) && (column <= cellRegion.getLastColumn())) {
            if (row < cellRegion.getFirstRow()) {
                region = regionAbove;
            } else if ((row >= cellRegion.getFirstRow()) &&
                    (row <= cellRegion.getLastRow())) {
                region = regionInside;
            } else {
                region = regionBelow;
            }
        } else {
            if (row < cellRegion.getFirstRow()) {
                region = regionAboveRight;
            } else if ((row >= cellRegion.getFirstRow()) &&
                    (row <= cellRegion.getLastRow())) {
                region = regionRight;
            } else {
                region = regionBelowRight;
            }
        }

        return region;
    }

    /**
     * Moves the range by its own width until it contains the given column.
     *
     * @return false if the range would leave the sheet or the column is inside it.
     */
    private boolean extendRangeUp(CcDocumentRowRange range, int column) {
        // Steps the range sideways by whole widths, so it keeps its size and stays on its own
        // grid, and changes it in place. For columns 4 to 5 and target column 1 it moves to 2 to
        // 3, then 0 to 1, and returns true; for columns 1 to 3 and target 0 the first step would
        // start at -2, so it returns false with the range unchanged. Callers pass sourceRange, so
        // its position carries over to the next drag step.
        if (column < range.getFirstColumn()) {
            do {
                if ((range.getFirstColumn() - range.getColumnCount()) < 0) {
                    return false;
                }

                range.moveTo(range.getFirstRow(),
                    range.getFirstColumn() - range.getColumnCount());
            } while (!range.contains(range.getFirstRow(), column));

            return true;
        } else if (column > range.getLastColumn()) {
            do {
                // The right-hand bound lets the last column reach MAX_COLUMN exactly.
                if ((range.getLastColumn() + range.getColumnCount()) > CcDocumentRowRange.MAX_COLUMN) {
                    return false;
                }

                range.moveTo(range.getFirstRow(),
                    range.getFirstColumn() + range.getColumnCount());
            } while (!range.contains(range.getFirstRow(), column));

            return true;
        }

        // A column already inside the range returns false without any move.
        return false;
    }

    /**
     * Moves the range by its own height until it contains the given row.
     *
     * @return false if the range would leave the sheet or the row is inside it.
     */
    private boolean extendRangeLeft(CcDocumentRowRange range, int row) {
        // The same stepping on rows: rows 6 to 8 with target row 1 move to 3 to 5, then 0 to 2,
        // and return true. The range changes in place, and false comes back without a further move
        // when a step would pass row 0 or MAX_ROW, or when the row is already inside.
        if (row < range.getFirstRow()) {
            do {
                if ((range.getFirstRow() - range.getRowCount()) < 0) {
                    return false;
                }

                range.moveTo(range.getFirstRow() -
                    range.getRowCount(), range.getFirstColumn());
            } while (!range.contains(row, range.getFirstColumn()));

            return true;
        } else if (row > range.getLastRow()) {
            do {
                if ((range.getLastRow() + range.getRowCount()) > CcDocumentRowRange.MAX_ROW) {
                    return false;
                }

                range.moveTo(range.getFirstRow() +
                    range.getRowCount(), range.getFirstColumn());
            } while (!range.contains(row, range.getFirstColumn()));

            return true;
        }

        return false;
    }

    /**
     * Moves the first row or the first column of the fill range for a pointer
     * above and to the left of the source range, whichever edge is closer.
     */
    private void dragFillUp(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorRow, int anchorCol,
            float zoom, int row, int column, int x, int y) {
        // Cell bounds come from CoordinateConverter in pixels relative to the anchor at this zoom;
        // edgeX and edgeY are the left and top edges of the selection.
        int left = CoordinateConverter.columnToX(anchorCol, column, 0, sheet, zoom);
        int right = CoordinateConverter.columnToX(anchorCol, column + 1, 0, sheet, zoom);
        int top = CoordinateConverter.rowToY(anchorRow, row, 0, sheet, zoom);
        int bottom = CoordinateConverter.rowToY(anchorRow, row + 1, 0, sheet, zoom);
        int cellWidth = right - left;
        int cellHeight = bottom - top;
        int edgeX = CoordinateConverter.columnToX(anchorCol, clipReg.getFirstColumn(), 0, sheet, zoom);
        int edgeY = CoordinateConverter.rowToY(anchorRow, clipReg.getFirstRow(), 0, sheet, zoom);
        // distance is how far the pointer is above the top edge. For a cell 64 pixels wide a
        // pointer 20 pixels above counts as near, since 20 is below 38.4, and it then fills
        // horizontally only when more than 32 pixels left of the left edge.
        int distance = edgeY - y;
        int newRow = 0;
        int newColumn = 0;

        if (distance < (cellWidth * 0.6)) {
            int halfWidth = (int) (cellWidth * 0.5);

            if (x < (edgeX - halfWidth)) {
                vertical = false;

                // With a source block the edge follows sourceRange, which extendRangeUp steps one
                // block width toward the pointer; the block's first column is taken unless the
                // pointer is past the middle of the block's last column, which moves the edge past
                // the block.
                if (sourceRange != null) {
                    if (!extendRangeUp(sourceRange, column)) {
                        newColumn = sourceRange.getFirstColumn();
                    } else if (((x - left) >= halfWidth) &&
                            (column == sourceRange.getLastColumn())) {
                        newColumn = sourceRange.getLastColumn() + 1;
                    } else {
                        newColumn = sourceRange.getFirstColumn();
                    }
                } else if ((x - left) < halfWidth) {
                    // Without a source block the column under the pointer is taken while the
                    // pointer is in the left half of its cell, otherwise the column to its right.
                    newColumn = column;
                } else {
                    newColumn = column + 1;
                }
            } else {
                vertical = true;

                if (sourceRange != null) {
                    if (!extendRangeLeft(sourceRange, row)) {
                        newRow = sourceRange.getFirstRow();
                    } else if (!((y - top) < (cellHeight * 0.5)) &&
                            (row == sourceRange.getLastRow())) {
                        newRow = sourceRange.getLastRow() + 1;
                    } else {
                        newRow = sourceRange.getFirstRow();
                    }
                } else if ((y - top) < (cellHeight * 0.5)) {
                    newRow = row;
                } else {
                    newRow = row + 1;
                }
            }
        } else if ((edgeX - x) > (edgeY - y)) {
            // Farther away, the axis with the larger distance past the selection wins: 100 pixels
            // left of edgeX and 50 above edgeY move the first column, not the first row.
            vertical = false;

            if (sourceRange != null) {
                if (!extendRangeUp(sourceRange, column)) {
                    newColumn = sourceRange.getFirstColumn();
                } else if (!(x < (right - (cellWidth * 0.5))) &&
                        (column == sourceRange.getLastColumn())) {
                    newColumn = sourceRange.getLastColumn() + 1;
                } else {
                    newColumn = sourceRange.getFirstColumn();
                }
            } else if (x < (right - (cellWidth * 0.5))) {
                newColumn = column;
            } else {
                newColumn = column + 1;
            }
        } else {
            vertical = true;

            if (sourceRange != null) {
                if (!extendRangeLeft(sourceRange, row)) {
                    newRow = sourceRange.getFirstRow();
                } else if (!(y < (bottom - (cellHeight * 0.5))) &&
                        (row == sourceRange.getLastRow())) {
                    newRow = sourceRange.getLastRow() + 1;
                } else {
                    newRow = sourceRange.getFirstRow();
                }
            } else if (y < (bottom - (cellHeight * 0.5))) {
                newRow = row;
            } else {
                newRow = row + 1;
            }
        }

        // Only one edge of fillRange moves, the first row for a vertical fill and the first column
        // otherwise; the other edges stay those of the selection clone made in updateFill.
        if (vertical) {
            fillRange.setFirstRow(newRow);
        } else {
            fillRange.setFirstColumn(newColumn);
        }
    }

    /**
     * Moves the first row or the last column of the fill range for a pointer
     * above and to the right of the source range, whichever edge is closer.
     */
    private void dragFillDown(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorRow, int anchorCol,
            float zoom, int row, int column, int x, int y) {
        // Mirrors dragFillUp for the upper right corner: edgeX is the selection's right edge,
        // horizontal fills move the last column, and a column is taken once the pointer is in the
        // right half of its cell.
        int left = CoordinateConverter.columnToX(anchorCol, column, 0, sheet, zoom);
        int right = CoordinateConverter.columnToX(anchorCol, column + 1, 0, sheet, zoom);
        int top = CoordinateConverter.rowToY(anchorRow, row, 0, sheet, zoom);
        int bottom = CoordinateConverter.rowToY(anchorRow, row + 1, 0, sheet, zoom);
        int cellWidth = right - left;
        int cellHeight = bottom - top;
        int edgeX = CoordinateConverter.columnToX(anchorCol, clipReg.getLastColumn() + 1, 0, sheet, zoom);
        int edgeY = CoordinateConverter.rowToY(anchorRow, clipReg.getFirstRow(), 0, sheet, zoom);
        int distance = edgeY - y;
        int newRow = 0;
        int newColumn = 0;

        if (distance < (cellWidth * 0.6)) {
            int halfWidth = (int) (cellWidth * 0.5);

            // Near the top edge, horizontal is chosen only when the pointer is more than half a
            // cell right of the right edge.
            if (x > (edgeX + halfWidth)) {
                vertical = false;

                if (sourceRange != null) {
                    if (!extendRangeUp(sourceRange, column)) {
                        newColumn = sourceRange.getLastColumn();
                    } else if (((x - left) <= halfWidth) &&
                            (column == sourceRange.getFirstColumn())) {
                        newColumn = sourceRange.getFirstColumn() - 1;
                    } else {
                        newColumn = sourceRange.getLastColumn();
                    }
                } else if ((x - left) > halfWidth) {
                    newColumn = column;
                } else {
                    newColumn = column - 1;
                }
            } else {
                vertical = true;

                if (sourceRange != null) {
                    if (!extendRangeLeft(sourceRange, row)) {
                        newRow = sourceRange.getFirstRow();
                    } else if (!((y - top) < (cellHeight * 0.5)) &&
                            (row == sourceRange.getLastRow())) {
                        newRow = sourceRange.getLastRow() + 1;
                    } else {
                        newRow = sourceRange.getFirstRow();
                    }
                } else if ((y - top) < (cellHeight * 0.5)) {
                    newRow = row;
                } else {
                    newRow = row + 1;
                }
            }
        } else if ((x - edgeX) > (edgeY - y)) {
            // (x - edgeX) is the distance right of the selection, compared with the distance above
            // it.
            vertical = false;

            if (sourceRange != null) {
                if (!extendRangeUp(sourceRange, column)) {
                    newColumn = sourceRange.getLastColumn();
                } else if (!(x > (left + (cellWidth * 0.5))) &&
                        (column == sourceRange.getFirstColumn())) {
                    newColumn = sourceRange.getFirstColumn() - 1;
                } else {
                    newColumn = sourceRange.getLastColumn();
                }
            } else if (x > (left + (cellWidth * 0.5))) {
                newColumn = column;
            } else {
                newColumn = column - 1;
            }
        } else {
            vertical = true;

            if (sourceRange != null) {
                if (!extendRangeLeft(sourceRange, row)) {
                    newRow = sourceRange.getFirstRow();
                } else if (!(y < (bottom - (cellHeight * 0.5))) &&
                        (row == sourceRange.getLastRow())) {
                    newRow = sourceRange.getLastRow() + 1;
                } else {
                    newRow = sourceRange.getFirstRow();
                }
            } else if (y < (bottom - (cellHeight * 0.5))) {
                newRow = row;
            } else {
                newRow = row + 1;
            }
        }

        // Vertical fills still move the first row, as in dragFillUp; horizontal fills move the
        // last column.
        if (vertical) {
            fillRange.setFirstRow(newRow);
        } else {
            fillRange.setLastColumn(newColumn);
        }
    }

    /**
     * Moves the last row or the first column of the fill range for a pointer
     * below and to the left of the source range, whichever edge is closer.
     */
    private void dragFillLeft(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorRow, int anchorCol,
            float zoom, int row, int column, int x, int y) {
        // Mirrors dragFillUp for the lower left corner: edgeY is the bottom edge, distance is
        // measured below it, vertical fills move the last row, and a row is taken once the pointer
        // is in the lower half of its cell.
        int left = CoordinateConverter.columnToX(anchorCol, column, 0, sheet, zoom);
        int right = CoordinateConverter.columnToX(anchorCol, column + 1, 0, sheet, zoom);
        int top = CoordinateConverter.rowToY(anchorRow, row, 0, sheet, zoom);
        int bottom = CoordinateConverter.rowToY(anchorRow, row + 1, 0, sheet, zoom);
        int cellWidth = right - left;
        int cellHeight = bottom - top;
        int edgeX = CoordinateConverter.columnToX(anchorCol, clipReg.getFirstColumn(), 0, sheet, zoom);
        int edgeY = CoordinateConverter.rowToY(anchorRow, clipReg.getLastRow() + 1, 0, sheet, zoom);
        int distance = y - edgeY;
        int newRow = 0;
        int newColumn = 0;

        if (distance < (cellWidth * 0.6)) {
            int halfWidth = (int) (cellWidth * 0.5);

            if (x < (edgeX - halfWidth)) {
                vertical = false;

                if (sourceRange != null) {
                    if (!extendRangeUp(sourceRange, column)) {
                        newColumn = sourceRange.getFirstColumn();
                    } else if (((x - left) >= halfWidth) &&
                            (column == sourceRange.getLastColumn())) {
                        newColumn = sourceRange.getLastColumn() + 1;
                    } else {
                        newColumn = sourceRange.getFirstColumn();
                    }
                } else if ((x - left) < halfWidth) {
                    newColumn = column;
                } else {
                    newColumn = column + 1;
                }
            } else {
                vertical = true;

                // With a source block, a pointer in the upper half of the block's first row pulls
                // the edge to the row above it; otherwise the block's last row is kept.
                if (sourceRange != null) {
                    if (!extendRangeLeft(sourceRange, row)) {
                        newRow = sourceRange.getLastRow();
                    } else if (!((y - top) > (cellHeight * 0.5)) &&
                            (row == sourceRange.getFirstRow())) {
                        newRow = sourceRange.getFirstRow() - 1;
                    } else {
                        newRow = sourceRange.getLastRow();
                    }
                } else if ((y - top) > (cellHeight * 0.5)) {
                    newRow = row;
                } else {
                    newRow = row - 1;
                }
            }
        } else if ((edgeX - x) > (y - edgeY)) {
            vertical = false;

            if (sourceRange != null) {
                if (!extendRangeUp(sourceRange, column)) {
                    newColumn = sourceRange.getFirstColumn();
                } else if (!(x < (right - (cellWidth * 0.5))) &&
                        (column == sourceRange.getLastColumn())) {
                    newColumn = sourceRange.getLastColumn() + 1;
                } else {
                    newColumn = sourceRange.getFirstColumn();
                }
            } else if (x < (right - (cellWidth * 0.5))) {
                newColumn = column;
            } else {
                newColumn = column + 1;
            }
        } else {
            vertical = true;

            if (sourceRange != null) {
                if (!extendRangeLeft(sourceRange, row)) {
                    newRow = sourceRange.getLastRow();
                } else if (!(y > (top + (cellHeight * 0.5))) &&
                        (row == sourceRange.getFirstRow())) {
                    newRow = sourceRange.getFirstRow() - 1;
                } else {
                    newRow = sourceRange.getLastRow();
                }
            } else if (y > (top + (cellHeight * 0.5))) {
                newRow = row;
            } else {
                newRow = row - 1;
            }
        }

        // Vertical fills set the last row and horizontal ones the first column.
        if (vertical) {
            fillRange.setLastRow(newRow);
        } else {
            fillRange.setFirstColumn(newColumn);
        }
    }

    /**
     * Moves the last row or the last column of the fill range for a pointer
     * below and to the right of the source range, whichever edge is closer.
     */
    private void dragFillRight(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorRow, int anchorCol,
            float zoom, int row, int column, int x, int y) {
        // Handles the lower right corner: edgeX and edgeY are the right and bottom edges, the
        // distances are measured right of and below them, and the last row or last column moves.
        int left = CoordinateConverter.columnToX(anchorCol, column, 0, sheet, zoom);
        int right = CoordinateConverter.columnToX(anchorCol, column + 1, 0, sheet, zoom);
        int top = CoordinateConverter.rowToY(anchorRow, row, 0, sheet, zoom);
        int bottom = CoordinateConverter.rowToY(anchorRow, row + 1, 0, sheet, zoom);
        int cellWidth = right - left;
        int cellHeight = bottom - top;
        int edgeX = CoordinateConverter.columnToX(anchorCol, clipReg.getLastColumn() + 1, 0, sheet, zoom);
        int edgeY = CoordinateConverter.rowToY(anchorRow, clipReg.getLastRow() + 1, 0, sheet, zoom);
        int distance = y - edgeY;
        int newRow = 0;
        int newColumn = 0;

        if (distance < (cellWidth * 0.6)) {
            int halfWidth = (int) (cellWidth * 0.5);

            // Near the bottom edge, horizontal is chosen only when the pointer is more than half a
            // cell right of the right edge.
            if (x > (edgeX + halfWidth)) {
                vertical = false;

                if (sourceRange != null) {
                    if (!extendRangeUp(sourceRange, column)) {
                        newColumn = sourceRange.getFirstColumn();
                    } else if (((x - left) <= halfWidth) &&
                            (column == sourceRange.getFirstColumn())) {
                        newColumn = sourceRange.getFirstColumn() - 1;
                    } else {
                        newColumn = sourceRange.getLastColumn();
                    }
                } else if ((x - left) > halfWidth) {
                    newColumn = column;
                } else {
                    newColumn = column - 1;
                }
            } else {
                vertical = true;

                if (sourceRange != null) {
                    if (!extendRangeLeft(sourceRange, row)) {
                        newRow = sourceRange.getFirstRow();
                    } else if (!((y - top) > (cellHeight * 0.5)) &&
                            (row == sourceRange.getFirstRow())) {
                        newRow = sourceRange.getFirstRow() - 1;
                    } else {
                        newRow = sourceRange.getLastRow();
                    }
                } else if ((y - top) > (cellHeight * 0.5)) {
                    newRow = row;
                } else {
                    newRow = row - 1;
                }
            }
        } else if ((x - edgeX) > (y - edgeY)) {
            vertical = false;

            if (sourceRange != null) {
                if (!extendRangeUp(sourceRange, column)) {
                    newColumn = sourceRange.getFirstColumn();
                } else if (!(x > (left + (cellWidth * 0.5))) &&
                        (column == sourceRange.getFirstColumn())) {
                    newColumn = sourceRange.getFirstColumn() - 1;
                } else {
                    newColumn = sourceRange.getLastColumn();
                }
            } else if (x > (left + (cellWidth * 0.5))) {
                newColumn = column;
            } else {
                newColumn = column - 1;
            }
        } else {
            vertical = true;

            if (sourceRange != null) {
                if (!extendRangeLeft(sourceRange, row)) {
                    newRow = sourceRange.getFirstRow();
                } else if (!(y > (top + (cellHeight * 0.5))) &&
                        (row == sourceRange.getFirstRow())) {
                    newRow = sourceRange.getFirstRow() - 1;
                } else {
                    newRow = sourceRange.getLastRow();
                }
            } else if (y > (top + (cellHeight * 0.5))) {
                newRow = row;
            } else {
                newRow = row - 1;
            }
        }

        if (vertical) {
            fillRange.setLastRow(newRow);
        } else {
            fillRange.setLastColumn(newColumn);
        }
    }

    /**
     * Sets the first row of the fill range for a pointer above the source range.
     * The row is taken when the pointer passes the middle of the cell.
     */
    private void snapFillRow(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorRow, float zoom,
            int row, int y) {
        // Handles a pointer straight above the selection, so the fill is always vertical and only
        // the first row moves. Without a source block the row under the pointer is taken while the
        // pointer is above its middle: for a cell on y 40 to 60, y 45 takes the row and y 55 the
        // row below.
        int top = CoordinateConverter.rowToY(anchorRow, row, 0, sheet, zoom);
        int bottom = CoordinateConverter.rowToY(anchorRow, row + 1, 0, sheet, zoom);
        int cellHeight = bottom - top;
        vertical = true;

        int newRow;
        if (sourceRange != null) {
            if (!extendRangeLeft(sourceRange, row)) {
                newRow = sourceRange.getFirstRow();
            } else if (!(y < (bottom - (cellHeight * 0.5))) &&
                    (row == sourceRange.getLastRow())) {
                newRow = sourceRange.getLastRow() + 1;
            } else {
                newRow = sourceRange.getFirstRow();
            }
        } else if (y < (bottom - (cellHeight * 0.5))) {
            newRow = row;
        } else {
            newRow = row + 1;
        }

        // The first row is kept at 0 or more.
        if (newRow < 0) {
            newRow = 0;
        }
        fillRange.setFirstRow(newRow);
    }

    /**
     * Sets the last row of the fill range for a pointer below the source range.
     * The row is taken when the pointer passes the middle of the cell.
     */
    private void snapFillRowUp(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorRow,
            float zoom, int row, int y) {
        // Handles a pointer straight below the selection: vertical, moving only the last row.
        // Without a source block the row under the pointer is taken once the pointer is past its
        // middle, otherwise the row above it.
        int top = CoordinateConverter.rowToY(anchorRow, row, 0, sheet, zoom);
        int cellHeight = CoordinateConverter.rowToY(anchorRow, row + 1, 0, sheet, zoom) - top;
        vertical = true;

        int newRow;
        if (sourceRange != null) {
            if (!extendRangeLeft(sourceRange, row)) {
                newRow = sourceRange.getLastRow();
            } else if (!(y > (top + (cellHeight * 0.5))) &&
                    (row == sourceRange.getFirstRow())) {
                newRow = sourceRange.getFirstRow() - 1;
            } else {
                newRow = sourceRange.getLastRow();
            }
        } else if (y > (top + (cellHeight * 0.5))) {
            newRow = row;
        } else {
            newRow = row - 1;
        }

        // The last row is capped at MAX_ROW.
        if (newRow > CcDocumentRowRange.MAX_ROW) {
            newRow = CcDocumentRowRange.MAX_ROW;
        }
        fillRange.setLastRow(newRow);
    }

    /**
     * Sets the first column of the fill range for a pointer left of the source range.
     * The column is taken when the pointer passes the middle of the cell.
     */
    private void snapFillColumn(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorCol,
            float zoom, int column, int x) {
        // Handles a pointer straight left of the selection: horizontal, moving only the first
        // column, taking the column under the pointer while the pointer is left of its middle,
        // otherwise the one to its right.
        int left = CoordinateConverter.columnToX(anchorCol, column, 0, sheet, zoom);
        int right = CoordinateConverter.columnToX(anchorCol, column + 1, 0, sheet, zoom);
        int cellWidth = right - left;
        vertical = false;

        int newColumn;
        if (sourceRange != null) {
            if (!extendRangeUp(sourceRange, column)) {
                newColumn = sourceRange.getFirstColumn();
            } else if (!(x < (right - (cellWidth * 0.5))) &&
                    (column == sourceRange.getLastColumn())) {
                newColumn = sourceRange.getLastColumn() + 1;
            } else {
                newColumn = sourceRange.getFirstColumn();
            }
        } else if (x < (right - (cellWidth * 0.5))) {
            newColumn = column;
        } else {
            newColumn = column + 1;
        }

        // The first column is kept at 0 or more.
        if (newColumn < 0) {
            newColumn = 0;
        }
        fillRange.setFirstColumn(newColumn);
    }

    /**
     * Sets the last column of the fill range for a pointer right of the source range.
     * The column is taken when the pointer passes the middle of the cell.
     */
    private void snapFillColumnUp(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorCol,
            float zoom, int column, int x) {
        // Handles a pointer straight right of the selection: horizontal, moving only the last
        // column, taking the column under the pointer once the pointer is past its middle,
        // otherwise the one to its left.
        int left = CoordinateConverter.columnToX(anchorCol, column, 0, sheet, zoom);
        int cellWidth = CoordinateConverter.columnToX(anchorCol, column + 1, 0, sheet, zoom) - left;
        vertical = false;

        int newColumn;
        if (sourceRange != null) {
            if (!extendRangeUp(sourceRange, column)) {
                newColumn = sourceRange.getFirstColumn();
            } else if (!(x > (left + (cellWidth * 0.5))) &&
                    (column == sourceRange.getFirstColumn())) {
                newColumn = sourceRange.getFirstColumn() - 1;
            } else {
                newColumn = sourceRange.getLastColumn();
            }
        } else if (x > (left + (cellWidth * 0.5))) {
            newColumn = column;
        } else {
            newColumn = column - 1;
        }

        // The last column is capped at MAX_COLUMN.
        if (newColumn > CcDocumentRowRange.MAX_COLUMN) {
            newColumn = CcDocumentRowRange.MAX_COLUMN;
        }
        fillRange.setLastColumn(newColumn);
    }

    /**
     * Moves the fill line to the nearest grid line, depending on proximity to
     * the mouse, for a pointer inside the source range.
     */
    private void dragFillNearest(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorRow, int anchorCol,
            float zoom, int row, int column, int x, int y) {
        // Handles a pointer inside the selection, where the preview becomes the second range for
        // extendFill or clearFill: one edge of fillRange moves to a grid line near the pointer,
        // snapped to the row or column block that fillRangeAtRow or fillRangeAtColumn builds
        // around merges.
        int left = CoordinateConverter.columnToX(anchorCol, column, 0, sheet, zoom);
        int right = CoordinateConverter.columnToX(anchorCol, column + 1, 0, sheet, zoom);
        int top = CoordinateConverter.rowToY(anchorRow, row, 0, sheet, zoom);
        int bottom = CoordinateConverter.rowToY(anchorRow, row + 1, 0, sheet, zoom);
        int cellWidth = right - left;
        int cellHeight = bottom - top;
        int newRow = 0;
        int newColumn = 0;

        // edgeX and edgeY are the right and bottom edges of the selection, and distance is how far
        // the pointer is above the bottom edge; the orientation tests then follow the same shape
        // as in the corner helpers.
        int edgeX = CoordinateConverter.columnToX(anchorCol, clipReg.getLastColumn() + 1, 0, sheet, zoom);
        int edgeY = CoordinateConverter.rowToY(anchorRow, clipReg.getLastRow() + 1, 0, sheet, zoom);
        int distance = edgeY - y;
        CcDocumentRowRange blockReg;

        if (distance < (cellWidth * 0.6)) {
            int halfWidth = (int) (cellWidth * 0.5);

            if (x < (edgeX - halfWidth)) {
                vertical = false;

                // The block is the column's slice of fillRange widened over crossing merges, and
                // the call also sets fillType, which the branches below read. It is the shared
                // scratchRange, valid only until the next such call.
                blockReg = fillRangeAtColumn(sheet, column, clipReg);
                // For a plain column the edge goes to the block's first column while the pointer
                // is in the left half of its cell, otherwise just past the block.
                if (fillType == FILL_COPY) {
                    if ((x - left) < halfWidth) {
                        newColumn = blockReg.getFirstColumn();
                    } else {
                        newColumn = blockReg.getLastColumn() + 1;
                    }
                } else if (fillType == FILL_SERIES) {
                    newColumn = blockReg.getFirstColumn() + 1;
                } else if (fillType == FILL_FORMAT) {
                    // For a merged block the edge moves past it only once the pointer is in the
                    // right half and outside the block or on its last column; it then goes to the
                    // first column of the next merge found by findRangeAtColumn, or just past the
                    // block when there is none.
                    if (((x - left) >= halfWidth) &&
                            (!blockReg.contains(row, column) ||
                            (column == blockReg.getLastColumn()))) {
                        CcDocumentRowRange fillReg = findRangeAtColumn(sheet,
                                blockReg.getLastColumn());

                        if (fillReg != null) {
                            newColumn = fillReg.getFirstColumn();
                        } else {
                            newColumn = blockReg.getLastColumn() + 1;
                        }
                    } else {
                        newColumn = blockReg.getFirstColumn();
                    }
                } else {
                    int blockLeft = CoordinateConverter.columnToX(anchorCol,
                            blockReg.getFirstColumn(), 0, sheet, zoom);

                    if ((x - blockLeft) < (int) ((CoordinateConverter.columnToX(anchorCol,
                                blockReg.getLastColumn() + 1, 0, sheet, zoom) -
                            blockLeft) * 0.5)) {
                        newColumn = blockReg.getFirstColumn();
                    } else {
                        newColumn = blockReg.getLastColumn() + 1;
                    }
                }
            } else {
                vertical = true;

                blockReg = fillRangeAtRow(sheet, row, clipReg);

                if (fillType == FILL_COPY) {
                    if ((y - top) < (cellHeight * 0.5)) {
                        newRow = blockReg.getFirstRow();
                    } else {
                        newRow = blockReg.getLastRow() + 1;
                    }
                } else if (fillType == FILL_SERIES) {
                    newRow = blockReg.getFirstRow() + 1;
                } else if (fillType == FILL_FORMAT) {
                    if (!((y - top) < (cellHeight * 0.5)) &&
                            (!blockReg.contains(row, column) ||
                            (row == blockReg.getLastRow()))) {
                        CcDocumentRowRange fillReg = findRangeAtRow(sheet,
                                blockReg.getLastRow());

                        if (fillReg != null) {
                            newRow = fillReg.getFirstRow();
                        } else {
                            newRow = blockReg.getLastRow() + 1;
                        }
                    } else {
                        newRow = blockReg.getFirstRow();
                    }
                } else {
                    int blockTop = CoordinateConverter.rowToY(anchorRow,
                            blockReg.getFirstRow(), 0, sheet, zoom);

                    if ((x - blockTop) < (int) ((CoordinateConverter.rowToY(anchorRow,
                                blockReg.getLastRow() + 1, 0, sheet, zoom) -
                            blockTop) * 0.5)) {
                        newRow = blockReg.getFirstRow();
                    } else {
                        newRow = blockReg.getLastRow() + 1;
                    }
                }
            }
        } else if ((edgeX - x) > (edgeY - y)) {
            vertical = false;
            blockReg = fillRangeAtColumn(sheet, column, clipReg);

            if (fillType == FILL_COPY) {
                if (x < (right - (cellWidth * 0.5))) {
                    newColumn = blockReg.getFirstColumn();
                } else {
                    newColumn = blockReg.getLastColumn() + 1;
                }
            } else if (fillType == FILL_SERIES) {
                newColumn = blockReg.getFirstColumn() + 1;
            } else if (fillType == FILL_FORMAT) {
                if (!(x < (right - (cellWidth * 0.5))) &&
                        (!blockReg.contains(row, column) ||
                        (column == blockReg.getLastColumn()))) { //mid point passed

                    CcDocumentRowRange fillReg = findRangeAtColumn(sheet,
                            blockReg.getLastColumn());

                    if (fillReg != null) {
                        newColumn = fillReg.getFirstColumn();
                    } else {
                        newColumn = blockReg.getLastColumn() + 1;
                    }
                } else {
                    newColumn = blockReg.getFirstColumn();
                }
            } else {
                int blockLeft = CoordinateConverter.columnToX(anchorCol,
                        blockReg.getFirstColumn(), 0, sheet, zoom);

                if ((x - blockLeft) < (int) ((CoordinateConverter.columnToX(anchorCol,
                            blockReg.getLastColumn() + 1, 0, sheet, zoom) -
                        blockLeft) * 0.5)) {
                    newColumn = blockReg.getFirstColumn();
                } else {
                    newColumn = blockReg.getLastColumn() + 1;
                }
            }
        } else {
            vertical = true;

            blockReg = fillRangeAtRow(sheet, row, clipReg);

            if (fillType == FILL_COPY) {
                if (y < (bottom - (cellHeight * 0.5))) {
                    newRow = blockReg.getFirstRow();
                } else {
                    newRow = blockReg.getLastRow() + 1;
                }
            } else if (fillType == FILL_SERIES) {
                newRow = blockReg.getFirstRow() + 1;
            } else if (fillType == FILL_FORMAT) {
                if (!(y < (bottom - (cellHeight * 0.5))) &&
                        (!blockReg.contains(row, column) ||
                        (row == blockReg.getLastRow()))) { //mid point passed

                    CcDocumentRowRange fillReg = findRangeAtRow(sheet,
                            blockReg.getLastRow());

                    if (fillReg != null) {
                        newRow = fillReg.getFirstRow();
                    } else {
                        newRow = blockReg.getLastRow() + 1;
                    }
                } else {
                    newRow = blockReg.getFirstRow();
                }
            } else {
                int blockTop = CoordinateConverter.rowToY(anchorRow,
                        blockReg.getFirstRow(), 0, sheet, zoom);

                if ((y - blockTop) < (int) ((CoordinateConverter.rowToY(anchorRow,
                            blockReg.getLastRow() + 1, 0, sheet, zoom) -
                        blockTop) * 0.5)) {
                    newRow = blockReg.getFirstRow();
                } else {
                    newRow = blockReg.getLastRow() + 1;
                }
            }
        }

        // A vertical fill leaves newColumn at 0 and a horizontal one leaves newRow at 0, so only
        // the moved coordinate really matters here. An edge past the selection's last row or
        // column drops the preview: fillRange becomes null, commitFillSelection stores a null
        // second range, and the release makes no edit.
        if ((newColumn <= clipReg.getLastColumn()) && (newRow <= clipReg.getLastRow())) {
            if (vertical) {
                fillRange.setFirstRow(newRow);
            } else {
                fillRange.setFirstColumn(newColumn);
            }
        } else {
            fillRange = null;
        }
    }

    /**
     * Finds the merge inside the fill range whose first row is the nearest one
     * below the given row, spread over the columns of the fill range.
     */
    private CcDocumentRowRange findRangeAtRow(ActiveSheet sheet, int row) {
        // Scans the merges inside fillRange for the one whose first row is the smallest that is
        // greater than the given row; on ties the earlier array entry stays. The result is a clone
        // stretched to fillRange's columns, or null when no merge starts past the row or
        // getMergesIn returns null.
        CcDocumentRowRange cellRegion = null;

        CcDocumentRowRange[] merges = sheet.getMergeTable().getMergesIn(fillRange);

        if (merges != null) {
            int lowHit = -1;

            for (int i = 0; i < merges.length; i++) {
                if (merges[i].getFirstRow() > row) {
                    if (lowHit == -1) {
                        lowHit = i;
                    } else if (merges[i].getFirstRow() <
                            merges[lowHit].getFirstRow()) {
                        lowHit = i;
                    }
                }
            }

            if (lowHit != -1) {
                cellRegion = (CcDocumentRowRange) merges[lowHit].clone();
                cellRegion.setFirstColumn(fillRange.getFirstColumn());
                cellRegion.setLastColumn(fillRange.getLastColumn());
            }
        }

        return cellRegion;
    }

    /**
     * Builds the block of the given row within the fill range, widened to the
     * merges it crosses, and sets the fill type accordingly.
     */
    private CcDocumentRowRange fillRangeAtRow(ActiveSheet sheet, int row, CcDocumentRowRange actZone) {
        // Reuses scratchRange: a copy of fillRange cut to one row and widened by the merge table.
        // Still one row means FILL_COPY with that row as the block. Otherwise FILL_FORMAT, with
        // the block running from the widened first row, but not above actZone's first row, to
        // fillRange's last row: for fillRange rows 2 to 9 and a merge on rows 4 to 5, row 5 gives
        // rows 4 to 9.
        scratchRange.copyFrom(fillRange);
        scratchRange.setRows(row, row);
        sheet.getMergeTable().expand(scratchRange);

        if ((scratchRange.getFirstRow() == row) && (scratchRange.getLastRow() == row)) {
            fillType = FILL_COPY;
        } else {
            fillType = FILL_FORMAT;
            scratchRange.setFirstRow(Math.max(scratchRange.getFirstRow(),
                    actZone.getFirstRow()));
            scratchRange.setLastRow(fillRange.getLastRow());
        }

        // Callers receive the shared scratchRange itself, so the next call overwrites what they
        // hold.
        return scratchRange;
    }

    /**
     * Finds the merge inside the fill range whose first column is the nearest
     * one right of the given column, spread over the rows of the fill range.
     */
    private CcDocumentRowRange findRangeAtColumn(ActiveSheet sheet, int column) {
        // Column counterpart of findRangeAtRow: picks the merge in fillRange whose first column is
        // the smallest one greater than the given column and stretches a clone of it over
        // fillRange's rows.
        CcDocumentRowRange cellRegion = null;
        CcDocumentRowRange[] merges = sheet.getMergeTable().getMergesIn(fillRange);

        if (merges != null) {
            int lowHit = -1;

            for (int i = 0; i < merges.length; i++) {
                if (merges[i].getFirstColumn() > column) {
                    if (lowHit == -1) {
                        lowHit = i;
                    } else if (merges[i].getFirstColumn() <
                            merges[lowHit].getFirstColumn()) {
                        lowHit = i;
                    }
                }
            }

            if (lowHit != -1) {
                cellRegion = (CcDocumentRowRange) merges[lowHit].clone();
                cellRegion.setFirstRow(fillRange.getFirstRow());
                cellRegion.setLastRow(fillRange.getLastRow());
            }
        }

        return cellRegion;
    }

    /**
     * Builds the block of the given column within the fill range, widened to
     * the merges it crosses, and sets the fill type accordingly.
     */
    private CcDocumentRowRange fillRangeAtColumn(ActiveSheet sheet, int column,
            CcDocumentRowRange active) {
        // Column counterpart of fillRangeAtRow on the same scratchRange: a single column that no
        // merge widens gives FILL_COPY; otherwise FILL_FORMAT, with the block starting at the
        // widened first column but not left of active's first column, and ending at fillRange's
        // last column.
        scratchRange.copyFrom(fillRange);
        scratchRange.setColumns(column, column);
        sheet.getMergeTable().expand(scratchRange);

        if ((scratchRange.getFirstColumn() == column) && (scratchRange.getLastColumn() == column)) {
            fillType = FILL_COPY;
        } else {
            fillType = FILL_FORMAT;
            scratchRange.setFirstColumn(Math.max(scratchRange.getFirstColumn(),
                    active.getFirstColumn()));
            scratchRange.setLastColumn(fillRange.getLastColumn());
        }

        return scratchRange;
    }

    /**
     * In case the source range is extended to include other ranges.
     */
    private void captureSourceRange(ActiveSheet sheet, CcDocumentRowRange sel, int region) {
        // Inside the selection, sourceRange becomes the bounding box of every merge in it.
        // When getMergesIn returns null, sourceRange keeps whatever it held before.
        if (region == regionInside) {
            CcDocumentRowRange[] cvr = sheet.getMergeTable().getMergesIn(sel);
            int minRow = 0;
            int minCol = 0;
            int maxRow = 0;
            int maxCol = 0;

            if (cvr != null) {
                //find the bounds of all merges
                for (int i = 0; i < cvr.length; i++) {
                    // For merges on rows 2 to 3, columns 1 to 2 and rows 5 to 6, columns 1 to 2,
                    // the bounds come out as rows 2 to 6, columns 1 to 2.
                    if (i == 0) {
                        minRow = cvr[i].getFirstRow();
                        minCol = cvr[i].getFirstColumn();
                        maxRow = cvr[i].getLastRow();
                        maxCol = cvr[i].getLastColumn();
                    } else {
                        minRow = Math.min(cvr[i].getFirstRow(), minRow);
                        minCol = Math.min(cvr[i].getFirstColumn(), minCol);
                        maxRow = Math.max(cvr[i].getLastRow(), maxRow);
                        maxCol = Math.max(cvr[i].getLastColumn(), maxCol);
                    }
                }

                sourceRange = new CcDocumentRowRange(minRow, minCol,
                        maxRow, maxCol);
            }
        } else {
            // Outside the selection, a single cell or a null merge list leaves sourceRange as it
            // was; one merge, or merges of unequal sizes, make it a clone of the whole selection;
            // merges all of one size make it a clone of the first merge, so extendRangeUp and
            // extendRangeLeft later step by that merge's size.
            CcDocumentRowRange[] merges = sheet.getMergeTable().getMergesIn(sel);

            if (!sel.isSingleCell() && (merges != null)) {
                if (merges.length == 1) {
                    sourceRange = (CcDocumentRowRange) sel.clone();
                } else {
                    for (int i = 1; i < merges.length; i++) {
                        //merges of different sizes: use the selection
                        if ((merges[i].getRowCount() != merges[0].getRowCount()) ||
                                (merges[i].getColumnCount() != merges[0].getColumnCount())) {
                            sourceRange = (CcDocumentRowRange) sel.clone();

                            return;
                        }
                    }

                    //all merges have the same size
                    sourceRange = (CcDocumentRowRange) merges[0].clone();
                }
            }
        }
    }

    /**
     * Sets the first column of the fill range for a pointer beside the source
     * range, constrained to the merges of the column block.
     */
    private void dragFillRowBelow(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorCol,
            float zoom, int row, int column, int x) {
        // Used for whole-column selections with the pointer above, inside or below them:
        // horizontal, moving the first column to a grid line chosen through the column block as in
        // dragFillNearest.
        int left = CoordinateConverter.columnToX(anchorCol, column, 0, sheet, zoom);
        int right = CoordinateConverter.columnToX(anchorCol, column + 1, 0, sheet, zoom);
        int cellWidth = right - left;
        vertical = false;

        CcDocumentRowRange blockReg = fillRangeAtColumn(sheet, column,
                clipReg);
        int fillColumn;

        if (fillType == FILL_COPY) {
            if (x < (right - (cellWidth * 0.5))) {
                fillColumn = blockReg.getFirstColumn();
            } else {
                fillColumn = blockReg.getLastColumn() + 1;
            }
        } else if (fillType == FILL_SERIES) {
            fillColumn = blockReg.getFirstColumn() + 1;
        } else if (fillType == FILL_FORMAT) {
            if (!(x < (right - (cellWidth * 0.5))) &&
                    (!blockReg.contains(row, column) ||
                    (column == blockReg.getLastColumn()))) { //mid point passed
                CcDocumentRowRange fillReg = findRangeAtColumn(sheet,
                        blockReg.getLastColumn());

                if (fillReg != null) {
                    fillColumn = fillReg.getFirstColumn();
                } else {
                    fillColumn = blockReg.getLastColumn() + 1;
                }
            } else {
                fillColumn = blockReg.getFirstColumn();
            }
        } else {
            int blockLeft = CoordinateConverter.columnToX(anchorCol,
                    blockReg.getFirstColumn(), 0, sheet, zoom);

            if ((x - blockLeft) < (int) ((CoordinateConverter.columnToX(
                            anchorCol, blockReg.getLastColumn() + 1, 0, sheet, zoom) -
                        blockLeft) * 0.5)) {
                fillColumn = blockReg.getFirstColumn();
            } else {
                fillColumn = blockReg.getLastColumn() + 1;
            }
        }

        fillRange.setFirstColumn(fillColumn);

        // A first column past the selection's last column drops the preview by setting fillRange
        // to null.
        if (fillColumn > clipReg.getLastColumn()) {
            //do not show fill line - no action.
            fillRange = null;
        } else {
            fillRange.setFirstColumn(fillColumn);
        }
    }

    /**
     * Sets the first row of the fill range for a pointer beside the source
     * range, constrained to the merges of the row block.
     */
    private void dragFillColumnRight(ActiveSheet sheet, CcDocumentRowRange clipReg, int anchorRow,
            float zoom, int row, int column, int y) {
        // Used for whole-row selections with the pointer beside or inside them: vertical, moving
        // the first row to a grid line chosen through the row block as in dragFillNearest.
        int top = CoordinateConverter.rowToY(anchorRow, row, 0, sheet, zoom);
        int bottom = CoordinateConverter.rowToY(anchorRow, row + 1, 0, sheet, zoom);
        int cellHeight = bottom - top;
        vertical = true;

        CcDocumentRowRange blockReg = fillRangeAtRow(sheet, row,
                clipReg);
        int fillRow;

        if (fillType == FILL_COPY) {
            if (y < (bottom - (cellHeight * 0.5))) {
                fillRow = blockReg.getFirstRow();
            } else {
                fillRow = blockReg.getLastRow() + 1;
            }
        } else if (fillType == FILL_SERIES) {
            fillRow = blockReg.getFirstRow() + 1;
        } else if (fillType == FILL_FORMAT) {
            if (!(y < (bottom - (cellHeight * 0.5))) &&
                    (!blockReg.contains(row, column) ||
                    (row == blockReg.getLastRow()))) { //mid point passed
                CcDocumentRowRange fillReg = findRangeAtRow(sheet,
                        blockReg.getLastRow());

                if (fillReg != null) {
                    fillRow = fillReg.getFirstRow();
                } else {
                    fillRow = blockReg.getLastRow() + 1;
                }
            } else {
                fillRow = blockReg.getFirstRow();
            }
        } else {
            int blockTop = CoordinateConverter.rowToY(anchorRow,
                    blockReg.getFirstRow(), 0, sheet, zoom);

            if ((y - blockTop) < (int) ((CoordinateConverter.rowToY(anchorRow,
                            blockReg.getLastRow() + 1, 0, sheet, zoom) - blockTop) * 0.5)) {
                fillRow = blockReg.getFirstRow();
            } else {
                fillRow = blockReg.getLastRow() + 1;
            }
        }

        fillRange.setFirstRow(fillRow);

        // A first row past the selection's last row drops the preview by setting fillRange to
        // null.
        if (fillRow > clipReg.getLastRow()) {
            //do not show fill line - no action.
            fillRange = null;
        } else {
            fillRange.setFirstRow(fillRow);
        }
    }

    /**
    * Moves the fill range to match the user drag.
    * @param event the MouseEvent fired by the Listener, or null
    */
    protected void updateFill(MouseEvent event, RangeList rlist, int x, int y) {
        // clipReg is the selection's main range; the pointer's pixel position is turned into a
        // column and a row relative to the view's anchor at the sheet's zoom, with the cellIndex
        // array receiving each converted index.
        ActiveSheet sheet = view.getActiveSheet();
        final CcDocumentRowRange clipReg = rlist.getMainRange();
        final CcDocumentRowRange anchor = view.getAnchor();

        float zoom = sheet.getZoom();
        final int anchorCol = anchor.getFirstColumn();
        final int anchorRow = anchor.getFirstRow();

        CoordinateConverter.xToColumn(sheet, sheet.getZoom(), anchorCol, x,
            cellIndex);
        // The column, and the row below, are clamped to the sheet: 0 to MAX_COLUMN and 0 to
        // MAX_ROW.
        int column = Math.max(Math.min(cellIndex[0], CcDocumentRowRange.MAX_COLUMN), 0);

        // With the anchor at the top row, a pointer above the view is read as y 0.
        if ((anchorRow <= 0) && (y < 0)) {
            y = 0;
        }

        CoordinateConverter.yToRow(sheet, sheet.getZoom(), anchorRow, y,
            cellIndex);
        int row = Math.max(Math.min(cellIndex[0], CcDocumentRowRange.MAX_ROW), 0);

        // A pointer on the anchor's last column or last row is counted as the next one.
        if (column == anchor.getLastColumn()) {
            column++;
        }

        if (row == anchor.getLastRow()) {
            row++;
        }

        // With snapping on, a column outside the anchor is pulled back: past the anchor it becomes
        // one less than the anchor's last column, so for last column 5 a column of 8 becomes 4;
        // before it, it becomes the anchor's first column, or the one after that when the column
        // is still right of the selection's first column. The true argument is used for columns
        // and false for rows.
        if (view.isSnapping(TRUE_FLAG) &&
                !anchor.containsColumn(column)) {
            if (column > anchor.getLastColumn()) {
                column -= (column - anchor.getLastColumn()) + 1;
            } else {
                if (column > rlist.getMainRange().getFirstColumn()) {
                    column = anchor.getFirstColumn() + 1;
                } else {
                    column = anchor.getFirstColumn();
                }
            }
        }

        // Rows follow the same rule, with isSnapping(false) as the switch.
        if (view.isSnapping(FALSE_FLAG) &&
                !anchor.containsRow(row)) {
            if (row > anchor.getLastRow()) {
                row -= (row - anchor.getLastRow()) + 1;
            } else {
                if (row > rlist.getMainRange().getFirstRow()) {
                    row = anchor.getFirstRow() + 1;
                } else {
                    row = anchor.getFirstRow();
                }
            }
        }

        // The region is measured against the selection, not the anchor, and stays in currentRegion
        // for mouseReleased.
        currentRegion = regionOf(clipReg, row, column);

        //if mouse enters source range, reset the source range
        captureSourceRange(sheet, clipReg, currentRegion);

        // Each step starts from a fresh clone of the selection, so the helper below moves one edge
        // away from it and earlier previews do not carry over.
        fillRange = (CcDocumentRowRange) clipReg.clone();

        //build fill range (which could equal source)
        if (clipReg.isEntireRows()) {
            // Whole-row selections only move rows: regions above and below snap the first or last
            // row, and the regions in between use the row-block logic of dragFillColumnRight.
            switch (currentRegion) {
            case regionAboveLeft:
            case regionAbove:
            case regionAboveRight:
                snapFillRow(sheet, clipReg, anchorRow, zoom, row, y);

                break;

            case regionLeft:
            case regionInside:
            case regionRight:
                dragFillColumnRight(sheet, clipReg, anchorRow, zoom, row, column, y);

                break;

            case regionBelowLeft:
            case regionBelow:
            case regionBelowRight:
                snapFillRowUp(sheet, clipReg, anchorRow, zoom, row, y);

                break;

            default:
                break;
            }
        } else if (clipReg.isEntireColumns()) {
            // Whole-column selections only move columns in the same way, with dragFillRowBelow for
            // the regions between the sides.
            switch (currentRegion) {
            case regionAboveLeft:
            case regionLeft:
            case regionBelowLeft:
                snapFillColumn(sheet, clipReg, anchorCol, zoom, column, x);

                break;

            case regionAbove:
            case regionInside:
            case regionBelow:
                dragFillRowBelow(sheet, clipReg, anchorCol, zoom, row, column, x);

                break;

            case regionAboveRight:
            case regionRight:
            case regionBelowRight:
                snapFillColumnUp(sheet, clipReg, anchorCol, zoom, column, x);

                break;

            default:
                break;
            }
        } else {
            // Other selections use one helper per region: the four corners pick an axis from the
            // pointer's distances, the four sides snap one edge, and the inside uses
            // dragFillNearest.
            switch (currentRegion) {
            case regionAboveLeft:
                dragFillUp(sheet, clipReg, anchorRow, anchorCol, zoom, row, column, x, y);

                break;

            case regionAbove:
                snapFillRow(sheet, clipReg, anchorRow, zoom, row, y);

                break;

            case regionAboveRight:
                dragFillDown(sheet, clipReg, anchorRow, anchorCol, zoom, row, column, x, y);

                break;

            case regionLeft:
                snapFillColumn(sheet, clipReg, anchorCol, zoom, column, x);

                break;

            case regionInside:
                dragFillNearest(sheet, clipReg, anchorRow, anchorCol, zoom, row, column, x, y);

                break;

            case regionRight:
                snapFillColumnUp(sheet, clipReg, anchorCol, zoom, column, x);

                break;

            case regionBelowLeft:
                dragFillLeft(sheet, clipReg, anchorRow, anchorCol, zoom, row, column, x, y);

                break;

            case regionBelow:
                snapFillRowUp(sheet, clipReg, anchorRow, zoom, row, y);

                break;

            case regionBelowRight:
                dragFillRight(sheet, clipReg, anchorRow, anchorCol, zoom, row, column, x, y);

                break;

            default:
                break;
            }
        }

        //commit the fill range into selection
        commitFillSelection(clipReg, currentRegion);

        // updateFill may run without an event, in which case the cursor stays as it is.
        if (event != null) {
            updateCursor(event);
        }
    }

    /**
     * Stores the computed fill range in the book view and repaints the
     * changed area.
     */
    private void commitFillSelection(CcDocumentRowRange sel, int currentRegion) {
        // Outside the selection the fill range becomes the first range and an existing second
        // range is dropped together with the third; inside it the fill range becomes the second
        // range and the selection the third. mouseReleased reads the ranges back in exactly this
        // form.
        if (currentRegion != regionInside) {
            if (bookView.getSecondRange() != null) {
                bookView.setSecondRange(null);
                bookView.setThirdRange(null);
            }

            CcDocumentRowRange initialRegion = bookView.getFirstRange();
            bookView.setFirstRange(fillRange);

            // A RangeUpdate and updateFillPreview follow when the first range has actually
            // changed; the union of old and new covers both previews, so going from rows 2 to 6 to
            // rows 2 to 9 registers rows 2 to 9.
            if ((bookView.getSecondRange() != null) ||
                    ((initialRegion != null) &&
                        !initialRegion.equals(fillRange))) {
                CcDocumentRowRange savedSelection = (CcDocumentRowRange) initialRegion.clone();

                savedSelection.union(fillRange);
                bookView.getUndoManager().add(new RangeUpdate(savedSelection));

                updateFillPreview();
            }
        } else {
            // Inside the selection the ranges are rewritten only when the fill range changed or is
            // null; the old first range, if any, is widened in place to include the selection and
            // registered as the area to refresh.
            if ((fillRange == null) ||
                    !fillRange.equals(bookView.getSecondRange())) {
                CcDocumentRowRange initialRegion = bookView.getFirstRange();
                bookView.setFirstRange(null);
                bookView.setSecondRange(fillRange);
                bookView.setThirdRange(sel);

                CcDocumentRowRange savedSelection = null;

                if (initialRegion != null) {
                    initialRegion.union(sel);
                    savedSelection = initialRegion;
                } else {
                    savedSelection = (CcDocumentRowRange) sel.clone();
                }

                bookView.getUndoManager().add(new RangeUpdate(
                        savedSelection));
                updateFillPreview();
            }
        }
    }

    /**
     * The mouse drag operation is checked for autoFill operation.
     *
     * @param   event  the mouse event
     * @see #dispatchDrag
     */
    protected void handleDrag(MouseEvent event, RangeList rlist, int x, int y) {
        // Only the fill-handle modes 1 and 3 go to updateFill; every other mode keeps the
        // inherited drag handling.
        if ((getMode() != 1) && (getMode() != 3)) {
            super.handleDrag(event, rlist, x, y);
        } else {
            updateFill(event, rlist, x, y);
        }
    }

    /**
     * Checks if the current cursor should be the fill cursor.
     *
     * @param event the mouse event.
     * @return true if fill cursor should be used.
     */
    protected boolean isFillCursorActive(MouseEvent event) {
        // A drawing move handler or an active resize handler counts as fill cursor activity before
        // the inherited test runs; the handler comes from the active host's main bean, not from
        // this view's book view.
        BaseHandler handler = ((CalcDocumentView) CalcViewManager.getActive().getMainBean())
                .getDrawingHandler().getActiveHandler();
        if ((Object) handler instanceof MoveHandler) {
            return true;
        }
        if (handler instanceof ResizeHandler && ((ResizeHandler) handler).isActive()) {
            return true;
        }

        return super.isFillCursorActive(event);
    }

    /**
     * Property changes are dropped while a formula is edited in the cell with no current sheet on
     * the book view; in every other state they go to the inherited handler.
     */
    public void propertyChange(PropertyChangeEvent event) {
        CalcSheetView book = (CalcSheetView) view.getBookView();
        if (!book.isEditingFormula() || book.getCurrentSheet() != null) {
            super.propertyChange(event);
        }
    }
}
