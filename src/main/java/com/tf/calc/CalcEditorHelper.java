/*
 * Holds the window setup and event handling that the editor frame and CalcApplet share, working
 * through whichever window it is given. initialize is called once per window: it installs the
 * default undo manager, registers the window and its event handlers, builds the sheet view, and
 * puts an AcceleratorPanel in as the content pane. It then fills that panel with toolbars, the
 * status bar, the formula bar and the menu bar, and shows a book unless a document is pending.
 * onPropertyChange reacts to named events: activation, selection, close and save. Undo routing
 * lives in setUndoSupported, which moves the active manager's listener to the new undo support and
 * chooses the default manager for the book view or a fresh TextUndoManager for anything else.
 */
package com.tf.calc;

import com.tf.calc.action.CommentAction;
import com.tf.calc.action.EnterAction;
import com.tf.calc.action.NewAction;
import com.tf.calc.action.SaveAsPDFAction;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.ui.AcceleratorPanel;
import com.tf.calc.ui.RedoAvailableCondition;
import com.tf.calc.ui.SelectionLockedCondition;
import com.tf.calc.ui.SelectionUnlockedCondition;
import com.tf.calc.ui.StatusBar;
import com.tf.calc.ui.UndoAvailableCondition;
import com.tf.calc.view.CalcMouseHandler;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellActionUpdater;
import com.tf.calc.view.FormulaBar;
import com.tf.calc.view.SheetTabBar;
import com.tf.calcedit.undo.TextUndoManager;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewer;
import com.tf.calcview.CalcViewerApplet;
import com.tf.calcview.action.CVScrollAction;
import com.tf.calcview.control.ActionBase;
import com.tf.calcview.control.ZoomControl;
import com.tf.calcview.ui.CalcFocusTraversalPolicy;
import com.tf.calcview.ui.EditableCondition;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.CalcUndoManager;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.FocusAware;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.calcview.view.ToolBarLayout;
import com.tf.calcview.view.ViewEventHandler;
import com.tf.common.control.StateMenuItem;
import com.tf.common.manager.AutoSaveScheduler;
import com.tf.common.util.Platform;
import com.tf.drawing.ui.DrawingToolBar;
import com.tf.xcom.ccformat.format.FormatSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.im.InputContext;
import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.text.JTextComponent;

/**
 * {@link CalcViewFrame} and {@link CalcApplet} share views and behavior in the implementation.
 * This class is a helper to support this.
 */
public class CalcEditorHelper extends com.tf.calcedit.EditorHelper {

    //*****************************************************************************************************************
    // INSTANCE VARIABLES
    //*****************************************************************************************************************

    private DrawingToolBar drawingBar;

    //*****************************************************************************************************************
    // INITIALIZING
    //*****************************************************************************************************************

    public CalcEditorHelper(com.tf.calcview.bean.MainBean mainBean, byte executionMode) {
        // The execution mode is passed to the base helper, where getExecutionMode reads it back.
        super(mainBean, executionMode);
    }

    //*****************************************************************************************************************
    // PUBLIC METHODS
    //*****************************************************************************************************************

