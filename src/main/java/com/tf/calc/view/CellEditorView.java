/*
 * Edits a sheet's cells and paints that edit state on top of the grid. Typed input goes from
 * commitInput through applyFormulaWithUndo into SheetDocument.setFormula, wrapped in a
 * CellRangeUndo, and failures are routed to handleEditException's confirm dialog. commitEdit
 * decides between loading pending formula data from resolveClipboard and starting a fresh edit
 * through applyCellValue, which seeds "=Sum()" or the pending formula and stores its target in the
 * sheet view's selection backup. getFormulaRange later reads that same backup. Painting layers
 * copy, cut and fill outlines, reference outlines in XOR mode and the reference highlights of
 * referenceHandler, which installHighlighter creates. keyPressed and keyReleased share
 * shiftPressed and keyHeld to switch the reference selection mode while Shift is held.
 */
package com.tf.calc.view;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcWindow;
import com.tf.calc.control.FormulaEditPane;
import com.tf.calc.control.FormulaEditorControl;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.SelectionTracker;
import com.tf.calc.event.CalcDocumentListener;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.ui.CalcResources;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.CellRangeUndo;
import com.tf.calc.undo.RowColumnUndoEdit;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.reference.ReferenceController;
import com.tf.calc.view.reference.ReferenceEditor;
import com.tf.calc.view.reference.ReferenceMouseHandler;
import com.tf.calc.view.reference.ReferenceState;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcedit.view.EditorStyles;
import com.tf.calcedit.view.RangeEdit;
import com.tf.calcedit.view.RangeEditHelper;
import com.tf.calcedit.view.RedoActionEdit;
import com.tf.calcedit.view.UndoActionEdit;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.TextShape;
import com.tf.calcview.ui.CalcViewUi;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.calcview.view.PaintSettings;
import com.tf.calcview.view.ViewMouseHandler;
import com.tf.calcview.view.ViewMouseHelper;
import com.tf.calcview.view.ViewRenderer;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.EmbeddedComponent;
import com.tf.ccdoc.RangeList;
import com.tf.chart.ChartComponentHost;
import com.tf.chart.ChartSelection;
import com.tf.common.control.MessageBox;
import com.tf.common.debug.DebugFlags;
import com.tf.common.util.Platform;
import com.tf.drawing.DrawingEvent;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ViewportModel;
import com.tf.drawing.handler.ShapeSelectionHandler;
import com.tf.drawing.handler.TextHandler;
import com.tf.drawing.undo.DrawingUndoBase;
import com.tf.xcom.ccformat.format.BorderPainter;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.FormatType;
import com.tf.xcom.format.NumberFormatUtil;
import com.tf.xcom.util.OffsetUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoableEdit;

/**
 * 셀의 편집 뷰 클래스입니다.
 *
 */
public class CellEditorView extends CalcEditTextPane implements ChartComponentHost, KeyListener {
    /**
     * Stays null until installHighlighter builds it through initReferenceHandler. paintCursor
     * calls it on every overlay paint without a null check, and getReferenceHandler hands it out.
     */
    private ReferenceController referenceHandler;

    /**
     * Shift 키가 눌렸는지 여부
     */
    private boolean shiftPressed = false;

    /**
     * 생성자
     *
     * @param hostBook 이 객체를 호스팅할 뷰 객체
     */
    public CellEditorView(CalcEditBookView hostBook, boolean formulaMode, boolean readOnly) {
        super(hostBook, formulaMode, readOnly);
        // This view listens for keys on the book view itself. That is why keyPressed and
        // keyReleased also receive key events aimed at other views, and why both check that this
        // view is the active one.
        hostBook.addKeyListener(this);
    }

    /** The reference handler is made here, once the book view has its reference parser and factory. */
    public void installHighlighter() {
        // The superclass installs first. The reference handler is built at most once, and only for
        // a CalcSheetView that already has a reference descriptor. A call made before the
        // descriptor exists leaves it null, and a later call can still create it.
        super.installHighlighter();
        if (referenceHandler == null && getSheetView() instanceof CalcSheetView
                && ((CalcSheetView) getSheetView()).getRefDescriptor() != null) {
            initReferenceHandler();
        }
    }

    /**
     * 프로퍼티 변경 이벤트
     *
     * @param e The event generated
     */
    public void propertyChange(PropertyChangeEvent e) {
        final String propertyName = e.getPropertyName();

        // For cell data changes, the dirty range taken from the document's tracker is repainted
        // before the superclass sees the event. A null tracker means nothing is repainted.
        if("cellData" == propertyName) {
            SheetDocument document = (SheetDocument) getDocument();

            SelectionTracker tracker = document.getChangeEvent();

            if(tracker != null) {
                CalcSheetView sheetView = (CalcSheetView) getSheetView();
                sheetView.repaintRange(tracker.takeDirtyRange());
            }
        }
        // The superclass handles the event between the cell-data repaint and the remaining
        // branches, so those branches run after it.
        super.propertyChange(e);

        if("protectionPermission" == propertyName) {
            // Both branches refresh the shape handler's active tool. Only in embedded view mode is
            // this view passed to the refresh as well.
            if(!CalcViewAccessor.ViewModes.isEmbedded()) {
                CalcDocumentView docView = (CalcDocumentView) getSheetView().getCalcBean();
                ShapeSelectionHandler handler = docView.getShapeHandler();
                handler.refresh(handler.getActiveTool());
            } else {
                CalcDocumentView docView = (CalcDocumentView) getSheetView().getCalcBean();
                ShapeSelectionHandler handler = docView.getShapeHandler();
                handler.refresh(handler.getActiveTool(), this);
            }
        } else if("shapeTextCommitRequest" == propertyName) {
            commitShapeText();
        } else if("formulaSelection" == propertyName) {
            // Records this view's sheet index as the book view's formula sheet.
            getSheetView().setFormulaSheet(getSheetIndex());
        } else if("inputMode" == propertyName) {
            // Input-mode changes repaint only while the view is on screen.
            if(isShowing()) {
            	repaint();
            }
        }
    }

    /**
     * 텍스트가 변경된 도형의 편집 내용을 확정한다.
     */
    private void commitShapeText() {
        // Walks every shape in the drawing layer and skips shapes whose view has no text shape.
        // Each text shape is cast to CellTextEditor, so a text shape of any other type would fail
        // the cast here.
        ShapeList shapeList = getDocument().getDrawingLayer().getShapes();
        int shapeSize = shapeList.size();

        for(int i = 0; i < shapeSize; i++) {
            DrawingShape shape = getShapeView(shapeList.get(i)).getTextShape();

            if(shape == null) {
                continue;
            }

            CellTextEditor editor = (CellTextEditor) shape;
            StyledDocument styledDoc = editor.getStyledDocument();

            // Only text whose styled document is flagged as modified is committed. The flag is
            // then cleared so that a repeated commit request does not commit the same text again.
            if(TextShape.isModified(styledDoc)) {
                editor.commitText();
                TextShape.clearModified(styledDoc);
            }
        }

    }

