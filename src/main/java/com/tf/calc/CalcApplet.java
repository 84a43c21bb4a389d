/*
 * Runs the spreadsheet editor inside a host applet and hands nearly all state and behavior to a
 * CalcEditorHelper built around a CalcDocumentView of itself. Construction has the helper build
 * views, menus and toolbars, then removes menu items and actions that this class does not keep.
 * When the applet's "embedded-viewer" parameter is true, it switches to execution mode 4 and also
 * removes file and save commands. Documents arrive through setDocument, which either creates an
 * untitled book or opens one through the open and template actions. showBook then wires that book
 * into the sheet view, undo support, drawing bar and title.
 */
package com.tf.calc;

import com.tf.calc.action.CheckUpdatesAction;
import com.tf.calc.action.HTMLPreviewAction;
import com.tf.calc.action.InsertImageAction;
import com.tf.calc.action.NewAction;
import com.tf.calc.action.RecentFileMenuAction;
import com.tf.calc.action.RegisterAction;
import com.tf.calc.action.SaveAction;
import com.tf.calc.action.SaveAsAction;
import com.tf.calc.action.SaveAsHTMLAction;
import com.tf.calc.action.SaveAsPDFAction;
import com.tf.calc.action.SendMailAction;
import com.tf.calc.action.TemplateAction;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcApplication;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewer;
import com.tf.calcview.CalcViewerApplet;
import com.tf.calcview.action.CVCloseAction;
import com.tf.calcview.action.CVExitAction;
import com.tf.calcview.action.CVOpenAction;
import com.tf.calcview.control.ActionBase;
import com.tf.calcview.ui.EditableCondition;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.CalcUndoManager;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.CommandEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.util.ViewerHelper;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.SheetHost;
import com.tf.common.control.MessageBox;
import com.tf.common.font.FontManager;
import com.tf.common.manager.AppletManager;
import com.tf.common.manager.ManagedApplet;
import com.tf.drawing.ui.DrawingToolBar;
import com.tf.xcom.ccformat.format.FormatSettings;
import com.tf.xcom.ccutil.MessageFormatter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.util.Locale;

import javax.swing.ActionMap;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

/**
 * An applet version of Calc
 */
public class CalcApplet extends JApplet implements CalcWindow, com.tf.xcom.pattern.ListenerSupport, SheetHost, ManagedApplet {

    /**
     * Receives most calls from this class; it is assigned in the constructor before anything else
     * reads it, so no method may run before construction finishes.
     */
    private CalcEditorHelper helper;
    /**
     * The host applet, kept apart from this object: its parameters are read in the constructor and
     * it is unregistered from AppletManager in destroy.
     */
    private JApplet applet;

    //*****************************************************************************************************************
    // INITIALIZING
    //*****************************************************************************************************************

    public CalcApplet(JApplet applet) {
        // A null book lets helper.initialize create an untitled default book, unless a document is
        // already pending.
        this(null, applet);
    }

    public CalcApplet(BookDocument newBook, JApplet applet) {
        // Must be set before the getParameter call below, which reads from this host applet rather
        // than from this object.
        this.applet = applet;
        // createHelper always builds a CalcEditorHelper in execution mode 1, so the cast holds;
        // mode 4 may replace that mode below.
        helper = (CalcEditorHelper) createHelper(new CalcDocumentView(this));

        // initialize installs the content pane, menu bar and toolbars, so customizeMenus has to
        // come after it because it reads that menu bar.
        helper.initialize(this, newBook);
        customizeMenus();

        // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing
        // parameter leaves the full editor menus in place.
        boolean embeddedViewer = Boolean.valueOf(applet.getParameter("embedded-viewer")).equals(
                Boolean.TRUE);
        if (embeddedViewer) {
            // In mode 4, isModified always returns false, so closing never asks whether to save.
            helper.setExecutionMode((byte) 4);
            addEmbeddedMenuItems();
        }

        CalcViewRegistry.getInstance().addListener(this);
    }