    public void initialize(CalcViewFrame dest, BookDocument newBook) {
        // The main bean must be a CalcDocumentView; its controller, view model and drawing editor
        // are used throughout.
        CalcDocumentView docView = (CalcDocumentView) getMainBean();

        // install the default undo manager
        replaceUndoManager(getDefaultUndoManager());

        // The window must also be a CalcViewListener, or this cast fails.
        CalcViewRegistry.getInstance().addListener((CalcViewListener) dest);

        // create view
        Container cf = (Container) dest;

        // The window must be an AWT Container so that it can take the focus traversal policy and,
        // later, the input context.
        cf.setFocusTraversalPolicy(CalcFocusTraversalPolicy.getInstance());

        getCalcApplication().addWindow(dest);
        getEventHandler().addHandler(docView);
        getEventHandler().addHandler(CalcViewRegistry.getInstance());
        getEventHandler().addHandler(CalcViewAccessor.ViewModes);
        getEventHandler().addHandler(ViewEventHandler.getInstance());
        getEventHandler().addHandler(CVScrollAction.INSTANCE);

        // set title
        CalcViewer.updateTitle(dest);

        // createView must return a CalcSheetView; it is placed in the centre of the panel below.
        CalcSheetView db = (CalcSheetView) docView.createView();

        // install the AcceleratorPanel as the content pane
        RootPaneContainer pane = (RootPaneContainer) dest;

        // The panel is built from the document view's controller and its view model, which is the
        // formula bar attached in setupToolBars.
        Container fp = new AcceleratorPanel(docView.getController(), docView
                .getViewModel());
        pane.setContentPane(fp);
        fp.setLayout(new ToolBarLayout());
        fp.setBackground(Color.GRAY);

        // Toolbars are added before the sheet view; ToolBarLayout places each child by its
        // constraint, "V_BEFORE", "V_AFTER" or "CENTER".
        setupToolBars(fp);

        fp.add(db, "CENTER");

        //sync the toolbars and menu items with the preferences
        syncViewMenuStates(cf);

        // keyboard type
        InputContext inputContext = cf.getInputContext();
        // getInputContext can return null, in which case no input method is selected.
        if (inputContext != null) {
            inputContext.selectInputMethod(Locale.getDefault());
        }

        // On Mac, number formats are loaded here when the system settings have not already loaded
        // them.
        if (Platform.isMac()
                && !com.tf.common.manager.SystemSettings.isFormatLoaded()) {
            FormatSettings.loadFormats();
        }

        // While a document is pending, no book is shown here and the window stays empty until that
        // document arrives.
        if (!ViewUtils.isDocumentPending()) {
            boolean createDefaultBook = newBook == null;
            if (createDefaultBook) {
                CalcDocument doc = (CalcDocument) getMainBean().createDocument();
                newBook = new BookDocument(doc);

                newBook.setString("String Path", NewAction
                        .createBookName());
            }

            // The window's showBook links the book to the sheet view and resets the undo history.
            dest.showBook(newBook);

            // the default book is marked as ignorable once shown
            if (createDefaultBook) {
                // This makes isDocumentLoadable return true, so an untouched default book can be
                // replaced when a file is opened.
                newBook.setBoolean("boolean Ignorable", true);
            }
        }
    }

    /** Install the distributed toolbars.  */
    private final void setupToolBars(Container fp) {
        // status bar
        StatusBar statBar = new StatusBar();
        // The status bar goes below the sheet view with "V_AFTER", and it must be a
        // CalcViewListener.
        fp.add("V_AFTER", statBar);
        addListener((CalcViewListener) statBar);

        // create MenuBar
        CalcDocumentView docView = (CalcDocumentView) getMainBean();
        // The menu bar is built first but placed on the window only at the end of this method,
        // after its listeners are registered.
        JMenuBar menubar = docView.createMenuBar();
        if (menubar instanceof FocusAware) {
            getEventHandler().addHandler((FocusAware) menubar);
        }

        // toolbars.
        Iterator i = docView.getToolBarNames().iterator();
        while (i.hasNext()) {
            String name = i.next().toString();

            JToolBar tb = docView.createToolBar(name);
            // Names are compared with ==, so this matches only when the toolbar-name list holds
            // the same "Drawing" string object. That toolbar goes below the sheet view; all others
            // go above it.
            String pos = ((name == "Drawing") ? "V_AFTER"
                    : "V_BEFORE");
            if (name == "Drawing") {
                // Kept for getDrawingBar and disposeViews; if no toolbar matches "Drawing", the
                // field stays null.
                drawingBar = (DrawingToolBar) tb;
            }
            fp.add(pos, tb);

            if (tb instanceof FocusAware) {
                FocusAware fa = (FocusAware) tb;
                getEventHandler().addHandler(fa);
            }
        }

        //Find the current formatting bar and register it to the Property Listeners
        addListener((CalcViewListener) ViewUtils.findComponent(fp, "Formatting"));
        addListener((CalcViewListener) drawingBar);
        getFrame().setJMenuBar(menubar);
        FormulaBar formulaBar = docView.getViewModel();
        // Attaching the formula bar to the panel places it among the toolbars; it is also
        // registered as an event handler and its name box as a listener.
        formulaBar.attachTo(fp);
        getEventHandler().addHandler(formulaBar);
        addListener((CalcViewListener) formulaBar.getNameBox());

        //Add the controller to the CalcViewListeners
        addListener((CalcViewListener) docView.getController());

        //Find the current zoom combo box and register it
        addZoomControl((ZoomControl) ViewUtils.findComponent(fp, "ZoomComboBox"));

        // Hide 'Save as PDF' menu and button
        if (Platform.isMac()) {
            // On Mac, the Save as PDF item and its "Standard" toolbar button are removed.
            JMenuItem menuItem = ViewUtils.findMenuItem(menubar, SaveAsPDFAction.INSTANCE);
            removeMenuItem(menuItem);

            ActionBase b = (ActionBase) ViewUtils.findComponent(fp, "Standard");
            if (b != null) {
                CalcViewerApplet.removeButton(b, SaveAsPDFAction.INSTANCE);
            }
        }
    }