    /**
     * @return the range that formula will be applied to
     */
    public RangeList getFormulaRange() {
        CalcSheetView sheetView = (CalcSheetView) getSheetView();
        // A stored backup takes precedence over the live selection. Once set, every call returns
        // that same list until the sheet view replaces it, as applyCellValue does.
        RangeList selection_backup = sheetView.getSelectionBackup(); // 레퍼런스 모드에서 사용하던 백업을 읽습니다.

        if(selection_backup == null) {
            // In reference mode, while a formula is being typed (text starting with "="), a clone
            // of the live selection is stored as the backup and returned. Later calls then get the
            // stored list rather than the current selection.
            if(sheetView.isReferenceMode() && getControl().getText().startsWith("=")) {
                RangeList selection = (RangeList) getDocument().getSelection().clone();

                // store the current selection for references mode.
                sheetView.setSelectionBackup(selection);

                return selection;
            } else {
                // Outside reference mode, or when the text is not a formula, the source document's
                // selection is returned as is and nothing is stored.
                return sheetView.getSourceDocument().getSelection();
            }
        } else {
            return selection_backup;
        }
    }

    /*
     * @return the tabs view holding this sheet view
     */
    private SheetTabBar getTabBar() {
        return (SheetTabBar) getSheetView().getTabBar();
    }

    /**
     * 편집을 종료한다.
     * 레퍼런스 모드이면 참조 편집을 마치고, 아니면 현재 선택 범위를 기준으로
     * 자동 합계 수식 입력 또는 보류 중인 수식의 붙여넣기를 처리한다.
     */
    public final void commitEdit() {
        // In reference mode the control finishes the reference edit and nothing else runs.
        if(getSheetView().isReferenceMode()) {
            getControl().commitReference();
        } else if((getDocument().getSelection().getCount() == 1 && getDocument().getSelection().getRange(0).isWholeSheet())
                  || ((getDocument().getSelection().getCount() == 1)
                      && (getDocument().getCellStyle(getDocument().getSelection().getActiveRow(), getDocument().getSelection().getActiveColumn())
                          .isMerged())
                      && getDocument().getMergeTable().getMergedRange(getDocument().getSelection().getActiveRow(), getDocument()
                                                                   .getSelection().getActiveColumn()).equals(getDocument()
                        .getSelection().getRange(0)))) {
            // Reached for a single range covering the whole sheet, or for a single range that is
            // exactly the merged area of a merged active cell. In both cases editing starts
            // directly, without reading pending data here.
            applyCellValue();
        } else {
            // The selection is cloned first. With several ranges it is cut down to the top-left
            // cell of the first range while resolveClipboard runs, and the clone is put back as
            // the selection right after.
            RangeList selected_table = (RangeList) getDocument().getSelection().clone();

            if(getDocument().getSelection().getCount() > 1) {
                getDocument().getSelection().selectCell(selected_table.getRange(0).getMinRow(), selected_table.getRange(0).getMinCol());
            }

            // A null result means there is no pending formula data, and the tests below treat it
            // that way.
            byte[] clipboardData = ((SheetDocument) getDocument()).resolveClipboard();

            getDocument().setSelection((RangeList) selected_table.clone());

            // Entered when the first range is neither the whole sheet nor a merged area, or
            // whenever pending data exists. Otherwise the final else starts a plain edit.
            if((!selected_table.getRange(0).isWholeSheet()
                  && !((SheetDocument) getDocument()).isMergedArea(selected_table.getRange(0))) || clipboardData != null) {
                // The outer test only lets a merged first range through when pending data exists.
                // So this branch catches a single merged range with pending data and starts an
                // edit instead of loading the data.
                if(!selected_table.getRange(0).isWholeRow() && !selected_table.getRange(0).isWholeColumn()
                          && (selected_table.getCount() <= 1)
                          && ((SheetDocument) getDocument()).isMergedArea(selected_table.getRange(0))) {
                    applyCellValue();
                } else {
                    // An UndoEditListener is set as the document's event listener. The load is
                    // bracketed by updateStarted and updateFinished, so the listener sees the
                    // load's changes between those two calls.
                    UndoEditListener undo = new UndoEditListener(this);

                    ((SheetDocument) getDocument()).setEventListener(CalcDocumentListener.adapt(undo));

                    undo.updateStarted(null);

                    // If loading throws, a normal edit is started instead. updateFinished still
                    // runs afterwards, so the bracket around the load is always closed.
                    try {
                        ((SheetDocument) getDocument()).loadSheetData(clipboardData);
                    } catch(Exception e) {
                        applyCellValue();
                    }

                    undo.updateFinished(null);

                    // refresh sheet
                    ((SheetDocument) getDocument()).recalculate();
                    getSheetView().repaint();

                    // After recalculation, a circular reference sends the user back into editing.
                    // Otherwise, if the load left fewer ranges selected than the clone held and
                    // the first range is a merged block, the selection is rebuilt through
                    // updateSelection.
                    if(((SheetDocument) getDocument()).hasCircularReference()) {
                        applyCellValue();
                    } else if((getDocument().getSelection().getCount() < selected_table.getCount())
                              && ((SheetDocument) getDocument()).isMergedBlock(getDocument().getSelection().getRange(0))) {
                        updateSelection();
                    }
                }
            } else {
                applyCellValue();
            }
        }
    }

    /**
     * 현재 셀렉션을 첫 번째 범위로 줄여 적용한 뒤 수식 입력을 시작합니다.
     */
    private void updateSelection() {
        // Several ranges are first reduced to the top-left cell of the first range.
        if(getDocument().getSelection().getCount() > 1) {
            getDocument().getSelection().selectCell(getDocument().getSelection().getRange(0).getMinRow(),
                                                getDocument().getSelection().getRange(0).getMinCol());
        }

        // The selection is set again from the current active cell and the first range's corners,
        // all in one call, before the edit starts through applyCellValue.
        getDocument().getSelection().setSelection(getDocument().getSelection().getActiveRow(),
                                        getDocument().getSelection().getActiveColumn(),
                                        getDocument().getSelection().getRange(0).getMinRow(),
                                        getDocument().getSelection().getRange(0).getMinCol(),
                                        getDocument().getSelection().getRange(0).getMaxRow(),
                                        getDocument().getSelection().getRange(0).getMaxCol());
        applyCellValue();
    }

    /**
     * 수식 계산 시 에러 발생에 대한 경고창을 표시한다.
     *
     * @param	e	편집시 발생한 예외 객체
     * @return	에러 처리를 하였는지 여부
     */
    public final boolean handleEditException(EditException e) {
        // The dialog is owned by the calc window and titled with the application name. Only an
        // answer of 0 counts as confirmed: it runs onConfirmSkipped and returns true, which
        // applyFormulaWithUndo takes as the signal to undo and rethrow.
        final CalcViewFrame application = CalcViewRegistry.getFrame();
        String message = UiResources.getMessage(28);

        boolean confirmed = (MessageBox.showConfirmDialog((Component) getCalcWindow(), message,
                                 application.getApplicationName(), 2, 2) == 0);

        if(confirmed) {
            onConfirmSkipped();

            return true;
        }

        try {
            // Without confirmation in reference mode, the control's text is applied to the
            // selection again with both the auto-sum and text-helper flags set. The exception's
            // empty-allowed and matrix options are passed on. Any exception from this retry is
            // swallowed, and false is returned.
            if(getSheetView().isReferenceMode()) {
                applyFormulaWithUndo(getDocument().getSelection(), getControl().getText(), true, true, e.isEmptyAllowed(), e.isMatrix());
            }
        } catch(Exception e2) {}

        return false;
    }