    /** remove unnecessary items */
    private void customizeMenus() {
        // Menus are found by position, so the menu bar must hold at least eight menus, with the
        // file menu first and the help menu eighth.
        JMenuBar menubar = getJMenuBar();
        JMenu fileMenu = menubar.getMenu(0);
        JMenu helpMenu = menubar.getMenu(7);
        // The exit item must exist; the check-updates item is left out of the help menu when the
        // update check is not available. Their parents are taken now because a removed item no
        // longer has a parent.
        JMenuItem exitItem = ViewUtils.findMenuItem(fileMenu, CVExitAction.INSTANCE);
        Container fileMenuContainer = exitItem.getParent();
        JMenuItem checkUpdatesItem = ViewUtils.findMenuItem(helpMenu, CheckUpdatesAction.INSTANCE);
        Container helpMenuContainer = checkUpdatesItem == null ? null : checkUpdatesItem.getParent();

        // removeMenuItem ignores null, so actions that have no menu item in this build are skipped
        // without error.
        removeMenuItem(exitItem);
        removeMenuItem(ViewUtils.findMenuItem(fileMenu, CVCloseAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(fileMenu, SendMailAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(menubar, RecentFileMenuAction.instance));
        removeMenuItem(ViewUtils.findMenuItem(menubar, RegisterAction.instance));
        removeMenuItem(checkUpdatesItem);

        // remove the trailing components of both menus
        fileMenuContainer.remove(fileMenuContainer.getComponentCount() - 1);
        // The help container is touched only when a check-updates item was found; it then loses
        // its second-to-last component.
        if (helpMenuContainer != null) helpMenuContainer.remove(helpMenuContainer.getComponentCount() - 2);

        // This is the helper's action map, so removing the two keys makes exit and close
        // unreachable by action name as well as by menu.
        ActionMap actionMap = getActionMap();
        actionMap.remove("ExitAction");
        actionMap.remove("CloseAction");

        // The components named "afterClose", "afterSendMail" and "afterHTMLPreview" sit next to
        // items that are removed above, so they are removed too.
        Component item = ViewUtils.findComponent(fileMenuContainer, "afterClose");
        fileMenuContainer.remove(item);

        item = ViewUtils.findComponent(fileMenuContainer, "afterSendMail");
        fileMenuContainer.remove(item);

        item = ViewUtils.findComponent(fileMenuContainer, "afterHTMLPreview");
        fileMenuContainer.remove(item);
    }

    /**
     * Used only for the embedded viewer; it searches the whole menu bar, not just the file menu,
     * and also removes the matching toolbar buttons.
     */
    private void addEmbeddedMenuItems() {
        JMenuBar mb = getJMenuBar();

        removeMenuItem(ViewUtils.findMenuItem(mb, CVOpenAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, NewAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, TemplateAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, CVCloseAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, SaveAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, SaveAsAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, SaveAsPDFAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, SendMailAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, SaveAsHTMLAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, HTMLPreviewAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, InsertImageAction.INSTANCE));
        removeMenuItem(ViewUtils.findMenuItem(mb, CheckUpdatesAction.INSTANCE));

        // The "Standard" toolbar is looked up by component name and may be absent, so its buttons
        // are removed only when it is found.
        ActionBase b = (ActionBase) ViewUtils.findComponent(getContentPane(), "Standard");
        if (b != null) {
            CalcViewerApplet.removeButton(b, NewAction.INSTANCE);
            CalcViewerApplet.removeButton(b, CVOpenAction.INSTANCE);
            CalcViewerApplet.removeButton(b, SaveAction.INSTANCE);
            CalcViewerApplet.removeButton(b, SaveAsPDFAction.INSTANCE);
        }
    }

    /**
     * Tolerates null because findMenuItem finds nothing for an item already removed; for example,
     * the close item removed in customizeMenus is looked up again in addEmbeddedMenuItems.
     */
    private void removeMenuItem(JMenuItem item) {
        if (item == null) {
            return;
        }
        // Removes the item from its actual parent, which can be a menu's popup container rather
        // than the menu itself.
        item.getParent().remove(item);
    }

    //*****************************************************************************************************************
    // PUBLIC METHODS
    //*****************************************************************************************************************

    public Object getSelection() {
        return helper.getSelection();
    }

    public void addListener(CalcViewListener l) {
        helper.addListener(l);
    }

    /**
     * Despite its name, this builds a new SelectionCompoundEdit on every call, tied to the current
     * sheet view and document. The edit gets a clone of the selected ranges, so it holds its own
     * list object rather than the document's live one.
     */
    public SelectionCompoundEdit getUndoManager(String presentationName) {
        CalcSheetView bookView = (CalcSheetView) getBookView();
        return new SelectionCompoundEdit(presentationName, bookView.getSheetView(), getDocument2(),
                (RangeList) this.getDocument2().getSelectedRanges().clone());
    }

    public void destoryBookView() {
        // The helper's disposeViews also switches drawing off on the drawing bar.
        helper.disposeViews();
    }

    public javax.swing.ActionMap getActionMap() {
        return helper.getActionMap();
    }

    public final SheetDocument getDocument2() {
        // Returns null when no book is loaded; otherwise it casts the book's sheet document to
        // SheetDocument.
        CalcBook book = getBook();
        if (book == null) {
            return null;
        }
        return (SheetDocument) book.getSheetDocument();
    }

    public CalcApplication getApplication() {
        return helper.getCalcApplication();
    }

    public String getApplicationName() {
        return helper.getApplicationName();
    }

    public CalcBook getBook() {
        return helper.getBook();
    }

    public BaseBookView getBookView() {
        return helper.getBookView();
    }

    public com.tf.calcview.bean.MainBean getMainBean() {
        return helper.getMainBean();
    }

    public boolean isPreviewMode() {
        return helper.isPreviewMode();
    }

    /**
     * Confirms the book to close.
     * 
     * @param event the event
     */
    public void confirmBookClose(PropertyChangeEvent event) {

        // The event must be a CommandEvent, because cancelling the close is done through it.
        CommandEvent ce = (CommandEvent) event;
        BookDocument book = getBookView().getBookDocument();
        // Only the file-name part of the stored path goes into the confirmation message.
        String docPath = ViewUtils.getFileName(book.getString("String Path", null));

        // if the document is modified, ask the user
        if (isModified()) {
            // The answer is read as 0 for save and 1 for don't save; any other value, including
            // closing the dialog, cancels.
            int type = MessageBox.showConfirmDialog(this,
                    MessageFormatter.format(UiResources.getMessage(1), docPath),
                    getApplicationName(), 1);

            switch (type) {
                // save
                case 0:
                    SaveAction.INSTANCE.actionPerformed(null);
                    // The book is marked Ignorable after the save action returns, so
                    // isDocumentLoadable then reports true for it.
                    markIgnorable(book);
                    break;
                // don't save
                case 1:
                    markIgnorable(book);
                    break;
                // cancel the operation
                default:
                    // Cancelling leaves the Ignorable flag unchanged and stops the pending close.
                    ce.cancel();
                    break;
            }
        } else {
            // An unmodified book needs no prompt and is marked Ignorable straight away.
            markIgnorable(book);
        }
    }

    private void markIgnorable(BookDocument book) {
        if (book != null) {
            // Sets the "boolean Ignorable" flag that isDocumentLoadable reads; a null book is
            // skipped.
            book.setBoolean("boolean Ignorable", true);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void propertyChange(PropertyChangeEvent e) {
        helper.dispatchPropertyChange(e);
    }

    public void removeListener(CalcViewListener l) {
        helper.removeListener(l);
    }

    public void setPreviewMode(boolean isPreviewMode) {
        helper.setPreviewMode(isPreviewMode);
    }

    /**
     * Shows the book.
     * 
     * @param book the book
     */
    public void showBook(BookDocument book) {
        // Paths that ViewUtils.isNewDocument treats as new are not added to the recent-file list.
        String path = book.getString("String Path", null);
        if (!ViewUtils.isNewDocument(path)) {
            CalcPreferences.addRecentFile(path);
        }

        CalcBook b = book.getBook();
        CalcSheetView bookView = (CalcSheetView) getBookView();
        bookView.setBookDocument(book);

        if (!bookView.isVisible()) {
            bookView.setVisible(true);
        }

        // Opens the sheet that the book records as active, not always the first one.
        bookView.selectSheet(b.getActiveSheetIndex());
        // The view may have just become visible, so the parent is validated to lay it out again.
        bookView.getParent().validate();

        // Passing the book view makes the helper install the default undo manager instead of a
        // fresh TextUndoManager.
        setActiveUndoSupported(bookView);

        // let the book view have focus
        bookView.requestFocus();

        // a new book takes the default font and format
        if (ViewUtils.isNewDocument(book.getString("String Path", null))) {
            // Only new books get the default font and format; books loaded from a path keep their
            // own.
            bookView.applyDefaults(FontManager.getDefaultFont(), FormatSettings.getDefaultFormat());
        }

        // update UI
        propertyChange(new CalcPropertyEvent(this, "sizeChanged", null, null));

        DrawingToolBar drawingBar = helper.getDrawingBar();

        // Drawing is switched on only when the application is in editor mode and editing is
        // allowed. When editing is allowed but the mode is not editor mode, neither branch runs
        // and the drawing bar is left as it was.
        if (getApplication().getMode() == CalcApplication.MODE_EDITOR
                && CalcViewAccessor.ViewModes.isEditAllowed()) {
            drawingBar.setDrawingEnabled(true);
            EditableCondition.INSTANCE.update();
        }

        else if (!CalcViewAccessor.ViewModes.isEditAllowed()) {
            // When editing is not allowed, a "protectionPermission" event is fired and drawing is
            // switched off.
            propertyChange(new CalcPropertyEvent(this, "protectionPermission",
                    null, null));
            drawingBar.setDrawingEnabled(false);
            EditableCondition.INSTANCE.update();
        }

        getBookView().updateView();

        CalcViewer.updateTitle(this);
        // Discarding edits after applyDefaults and the view setup means none of these changes can
        // be undone.
        getActiveUndoManager().discardAllEdits();
    }

    public int getInputMode() {
        // Returns 0 to 3, as worked out by the helper's computeInputMode.
        return helper.computeInputMode();
    }

    public void destroy() {
        // clean up
        AppletManager.remove(applet);

        // check whether it's modified
        try {
            // For a modified book, getBookTitle calls the book controller's saveFile(false,
            // false); its return value is ignored here.
            if (isModified()) {
                getBookTitle();
            }
        } catch (Exception e) {
            // Any exception is swallowed and printed only when debugging is on, so dispose below
            // still runs.
            if (com.tf.common.debug.Debug.ENABLED) {
                e.printStackTrace();
            }
        }
        dispose();
    }

    public void setTitle(String title) {

    }

    public void dispose() {
        helper.dispose();

    }

    public void clearSelection() {

    }

    public com.tf.calcview.util.EventDispatcher getEventHandler() {
        return helper.getEventHandler();
    }

    public CalcUndoManager createDefaultUndoManager() {
        return helper.createDefaultUndoManager();
    }

    public void setActiveUndoManager(CalcUndoManager activeUndoManager) {
        helper.replaceUndoManager(activeUndoManager);
    }

    public CalcUndoManager getActiveUndoManager() {
        return helper.getActiveUndoManager();
    }

    public CalcUndoManager getDefaultUndoManager() {
        return helper.getDefaultUndoManager();
    }

    public JTextComponent getActiveTextComponent() {
        return helper.findFocusedTextComponent();
    }

    public void setActiveUndoSupported(com.tf.xcom.util.UndoSupport activeUndoSupport) {
        helper.setUndoSupported(activeUndoSupport);
    }

    public com.tf.xcom.util.UndoSupport getActiveUndoSupported() {
        return helper.getUndoSupported();
    }

    public DrawingToolBar getDrawingView() {
        return helper.getDrawingBar();
    }

    public String getApplicationID() {
        return helper.getEditorId();
    }

    public boolean isSelectionSupported() {
        return true;
    }

    public ViewerHelper createHelper(com.tf.calcview.bean.MainBean mainBean) {
        // Every window of this class starts in execution mode 1; the constructor may switch it to
        // 4 afterwards.
        return new CalcEditorHelper(mainBean, (byte) 1);
    }

    public byte getExecutionMode() {
        return helper.getExecutionMode();
    }

    public void setDocument(String docPath) {
        // A null path creates an untitled book with Ignorable set to false, unlike the default
        // book from initialize, which is set to true after it is shown.
        if (docPath == null) {
            CalcDocument doc = (CalcDocument) getMainBean().createDocument();
            BookDocument book = new BookDocument(doc);
            book.setString("String Path", NewAction.createBookName());
            book.setBoolean("boolean Ignorable", false);
            showBook(book);
        } else {

            // Template URLs go to TemplateAction and skip both the close step and the open step
            // below.
            if (TemplateAction.isTemplateUrl(docPath)) {
                TemplateAction.openTemplate(this, docPath);
            } else {
                // Close the old book
                String docPath2 = ViewUtils.getFileName(docPath);
                if (getApplication().isOpen(docPath2)) {
                    // When that name is open, this window's current book is closed before the open
                    // runs.
                    CVCloseAction.closeBook(this);
                }

                CVOpenAction.INSTANCE.open(this, docPath);
            }
        }
    }

    public String getDocument() {
        BaseBookView bv = getBookView();
        if (bv == null) {
            return null;
        }
        // Returns the stored path string, which for an unsaved book is the name from
        // NewAction.createBookName.
        return bv.getBookDocument().getString("String Path", null);
    }

    public Window getWindow() {
        return null;
    }

    public void installIconImage() {
    }

    public boolean isDocumentLoadable() {
        BaseBookView bookView = getBookView();
        // With no book view there is nothing to replace, so loading is allowed.
        if (bookView == null) {
            return true;
        }
        // A book without the flag counts as loadable, because the default value passed is true.
        return bookView.getBookDocument().getBoolean("boolean Ignorable", true);
    }

    public void restoreDocument() {

    }

    public int terminate() {
        // Always returns 0 after disposing the helper.
        dispose();
        return 0;
    }

    public Locale getDocumentLocale() {
        return helper.getDocumentLocale();
    }

    public void setDocumentLocale(Locale locale) {
        helper.setDocumentLocale(locale);
    }

    public boolean isModified() {
        // Execution mode 4, the embedded viewer, never reports changes; every other mode asks the
        // CalcDocumentView.
        switch (getExecutionMode()) {
            case 4:
                return false;
            default:
                return ((CalcDocumentView) getMainBean()).isModified();
        }
    }

    public String getBookTitle() {
        CalcSheetView b = (CalcSheetView) getBookView();
        if (b != null) {
            // Despite its name, this returns the result of the controller's saveFile(false,
            // false), or null when there is no book view.
            return b.getBookController().saveFile(false, false);
        }
        return null;
    }

    //*****************************************************************************************************************
    // ACCESSORS
    //*****************************************************************************************************************
    /**
     * @return Returns the applet.
     */
    public JApplet getApplet() {
        return applet;
    }

}