    private void removeMenuItem(JMenuItem item) {
        // Tolerates null because the menu bar may not contain the item.
        if (item == null) {
            return;
        }
        item.getParent().remove(item);
    }

    public void replaceUndoManager(CalcUndoManager newManager) {
        // if not modified, do nothing
        CalcUndoManager currentManager = getActiveUndoManager();
        // Passing the manager that is already active returns early, so no "undoManagerReplaced"
        // event is fired when nothing changed.
        if (currentManager == newManager) {
            return;
        }

        // replace
        super.replaceUndoManager(newManager);

        // fire a property change event
        dispatchPropertyChange(new CalcPropertyEvent(this, "undoManagerReplaced", currentManager, newManager));
    }

    /**
    * Finds the focused text component.
    * 
    * @return the text component
    */
    public JTextComponent findFocusedTextComponent() {
        BaseBookView bv = getBookView();
        // Returns null when no book view exists yet.
        if (bv == null) {
            return null;
        }

        JTextComponent tc = null;
        // While a cell is being edited, the text component of that cell's editor is used and the
        // focus owner is ignored.
        if (bv.isEditing()) {
            CalcEditTextPane tp = (CalcEditTextPane) bv.getEditor();
            tc = tp.getCellEditor().getTextComponent();
        } else {
            // The permanent focus owner does not change on temporary focus changes, so a text
            // field stays the answer while, for example, a menu is open.
            Component fo = KeyboardFocusManager
                    .getCurrentKeyboardFocusManager()
                    .getPermanentFocusOwner();
            if (fo instanceof JTextComponent) {
                tc = (JTextComponent) fo;
                // a text component editing the document view's own document is not reported
                if (((CalcDocumentView) getMainBean()).getEditDocument() == tc
                        .getDocument()) {
                    tc = null;
                }
            }
        }

        return tc;
    }

    public void setUndoSupported(com.tf.xcom.util.UndoSupport undoSupport) {
        // Setting the same support again returns early, keeping the current manager and its
        // history.
        com.tf.xcom.util.UndoSupport oldUndoSupport = getUndoSupported();
        if (oldUndoSupport == undoSupport) {
            return;
        }

        if (oldUndoSupport != null) {
            // The old support stops sending edits to the active manager before that manager is
            // replaced.
            oldUndoSupport.removeUndoableEditListener(getActiveUndoManager());
        }

        super.setUndoSupported(undoSupport);

        // This is an identity test. Setting the book view brings back the default manager and its
        // history, while any other support gets a new TextUndoManager with an empty history each
        // time.
        if (getBookView() == undoSupport) {
            replaceUndoManager(getDefaultUndoManager());
        } else {
            replaceUndoManager(new TextUndoManager());
        }
        // The new support listens to the manager chosen just above, not to the one that was active
        // on entry.
        undoSupport.addUndoableEditListener(getActiveUndoManager());
    }