    /**
     * Called when the confirm skipping of an invalid formula was
     * requested.
     */
    private void onConfirmSkipped() {
    }

    /**
     * 편집을 시작한다. 보류 중인 수식이 없으면 "=Sum()"을, 있으면 그 수식과
     * 참조 범위를 편집기에 넣고 괄호 안을 선택한다.
     */
    private void applyCellValue() {
        // A whole-sheet first range is removed, and the selection is reduced to one cell taken
        // from whatever range is now at index 0. This way the edit never starts over the entire
        // sheet.
        if(getDocument().getSelection().getRange(0).isWholeSheet()) {
            getDocument().getSelection().removeArea(0); // clear
            getDocument().getSelection().selectCell(getDocument().getSelection().getRange(0).getMinRow(),
                                                getDocument().getSelection().getRange(0).getMinCol());
        }

        String cellValue = null;

        CalcSheetView sheetView = (CalcSheetView) getSheetView();

        // The editor is reset before new text is placed in it.
        sheetView.resetEditor();

        byte[] extData = ((SheetDocument) getDocument()).resolveClipboard();

        // Without pending data, the edit starts with the auto-sum text "=Sum()".
        if(extData == null) {
            cellValue = "=Sum()";
            sheetView.startEditing(this, cellValue);
        } else {
            // With pending data, the bytes are written out as formula text and parsed for
            // references. Only the first CellRange among the references is used.
            CalcDocument calcDoc = (CalcDocument) getCalcDocument();
            cellValue = calcDoc.getFormulaConverter().getWriter().toFormulaString(extData, calcDoc.getFormulaContext());

            CellRange cellRanges[] = calcDoc.getFormulaConverter().getReferences(extData, calcDoc.getParserContext());

            CellRange target = cellRanges[0];

            // Each range of that reference is replaced by its bounds from the document's merge
            // table, and the results are collected into one RangeList.
            CcDocumentRowRange cellRange = getDocument().getMergeTable().getMergedBounds(target.getRange(0));

            RangeList convertedRange = new RangeList(cellRange.getMinRow(),
                                                       cellRange.getMinCol(),
                                                       cellRange.getMaxRow(),
                                                       cellRange.getMaxCol());

            int cellRangeSize = target.getCount();

            // Index 0 already seeded the list through the constructor, so the loop adds ranges
            // from 1 onward.
            for(int i = (1); i < cellRangeSize; i++) {
                cellRange = getDocument().getMergeTable().getMergedBounds(target.getRange(i));
                convertedRange.add(cellRange);
            }

            sheetView.startEditing(this, cellValue);

            // The converted ranges become the selection backup, which getFormulaRange then returns
            // as the formula's target.
            sheetView.setSelectionBackup(convertedRange);
        }

        // The text inside the first parentheses is selected. For "=Sum()", indexOf gives 4, ind is
        // 5, and the selection runs from 5 to 5, leaving the caret between the brackets. Text
        // without "(" gives ind 0, so nothing is selected.
        int ind = cellValue.indexOf("(") + 1;

        if(ind != 0) {
            sheetView.selectText(ind, cellValue.length() - 1);
        }
    }

    /**
     * Formats a numeric value according to the number format of the
     * active cell.
     */
    private String formatValue(NumericValue nvalue) {
        // The active cell's format index selects the format type that decides how the number is
        // displayed.
        double value = nvalue.getNumber();

        RangeList rangeList = getDocument().getSelection();
        short xfindex = ((SheetDocument) getDocument()).getCell(rangeList.getActiveRow(), rangeList.getActiveColumn()).getFormatIndex();
        int numberFmt = ((FormatType) getCalcDocument().getFormatTable().getFormat(xfindex)).getFormatType();
        new FormatType();
        // For date or time formats, a value that is not a valid date in the book's date system
        // gets the plain display string. Otherwise formatNumber produces the text.
        if(FormatType.isDateOrTimeFormat(numberFmt)) {
            if(!NumberFormatUtil.isValidDate(getCalcDocument().getOptions().getDateSystem(),
                                                                       value)) {
                return FormatType.toDisplayString(value, false);
            }

            return formatNumber(value, numberFmt, getCalcDocument());
        } else if(FormatType.isTextFormat(numberFmt)) {
            if(!FormatType.isLogicalFormat(numberFmt)) {
                return FormatType.toDisplayString(value, false);
            } else {
                return FormatType.toDisplayString(value, true);
            }
        } else {
            return FormatType.toDisplayString(value, false);
        }

    }

    /**
     * 특정 숫자 포맷팅 후 결과 문자열을 얻어온다.
     *
     * @param value 대상 값
     * @param numberFmt 숫자 포맷
     * @param calcBook calc book
     * @return 형식이 부여된 문자열
     */
    public static String formatNumber(double value, int numberFmt, CalcBook calcBook) {
        // The format type is first checked against the shape of the value. The method returns null
        // when the resolved type passes none of the date, time or date-time checks.
        numberFmt = resolveFormatType(value, numberFmt);

        new FormatType();

        if(FormatType.isDateFormat(numberFmt)) {
            return FormatType.formatDate(value, calcBook.getOptions().getDateSystem());
        } else if(FormatType.isTimeFormat(numberFmt)) {
            return FormatType.formatTime(value, calcBook.getOptions().getDateSystem());
        } else if(FormatType.isDateTimeFormat(numberFmt)) {
            return FormatType.formatDateTime(value, calcBook.getOptions().getDateSystem());
        }

        return null;
    }

    /**
     * Falls back to format type 4 when the value does not fit the
     * given date or time format.
     */
    private static int resolveFormatType(double value, int numberFmt) {
        int resolvedFmt;
        // Zero keeps the given format. A nonzero value between -1 and 1 keeps it only for a time
        // format, and a whole number keeps it only for a date format. Every other value gets 4.
        // For example, 0.25 with a time format stays, 0.25 with a date format becomes 4, and 3.5
        // always becomes 4.
        if(value == 0) {
            resolvedFmt = numberFmt;
        } else if((value < 1) && (value > -1)) {
            int addedFmt = numberFmt;

            if(FormatType.isTimeFormat(addedFmt)) {
                resolvedFmt = addedFmt;
            } else {
                resolvedFmt = 4;
            }
        } else if(value == (long) value) {
            int addedFmt = numberFmt;

            if(FormatType.isDateFormat(addedFmt)) {
                resolvedFmt = addedFmt;
            } else {
                resolvedFmt = 4;
            }
        } else {
            resolvedFmt = 4;
        }

        return resolvedFmt;
    }

    /**
     * 지정한 범위에 수식을 입력한다.
     *
     * @param range 수식을 입력할 범위
     * @param formulaString 입력할 수식 문자열
     * @throws Exception 수식 계산 예외
     */
    public final void applyFormula(RangeList range, String formulaString) throws Exception {
        // Goes through the four-argument form of applyFormulaWithUndo, with the auto-sum and
        // text-helper flags both false.
        applyFormulaWithUndo(range, formulaString, false, false);
    }

