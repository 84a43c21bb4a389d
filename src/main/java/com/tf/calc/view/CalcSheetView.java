/*
 * Hosts a spreadsheet book view: the panes, headers and sheet tabs of one book window. It is also
 * where formula-reference picking, keyboard bindings and toolbar state meet. setupChildren builds
 * four cell editor panes, two column headers, two row headers and the sheet tab bar. updateUI
 * binds shortcut keys to action names in two input maps, and updateInputMap swaps them as the
 * frame's selection moves between cell ranges and other objects. While a cell is being edited,
 * currentSheet, selectionState and pendingReference carry the reference being picked into the
 * formula text and drive its highlight. propertyChange routes frame events to toolbar and
 * color-chooser updates, undo conditions, shape anchor refreshes before save or print, and the
 * modified flag.
 */
package com.tf.calc.view;

import com.tf.calc.AutoSaver;
import com.tf.calc.CalcApplet;
import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcWindow;
import com.tf.calc.control.FormulaEditPane;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.Refreshable;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.dlgs.FindReplaceDialog;
import com.tf.calc.dlgs.FunctionArgumentsDialog;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.ui.RedoAvailableCondition;
import com.tf.calc.ui.UiResources;
import com.tf.calc.ui.UndoAvailableCondition;
import com.tf.calc.view.reference.DefaultReferenceFactory;
import com.tf.calc.view.reference.FormulaHighlighter;
import com.tf.calc.view.reference.ReferenceMerger;
import com.tf.calc.view.reference.ReferenceParser;
import com.tf.calc.view.reference.ReferenceState;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcedit.event.KeyCommandEvent;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewer;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.control.text.TextControlManager;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.ui.CalcViewDeleteAction;
import com.tf.calcview.ui.CalcViewFontAction;
import com.tf.calcview.ui.DrawingEnabledCondition;
import com.tf.calcview.ui.EditModeCondition;
import com.tf.calcview.ui.FontSizeAction;
import com.tf.calcview.ui.FormattingEnabledCondition;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BookDocument;
import com.tf.calcview.view.CVWheelHandler;
import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.CalcViewActionKeys;
import com.tf.calcview.view.CellDragHandler;
import com.tf.calcview.view.ReferencePainter;
import com.tf.calcview.view.ReferenceStateModel;
import com.tf.calcview.view.ScrollAdjustmentHandler;
import com.tf.calcview.view.ScrollStateProvider;
import com.tf.calcview.view.SheetViewport;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellRangeList;
import com.tf.ccdoc.ChartShape;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;
import com.tf.calc.ui.FormattingToolBar;
import com.tf.common.control.MessageBox;
import com.tf.common.control.TFColorChooser;
import com.tf.common.debug.DebugFlags;
import com.tf.common.manager.AppletManager;
import com.tf.common.manager.AutoSaveScheduler;
import com.tf.common.manager.HelpManager;
import com.tf.common.util.Platform;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.InsertPicture;
import com.tf.drawing.ShapeInfo;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ViewportModel;
import com.tf.drawing.handler.InsertShapeHandler;
import com.tf.drawing.handler.ShapeEditHandler;
import com.tf.drawing.handler.ShapeHandler;
import com.tf.drawing.handler.ShapeSelectionHandler;
import com.tf.drawing.ui.DrawingToolBar;
import com.tf.drawing.util.RotationUtil;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.control.TFXColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * CalcSheetView is the view class of active sheet's worksheet(CalcSheet).
 */
public class CalcSheetView extends CalcEditBookView implements Refreshable, CVClipboard {

    /**
     * Range list picked as a formula reference while a cell is edited; null when no pick is in
     * progress. handleKeyCommand and resetEditState clear it, a sheet change moves it to the newly
     * selected sheet, and a formulaSelection event inserts it into the edit text.
     */
    RangeList currentSheet = null;

    /**
     * Created on first use by getSelectionState and reused after that, so read it through that
     * method rather than this field, which may still be null.
     */
    ReferenceInserter selectionState = null;

    boolean hasPendingEdit = false; // 현재 수정중(pending)인 상태가 있는지를 알려준다.

    /**
     * Built by initialize, registered with the formula bar by the constructor, and passed to
     * FormulaDocumentListener.updateFormulaOf after each text insertion.
     */
    private FormulaDocumentListener      documentListener;

    /**
     * Starts at 0 and is changed only by setViewMode; nothing else in this class reads it.
     */
    private int viewMode = 0;

    /**
     * Both bindings maps are rebuilt on every updateUI; activeKeyMap remembers which one is
     * installed as the focused map, so updateInputMap calls setInputMap only when the choice
     * actually changes.
     */
    private InputMap editKeyMap;
    private InputMap sheetKeyMap;
    private InputMap activeKeyMap;

    /**
     * Three ranges kept for the CVClipboard interface; this class only stores and returns them.
     */
    private CcDocumentRowRange firstRange;
    private CcDocumentRowRange secondRange;
    private CcDocumentRowRange thirdRange;

    /**
     * Created in the constructor; markModified reaches its scheduler through getDocumentManager to
     * report that the book changed.
     */
    private AutoSaver bookController;

    /**
     * The reference factory, parser and highlighter are made once per view; setPendingReference
     * uses the parser to turn a range list into highlight ranges and hands them to the
     * highlighter.
     */
    private DefaultReferenceFactory refDescriptor;
    private ReferenceParser refResolver;
    private FormulaHighlighter refHighlighter;

    boolean updateFlag;

    public CalcSheetView(CalcViewFrame p) {

        // Runs before initialize, so the four cell panes that initialize casts and sets up must
        // already be reachable through getSheetViewAt when it returns.
        super(p);

        initialize();

        // The frame's main bean is assumed to be a CalcDocumentView, whose formula bar is the text
        // source for formula input in this view.
        CalcDocumentView view = (CalcDocumentView) p.getMainBean();

        // documentListener must already exist here, which is why initialize is called first;
        // otherwise a null listener would be registered.
        view.getFormulaBar().addDocumentListener(documentListener);

        view.getFormulaBar().addDocumentListener(new DocumentChangeListener(this));

        // The saver and its scheduler point at each other: the scheduler gets the saver and the
        // autosave interval from preferences, and the saver keeps the scheduler as its document
        // manager.
        bookController = new AutoSaver(this);

        AutoSaveScheduler manager = new AutoSaveScheduler(
                bookController, CalcPreferences.getAutoSaveInterval());
        bookController.setDocumentManager(manager);

    }

    /**
     * 리스너와 참조 처리 객체들을 생성한다.
     */
    private void initialize() {

        // The second constructor argument is passed as null here.
        documentListener = new FormulaDocumentListener(this, null);

        refDescriptor = new DefaultReferenceFactory();
        refResolver = new ReferenceParser();
        refHighlighter = new FormulaHighlighter(this);

        // 선택 하이라이트를 불러온다.
        for (int i = 0; i < 4; i++) {
            // Indexes 0 through 3 match the four-element pane array built in setupChildren; each
            // pane is cast to CellEditorView and gets its own selection highlighter.
            CellEditorView scv =  (CellEditorView) getSheetViewAt(i);
            scv.installHighlighter();
        }
    }

    /**
     * Returns the saver built in the constructor, never null after construction.
     */
    public AutoSaver getBookController() {
        return bookController;
    }

    /**
     * 이 뷰의 모드를 반환한다.
     */
    public int getViewMode() {
        return viewMode;
    }

    /**
     * 이 뷰의 모드를 설정한다.
     */
    public void setViewMode(int mode) {
        // Any int is accepted as is; setting it triggers no repaint or other reaction here.
        viewMode = mode;
    }

    /**
     * Fills the inherited stateFlags with a SheetStateFlags, which is what lets getSheetViewModel
     * cast it back without failing.
     */
    protected final void createStateFlags() {
        stateFlags = new SheetStateFlags();
    }

    /**
     * 이 View가 가진 StateFlags 객체를 반환한다.
     */
    public final SheetStateFlags getSheetViewModel() {
        // The cast holds only because createStateFlags installs a SheetStateFlags.
        return (SheetStateFlags) getStateFlags();

    }