    //*****************************************************************************************************************
    // PUBLIC OVERRIDES
    //*****************************************************************************************************************

    protected void onPropertyChange(PropertyChangeEvent e) {
        // In preview mode, every property event is ignored.
        if (isPreviewMode()) {
            return;
        }

        String propName = e.getPropertyName();

        // update UIs if the active window or book changed
        boolean isActivate = propName == "activeWindow" || propName == "activeBook";
        if (isActivate) {

            // refresh the conditions
            UndoAvailableCondition.INSTANCE.update();
            RedoAvailableCondition.INSTANCE.update();
            EditableCondition.INSTANCE.update();

            // sync the comment menu item
            syncCommentItem((Container) getFrame());

            // update actions
            ViewUtils.updateActions(getActionMap());
        }

        else if (ViewUtils.isSelectionProperty(propName)) {
            // Passes the current book and its selected ranges to CellActionUpdater.
            CellActionUpdater.instance.onSelectionChanged(getBook(), getBook().getSheetDocument().getSelectedRanges());
        }

        // update actions
        if (propName == "selectionDragStarted" && e.getNewValue() == Boolean.FALSE) {
            SelectionLockedCondition.INSTANCE.update();
            SelectionUnlockedCondition.INSTANCE.update();
        }

        // While a move handler is active, switching window, book or sheet replays the last tracked
        // mouse event to the drawing editor's active handler.
        if (CalcMouseHandler.isMoveHandlerActive() && (propName == "activeWindow" || propName == "activeBook" || propName == "activeSheet")) {
            CalcDocumentView docView = (CalcDocumentView) getMainBean();
            EnterAction.dispatchMouseEvent(docView.getDrawingEditor().getActiveHandler(), docView.getMouseSupport().getTracker()
                    .getLastEvent());
        }

        // "activeBook" also passed the activation block above, so for that event both blocks run.
        if (propName == "activeBook") {
            // update title
            CalcViewer.updateTitle(getFrame());
        } else if (propName == "beforeBookClose") {
            // Confirm before closing
            getFrame().confirmBookClose(e);
        } else if (propName == "bookClosed") {
            // a closed book's autosave file is not offered for recovery, and its timer writes it
            // no more; the window's next book gets a timer of its own
            AutoSaver saver = ((CalcSheetView) getBookView()).getBookController();
            saver.getDocumentManager().close();
            saver.discardSaved();
            saver.setDocumentManager(new AutoSaveScheduler(saver, CalcPreferences.getAutoSaveInterval()));
        } else if (propName == "saveSucceed") {

            // remember the saved state
            CalcSheetView bv = (CalcSheetView) getBookView();
            // Records the current state as saved.
            bv.markSaved();

            // reset undo history
            getActiveUndoManager().discardAllEdits();

            // broadcast title modification
            CalcViewer.updateTitle(getFrame());
        }
    }

    /**
     * Preference value 2 shows comments and any other value hides them. show or hide runs only
     * when the item's state differs, so calling this again does nothing new.
     */
    private static void syncCommentItem(Container cp) {
        // When no component is named "CommentItem", nothing changes.
        StateMenuItem cbox = (StateMenuItem) ViewUtils.findComponent(cp, "CommentItem");
        if (cbox != null) {
            if (CalcPreferences.getMemo() == 2) {
                if (!cbox.getState()) {
                    CommentAction.INSTANCE.showComments();
                }
                cbox.setState(true);
            } else {
                if (cbox.getState()) {
                    CommentAction.INSTANCE.hideComments();
                }
                cbox.setState(false);
            }
        }
    }

    //*****************************************************************************************************************
    // ACCESSORS
    //*****************************************************************************************************************