    /**
     * 지정한 범위에 수식을 입력한다.
     *
     * @param range 수식을 입력할 범위
     * @param formulaString 입력할 수식 문자열
     * @param useEmpty 빈 셀을 허용하는지 여부
     * @param matrix 배열수식 여부
     * @throws Exception 수식 계산 예외
     */
    public final void applyFormulaOption(RangeList range, String formulaString,
                                         boolean useEmpty, boolean matrix) throws Exception {
        // Like applyFormula, but passes the empty-cell and array options on, still with auto-sum
        // and text-helper off.
        applyFormulaWithUndo(range, formulaString, false, false, useEmpty, matrix);
    }

    /**
     * Wraps one formula write in a CellRangeUndo tied to the range's active cell and the document
     * view's controller. The before state must be recorded before setFormula changes the cells.
     * editUsingTextHelper only stops the edit from being posted on success. On an EditException
     * the edit is posted regardless of that flag.
     */
    void applyFormulaWithUndo(RangeList range, String formulaString,
                               boolean autoSum, boolean editUsingTextHelper,
                               boolean useEmpty, boolean matrix) throws Exception {
        CellRangeUndo undo = new CellRangeUndo(this, (SheetDocument) getDocument(), range.getActiveRow(),
                                                        range.getActiveColumn(), range,
                                                        ((CalcDocumentView) getCalcWindow().getMainBean()).getController(),
                                                        useEmpty, matrix);
        undo.recordBefore();

        CalcSheetView sheetView = (CalcSheetView) getSheetView();

        try {
            ((SheetDocument) getDocument()).setFormula(range, formulaString, autoSum, useEmpty, matrix);

            // The after state is recorded only once both the view and the editor have been
            // refreshed.
            updateView();

            updateEditor();

            undo.recordAfter();

            if(!editUsingTextHelper) {
                sheetView.getUndoSupport().postEdit(undo);
            }
        } catch(EditException e) {
            // Add to undo in case user want undo
            undo.recordAfter();
            sheetView.getUndoSupport().postEdit(undo);

            // When handleEditException returns true, the edit just posted is undone through the
            // window's active undo manager and the exception is rethrown. When it returns false,
            // the exception stops here and the formula stays applied.
            if(handleEditException(e)) {
                // User chose to undo formula
                getCalcWindow().getActiveUndoManager().undo();
                throw e;
            }
        }
    }

    /**
     * Outlines each reference range in XOR mode against white, so drawing the same outlines twice
     * restores the pixels underneath. Nothing is drawn when there are no reference ranges or when
     * the reference state is in any mode other than NONE.
     */
    void drawRangeXor(Graphics g) {
        CalcSheetView sheetView = (CalcSheetView) getSheetView();
        RangeList selectedRanges = sheetView.referenceRanges;

        boolean onReferenceMode = ((ReferenceState) getSheetView().getReferenceState()).getMode() != ReferenceState.NONE;

        if((selectedRanges == null) || onReferenceMode) {
            return;
        }

        g.setXORMode(Color.WHITE);

        SheetDocument document = (SheetDocument) getDocument();
        CcDocumentRowRange displayedCoor = getCellRange();

        // all coordinates indexed by (0, 0)
        int displayedR1 = displayedCoor.getMinRow();
        int displayedR2 = displayedCoor.getMaxRow();
        int displayedC1 = displayedCoor.getMinCol();
        int displayedC2 = displayedCoor.getMaxCol();

        // draw each selection outline
        int rangeSize = selectedRanges.getCount();

        for(int i = 0; i < rangeSize; i++) {
            CcDocumentRowRange selection = selectedRanges.getRange(i);

            int r1 = selection.getMinRow();
            int r2 = selection.getMaxRow();
            int c1 = selection.getMinCol();
            int c2 = selection.getMaxCol();

            // check intersection
            if((r2 < displayedR1) || (r1 > displayedR2) || (c2 < displayedC1) || (c1 > displayedC2)) {
                continue;
            }

            // Ranges are clipped to the cells this view shows. With visible rows 10 to 40, a range
            // over rows 5 to 50 is drawn over rows 10 to 40, while a range over rows 45 to 50 was
            // already skipped above.
            r1 = Math.max(r1, displayedR1);
            r2 = Math.min(r2, displayedR2);
            c1 = Math.max(c1, displayedC1);
            c2 = Math.min(c2, displayedC2);

            // x1 and y1 come from getColumnsWidth and getRowsHeight between the first shown column
            // or row and the range start, less one. x2 and y2 come from the same calls across the
            // clipped range, up to one past its end.
            int x1 = document.getColumnsWidth(displayedC1, c1) - 1;
            int y1 = document.getRowsHeight(displayedR1, r1) - 1;
            int x2 = document.getColumnsWidth(c1, c2 + 1);
            int y2 = document.getRowsHeight(r1, r2 + 1);

            // At the sheet's first row or column, the outline moves in by one pixel on that side
            // and its extent shrinks by one. At the last row or column, only the far extent
            // shrinks by one.
            if(r1 == 0) {
                y1++;
                y2--;
            }

            if(c1 == 0) {
                x1++;
                x2--;
            }

            // last row
            if(r2 == CcDocumentRowRange.MAX_ROW) {
                y2--;
            }

            // last column
            if(c2 == CcDocumentRowRange.MAX_COLUMN) {
                x2--;
            }

            BorderPainter.drawBorder(g, (byte) 2, (byte) 96,
                                  Color.black, x1, y1, x2, y2);
        }

        // Paint mode is restored so that later drawing with this Graphics is not XORed.
        g.setPaintMode();
    }

    /**
     * Draws straight onto the component's current Graphics instead of going through a repaint,
     * then disposes it. Because the drawing is XOR, a second call erases the outlines again.
     */
    final void repaintRangeOutline() {
        Graphics g = getGraphics();

        drawRangeOutline(g);

        g.dispose();
    }

    /**
     * Uses the same clipping and coordinates as drawRangeXor, but without the reference-state
     * check and the sheet-edge adjustments, and with a different style value passed to
     * BorderPainter.
     */
    final void drawRangeOutline(Graphics g) {
        RangeList selectedRanges = ((CalcSheetView) getSheetView()).referenceRanges;

        if(selectedRanges == null) {
            return;
        }

        g.setXORMode(Color.white);

        SheetDocument document = (SheetDocument) getDocument();
        CcDocumentRowRange displayedCoor = getCellRange();

        // all coordinates indexed by (0, 0)
        int displayedR1 = displayedCoor.getMinRow();
        int displayedR2 = displayedCoor.getMaxRow();
        int displayedC1 = displayedCoor.getMinCol();
        int displayedC2 = displayedCoor.getMaxCol();

        // draw each selection outline
        int rangeSize = selectedRanges.getCount();

        for(int i = 0; i < rangeSize; i++) {
            CcDocumentRowRange selection = selectedRanges.getRange(i);

            int r1 = selection.getMinRow();
            int r2 = selection.getMaxRow();
            int c1 = selection.getMinCol();
            int c2 = selection.getMaxCol();

            // check intersection
            if((r2 < displayedR1) || (r1 > displayedR2) || (c2 < displayedC1) || (c1 > displayedC2)) {
                continue;
            }

            r1 = Math.max(r1, displayedR1);
            r2 = Math.min(r2, displayedR2);
            c1 = Math.max(c1, displayedC1);
            c2 = Math.min(c2, displayedC2);

            int x1 = document.getColumnsWidth(displayedC1, c1) - 1;
            int y1 = document.getRowsHeight(displayedR1, r1) - 1;
            int x2 = document.getColumnsWidth(c1, c2 + 1);
            int y2 = document.getRowsHeight(r1, r2 + 1);

            BorderPainter.drawBorder(g, (byte) 2, (byte) 0, Color.black,
                                  x1, y1, x2, y2);
        }

        g.setPaintMode();
    }