    /**
     * Sheet에 맞는 ContextMenu Builder 를 생성해준다.
     */
    public void createContextMenuBuilder() {
        // Replaces the inherited builder with one meant for sheet cells.
        contextMenuBuilder = new ContextMenuBuilder();
    }

    /**
     * super.updateUI runs first so the default focused bindings exist, then the spreadsheet
     * shortcuts are added into that same map, which becomes the sheet map. Because this runs again
     * on every look-and-feel update, both maps are rebuilt each time and activeKeyMap is reset to
     * the sheet map.
     */
    public void updateUI() {
        super.updateUI();
        // getInputMap returns the WHEN_FOCUSED map, the one updateInputMap later replaces with the
        // edit map.
        InputMap m = getInputMap();
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
                "MultipleEnterAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK
                | InputEvent.CTRL_DOWN_MASK), "ArrayEnterAction");
        // Plain F5 opens Go To while Shift+F5 opens Find; the names are resolved later through the
        // component's action map.
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), 
                "GoToAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0),
                "SaveAsAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK),
                "InsertFunctionAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.SHIFT_DOWN_MASK),
                "FindAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_DOWN_MASK),
                "DefineNameAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.CTRL_DOWN_MASK),
                "OpenAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK),
                "StrikeAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_DOWN_MASK),
                "RowHideAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK),
                "ColumnHideAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
                InputEvent.CTRL_DOWN_MASK), "DeleteCellAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON,
                InputEvent.CTRL_DOWN_MASK), "InsertDateAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON, 
                InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK),
                "InsertTimeAction");
        // Alt+F2 is a second stroke for Save As alongside plain F12.
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2 , InputEvent.ALT_DOWN_MASK),
                "SaveAsAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK),
                "AutoSumAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK
                | InputEvent.CTRL_DOWN_MASK), "CreateNameAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE,
                InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK),
                "GeneralStyleAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.SHIFT_DOWN_MASK
                | InputEvent.CTRL_DOWN_MASK),
                "NumberStyleAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.SHIFT_DOWN_MASK
                | InputEvent.CTRL_DOWN_MASK), "TimeStyleAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.SHIFT_DOWN_MASK
                | InputEvent.CTRL_DOWN_MASK), "DateStyleAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.SHIFT_DOWN_MASK
                | InputEvent.CTRL_DOWN_MASK),
                "CurrencyStyleAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.SHIFT_DOWN_MASK
                | InputEvent.CTRL_DOWN_MASK), "PercentStyleAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.SHIFT_DOWN_MASK
                | InputEvent.CTRL_DOWN_MASK),
                "ExponentStyleAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), 
                "ReferenceAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK),
                "FillRightAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK),
                "FillDownAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK),
                "BoldAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK),
                "ItalicAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK),
                "UnderlineAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK),
                "prevVisibleSheet");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
                InputEvent.CTRL_DOWN_MASK), "nextVisibleSheet");
        // The context-menu key, with or without Shift, and Shift+F10 all open the popup menu; the
        // edit map repeats these three so the menu works in both modes.
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, InputEvent.SHIFT_DOWN_MASK), "PopupMenuAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "PopupMenuAction");
        m.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_DOWN_MASK), "PopupMenuAction");
        // The sheet map is the installed focused map itself, so recording it as active keeps
        // updateInputMap from reinstalling it while a cell range stays selected.
        sheetKeyMap = m;
        activeKeyMap = m;

        // A fresh InputMap has no parent, so while it is installed as the focused map only the
        // strokes listed below resolve through it.
        editKeyMap = new InputMap();

        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                "cancelAction");

        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "EnterAction");

        // Arrow keys nudge instead of moving the cell cursor; with Ctrl held they map to the same
        // nudge names, so Ctrl makes no difference here.
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                "NUDGEUP");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                "NUDGEDOWN");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                "NUDGELEFT");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                "NUDGERIGHT");

        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                InputEvent.CTRL_DOWN_MASK), "NUDGEUP");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                InputEvent.CTRL_DOWN_MASK), "NUDGEDOWN");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                InputEvent.CTRL_DOWN_MASK), "NUDGELEFT");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                InputEvent.CTRL_DOWN_MASK), "NUDGERIGHT");

        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), 
                "GoToAction");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0),
                "SaveAsAction");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 
                InputEvent.CTRL_DOWN_MASK), "DefineNameAction");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 
                InputEvent.CTRL_DOWN_MASK), "OpenAction");
        // Page Up and Page Down take their action names from the "Name" value of the shared
        // CalcViewActionKeys entries rather than literal strings.
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
                CalcViewActionKeys.PAGE_UP.getValue("Name"));
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
                CalcViewActionKeys.PAGE_DOWN.getValue("Name"));
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 
                InputEvent.CTRL_DOWN_MASK), 
                "prevVisibleSheet");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
                InputEvent.CTRL_DOWN_MASK), "nextVisibleSheet");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, InputEvent.SHIFT_DOWN_MASK), "PopupMenuAction");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "PopupMenuAction");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_DOWN_MASK), "PopupMenuAction");
        // Backspace and Delete remove the selected shapes.
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteShapeAction");
        editKeyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteShapeAction");
    }

    /**
     * True while a reference pick is in progress; selectReferenceSheet uses it to decide between
     * starting a formula and inserting a reference.
     */
    public final boolean hasCurrentSheet() {

        return currentSheet != null;
    }

    /**
     * @return Returns the currentSheet.
     */
    public final RangeList getCurrentSheet() {

        return currentSheet;
    }

    /**
     * The currentSheet to set.
     * 
     * @param currentSheet
     */
    public final void setCurrentSheet(final RangeList currentSheet) {

        // Stores the list as given; null ends the pick.
        this.currentSheet = currentSheet;
    }

    /**
     * 현재 view중인 range에 대한 수정 상태를 표시한다.
     * 
     * @param hasPendingEdit
     */
    public final void setPendingEdit(final boolean hasPendingEdit) {

        this.hasPendingEdit = hasPendingEdit;
    }

    /**
     * 현재 SelectionTarget이 수정중(pending)인 상태인지를 반환한다.
     */
    public final boolean hasPendingEdit() {

        return hasPendingEdit;
    }

    /**
     * @return ReferenceInserter
     */
    public final ReferenceInserter getSelectionState() {

        // First call creates the inserter with a null second argument; every later call returns
        // that same instance.
        if (selectionState == null) {
            selectionState = new ReferenceInserter(this, null);
        }
        return selectionState;
    }

    public final CellEditorView getSheetView() {
        // Casts whatever the superclass reports as the current view, so it fails with a
        // ClassCastException if that is not a CellEditorView.
        return (CellEditorView) getCurrentView();
    }

    /**
     * setupCalcSheetViewChild
     */
    protected final void setupChildren() {
        // Components are added under string constraints such as SHEET_INDEX and SHEETVIEW_MAIN,
        // which place each one in the container's layout.
        sheetIndex = new SheetMouseHandler(this);
        add("SHEET_INDEX", sheetIndex);

        setSheetTabBar(new SheetTabBar(this));
        add("SHEET_TAB", getSheetTabBar());

        // The two boolean flags differ per pane: lower right false/false, upper right true/false,
        // lower left false/true, and the main pane at index 3 true/true.
        sheetViews = new CellEditorView[4];
        sheetViews[0] = new CellEditorView(this, false, false);
        add("SHEETVIEW_LOWER_RIGHT", sheetViews[0]);
        sheetViews[1] = new CellEditorView(this, true, false);
        add("SHEETVIEW_UPPER_RIGHT", sheetViews[1]);
        sheetViews[2] = new CellEditorView(this, false, true);
        add("SHEETVIEW_LOWER_LEFT", sheetViews[2]);
        sheetViews[3] = new CellEditorView(this, true, true);
        add("SHEETVIEW_MAIN", sheetViews[3]);

        columnHeaders = new CalcCellView[2];
        // Each header follows one pane: the sub column header follows the upper-right pane, the
        // sub row header the lower-left pane, and both main headers follow the main pane.
        columnHeaders[0] = new CalcCellView(sheetViews[1]);
        columnHeaders[0].setName("Sub_ColIndex");
        add("SUB_COL_HEADER", columnHeaders[0]);
        columnHeaders[1] = new CalcCellView(sheetViews[3]);
        columnHeaders[1].setName("Main_ColIndex");

        rowHeaders = new CalcSheetView2[2];
        rowHeaders[0] = new CalcSheetView2(sheetViews[2]);
        rowHeaders[0].setName("Sub_RowIndex");
        add("SUB_ROW_HEADER", rowHeaders[0]);
        rowHeaders[1] = new CalcSheetView2(sheetViews[3]);
        rowHeaders[1].setName("Main_RowIndex");
        add("MAIN_ROW_HEADER", rowHeaders[1]);

        add("MAIN_COL_HEADER", columnHeaders[1]);
        
        // 리스너를 등록한다.
        CharAttributeUtil.install(this);
        
        // Registers this view with the master pane's text control manager, cast to
        // TextControlManager.
        TextControlManager bmanager = (TextControlManager) getMasterView().getTextControl().getControlManager();
        bmanager.register(this);
    }

    public final CalcWindow getCalcWindow() {
        // Returns the registry's active frame, which is not necessarily the frame of this view,
        // cast to CalcWindow.
        return (CalcWindow) CalcViewRegistry.getActiveFrame();
    }

    /**
     * Hides the selection outline, selects and then activates the sheet, and turns the outline
     * back on. Only then does showSheet move the panes to the index the document reports as
     * active. A sheet whose type code is 2 also has its content attached to this view before
     * activation.
     */
    public final void changeSheet(int index) {

        CalcDocument dc = (CalcDocument) getBook();
        
        //선택영역 구분선 제거
        setSelectionVisible(false);

        dc.selectSheet(index);
        
        ActiveSheet m = getBook().getSheet(index);
        if (m.getSheetType() == 2) {
            m.getSheetContent().attach(this);
        }
        
        dc.activateSheet(index);
        
        //선택 구분선 복원
        setSelectionVisible(true);

        //selection 을 잡는다.
        showSheet(dc.getActiveSheetIndex());
    }

    /**
     * The shape undo is recorded before deletion so the sheet's shapes still exist when captured.
     * After deletion the panes, tabs and sheet selection model all follow whichever sheet the
     * document made active.
     */
    public final void deleteActiveSheet() {

        // 시트 삭제전 Shape 삭제관련 undo 를 먼저 등록한다.
        getCalcWindow().getActiveUndoManager().addShapeUndo(getActiveSheet());

        CalcDocument jx = (CalcDocument) getBook();
        // The index is read before deletion. Afterwards the selection model is pointed at the
        // active index after deletion.
        int index = jx.getActiveSheetIndex();
        // 시트삭제
        jx.deleteActiveSheet();

        showSheet(jx.getActiveSheetIndex());
        ((SheetTabBar) getSheetTabBar()).refreshTabs();

        jx.getSheetSelectionModel().setSheet(jx.getActiveSheetIndex());
    }

    public final void insertSheet() {

        // Inserts the sheet, then shows whichever index the document now reports as active and
        // refreshes and repaints the tabs.
        CalcDocument jx = (CalcDocument) getBook();

        jx.insertNewSheet();
        showSheet(jx.getActiveSheetIndex());
        ((SheetTabBar) getSheetTabBar()).refreshTabs();
        getSheetTabBar().repaint();
    }

    /**
     * Changes only the document's tab selection and repaints the tab bar; the panes keep showing
     * the same sheet.
     */
    public final void toggleSheetSelection(int index) {
        CalcDocument jx = (CalcDocument) getBook();

        jx.toggleSheetSelection(index);
        getSheetTabBar().repaint();
    }

    /**
     * The shape undo is recorded for the active sheet before deletion; afterwards the panes show
     * the document's first selected sheet.
     */
    public final void deleteSelectedSheets() {

        CalcDocument jx = (CalcDocument) getBook();

        // 시트 삭제전 Shape 삭제관련 undo 를 먼저 등록한다.
        getCalcWindow().getActiveUndoManager().addShapeUndo(getActiveSheet());

        jx.deleteSelectedSheets();

        showSheet(jx.getFirstSelectedIndex());

        ((SheetTabBar) getSheetTabBar()).refreshTabs();
        getSheetTabBar().repaint();
    }

    /**
     * Unlike changeSheet, this only activates the index and shows it, with no selectSheet call,
     * content attach or outline toggling.
     */
    public final void switchSheet(int index) {

        CalcDocument jx = (CalcDocument) getBook();

        jx.setActiveSheet(index);
        showSheet(index);
        getSheetTabBar().repaint();
    }

    /**
     * The marker is drawn after the children so it appears on top of the panes and the tab bar.
     */
    protected void paintChildren(final Graphics g) {

        super.paintChildren(g);

        paintSheetMarker(g);
    }

    /** 시트 탭 위에 현재 위치를 가리키는 화살표를 그린다. */
    private final void paintSheetMarker(final Graphics g) {

        // The tip sits 2 px above the tab bar's top, with the bar assumed to lie at the bottom of
        // this view. With a view 500 px high, a bar 20 px high and marker x 100, yBase is 478 and
        // the points are (100,478), (97,474) and (103,474), a downward arrow 6 px wide and 4 px
        // tall.
        SheetTabBar stbar = (SheetTabBar) getSheetTabBar();

        if (stbar.isMarkerVisible()) {

            int xCenter = stbar.getMarkerX();
            int yBase = getHeight() - stbar.getHeight() - 2;
            int wid = 3;
            int hei = 4;
            Polygon p = new Polygon();
            p.addPoint(xCenter, yBase);
            p.addPoint(xCenter - wid, yBase - hei);
            p.addPoint(xCenter + wid, yBase - hei);

            g.setColor(Color.black);
            g.fillPolygon(p);
        }
    }

    /**
     * Only visible panes repaint their cells, so hidden split panes cost nothing.
     */
    public final void repaintSheetViews() {
        for (int i = 0; i < 4; i++) {
            CellEditorView v = (CellEditorView) sheetViews[i];
            if (v.isVisible()) {
                v.repaintCells();
            }
        }
    }
    
    /**
     * 선택된 셀에 주어진 텍스트를 삽입한다.
     * 
     * @param text
     */
    public final void insertText(String text) {

        // Inserts into the master pane and then collapses the selection at text length minus one.
        // For "SUM(" (length 4) the caret goes to 3, null gives 0, and an empty string gives -1.
        insertText(getMasterView(), text);

        int pt = 0;
        if (text != null) {
            pt = text.length() - 1;
        }
        selectText(pt, pt);
    }

    /**
     * 선택된 셀에 주어진 텍스트를 삽입한다.
     * 
     * @param cellEditor
     * @param text
     */
    public final void insertText(CalcEditTextPane cellEditor, String text) {

        // 문서가 없으면 수행하지 않는다.
        if (getBook() == null) { return;}

        // The master pane's text component is used for the selection state whichever editor
        // receives the text.
        JTextComponent textField = getMasterView().getTextControl().getTextComponent();

        // selectionState의 정보와 현재선택된 범위를 맞추는 작업이다.
        getSelectionState().attach(textField, false);

        // The selection state was attached first so the reference inserter agrees with the current
        // selection before the superclass inserts the text.
        super.insertText(cellEditor, text);

        b: {
        }
        // Formula restoring acts only when text is null; afterwards the formula listener is
        // updated in every case.
        restoreFormulaText(text);
        FormulaDocumentListener.updateFormulaOf(documentListener, null);
    }

    /**
     * 셀 안의 공식을 CellEditor에 재설정한다.
     * 
     * @param text null이 아닌 경우 아무 작업도 하지 않는다.
     */
    private void restoreFormulaText(String text) {

        // Acts only when the active cell is a CalcCell that holds a formula and the document also
        // treats it as a formula cell. The formatted formula is written into the current pane of
        // the active window's book view, not necessarily this view.
        CellEditorView csv = (CellEditorView) getMasterView();
        CalcDocument cx = (CalcDocument) getBook();
        NumericValue cell = csv.getActiveCellValue();

        if (text == null && cell instanceof CalcCell &&
            ((CalcCell) cell).getFormula() != null) {

            CalcCell ccell = (CalcCell) cell;

            if (cx.isFormulaCell(ccell)) {

                final String formulaText = cx.getFormulaManager().getFormatter()
                        .format(ccell);

                CalcWindow cframe = getCalcWindow();
                CalcEditTextPane spanel = (CalcEditTextPane) cframe.getBookView().getCurrentView();
                JTextComponent field = spanel.getTextControl().getTextComponent();
                int caret = field.getCaretPosition();
                field.setText(formulaText);
                // The caret moves one step left and is clamped to the new text: old caret 5 with
                // "=A1" gives 4, then 3; old caret 0 stays 0.
                caret = Math.max(0, caret-1);
                // 캐럿이 공식 길이를 넘지 않도록 한다.
                if (formulaText.length() < caret)
                {
                    caret = formulaText.length();
                }
                field.setCaretPosition(caret);
            }
        }
    }

    /** Formula의 Parse시 Error가 발생했을 경우, 처리 */
    public final void handleParseError(Exception e) {

        // The cast requires a ParseError; showError checks the type before calling here. A message
        // id of -1 makes the whole method do nothing.
        ParseError pe = (ParseError) e;
        int errorCode = pe.getMsgId();
        int beginIndex = pe.getBeginIndex();
        int endIndex = pe.getEndIndex();

        TextStyleControl fpanel = getSheetView().getTextControl();
        if (errorCode != -1) {
            // Captured before the text control is made visible, so the branch below depends on the
            // state the error arrived in.
            boolean isEditing = fpanel.isEditing();

            // visible 처리한다.
            if (!fpanel.isVisible()) {
                fpanel.setVisible(true);
            }

            CalcViewFrame frame = getFrame();
            showParseError((Component) frame, pe);

            // Outside cell editing, focus goes to the formula bar's text area and the error span
            // is selected there; a begin or end of -1 means no known position, so nothing is
            // selected.
            if (!isEditing) {
                if (DebugFlags.DEBUG) {
                    System.out.print(beginIndex);
                    System.out.print(" : ");
                    System.out.println(endIndex);
                }

                if (frame instanceof CalcWindow) {
                    // 에러 위치를 선택한다.
                    FormulaEditPane fep;
                    fep = ((CalcDocumentView) ((CalcWindow) frame)
                            .getMainBean()).getController();

                    fep.getTextArea().requestFocus();

                    if (beginIndex != -1 && endIndex != -1) {
                        fep.selectRange(beginIndex, endIndex);
                    }
                }
            }

            // Queued on the event thread so focus returns to the editor after the current event,
            // including the message box, has finished.
            SwingUtilities.invokeLater(new EditorFocusRunnable(this, fpanel));
        }
    }

    /**
     * A formula that does not parse shows its parse error message and, in the edit it goes back
     * to, the characters in error selected; other errors as the edit view shows them.
     */
    public void showError(Exception e) {
        // handleParseError returns without action for a message id of -1, but the cell-editor
        // selection below still happens if a span is known.
        if (e instanceof ParseError) {
            handleParseError(e);
            ParseError pe = (ParseError) e;
            TextStyleControl control = getSheetView().getTextControl();
            if (control.isEditing() && pe.getBeginIndex() != -1 && pe.getEndIndex() != -1) {
                control.select(pe.getBeginIndex(), pe.getEndIndex());
            }
        } else {
            super.showError(e);
        }
    }

    /* 에러메시지박스 처리한다. */
    public static final void showParseError(Component parent, ParseError pe) {
        // Message text comes from UiResources by message id, and the title from the active frame,
        // which must not be null; the parent component is passed separately.
        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        MessageBox.showMessage(parent, UiResources.getParseErrorMessage(pe.getMsgId()), frame.getApplicationName(), 0);
    }
    
    public void handleKeyCommand(KeyCommandEvent kcEvent)
    {
        // Any tab renaming and reference mode on the sheet tab bar are switched off before the
        // superclass handles the command.
        SheetTabBar stb = (SheetTabBar) getSheetTabBar();
        
        if (stb.isEditing()) // if editing at SheetBar
        {
            stb.setEditing(false);
        }
        stb.setReferenceMode(false);
        
        super.handleKeyCommand(kcEvent);
        
        // 셀선택 공식선택을 초기화한다.
        if ( getCurrentSheet() != null ) {
            setCurrentSheet((RangeList) null);
        }
        clearPendingReference();
    }
    
    public void commitEdit() {
        // Returning to the sheet the pick started from must happen before the superclass commits,
        // and likewise before it cancels below.
        endSheetSelection();
        super.commitEdit();
    }

    public void cancelEdit() {
        endSheetSelection();
        super.cancelEdit();
    }

    /** A reference picked on another sheet: back to the sheet of the edit before it ends. */
    private void endSheetSelection() {
        SheetTabBar stb = (SheetTabBar) getSheetTabBar();
        // Only a tab-bar pick in progress is undone: all three flags are reset and the tab at the
        // drag start index is selected again.
        if (stb.isSelecting()) {
            stb.setSelecting(false);
            stb.setRenaming(false);
            stb.setReferenceMode(false);
            stb.selectSheet(stb.getDragStartIndex());
        }
    }

    public void resetEditState() {

        // Mirrors handleKeyCommand: tab editing and reference mode end before the superclass
        // reset, and the reference state is cleared after it.
        SheetTabBar stb = (SheetTabBar) getSheetTabBar();
        if (stb.isEditing()) { // if editing at SheetBar
            stb.setEditing(false);
        }
        stb.setReferenceMode(false);
        super.resetEditState();
        
        // 셀선택 공식선택을 초기화한다.
        if ( getCurrentSheet() != null ) {
            setCurrentSheet((RangeList) null);
        }
        clearPendingReference();
    }
    
    public final void setTextControlsVisible(boolean visible) {
        // Shows or hides the text controls of all four panes together.
        for (int i = 0; i < 4; i++) {
            getTextPaneAt(i).getTextControl().setVisible(visible);
        }
    }
    
    /**
     * 현재 입력에 사용되는 텍스트 컴포넌트를 찾는다.
     * @return {@link JTextComponent}
     */
    public final JTextComponent getActiveTextComponent() {

        JTextComponent tcf = null;
        // Priority order: the formula bar's text area when it has edit focus; else, while a cell
        // is edited, the window's focus owner if it is a text component, otherwise the active
        // pane's editor. Returns null when neither the formula bar nor cell editing applies.
        FormulaEditPane fpanel = ((CalcDocumentView) getCalcWindow()
                .getMainBean()).getController();
        
        //공식선택
        if (fpanel.hasEditFocus()) {

            tcf = fpanel.getTextArea();
        }
        //셀에디팅
        else if (isEditing()) {

            Component com = null;
            if(getCalcWindow() instanceof Window) {
                com = ((Window)getCalcWindow()).getFocusOwner();
            }
            
            if (com instanceof JTextComponent) {
                tcf = (JTextComponent)com;
            } else if (isEditing()) {
                tcf = getSheetView().getTextControl().getTextComponent();
            }
        }
        return tcf;
    }
    
    public void refresh() {
        // Delegates to the inherited edit controller.
        editController.refresh();
    }
    
    @Override
    protected boolean isAutoScrollEnabled() {
        // Auto-scroll is always on for sheet panes.
        return true;
    }
    
    /**
     * 해당 뷰의 편집 가능 여부를 반환한다.
     */
    public boolean isViewEditable() {
        // Always false, whatever the view's state.
        return false;
    }
    
    public void resetView() {
        // After the superclass reset, the pending reference is dropped, which also clears its
        // highlights.
        super.resetView();
        //데이터 초기화한다.
        setPendingReference((CellRangeList)null);
    }

    public final void propertyChange(PropertyChangeEvent pe) {
        // The superclass sees every event first. The first two checks stand alone, while the rest
        // form one chain on the property name. Any property that ViewUtils counts as modifying
        // marks the book modified at the end, whichever branch ran.
        super.propertyChange(pe);

        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        String type = pe.getPropertyName();
        
        if (type == "activeWindow") {
            updateDrawingControls();
        }
        if (type == "activeBook") {

            updateDrawingControls();

            // The controls are updated at once, and the remaining work for the new active book is
            // queued to run later on the event thread.
            SwingUtilities.invokeLater(new ActiveBookUpdateTask(this, frame));
        }
        if (ViewUtils.isSheetProperty(type)) {
            CalcBook calcBook = getBook();
            if (calcBook != null) {
                SheetDocument calcSheet = (SheetDocument) calcBook.getSelectedSheet();
                // Each sheet change re-registers this view as the selection listener of the newly
                // selected sheet.
                calcSheet.setSelectionListener(this);

                if (isEditing() && getCurrentSheet() != null) {
                    RangeList sel = getCurrentSheet();
                    // A reference pick in progress follows the sheet change: the list gets the new
                    // sheet index and its first range becomes the active one.
                    sel.setSheetIndex(calcSheet.getSheetIndex());
                    sel.setActiveRange(sel.getRange(0));
                }
            }
            updateInputMap();
        } else if (type == "beforeSave" ||
                type == "beforeBookClose") {
            // A "silently" new value makes prepareForSave skip starting formula input; shape
            // anchors are refreshed either way.
            if (pe.getNewValue() == "silently") {
                prepareForSave(true);
            } else {
                prepareForSave(false);
            }
        } else if (type == "formulaSelection") {

            RangeList sel = getCurrentSheet();
            // With no reference being picked, the pending reference and its highlight are cleared.
            if (sel == null) {
                CellEditorView csv = (CellEditorView) getCurrentView();
                setPendingReference((CellRangeList)null);
            } else {
                // The editor text component is set as the target before the reference is inserted.
                getSelectionState().setEditComponent(getMasterView().getTextControl().getTextComponent());
                getSelectionState().insertRange(sel);
            }
        } else if (type == "undoStackModified"
                || type == "undoManagerReplaced") {
            // Both conditions are re-evaluated together because either undo event can change both
            // availabilities.
            UndoAvailableCondition.INSTANCE.update();
            RedoAvailableCondition.INSTANCE.update();
        } else if (type == "shapeSelection") {
            updateInputMap();
            updateDrawingControls();
        } else if (type == "shapeListChanged") {
            updateInputMap();
            updateDrawingControls();
        } else if (type == "beforePrint") {
            // Printing refreshes shape anchors the same way saving does.
            updateShapeAnchors();
        } else if(type == "inputMode") {
        	updateDrawingControls();
        	EditModeCondition.INSTANCE.update();
        }

        if (ViewUtils.isModifyingProperty(type)) {
            markModified();
        }
    }

    /**
     * 진행 중인 공식선택 참조가 있으면 초기화한다.
     */
    private void clearPendingReference() {

        // Skips the setter when nothing is pending, because setPendingReference(null) always
        // clears the highlighter even when there is nothing to clear.
        CellRangeList range = getPendingReference();
        if (range != null) {
            setPendingReference((CellRangeList)null);
        }
    }
    
    /**
     * 현재 선택 대상에 맞는 InputMap을 설정한다.
     */
    private void updateInputMap() {

        // Does nothing while no frame is active.
        CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
        if (frame != null) {
            Object cs = frame.getSelection();

            // The WHEN_FOCUSED map is the one that updateUI fills through
            // getInputMap(). A cell-range selection uses the sheet bindings, a chart view keeps
            // whichever map is installed, and any other selection uses the edit bindings.
            if (cs instanceof RangeList) {
                if (activeKeyMap != sheetKeyMap) {
                    setInputMap(WHEN_FOCUSED, sheetKeyMap);
                    activeKeyMap = sheetKeyMap;
                }
            } else if (cs instanceof com.tf.chartview.ChartView) {
                // 차트뷰라면 입력처리를 하지 않음.
            } else {
                if (activeKeyMap != editKeyMap) {
                    setInputMap(WHEN_FOCUSED, editKeyMap);
                    activeKeyMap = editKeyMap;
                }
            }
        }
    }

    private void prepareForSave(boolean silently) {
        // A save that is not silent first puts an active cell edit into formula input; anchors of
        // every sheet are refreshed in all cases.
        if (isEditing() && !silently) {
            prepareFormulaInput();
        }
        updateShapeAnchors();
    }

    /**
     * 모든 시트의 도형 위치 정보를 갱신한다.
     */
    private void updateShapeAnchors() {

        // Expects a loaded book. One viewport is made per sheet that has shapes and reused for
        // each shape on it; sheets without shapes are skipped.
        CalcBook cx = getBook();
        int n = cx.getSheetCount();
        for (int i = 0; i < n; i++) {
            ActiveSheet m = cx.getSheet(i);
            IShapeList list = m.getShapeList();
            int count = list.getShapeCount();
            if (count > 0) {
                SheetViewport view = new SheetViewport();
                view.setSheet(m);
                for (int j = 0; j < count; j++) {
                    DrawingShape s = list.getShape(j);
                    updateShapeAnchor(view, s);
                }
            }
        }
    }

    private void updateShapeAnchor(ViewportModel model, DrawingShape s) {

        // A rotated shape gets a new anchor from its rotated bounds. Negative angles are raised by
        // 360 until non-negative, so -450 becomes -90 and then 270; angles of 360 or more are left
        // unchanged.
        double angle = s.getRotation();
        if (angle != 0) {
            while (angle < 0) {
                angle += 360;
            }
            CoordinateConverter cc = com.tf.ccfilter.ShapeAnchorUtil.rotatedAnchor(model, angle, s);
            s.setProperty(CoordinateConverter.ANCHOR, cc);
        }
        // A group stores its own converted bounds as GROUP_ANCHOR, and each direct child is
        // handled by updateChildAnchor in the group's child viewport.
        if (s instanceof GroupShape) {
            Rectangle msr = model.getBounds(s);
            int sx = com.tf.xcom.util.UnitConverter.convert(msr.x);
            int sy = com.tf.xcom.util.UnitConverter.convert(msr.y);
            int wid = com.tf.xcom.util.UnitConverter.convert(msr.width);
            int hei = com.tf.xcom.util.UnitConverter.convert(msr.height);
            Rectangle mr = new Rectangle(sx, sy, wid, hei);
            s.setProperty(CoordinateConverter.GROUP_ANCHOR, mr);

            GroupShape ss = (GroupShape) s;
            for (int i = 0; i < ss.getChildCount(); i++) {
                DrawingShape _s = ss.getChild(i);
                updateChildAnchor(model.getChildViewport(ss), _s);
            }
        }
    }

    private void updateChildAnchor(ViewportModel model, DrawingShape shape) {

        // Children follow a different rule than top-level shapes. The raw angle goes to
        // RotationUtil.needsSwap, and only when it says so does the child get an ANCHOR, built
        // from its bounds after RotationUtil.swap and unit conversion.
        double angle = shape.getRotation();
        if (RotationUtil.needsSwap(angle)) {
            Rectangle r = model.getBounds(shape);
            RotationUtil.swap(r);
            int sx = com.tf.xcom.util.UnitConverter.convert(r.x);
            int sy = com.tf.xcom.util.UnitConverter.convert(r.y);
            int wid = com.tf.xcom.util.UnitConverter.convert(r.width);
            int hei = com.tf.xcom.util.UnitConverter.convert(r.height);
            Rectangle mr = new Rectangle(sx, sy, wid, hei);
            shape.setProperty(CoordinateConverter.ANCHOR, mr);
        }

        // Nested groups recurse the same way, each using its own child viewport, so anchors are
        // set at every depth.
        if (shape instanceof GroupShape) {

            Rectangle msr = model.getBounds(shape);
            int sx = com.tf.xcom.util.UnitConverter.convert(msr.x);
            int sy = com.tf.xcom.util.UnitConverter.convert(msr.y);
            int wid = com.tf.xcom.util.UnitConverter.convert(msr.width);
            int hei = com.tf.xcom.util.UnitConverter.convert(msr.height);
            Rectangle mr = new Rectangle(sx, sy, wid, hei);
            shape.setProperty(CoordinateConverter.GROUP_ANCHOR, mr);

            GroupShape ss = (GroupShape) shape;
            for (int i = 0; i < ss.getChildCount(); i++) {
                DrawingShape _s = ss.getChild(i);
                updateChildAnchor(model.getChildViewport(ss), _s);
            }
        }
    }

    private void prepareFormulaInput() {
        // A plain delegate used by prepareForSave.
        startFormulaInput();
    }

    /**
     * 문서를 수정됨 상태로 표시한다.
     */
    public void markModified() {
        // Acts only on the change from unmodified to modified; further calls do nothing while the
        // Modified flag stays set.
        BookDocument bookDoc = getBookDocument();

        if (!bookDoc.getBoolean("boolean Modified", false)) {
            bookDoc.setBoolean("boolean Modified", true);
            // Ignorable is cleared together with setting Modified.
            bookDoc.setBoolean("boolean Ignorable", false);

            if (Platform.isMacOS()) {
                getRootPane()
                        .putClientProperty("windowModified", Boolean.TRUE);
            }
            byte exeMode = getFrame().getExecutionMode();
            // Outside applet mode the autosave scheduler is told of the change; the window title
            // is updated in every case.
            if (!HelpManager.isAppletMode()) {
                getBookController().getDocumentManager().notifyModified();
            }
            CalcViewer.updateTitle(getFrame());

            // In applet mode with an execution mode other than 4, the applet is also flagged
            // modified, with a save path built from the book document.
            if (HelpManager.isAppletMode() && exeMode != 4) {
                AppletManager.setModified(((CalcApplet) getFrame())
                        .getApplet(), true, AutoSaver.buildSavePath(false, bookDoc));
            }
        }
    }

    /**
     * 도형 선택 상태에 따라 그리기 도구와 색 선택 도구의 사용 가능 여부를 갱신한다.
     */
    private void updateDrawingControls() {

        // Returns early when there is no window or this view is not active. Otherwise it first
        // refreshes the delete, font and font-size actions, then sets up the color choosers only
        // if a toolbar named "Drawing" is found.
        Container frame = (Container) getCalcWindow();
        if (frame == null) { return;}

        if (!isViewActive()) { return;}

        IShapeList list = getBook().getSelectedSheet().getShapeList();

        CalcViewDeleteAction.INSTANCE.update();

        CalcViewFontAction.INSTANCE.update();

        FontSizeAction.INSTANCE.update();

        DrawingToolBar sfrm = (DrawingToolBar)
        ViewUtils.findComponent(frame, "Drawing");
        if (sfrm != null) {


            FormattingToolBar formatroot = (FormattingToolBar)
            ViewUtils.findComponent((Container) getCalcWindow(), "Formatting");
            TFColorChooser foreColor = (TFXColorChooser)
            ViewUtils.findComponent(formatroot, "FillColorChooserInFormatting");

            TFColorChooser sheetFillColor = (TFXColorChooser)
            ViewUtils.findComponent(sfrm, "FillColorChooserInDrawing");
            TFColorChooser fontForeColor = (TFColorChooser)
                ViewUtils.findComponent(formatroot,
                                        "FontColorChooserInFormatting");
            TFColorChooser sheetFontForeColor = (TFColorChooser)
                ViewUtils.findComponent(sfrm,
                                        "FontColorChooserInDrawing");

            TFColorChooser sheetLineColor = (TFColorChooser)
                        ViewUtils.findComponent(sfrm, "LineColorChooserInDrawing");
            
            // These defaults apply when shapes are selected; with no shape selected, 1 and 2 are
            // used instead.
            int def = 41;
            int dlen = 10;
            
            if(list.getSelectionCount() == 0)
            {
                def = 1;
                dlen = 2;
            }
            
            // Both fill choosers, one on each toolbar, get selection mode 1 and the same defaults;
            // the font and line choosers are not changed here.
            sheetFillColor.setSelectionMode(1);   
            sheetFillColor.setDefaultIndex(def);
            sheetFillColor.setDefaultLength(dlen);

            foreColor.setSelectionMode(1);   
            foreColor.setDefaultIndex(def);
            foreColor.setDefaultLength(dlen);

            CalcViewFrame cvf = CalcViewRegistry.getActiveFrame();
            // Drawing tools are on only when no cell is being edited and DrawingEnabledCondition
            // holds.
            if (!isEditing() && DrawingEnabledCondition.INSTANCE.isSatisfied()) {   
                sfrm.setDrawingEnabled(true);
                ActionMap am = cvf.getActionMap();
                InsertPicture.setActionsEnabled(am, true);  
                
                // 글상자 입력가능하도록
                Action action = am.get("ADDTEXT");
                // The ADDTEXT action is expected in the frame's action map and is enabled whenever
                // drawing is.
                action.setEnabled(true);
                
                InsertPicture.updateActions(am, (list.getSelectedShapes()));

                ShapeList shapeList = list.getSelectedShapes();
                // With no shape selected, the choosers follow cell formatting. All are off if
                // formatting is not allowed; otherwise the fill choosers are on only outside cell
                // editing, the font choosers are on, and the line chooser is off.
                if (shapeList.getShapeCount() == 0) {
                    if (!FormattingEnabledCondition.INSTANCE.isSatisfied()) {
                        foreColor.setEnabled(false);
                        fontForeColor.setEnabled(false);
                        sheetFillColor.setEnabled(false);
                        sheetFontForeColor.setEnabled(false);
                        sheetLineColor.setEnabled(false);
                    } else {
                        if (isEditing()) {
                            foreColor.setEnabled(false);
                            sheetFillColor.setEnabled(false);
                        } else {
                            foreColor.setEnabled(true);
                            sheetFillColor.setEnabled(true);
                        }
                        fontForeColor.setEnabled(true);
                        sheetFontForeColor.setEnabled(true);

                        sheetLineColor.setEnabled(false);
                    }

                } else if (containsChart(shapeList)) {

                    // A selection holding a chart disables all five choosers.
                    foreColor.setEnabled(false);
                    fontForeColor.setEnabled(false);
                    sheetFillColor.setEnabled(false);
                    sheetFontForeColor.setEnabled(false);
                    sheetLineColor.setEnabled(false);
                } else {
                    // canFill is true only for a single selected shape with an editable text
                    // format, or a single group whose direct children include one; deeper nesting
                    // is not searched.
                    boolean canFill = false;
                    if (shapeList.getShapeCount() == 1) {
                        ShapeInfo info;
                        if (shapeList.getShape(0) instanceof GroupShape) { // 그룹 도형은 하위 도형들을 검사한다.
                            ShapeList shapeList2 = ((GroupShape) shapeList.getShape(0)).getChildren();
                            for (int i = 0; i < shapeList2.getShapeCount(); i++) {
                                info = getCurrentView()
                                		.getShapeInfo(shapeList2.getShape(i));
                                if (info.getTextFormat() != null && info.getTextFormat().isEditable()) {
                                    canFill = true;
                                    break;
                                }
                            }
                        } else {
                            info = getCurrentView().getShapeInfo(shapeList.getShape(0));

                            if (info.getTextFormat() != null && info.getTextFormat().isEditable()) {
                                canFill = true;
                            }
                        }
                    }

                    // A text shape enables font and line colors and disables fill; any other shape
                    // enables fill and line and disables font colors.
                    if (canFill) {
                        foreColor.setEnabled(false);
                        fontForeColor.setEnabled(true);
                        sheetFillColor.setEnabled(false);
                        sheetFontForeColor.setEnabled(true);
                        sheetLineColor.setEnabled(true);

                    } else {
                        foreColor.setEnabled(true);
                        fontForeColor.setEnabled(false);
                        sheetFillColor.setEnabled(true);
                        sheetFontForeColor.setEnabled(false);
                        sheetLineColor.setEnabled(true);

                    }
                }

            } else {
                // With drawing off, the picture actions are disabled and the choosers follow the
                // same formatting rules as the no-shape case above.
                sfrm.setDrawingEnabled(false);
                ActionMap am = cvf.getActionMap();
                InsertPicture.setActionsEnabled(am, false);

                if (!FormattingEnabledCondition.INSTANCE.isSatisfied()) {
                    foreColor.setEnabled(false);
                    fontForeColor.setEnabled(false);
                    sheetFillColor.setEnabled(false);
                    sheetFontForeColor.setEnabled(false);
                    sheetLineColor.setEnabled(false);
                } else {
                    if (isEditing()) {
                        foreColor.setEnabled(false);
                        sheetFillColor.setEnabled(false);
                    } else {
                        foreColor.setEnabled(true);
                        sheetFillColor.setEnabled(true);
                    }
                    fontForeColor.setEnabled(true);
                    sheetFontForeColor.setEnabled(true);

                    sheetLineColor.setEnabled(false);
                }
            }
        }
    }

    /**
     * 도형 목록에 차트를 담은 도형이 있는지 판단한다.
     * 
     * @param shapeList
     * @return 차트의 유무
     */
    private static boolean containsChart(IShapeList shapeList) {
        // A null list returns false. Only top-level shapes are checked, and a ChartShape counts
        // only when its content is a ChartView.
        if (shapeList == null) { return false; }

        int count = shapeList.getShapeCount();
        for (int i = 0; i < count; i++) {
            DrawingShape shape = shapeList.getShape(i);
            if (shape instanceof ChartShape) {
                if (((ChartShape) shape).getContent() instanceof com.tf.chartview.ChartView) { return true; }
            }
        }
        return false;
    }

    /**
     * 셀 편집 중 입력이 '='로 시작하지 않으면 공식 입력을 시작한다.
     */
    public void startFormulaInput() {
        CellEditorView cevf = getSheetView();
        // Does nothing outside cell editing, and leaves text that already starts with "="
        // unchanged.
        if (!isEditing()) { return;}

        TextStyleControl fpanel = cevf.getTextControl();

        if (!fpanel.getText().startsWith("=")) {
            fpanel.beginFormula();
        }
    }

    /**
     * 선택영역를 갱신할때 발생하는 이벤트처리한다.
     * @param range
     */
    public void fireSelectionChange(RangeList range) {
        CalcPropertyEvent p;
        // Passing the active sheet's own selection sends the event name "selction"; any other
        // range is sent as "formulaSelection", the name propertyChange handles. Old value null,
        // new value the range.
        if (getActiveSheet().getSelection() == range) {
            p = new CalcPropertyEvent(this, "selction", 
                                                null, range);
        } else {
            p = new CalcPropertyEvent(this, "formulaSelection", 
                                                null, range);
        }
        
        CalcViewRegistry.getActiveFrame().propertyChange(p);
    }

    /**
     * 해당 Action 에서 Enable 상태를 가질 조건 (동작 가능 조건)
     */
    public boolean isShapeActionEnabled() {
        // A memo preference of 0 enables shape actions unconditionally; otherwise they need a
        // shape selection or an active insert-shape handler.
        if (CalcPreferences.getMemo() == 0)
        {
            return true;
        }
        
        boolean enable = true;

        ShapeSelectionHandler handler = 
            ((CalcDocumentView) getMainBean()).getShapeSelectionHandler();

        // 도형이 선택되어 있는 경우
        if (handler.getSelectionModel().hasSelection()) {
            enable = true;
        }
        // 삽입하기 위한 도형이 선정되어 있기만 한 경우라면,
        else if (handler.getActiveHandler() instanceof InsertShapeHandler) {

            enable = true;
        } else {
            enable = false;
        }
        return enable;
    }
    
    protected ActionMap getViewActionMap() {
        // Every sheet view shares this one action map instance.
        return CalcActionMap.instance;
    }

    /**
     * @see CVClipboard
     */
    public CcDocumentRowRange getFirstRange() {
        return firstRange;
    }

    /**
     * @see CVClipboard
     * @param range
     */
    public void setFirstRange(CcDocumentRowRange range) {
        // Stored as given with no check; null is accepted for this and the other two ranges.
        this.firstRange = range;
    }

    /**
     * @see CVClipboard
     */
    public CcDocumentRowRange getSecondRange() {
        return secondRange;
    }

    /**
     * @see CVClipboard
     * @param range
     */
    public void setSecondRange(CcDocumentRowRange range) {
        this.secondRange = range;
    }

    /**
     * @see CVClipboard
     * @param range
     */
    public void setThirdRange(CcDocumentRowRange range) {
        this.thirdRange = range;
    }

    /**
     * @see CVClipboard
     */
    public CcDocumentRowRange getThirdRange() {
        return this.thirdRange;
    }

    /**
     * 셀 편집 중 시트 탭에서 참조할 시트를 선택한다.
     */
    public void selectReferenceSheet(int mode) {

        // Works only during cell editing. With no reference pick in progress, it starts a formula
        // in the master pane instead of inserting anything.
        if (isEditing()) {

            TextStyleControl fpc = getMasterView()
                    .getTextControl();

            SheetTabBar bar = (SheetTabBar) getSheetTabBar();
            if (!getSelectionState().isEditingReference() && !hasCurrentSheet()) {
                fpc.beginFormula();
            } else {
                // Tab editing and reference mode are switched on so the tab bar keeps collecting
                // the reference.
                if (!bar.isEditing()) {
                    bar.setEditing(true);
                }
                bar.setReferenceMode(true);
                e: {
                }
                // The pane editors are shown only when the tab bar's selected index equals the
                // given mode, which is also passed as both arguments of insertReference.
                setTextControlsVisible(bar.getSelectedIndex() == mode);
                
                getSelectionState().insertReference(mode, mode);
            }
        }
    }

    /**
     * One dialog is reused for find and replace; null until one of the show methods first creates
     * it.
     */
    private FindReplaceDialog sheetDialog;

    /**
     * Three cases: with no dialog one is created, packed and centred on the frame. A dialog in
     * find mode is shown again, re-centred, only if hidden. A dialog in replace mode is disposed
     * and replaced by a new one at its old location, without packing.
     */
    public void showFindDialog() {
        if (sheetDialog == null) {
            sheetDialog = new FindReplaceDialog(false, getCalcWindow(), false);
            sheetDialog.pack();
            sheetDialog.setLocationRelativeTo((Component) getFrame());
            sheetDialog.setVisible(true);
        } else if(sheetDialog != null && !sheetDialog.isReplaceMode()) {
            
            if(!sheetDialog.isVisible()) {
                sheetDialog.pack();
                sheetDialog.setLocationRelativeTo((Component) getFrame());
                sheetDialog.setVisible(true);
            }
            
        } else {
            // 현재 dialog 의 위치 정보를 저장해 둔다.
            Point loc = sheetDialog.getLocation();
            // 현재 dialog 를 종료시킨다.
            sheetDialog.dispose();
            // 다시 dialog 를 생성한다.
            sheetDialog = new FindReplaceDialog(false,
                    getCalcWindow(), false);
            // 기존 위치 정보를 셋팅해준다.
            sheetDialog.setLocation(loc);
            sheetDialog.setVisible(true); 
        }
    }

    public void showReplaceDialog() {
        // A visible dialog just switches to its replace tab; otherwise any old dialog is disposed
        // and a new one is created, shown and switched.
        if (sheetDialog != null && sheetDialog.isVisible()) {
            sheetDialog.showReplaceTab();
        } else {
            if (sheetDialog != null) {
                sheetDialog.dispose();
            }
            sheetDialog = new FindReplaceDialog(false,
                    getCalcWindow(), false);
            sheetDialog.pack();
            sheetDialog.setLocationRelativeTo((Component) getFrame());
            sheetDialog.setVisible(true);
            sheetDialog.showReplaceTab();
        }
    }

    public void disposeFindDialog() {
        // Must follow one of the show methods; with no dialog the dispose call throws. Clearing
        // the field makes the next show create a new dialog.
        sheetDialog.dispose();
        sheetDialog = null;
    }
    
    public void setEditorView(CalcEditorView p_ev) {
        
        // The active shape handler is deactivated and reactivated against the new pane, before the
        // superclass switches, so shape editing follows the pane; reselecting the same pane skips
        // this.
        if(getEditorView() != p_ev) {
            ShapeSelectionHandler handler = ((DrawingMainBean)getMainBean()).getShapeSelectionHandler();
            ShapeHandler shandler = handler.getActiveHandler();
            
            if(shandler != null) {
                handler.deactivate(shandler);
                handler.activate(shandler, p_ev);
            } 
        }
        
        super.setEditorView(p_ev);
    }
    
    public boolean isCellEditable() {
        // Starts from the superclass answer, then refuses editing while a shape is being edited or
        // while the active sheet differs from the sheet whose cell is being edited.
        boolean isEditable = super.isCellEditable();
        
        if(isEditable) {
            ShapeSelectionHandler handler = ((CalcDocumentView) getMainBean()).getShapeSelectionHandler();
            ShapeHandler shapeHandler = handler.getActiveHandler();
            
            if(shapeHandler instanceof ShapeEditHandler) {
                return false;
                
            }
            
            // 편집 중인 시트와 활성 시트가 다르면 편집할 수 없다.
            if(isEditing()) {
                if(getActiveSheet().getSheetIndex() != getEditingSheetIndex()) {
                    return false;
                }
            }
        }

        return isEditable;
    }
    
    @Override
    protected CellDragHandler createDragHandler() {
        // These factory overrides supply sheet-specific drag, scroll-adjustment and mouse-wheel
        // handlers; the scroll handler uses the inherited row and column managers.
        return new SheetDragHandler();
    }
    
    @Override
    protected ScrollAdjustmentHandler createAdjustmentHandler() {
        return new SheetAdjustmentListener(this, rowManager, columnManager);
    }
    
    @Override
    protected CVWheelHandler createWheelHandler() {
        return new SheetWheelHandler(this);
    }

    public void markSaved()
    {
        // Unlike markModified, the macOS windowModified flag is reset only outside the applet
        // branch, and only when a root pane exists.
        super.markSaved();
        
        if (HelpManager.isAppletMode() && getFrame().getExecutionMode() != 4)
        {
            AppletManager.setModified(((CalcApplet) getFrame()).getApplet(), false, AutoSaver.buildSavePath(false, getBookDocument()));
        }
        else if (Platform.isMacOS() && getRootPane() != null)
        {
            getRootPane().putClientProperty("windowModified", Boolean.FALSE);
        }
    }
    
    private FunctionArgumentsDialog dialogHost;
    
    /**
     * @param dialog
     */
    public void setFunctionDialog(FunctionArgumentsDialog dialog) {
        // Keeps the dialog reference for getFunctionDialog; nothing else in this class reads it.
        dialogHost = dialog;
    }
    
    public FunctionArgumentsDialog getFunctionDialog() {
        return dialogHost;
    }
    
    @Override
    protected ScrollStateProvider createScrollStateResolver() {
    	// Sheet-specific scroll-state resolver bound to this view.
    	return new ScrollStateResolver(this);
    }
    
    protected ReferenceStateModel createReferenceState() {
        // Each call returns a new reference state.
        return new ReferenceState();
    }
    
    public DefaultReferenceFactory getRefDescriptor() {
        return refDescriptor;
    }
    
    public ReferenceParser getRefResolver() {
        return refResolver;
    }
    
    public FormulaHighlighter getRefHighlighter() {
        return refHighlighter;
    }
    
    /**
     * The reference currently highlighted for formula selection. It is replaced only by
     * setPendingReference, which compares old and new so that only the difference is repainted.
     */
    private CellRangeList pendingReference;
    
    public CellRangeList getPendingReference() {
        return pendingReference;
    }
    
    /**
     * 현재 공식선택 참조의 범위들을 하나의 범위로 합쳐 반환한다. 지역참조는 참조가능한 범위로 해석한다.
     * @return 합쳐진 범위, 참조가 없으면 null
     */
    public CellRange getResolvedRange() {
        // Returns null when nothing is pending or the list has no ranges. Every range is read
        // against the sheet at the list's own sheet index.
        CellRange totalCdr = null;
        
        if (pendingReference != null) {
            // 해당 레인지의 시트참조를 기억한다.
            ActiveSheet cs = getBook().getSheet(pendingReference.getSheetIndex());
            
            for (int i = 0; i < pendingReference.size(); i++) {
                CellRange cdr = pendingReference.getRange(i);
                
                // 지역참조인 경우 참조가능한 범위로 갱신한다.
                if(cdr.isLocal()) {
                    // A local reference is replaced by its area on its own sheet widened to the
                    // merged cells it crosses.
                    CellRange tempCdr = new CellRange(cs.getSheetIndex(), cs.getMergeTable().expand(cdr.getBoundingRange()));
                    
                    if (tempCdr != null) {
                        cdr = tempCdr;
                    }
                }
                
                if(totalCdr == null) {
                    // The first range is cloned and the union is built in that copy, so the range
                    // held by pendingReference is left unchanged.
                    totalCdr = (CellRange) cdr.clone();
                } else {
                    totalCdr.union(cdr);
                }
            }
        }
        
        return totalCdr;
    }
    
    /**
     * 공식선택 참조를 설정하고, 이전 참조와 비교하여 화면의 참조 표시를 갱신한다.
     * @param cellRange
     */
    public void setPendingReference(CellRangeList cellRange) {
        // Cases: an equal new list only refreshes the highlight and keeps the old object. An empty
        // new list with nothing pending does nothing. Null clears the highlighter and stops if
        // nothing non-empty was pending. Otherwise the highlight is updated and the change is
        // painted.
        ActiveSheet cs = null;
        
        if (cellRange != null) {
            // 해당 레인지의 시트참조를 기억한다.
            cs = getBook().getSheet(cellRange.getSheetIndex());
            
            if (pendingReference != null) {
                // 기존 참조와 새로운 참조가 같다면 하이라이트만 갱신한다.
                if (cellRange.equals(pendingReference)) {
                    refHighlighter.setRanges(refResolver.highlightRanges(
                            getBook(), cellRange));
                    return;
                }
            } else if (cellRange.size() == 0) {
                // 이전값이 null이고, 새로운 참조가 비어 있다면 아무일도 하지 않는다.
                return;
            }
            
            refHighlighter.setRanges(refResolver.highlightRanges(
                    getBook(), cellRange));
        } else {
            // 기존 공식선택을 삭제한다.
            refHighlighter.setRanges(null);
            if (pendingReference == null) {
                return;
            } else if (pendingReference.size() == 0) {
                return;
            }
            
            // 해당 레인지의 시트참조를 기억한다.
            cs = getBook().getSheet(pendingReference.getSheetIndex());            
        }
        
        // Falls back to the active sheet when the book gives no sheet for the index.
        if (cs == null) {
            cs = getActiveSheet();
        }
        
        // The merger must capture the old reference before the field is overwritten, since it
        // compares old with new.
        ReferenceMerger merger = new ReferenceMerger(cs, pendingReference, cellRange);
        
        pendingReference = cellRange;
        
        // Dropping the reference clears the highlight in all four panes and turns the formula
        // selection flag off.
        if (pendingReference == null) {
            // 기존 공식선택을 삭제한다.
            for (int i = 0; i < 4; i++) {
                ((CellEditorView) getSheetViewAt(i)).getReferenceHighlight().clear();
            }
            
            getSheetViewModel().setFormulaSelection(false);
        }
        
        ReferencePainter painter = getReferencePainter();
        // The merged difference is applied first, then the painter is updated with the current
        // pane's view state.
        painter.apply(merger);
        
        painter.update(getSheetView().getViewState());
    }
}