    public CalcApplication getCalcApplication() {
        return Calc.getSharedApplication();
    }

    //*****************************************************************************************************************
    // UTILITIES
    //*****************************************************************************************************************

    /** synchronize the toolbars and menu items */
    public static void syncViewMenuStates(Container cp) {

        // The normal-mode preferences are read first; full-screen mode replaces all five values.
        boolean stdBar = CalcPreferences.isStandardToolBar();
        boolean fmtBar = CalcPreferences.isFormattingToolBar();
        boolean frmBar = CalcPreferences.isFormulaToolBar();
        boolean stsBar = CalcPreferences.isStatusBarToolBar();
        boolean drwBar = CalcPreferences.isDrawingToolBar();

        if (CalcPreferences.isFullScreenMode()) {
            // full screen
            stdBar = CalcPreferences.isStandardInFull();
            fmtBar = CalcPreferences.isFormattingInFull();
            frmBar = CalcPreferences.isFormulaInFull();
            stsBar = CalcPreferences.isStatusBarInFull();
            drwBar = CalcPreferences.isDrawingInFull();

            // In full-screen mode a component named "FullScreen" must exist, or the setSelected
            // call fails.
            AbstractButton button = (AbstractButton) ViewUtils.findComponent(cp, "FullScreen");

            button.setSelected(true);
        }

        // toolbar
        ViewUtils.findComponent(cp, "Standard").setVisible(stdBar);
        ViewUtils.findComponent(cp, "Formatting").setVisible(fmtBar);
        ViewUtils.findComponent(cp, "FormulaBar").setVisible(frmBar);
        ViewUtils.findComponent(cp, "StatusBar").setVisible(stsBar);
        ViewUtils.findComponent(cp, "Drawing").setVisible(drwBar);

        // Each View menu check item is set to match the visibility just given to its bar.
        AbstractButton menuItem = (AbstractButton) ViewUtils.findComponent(cp, "StandardMenuItem");

        menuItem.setSelected(stdBar);

        menuItem = (AbstractButton) ViewUtils.findComponent(cp, "FormatMenuItem");

        menuItem.setSelected(fmtBar);

        menuItem = (AbstractButton) ViewUtils.findComponent(cp, "FormulaMenuItem");

        menuItem.setSelected(frmBar);

        menuItem = (AbstractButton) ViewUtils.findComponent(cp, "DrawingMenuItem");

        menuItem.setSelected(drwBar);

        menuItem = (AbstractButton) ViewUtils.findComponent(cp, "StatusMenuItem");

        menuItem.setSelected(stsBar);
    }

    public void disposeViews() {
        // After the base helper disposes the views, drawing is switched off on the drawing bar.
        super.disposeViews();

        drawingBar.setDrawingEnabled(false);
    }

    /**
     * @return the drawingBar
     */
    public DrawingToolBar getDrawingBar() {
        return drawingBar;
    }

    /**
     * Returns the input mode code of the focused component.
     */
    public int computeInputMode() {
        // Returns 0 when there is no visible book view or no focused text component.
        BaseBookView bookView = getBookView();
        if (bookView == null || !bookView.isVisible()) {
            return 0;
        }

        JTextComponent textComponent = findFocusedTextComponent();
        if (textComponent == null) {
            return 0;
        }

        CalcSheetView currentBookView = (CalcSheetView) bookView;
        // When the book view has focus, the result is 1 if no sheet is current and no tab is being
        // renamed, and 3 otherwise. When focus is elsewhere, the result is 2.
        if (currentBookView.hasFocus()) {
            SheetTabBar tabBar = (SheetTabBar) currentBookView.getTabBar();
            if (currentBookView.getCurrentSheet() == null && !tabBar.isRenaming()) {
                return 1;
            } else {
                return 3;
            }

        } else {
            return 2;
        }
    }

    public String getEditorId() {
        // CalcApplet returns this fixed id from getApplicationID.
        return "CALC_EDITOR";
    }
}