    public final CalcWindow getCalcWindow() {
        return (CalcWindow) getSheetView().getWindow();
    }

    /**
     * Applies a RangeEditHelper to the current selection without recording any undo edit, unlike
     * applyCellRange.
     */
    public final void applyRangeToCells() {
        RangeList selection = getDocument().getSelection();
        RangeEditHelper rEdit = new RangeEditHelper((CalcDocument) getCalcDocument(),
                                                                      getView());
        rEdit.apply(selection);
    }

    public final void applyCurrentSelection() {
        applyCellRange(getDocument().getSelection());
    }

    public final void applyCellRange(CellRange selection) {
        // The RowColumnUndoEdit is built from the live selection and the range's start and end
        // indices. It captures the document before and after RangeEdit.apply and is posted before
        // the sheet repaints.
        RowColumnUndoEdit undo = new RowColumnUndoEdit(this, (SheetDocument) getDocument(),
                                                                        getDocument().getSelection(),
                                                                        selection.getStartIndex(), selection.getEndIndex());

        undo.captureBefore();

        RangeEdit rEdit = new RangeEdit((CalcDocument) getCalcDocument(), getView());

        rEdit.apply(selection);

        undo.captureAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public void showCellErrorMessage() {
        // Each message method loads a text from UiResources by its number and shows it in a dialog
        // owned by the application frame and titled with the application name.
        String message = UiResources.getMessage(36);

        final CalcViewFrame application = CalcViewRegistry.getFrame();

        MessageBox.showMessageDialog((Component) application, message, application.getApplicationName(),
                               2);
    }

    public void showRangeErrorMessage() {
        // Shows resource message 25 for a range error.
        String message = UiResources.getMessage(25);

        final CalcViewFrame application = CalcViewRegistry.getFrame();

        MessageBox.showMessageDialog((Component) application, message, application.getApplicationName(),
                               2);
    }

    public void showNameErrorMessage() {
        // Shows resource message 25, the same text as showRangeErrorMessage.
        String message = UiResources.getMessage(25);

        final CalcViewFrame application = CalcViewRegistry.getFrame();

        MessageBox.showMessageDialog((Component) application, message, application.getApplicationName(),
                               2);
    }

    public void showCircularRefMessage() {
        // Shows resource message 33 for a circular reference.
        String message = UiResources.getMessage(33);

        final CalcViewFrame application = CalcViewRegistry.getFrame();

        MessageBox.showMessageDialog((Component) application, message, application.getApplicationName(),
                               2);
    }

    public void showFunctionErrorMessage() {
        // Shows resource message 10 for a function error.
        String message = UiResources.getMessage(10);

        final CalcViewFrame application = CalcViewRegistry.getFrame();

        MessageBox.showMessageDialog((Component) application, message, application.getApplicationName(),
                               2);
    }

    public void showInputErrorMessage() {
        // Shows resource message 37 for an input error.
        String message = UiResources.getMessage(37);

        final CalcViewFrame application = CalcViewRegistry.getFrame();

        MessageBox.showMessageDialog((Component) application, message, application.getApplicationName(),
                               2);
    }

    public final void applyFormatAlignment() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Every format command here follows one pattern. A SelectionCompoundEdit gets a clone of
        // the selection, records its before state and is ended. Then the sheet method runs, the
        // editor refreshes, the after state is recorded, the edit is posted and the sheet
        // repaints. The before record must precede the sheet call, or undo would restore the
        // already-changed state.
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.clearFormats();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void applyFormatBorder() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern as applyFormatAlignment, wrapped around sheet.setFormat3().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.setFormat3();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void applyFormatFont() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern, wrapped around sheet.setFormat20().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                .getSelection().clone());

        undo.recordBefore();
        undo.end();
        sheet.setFormat20();
        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void applyFormatFill() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern, wrapped around sheet.setFormat14().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.setFormat14();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void applyFormatNumber() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern, wrapped around sheet.setFormat11().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.setFormat11();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void applyFormatProtection() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern, wrapped around sheet.applyDateFormat().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.applyDateFormat();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void applyFormatStyle() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern, wrapped around sheet.applyTimeFormat().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.applyTimeFormat();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void increaseDecimalPlaces() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern under its own undo name, wrapped around sheet.insertRows().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("IncreaseDecimalPoint", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.insertRows();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void decreaseDecimalPlaces() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern under its own undo name, wrapped around sheet.deleteRows().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("DecreaseDecimalPoint", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.deleteRows();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void applyFormatColumn() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern around sheet.decreaseDecimals(), but it refreshes the whole view with
        // updateView instead of only the editor.
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.decreaseDecimals();

        updateView();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    public final void applyFormatRow() {
        SheetDocument sheet = (SheetDocument) getDocument();
        // Same pattern, wrapped around sheet.toggleDateFormat().
        SelectionCompoundEdit undo = new SelectionCompoundEdit("Column Width", this,
                sheet, (RangeList) sheet
                        .getSelection().clone());

        undo.recordBefore();
        undo.end();

        sheet.toggleDateFormat();

        updateEditor();

        undo.recordAfter();

        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(undo);

        getSheetView().repaint();
    }

    /**
     * {@inheritDoc}
     */
    protected void paintContents(Graphics g) {
        // The cursor mode is set from the selection before the superclass paints the contents.
        updateCursorMode();

        super.paintContents(g);

        // Cell borders are skipped only when the document is frozen, selection is disabled and
        // another view is active at the same time. If any one of these is false, the borders
        // paint.
        if(!getDocument().isFrozen() || !CalcViewAccessor.ViewModes.isSelectionDisabled() || (host.getActiveView() == this)) {
            paintCellBorders((Graphics2D) g);
        }

        Graphics2D g2 = (Graphics2D) g;

        // paints text-ranges if exist
        CalcDocumentView documentView = (CalcDocumentView) getSheetView().getWindow().getMainBean();
        // Text ranges are painted on top, but only when the active shape tool has a text handler.
        TextHandler textHandler = documentView.getShapeHandler().getActiveTool().getTextHandler();

        if(textHandler != null) {
            textHandler.paintTextRanges(g2);
        }

        // Only the active view draws the chart selection outline. A null shape list skips the
        // loop, and the outline is then drawn untranslated.
        if(getSheetView().getActiveView() == this) {
            ChartSelection selection = ChartSelection.getInstance();

            if(selection.isVisible()) {
                java.awt.Shape outline = selection.getOutline();
                // an embedded chart's outline is in the chart's own pixels: it goes where its frame lies
                com.tf.drawing.IShapeList shapes = getSheet().getShapeList();
                for (int i = 0; shapes != null && i < shapes.getShapeCount(); i++) {
                    if (shapes.getShape(i) instanceof com.tf.ccdoc.ChartShape
                            && ((com.tf.ccdoc.ChartShape) shapes.getShape(i)).getChart() == selection.getChart()) {
                        Rectangle r = getViewBounds(shapes.getShape(i));
                        outline = java.awt.geom.AffineTransform.getTranslateInstance(r.x, r.y).createTransformedShape(outline);
                    }
                }
                g2.draw(outline);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void paintOverlay(Graphics g) {
        // Overlay order is the superclass overlay, then the reference XOR outlines, then the
        // reference highlights, which are drawn last.
        super.paintOverlay(g);

        drawRangeXor(g);
        paintCursor(g);
    }

    private void paintCellBorders(Graphics2D g) {
        // host is cast to CalcSheetView. The copy, cut and fill ranges are each checked against
        // the shown cells. Edges come from CoordinateConverter relative to the first shown row and
        // column, with the range clipped to the shown area and the far edge taken at max + 1 so
        // the last cell is covered.
        CalcSheetView csheetView = (CalcSheetView) host;
        int row1 = getCellRange().getMinRow();
        int row2 = getCellRange().getMaxRow();
        int col1 = getCellRange().getMinCol();
        int col2 = getCellRange().getMaxCol();
        float zoom = getDocument().getZoom();

        boolean auto = false;

        if(csheetView.getCopyRange() != null) {
            if(csheetView.getCopyRange().intersects(row1, col1, row2, col2)) {
                CcDocumentRowRange saRange = csheetView.getCopyRange();
                int[] coors = new int[4];
                coors[0] = CoordinateConverter.columnToX(col1,
                        Math.max(saRange.getMinCol(), col1), 0, adjustment, zoom);
                coors[2] = CoordinateConverter.columnToX(col1,
                        Math.min(saRange.getMaxCol() + 1, col2 + 1), 0, adjustment, zoom);
                coors[1] = CoordinateConverter.rowToY(row1,
                        Math.max(saRange.getMinRow(), row1), 0, adjustment, zoom);
                coors[3] = CoordinateConverter.rowToY(row1,
                        Math.min(saRange.getMaxRow() + 1, row2 + 1), 0, adjustment, zoom);
                // coors[2] and coors[3] are the right and bottom edges, not sizes, and the
                // rectangle width is w - x. In simple mode the far edges move in by 2; otherwise
                // the whole rectangle shifts up and left by 1. For example, edges 100 and 180 give
                // width 78 in simple mode, and x 99 with width 80 otherwise.
                int x = coors[0];
                int y = coors[1];
                int w = coors[2];
                int h = coors[3];

                if(PaintSettings.simpleMode) {
                    w -= 2;
                    h -= 2;
                } else {
                    --x;
                    --y;
                    --w;
                    --h;
                }

                cellRect.setBounds(x, y, w - x, h - y);
                drawOutline(g, cellRect);
                auto = true;
            }
        }

        // The cut outline is drawn only outside simple mode, and only when no copy outline was
        // drawn during this paint.
        if((!PaintSettings.simpleMode) && (!auto) && (csheetView.getCutRange() != null)) {
            if(csheetView.getCutRange().intersects(row1, col1, row2, col2)) {
                CcDocumentRowRange saRange = csheetView.getCutRange();
                int[] coors = new int[4];

                coors[0] = CoordinateConverter.columnToX(col1,
                                                                     Math.max(saRange.getMinCol(), col1), 0,
                                                                     adjustment, zoom);
                coors[2] = CoordinateConverter.columnToX(col1,
                                                                     Math.min(saRange.getMaxCol() + 1, col2 + 1), 0,
                                                                     adjustment, zoom);
                coors[1] = CoordinateConverter.rowToY(row1,
                                                                     Math.max(saRange.getMinRow(), row1), 0,
                                                                     adjustment, zoom);
                coors[3] = CoordinateConverter.rowToY(row1,
                                                                     Math.min(saRange.getMaxRow() + 1, row2 + 1), 0,
                                                                     adjustment, zoom);

                int x = coors[0];
                int y = coors[1];
                int w = coors[2];
                int h = coors[3];

                if(PaintSettings.simpleMode) {
                    w -= 2;
                    h -= 2;
                } else {
                    --x;
                    --y;
                    --w;
                    --h;
                }

                cellRect.setBounds(x, y, w - x, h - y);
                drawOutline(g, cellRect);
            }
        }

        // The fill range is filled rather than outlined, and inset by 2 pixels on the left and top
        // and 3 on the right and bottom. For example, edges 100 and 180 give x 102 and width 177 -
        // 102 = 75.
        if(csheetView.getFillRange() != null) {
            if(csheetView.getFillRange().intersects(row1, col1, row2, col2)) {
                CcDocumentRowRange saRange = csheetView.getFillRange();
                int[] coors = new int[4];

                coors[0] = CoordinateConverter.columnToX(col1,
                                                                     Math.max(saRange.getMinCol(), col1), 0,
                                                                     adjustment, zoom);
                coors[2] = CoordinateConverter.columnToX(col1,
                                                                     Math.min(saRange.getMaxCol() + 1, col2 + 1), 0,
                                                                     adjustment, zoom);
                coors[1] = CoordinateConverter.rowToY(row1,
                                                                     Math.max(saRange.getMinRow(), row1), 0,
                                                                     adjustment, zoom);
                coors[3] = CoordinateConverter.rowToY(row1,
                                                                     Math.min(saRange.getMaxRow() + 1, row2 + 1), 0,
                                                                     adjustment, zoom);
                int x = coors[0] + 2;
                int y = coors[1] + 2;
                int w = coors[2] - 2;
                int h = coors[3] - 2;

                --w;
                --h;
                cellRect.setBounds(x, y, w - x, h - y);
                fillOutline(g, cellRect);
            }
        }
    }

    /**
     * Simple mode draws in plain red. Otherwise the selection stroke and paint are used, in XOR
     * mode against white except on Mac. Whatever color, stroke or XOR mode is set here remains on
     * the Graphics after the call.
     */
    protected void drawOutline(Graphics2D g2d, Rectangle rect) {
        if(PaintSettings.simpleMode) {
            g2d.setColor(Color.RED);
        } else {
        	g2d.setStroke(EditorStyles.SELECTION_STROKE);
        	g2d.setPaint(EditorStyles.SELECTION_PAINT);
            if(!Platform.isMac()) {
                g2d.setXORMode(Color.WHITE);
            }
        }
        g2d.draw(rect);
    }

    /**
     * The fill always uses the selection stroke, uses the selection paint only outside simple
     * mode, and uses XOR against white except on Mac.
     */
    protected void fillOutline(Graphics2D g2d, Rectangle rect) {
    	g2d.setStroke(EditorStyles.SELECTION_STROKE);

        if(!PaintSettings.simpleMode) {
            g2d.setPaint(EditorStyles.SELECTION_PAINT);
        }

        if(!Platform.isMac()) {
            g2d.setXORMode(Color.WHITE);
        }

        g2d.fill(rect);
    }

    /**
     * decides cursor-mode
     */
    private void updateCursorMode() {
        // Sets mode 2 for an entire-sheet selection, 1 for a line selection and 0 otherwise. The
        // checks run in that order, so an entire-sheet selection always gets 2.
        if(getDocument().getSelection().isEntireSheet()) {
            focusRestore.setMode(2);
        } else if(getDocument().getSelection().isLineSelected()) {
            focusRestore.setMode(1);
        } else {
            focusRestore.setMode(0);
        }
    }

    private void paintCursor(Graphics g) {
        // Highlights are not painted while a sheet tab is being dragged.
        if(((CalcSheetView) getSheetView()).getDraggedTab() != null) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        referenceHandler.paintHighlights(g2);
    }

    /**
     * Applies the typed input to the given range, closing any unclosed
     * parentheses first.
     *
     * @param range - range where formula will be updated
     * @param input - desired cell text
     */
    protected void commitInput(RangeList range, String input, byte selection)
        throws Exception {

        // Input into the book view is turned off for the commit and turned back on in both the
        // success path and the catch block.
        CalcEditBookView csv = getSheetView();
        csv.setInputEnabled(false);

        try {
            String formulaString = input;
            // Missing closing parentheses are appended. For example, if "=SUM(A1,MAX(B1" is
            // counted as having 2 unclosed, it becomes "=SUM(A1,MAX(B1))".
            int ind = FormulaEditorControl.countUnclosedParentheses(formulaString);

            if(ind > 0) {
                StringBuffer parenthesis = new StringBuffer();
                for(int i = 0; i < ind; i++) {
                    parenthesis.append(')');
                }
                formulaString = formulaString + parenthesis.toString();
            }

            // undo data stored
            UndoActionEdit undoAction = new UndoActionEdit(getDocument(), range, selection);
            // The undo action is posted before the formula is applied and the redo action after
            // it, so any undo edit posted by applyFormulaWithUndo sits between the two.
            csv.getUndoSupport().postEdit(undoAction);
            // A selection of 1 sets the auto-sum flag. A selection of 2 sets the text-helper flag,
            // which stops applyFormulaWithUndo from posting its own undo on success.
            applyFormulaWithUndo(range, formulaString, (selection == 1),
                    selection == 2);

            // redo data stored
            RedoActionEdit redoAction = new RedoActionEdit(getDocument(), range, selection);
            csv.getUndoSupport().postEdit(redoAction);

            updateView();

            // flush status
            updateEditor();
            csv.setInputEnabled(true);
        } catch(Exception exc) {
            // typing into the cells works again after a failed entry
            csv.setInputEnabled(true);
            CalcSheetView sv = (CalcSheetView) csv;
            FormulaEditorControl control = (FormulaEditorControl) getControl();

            // On a parse error, the control's current text is saved, the control is reset, editing
            // restarts with the saved text and the error is shown. The exception is then rethrown,
            // wrapped in a RuntimeException when debug flags are on.
            if(exc instanceof ParseError) {
                String backup = control.getText();
                control.reset();
                sv.startEditing(this, backup);
                sv.showError(exc);

                if(DebugFlags.enabled) {
                    throw new RuntimeException(exc);
                } else {
                    throw exc;
                }
            } else if(exc instanceof EditException) {
                // On an edit error, editing restarts with the original input, without the appended
                // parentheses, and the error is rethrown wrapped. Any other exception is only
                // printed and does not propagate.
                sv.startEditing(this, input);

                throw new RuntimeException(exc);
            }

            exc.printStackTrace();
        }
    }

    /**
     * commits (apply)
     */
    public final void confirmAndCommit() {
        SheetDocument document = (SheetDocument) getDocument();

        // A single-cell selection asks for confirmation first. Any answer other than 0 leaves the
        // print area unchanged and skips the repaint.
        if(document.getSelection().isSingleCell()) {
            final String message = UiResources.getSingleCellPrintWarning();

            if(MessageBox.showWarningConfirm((Component) getCalcWindow(), message,
                                       getCalcWindow().getApplicationName(), 2) != 0) {
                return;
            }
        }

        try {
            // The print area is set from a clone of the selection. An EditException goes to
            // handleEditException, whose result is ignored here.
            document.setPrintArea((CellRange) document.getSelection().clone());
        } catch(EditException e) {
            handleEditException(e);
        }

        repaint();
    }

    public final void discardEdit() {
        SheetDocument document = (SheetDocument) getDocument();

        try {
            // The print area is cleared by passing null, with the same error handling as
            // confirmAndCommit.
            document.setPrintArea((CellRange) null);
        } catch(EditException e) {
            handleEditException(e);
        }

        repaint();
    }

    /**
     * Overridden to provide a custom FormulaEditorControl.
     * @see com.tf.calcedit.view.CalcEditTextPane#createEditController()
     */
    protected TextStyleControl createEditController() {
        CalcDocumentView docView = (CalcDocumentView) getSheetView().getCalcBean();
        // The controller gets the document view's input context, this view and the book view.
        return new FormulaEditorControl(docView.getInputContext(), this, getSheetView());
    }

    /** The text an edit of the active cell starts with: the formula of a formula cell, else the cell's text. */
    public String getActiveCellText() {
        NumericValue cell = getActiveCellValue();
        CalcDocument cx = (CalcDocument) getCalcDocument();
        // The value is shown as a formula only when it is a CalcCell with a non-null formula that
        // the document also reports as a formula cell. Its text then comes from the formula
        // manager's formatter.
        if (cell instanceof CalcCell && ((CalcCell) cell).getFormula() != null && cx.isFormulaCell((CalcCell) cell)) {
            return cx.getFormulaManager().getFormatter().format((CalcCell) cell);
        }
        return super.getActiveCellText();
    }

    protected PaintSettings createPaintSettings() {
        PaintSettings settings = super.createPaintSettings();
        // Paint settings created for this view are flagged for cell editing.
        settings.setCellEditing(true);
        return settings;
    }

    /**
     * Posts the undoable edit
     * @param edit undoable edit
     */
    public void postUndoableEdit(UndoableEdit edit) {
        ((CalcSheetView) getSheetView()).getUndoSupport().postEdit(edit);
    }

    protected ViewMouseHelper createHelper() {
        // Mouse helper for this view, created through the auto-fill handler.
        return new AutoFillMouseHandler(this);
    }

    protected ViewRenderer createRenderer(ViewportModel m, CalcEditorView v) {
        // Renderer factory for this view's drawing layer.
        return new CalcViewFactory(m, v);
    }

    public Point clampLocation(Rectangle real, int dx, int dy) {
        // Limits a move so that the scrolled position never goes below zero. With a horizontal
        // scroll of 30 pixels, dx -50 becomes -30 while dx -10 stays as it is.
        int x = OffsetUtil.toPixels(horizontalScroll);
        int y = OffsetUtil.toPixels(verticalScroll);

        if(dx + x < 0) {
            dx = -x;
        }

        if(dy + y < 0) {
            dy = -y;
        }

        return new Point(dx, dy);
    }

    public Dimension createDimension(Rectangle real, int real_dx, int real_dy) {
        // Returns the given deltas unchanged as a size.
        return new Dimension(real_dx, real_dy);
    }

    public void updateComponentBounds(Component component, Rectangle newLocation) {

        DrawingUndoBase undoData = ((DrawingMainBean) CalcViewRegistry.getFrame().getMainBean())
                .getUndoBase();
        // The drawing undo base brackets the reshape. beginEdit runs first, then the anchor is set
        // from the adjusted and converted rectangle, the top-level window repaints, and the edit
        // is ended and posted.
        undoData.beginEdit();

        EmbeddedComponent view = findComponentView(component);
        if(view == null) {
            return;
        }

        // Reshape
        view.setAnchor(convertRectangle(adjustRectangle(newLocation)));

        // repaint
        getTopLevelAncestor().repaint();

        // after reshaping

        undoData.endEdit();
        undoData.postEdit();
    }

    private EmbeddedComponent findComponentView(Component comp) {
        // Compares each embedded component's component by identity and returns the first match, or
        // null when none matches.
        EmbeddedComponent shapes[] = getDocument().getEmbeddedComponents();
        for(int i = 0; i < shapes.length; i++) {
            EmbeddedComponent shape = shapes[i];
            if(shape.getComponent() == comp) {
                return shape;
            }
        }

        return null;
    }

    public void onDrawingChanged(DrawingEvent event) {
        // After the superclass handles the event, the sheet view refreshes its drawings and the
        // status bar updates.
        super.onDrawingChanged(event);

        ((CalcSheetView) getSheetView()).refreshDrawings();

        CalcViewUi.statusBar.update();
    }

    public boolean isEditable() {
        // The view is editable exactly when the view mode does not disable selection.
        boolean readOnly = CalcViewAccessor.ViewModes.isSelectionDisabled();
        return !readOnly;
    }

    /**
     * @see com.tf.calcedit.view.CalcEditTextPane#keyPressed(KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        // Selection mode 2 hands the key entirely to the superclass. Otherwise the key counts only
        // in the active view, and only while the view state is not pending.
        byte selectionState = host.getReferenceState().getSelectionMode();

        if(selectionState == 2) {
            super.keyPressed(e);

            return;
        }

        if(host.getActiveView() != this) {
            return;
        }

        if(host.getViewState().isPending()) {
            return;
        }

        AutoFillMouseHandler handler = (AutoFillMouseHandler) mouseHandler;

        // keyHeld ignores auto-repeated presses of an edit key until keyReleased clears it.
        if(ViewUtils.isEditKey(e)) {
            if(keyHeld) {
                // If the edit key is being pressed, ignore further
                // presses.
                return;
            }

            keyHeld = true;

            // In mode 1 with Shift down, the mode switches to 3 and shows the unhide-row cursor,
            // and mode 3 keeps that cursor. Plain mode 1 picks DEFAULT_CURSOR over the fill handle
            // and FILL_CURSOR anywhere else.
            if((selectionState == 1)
                   && e.isShiftDown()) {
                shiftPressed = true;
                host.getReferenceState().setSelectionMode((byte) 3);

                setComponentCursor(this, CalcResources.getUnhideRowCursor());
            } else if(selectionState == 3) {
                setComponentCursor(this, CalcResources.getUnhideRowCursor());
            } else if(selectionState == 1) {
                if(handler.isOverFillHandle()) {
                    setComponentCursor(this, AutoFillMouseHandler.DEFAULT_CURSOR);
                } else {
                    setComponentCursor(this, AutoFillMouseHandler.FILL_CURSOR);
                }
            }
        } else if(e.getKeyCode() == KeyEvent.VK_SHIFT) {
            // A held Shift key repeats its presses, and shiftPressed lets only the first one act.
            // From mode 1, Shift switches to mode 3.
            if(shiftPressed) {
                return;
            }

            shiftPressed = true;

            if(selectionState == 3) {
                setComponentCursor(this, CalcResources.getUnhideRowCursor());
            } else if(selectionState == 1) {
                host.getReferenceState().setSelectionMode((byte) 3);
                setComponentCursor(this, CalcResources.getUnhideRowCursor());
            }

        }
    }

    /**
     * @see com.tf.calcedit.view.CalcEditTextPane#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
        // Uses the same gate as keyPressed: mode 2 goes to the superclass, and only the active,
        // non-pending view goes on.
        byte selection = host.getReferenceState().getSelectionMode();

        if(selection == 2) {
            super.keyReleased(e);

            return;
        }

        if(host.getActiveView() != this) {
            return;
        }

        if(host.getViewState().isPending()) {
            return;
        }

        // Releasing an edit key or Shift clears both flags and returns mode 1 or 3 to mode 1 with
        // the default cursor. As a result, Shift holds mode 3 only while it is down.
        if(ViewUtils.isEditKey(e) || (e.getKeyCode() == KeyEvent.VK_SHIFT)) {
            shiftPressed = false;
            keyHeld = false;

            if((selection == 1)
                   || (selection == 3)) {
                host.getReferenceState().setSelectionMode((byte) 1);

                setCursor(AutoFillMouseHandler.DEFAULT_CURSOR);
            }
        }
    }

    protected ViewMouseHandler createMouseHandler() {
        return new SelectionMouseHandler(this);
    }

    /**
     * Ignores mouse presses while the tab bar popup is shown.
     */
    protected void processMouseEvent(MouseEvent e) {
        // A press that arrives while the book view lacks focus and the tab bar popup is visible
        // but not focused is dropped before the superclass sees it.
        if(e.getID() == MouseEvent.MOUSE_PRESSED && !host.hasFocus()) {
            final SheetTabBar sheetTabBar = (SheetTabBar) host.getTabBar();
            if(sheetTabBar.getPopup() != null && sheetTabBar.getPopup().isVisible() && !sheetTabBar.isPopupFocused()) {
                return;
            }
        }

        super.processMouseEvent(e);
    }

    protected boolean isPopupOverlapping() {
        // The document view's controller serves as the popup. Without one, nothing can overlap.
        FormulaEditPane popup = ((CalcDocumentView) getCalcWindow().getMainBean())
                .getController();

        if(popup == null) {
            return false;
        }

        // The book view's origin is added to this view's bounds, and the result is tested against
        // the popup's bounds.
        Rectangle b1 = getSheetView().getBounds();
        Rectangle b2 = getBounds();
        b2.setLocation(b1.x + b2.x, b1.y + b2.y);

        if(popup.getBounds().intersects(b2)) {
            return true;
        }

        return false;
    }

    /*
     * Reference mode 처리를 위한 핸들러를 설정한다.
     */
    void initReferenceHandler() {

        // Builds the controller, editor and mouse handler as a chain. The mouse handler then
        // listens to the controller, to this view's mouse and motion events, and to the window.
        referenceHandler = new ReferenceController(this);
        ReferenceEditor editor = new ReferenceEditor(referenceHandler);
        ReferenceMouseHandler mouseHandler = new ReferenceMouseHandler(editor);

        referenceHandler.setListener(mouseHandler);

        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);

        getSheetView().getWindow().addListener(mouseHandler);
    }

    public ReferenceController getReferenceHandler() {
        return referenceHandler;
    }

    public void mouseHandlerEvent(MouseEvent me) {
        // In any reference mode other than NONE, a mouse event whose source view shows another
        // sheet clears the reference highlights and makes that sheet active before the superclass
        // handles the event. The source is cast to CellEditorView.
        if(((ReferenceState) getSheetView().getReferenceState()).getMode() != ReferenceState.NONE) {
            CellEditorView cView = (CellEditorView) me.getSource();

            if(cView.getSheetIndex() != getCalcDocument().getActiveSheetIndex()) {
                ((CalcSheetView) getSheetView()).getRefHighlighter().setRanges(null);
                getCalcDocument().setActiveSheetIndex(cView.getSheetIndex());
            }
        }
        super.mouseHandlerEvent(me);
    }
}
