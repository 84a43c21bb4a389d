/*
 * Binds a spreadsheet workbook to its window: it builds the toolbars and menu bar from shared
 * action singletons, creates the sheet view component, and supplies the drawing layer with the
 * active sheet, viewport, mouse handler, undo support, settings and a color dialog. The
 * constructor fixes the model, creating a fresh book when none is given, while createView must run
 * before anything that reads sheetView, such as the action map, view panel, drawing viewport or
 * modified flag. Most helper objects are built lazily on first request and then reused for the
 * life of the instance. dispose uses the controller field directly, so it relies on getController
 * having been called first.
 */
package com.tf.calc;

import com.tf.calc.action.AutoCorrectAction;
import com.tf.calc.action.AutoSumAction;
import com.tf.calc.action.BoldAction;
import com.tf.calc.action.CalculationNowAction;
import com.tf.calc.action.ClearAllAction;
import com.tf.calc.action.ClearContentsAction;
import com.tf.calc.action.ClearFormatsAction;
import com.tf.calc.action.ClearMenuAction;
import com.tf.calc.action.ColumnAutoFitSelectionAction;
import com.tf.calc.action.ColumnHideAction;
import com.tf.calc.action.ColumnMenuAction;
import com.tf.calc.action.ColumnStandardWidthAction;
import com.tf.calc.action.ColumnUnhideAction;
import com.tf.calc.action.ColumnWidthAction;
import com.tf.calc.action.CommentAction;
import com.tf.calc.action.CopyAction;
import com.tf.calc.action.CreateNameAction;
import com.tf.calc.action.CutAction;
import com.tf.calc.action.DefineNameAction;
import com.tf.calc.action.DeleteAction;
import com.tf.calc.action.DeleteCommentAction;
import com.tf.calc.action.DeleteSheetAction;
import com.tf.calc.action.DrawingToolBarAction;
import com.tf.calc.action.EditCommentAction;
import com.tf.calc.action.EditMenuAction;
import com.tf.calc.action.FileMenuAction;
import com.tf.calc.action.FillDownAction;
import com.tf.calc.action.FillLeftAction;
import com.tf.calc.action.FillMenuAction;
import com.tf.calc.action.FillRightAction;
import com.tf.calc.action.FillSeriesAction;
import com.tf.calc.action.FillUpAction;
import com.tf.calc.action.FindAction;
import com.tf.calc.action.FormatCellsAction;
import com.tf.calc.action.FormatMenuAction;
import com.tf.calc.action.FormatPainterAction;
import com.tf.calc.action.FormatToolBarAction;
import com.tf.calc.action.FormulaToolBarAction;
import com.tf.calc.action.FullScreenAction;
import com.tf.calc.action.GoToAction;
import com.tf.calc.action.HTMLPreviewAction;
import com.tf.calc.action.HeaderFooterAction;
import com.tf.calc.action.HelpAction;
import com.tf.calc.action.InsertCellAction;
import com.tf.calc.action.InsertChartAction;
import com.tf.calc.action.InsertClipartAction;
import com.tf.calc.action.InsertColAction;
import com.tf.calc.action.InsertCommentAction;
import com.tf.calc.action.InsertFunctionAction;
import com.tf.calc.action.InsertImageAction;
import com.tf.calc.action.InsertMenuAction;
import com.tf.calc.action.InsertRowAction;
import com.tf.calc.action.InsertWorkSheetAction;
import com.tf.calc.action.ItalicAction;
import com.tf.calc.action.MoveOrCopySheetAction;
import com.tf.calc.action.NameMenuAction;
import com.tf.calc.action.NewAction;
import com.tf.calc.action.OptionsAction;
import com.tf.calc.action.PageSetupAction;
import com.tf.calc.action.PasteAction;
import com.tf.calc.action.PasteSpecialAction;
import com.tf.calc.action.PrintAreaClearAction;
import com.tf.calc.action.PrintAreaMenuAction;
import com.tf.calc.action.PrintAreaSetAction;
import com.tf.calc.action.PropertiesAction;
import com.tf.calc.action.ProtectionMenuAction;
import com.tf.calc.action.RecentFileMenuAction;
import com.tf.calc.action.RedoAction;
import com.tf.calc.action.ReplaceAction;
import com.tf.calc.action.RowAutoFitAction;
import com.tf.calc.action.RowHeightAction;
import com.tf.calc.action.RowHideAction;
import com.tf.calc.action.RowMenuAction;
import com.tf.calc.action.RowUnhideAction;
import com.tf.calc.action.SaveAction;
import com.tf.calc.action.SaveAsAction;
import com.tf.calc.action.SaveAsHTMLAction;
import com.tf.calc.action.SaveAsPDFAction;
import com.tf.calc.action.SendMailAction;
import com.tf.calc.action.SheetHideAction;
import com.tf.calc.action.SheetMenuAction;
import com.tf.calc.action.SheetProtectionAction;
import com.tf.calc.action.SheetProtectionCancelAction;
import com.tf.calc.action.SheetRenameAction;
import com.tf.calc.action.SheetUnhideAction;
import com.tf.calc.action.SortAction;
import com.tf.calc.action.SortAscendingAction;
import com.tf.calc.action.SortDescendingAction;
import com.tf.calc.action.SpellingAction;
import com.tf.calc.action.StandardToolBarAction;
import com.tf.calc.action.StatusBarAction;
import com.tf.calc.action.TemplateAction;
import com.tf.calc.action.ToolMenuAction;
import com.tf.calc.action.UnderlineAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.action.UserDictionaryAction;
import com.tf.calc.action.ViewMenuAction;
import com.tf.calc.control.ButtonFactory;
import com.tf.calc.control.DrawingColorChooserPane;
import com.tf.calc.control.FormulaEditPane;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.io.ExportFilterFactory;
import com.tf.calc.io.ImportFilterFactory;
import com.tf.calc.ui.CommentMenu;
import com.tf.calc.ui.FormattingToolBar;
import com.tf.calc.ui.RecentFilesMenu;
import com.tf.calc.ui.UiResources;
import com.tf.calc.ui.UpdatableMenu;
import com.tf.calc.ui.WindowMenu;
import com.tf.calc.undo.CalcUndoSupport;
import com.tf.calc.view.CalcMouseHandler;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.FormulaBar;
import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.action.CVCloseAction;
import com.tf.calcview.action.CVCopyAction;
import com.tf.calcview.action.CVExitAction;
import com.tf.calcview.action.CVOpenAction;
import com.tf.calcview.action.CVPrintAction;
import com.tf.calcview.action.CVPrintPreviewAction;
import com.tf.calcview.action.CVWindowAction;
import com.tf.calcview.action.CVZoomInOutAction;
import com.tf.calcview.bean.ViewBean;
import com.tf.calcview.control.text.FormulaDocument;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.FocusAware;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.EmbeddedComponent;
import com.tf.calcview.view.ViewHelper;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellAddress;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.ShapeAnchor;
import com.tf.common.control.TFCheckBoxMenuItem;
import com.tf.common.control.TFColorChooser;
import com.tf.common.control.TFMenu;
import com.tf.common.control.TFMenuItem;
import com.tf.common.manager.HelpManager;
import com.tf.common.manager.UserInfoManager;
import com.tf.common.util.Platform;
import com.tf.drawing.DrawingDocument;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingMouseEvent;
import com.tf.drawing.DrawingPreview;
import com.tf.drawing.DrawingSettings;
import com.tf.drawing.DrawingViewEvent;
import com.tf.drawing.ViewportModel;
import com.tf.drawing.handler.ShapeSelectionHandler;
import com.tf.drawing.ui.DrawingPanel;
import com.tf.drawing.ui.dlg.DrawingColorDialog;
import com.tf.drawing.undo.DrawingUndoBase;
import com.tf.xcom.control.TFXColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class CalcDocumentView implements ViewBean, DrawingMainBean, FocusAware
{

    /**
     * Workbook model for this view, assigned only through setModel; it may be null, and the
     * drawing and preview methods read its active sheet.
     */
    private CalcDocument book;
    /**
     * Set by createView and cleared by releaseView; every method that reaches the action map,
     * editor panel or viewport goes through this field.
     */
    private CalcSheetView sheetView;
    private FormulaEditPane controller;
    private FormulaBar viewModel;
    /**
     * Unlike the other helpers this document exists from construction, so the listener the
     * constructor attaches covers the whole lifetime of the view.
     */
    private FormulaDocument formulaBar = new FormulaDocument();
    /**
     * Created by getDrawingHandler on first request, together with its view panel and repaint
     * listener.
     */
    private ShapeSelectionHandler drawingHandler;
    private DrawingSettings drawingSettings;
    private ViewHelper viewHelper;
    private DrawingUndoBase undoManager;

    /**
     * Built and configured once on first display, then kept and shown or hidden on later requests.
     */
    private DrawingColorDialog colorDialog;
    /**
     * Window this view belongs to; it is passed to the formula bar model and to each sheet view
     * that is created.
     */
    private CalcViewFrame host;

    static {
        // Runs once when the class is initialized, before any view exists, so the shared
        // application already holds both filter factories under these property keys when the first
        // document is opened or saved.
        CalcViewApplication appReg = Calc.getSharedApplication();
        appReg.putProperty("importFilterFactory", new ImportFilterFactory());
        appReg.putProperty("exportFilterFactory", new ExportFilterFactory());
    }

    
    /**
     * The model is fixed before the listener is attached; with a null model a new book comes from
     * createDocument, so book is never left null by this path.
     */
    public CalcDocumentView(CalcWindow host, CalcDocument model) {
       this.host = host;
       
       setModel(model == null ? createDocument() : model);

       // The listener receives this view so edits in the formula bar text can be routed back to
       // it.
       formulaBar.addDocumentListener(new TextChangeListener(this));
    }

    /**
     * Called from createView after the drawing actions are installed; it reaches the map through
     * getActionMap, so sheetView has to be assigned first.
     */
    private void removeColorActions() {
        ActionMap actionMap = getActionMap();
        actionMap.remove("FILLCOLOR");
        actionMap.remove("FONTCOLOR");
    }

    public CalcDocumentView(CalcWindow host) {
       this(host, null);
    }

    /**
     * Returns a fresh list on each call, in display order, and every name in it is one that
     * createToolBar accepts.
     */
    public List getToolBarNames() {
        
        ArrayList names = new ArrayList();
        names.add("Standard");
        names.add("Formatting");
        names.add("Drawing");
        names.add("Chart");
        
        return names;
    }

    /**
     * Chooses a builder by exact, case-sensitive name; a null name fails at the first equals call,
     * and any other unknown name throws IllegalArgumentException.
     */
    public JToolBar createToolBar(String name) {
        JToolBar rval = null;

        if (name.equals("Standard")) {
            rval= createStandardToolBar(name);
        }
        else if (name.equals("Formatting")) {
            rval = createFormattingToolBar(name);
        }
        else if( name.equals("Drawing")) {
            rval = new DrawingColorChooserPane(this, false, name);
        }	        
        else if (name.equals("Chart")) {
            rval = new com.tf.chart.ui.ChartToolBar(name);
        }
        else {
            throw new IllegalArgumentException("Unknown Toolbar : " + name);
        }
        
        // Each successful branch then gets the requested name and is made non-floatable, so the
        // component can be found by that name; getDrawingPanel searches for the one named Drawing.
        rval.setName(name);
        rval.setFloatable(false);
        
        return rval;
    }
    
    /**
     * Lays out the standard buttons in groups split by separators: file and print, clipboard and
     * format painter, undo and redo, find and replace, clearing, sheet and sum, sort and chart,
     * zoom, then help.
     */
    private JToolBar createStandardToolBar(String name) {
        ButtonFactory toolbar = new ButtonFactory(name);
        toolbar.addButton(1, NewAction.INSTANCE );
        toolbar.addButton(1, CVOpenAction.INSTANCE );
        toolbar.addButton(1, SaveAction.INSTANCE );
        toolbar.addButton(1, SaveAsPDFAction.INSTANCE );
        toolbar.addButton(1, CVPrintAction.INSTANCE );
        toolbar.addButton(1, CVPrintPreviewAction.INSTANCE );
        toolbar.addSeparator();
        toolbar.addButton(1, CutAction.INSTANCE );
        toolbar.addButton(1, CVCopyAction.INSTANCE );
        toolbar.addButton(1, PasteAction.INSTANCE );
        toolbar.addButton(5, FormatPainterAction.INSTANCE );
        toolbar.addSeparator();
        toolbar.addButton(1, UndoAction.INSTANCE );
        toolbar.addButton(1, RedoAction.instance );
        toolbar.addSeparator();
        toolbar.addButton(1, FindAction.INSTANCE );
        toolbar.addButton(1, ReplaceAction.instance );
        toolbar.addSeparator();
        toolbar.addButton(1, ClearContentsAction.INSTANCE );
        toolbar.addButton(1, ClearFormatsAction.INSTANCE );
        toolbar.addButton(1, ClearAllAction.INSTANCE );
        toolbar.addSeparator();
        toolbar.addButton(1, InsertWorkSheetAction.INSTANCE );
        toolbar.addButton(1, AutoSumAction.instance );
        toolbar.addSeparator();
        toolbar.addButton(1, SortAscendingAction.INSTANCE );
        toolbar.addButton(1, SortDescendingAction.INSTANCE );
        toolbar.addButton(1, InsertChartAction.instance );
        toolbar.addSeparator();
        // The zoom combo box is added as a plain component rather than through addButton, and it
        // is driven by the same zoom action that the View menu uses.
        com.tf.calcview.control.ZoomComboBox zoomCombo = new com.tf.calcview.control.ZoomComboBox();
        // A one-character prototype makes Swing size the combo from that value instead of from its
        // longest entry.
        zoomCombo.setPrototypeDisplayValue("M");
        // Capping the maximum size at the minimum stops the toolbar layout from stretching the
        // combo to fill the spare width.
        zoomCombo.setMaximumSize(zoomCombo.getMinimumSize());        
        zoomCombo.setAction(CVZoomInOutAction.INSTANCE);
        toolbar.add(zoomCombo);       
        toolbar.addSeparator();
        toolbar.addButton(1, HelpAction.INSTANCE );
        
        return toolbar;
        
    }
    
    /**
     * Builds the formatting toolbar entirely inside FormattingToolBar; only the name is passed in.
     */
    private JToolBar createFormattingToolBar(String name) {
    	
    	FormattingToolBar toolbar;    	
        
    	toolbar = new FormattingToolBar(name);
    	
        return toolbar;
        
    }

    
    /**
     * Creates the top-level menus first, adds them to the bar, and only afterwards fills each one,
     * so the order of the add calls below is the order the items appear in.
     */
    public JMenuBar createMenuBar() {
        com.tf.calcview.control.CalcMenuBar menuBar = new com.tf.calcview.control.CalcMenuBar();
        
        com.tf.calcview.control.CalcMenu file = ViewUtils.createMenu(FileMenuAction.INSTANCE );
        com.tf.calcview.control.CalcMenu edit = ViewUtils.createMenu(EditMenuAction.INSTANCE );
        com.tf.calcview.control.CalcMenu view = ViewUtils.createMenu(ViewMenuAction.INSTANCE );
        com.tf.calcview.control.CalcMenu insert = ViewUtils.createMenu(InsertMenuAction.INSTANCE);
        com.tf.calcview.control.CalcMenu format = ViewUtils.createMenu(FormatMenuAction.INSTANCE );
        // This menu, built from the tool menu action, ends up holding sorting, protection,
        // spelling, dictionary, autocorrect and options entries.
        com.tf.calcview.control.CalcMenu sheet = ViewUtils.createMenu(ToolMenuAction.INSTANCE );
        com.tf.calcview.control.CalcMenu window = ViewUtils.createMenu(CVWindowAction.INSTANCE);
        // The help menu is wrapped in its own object and enters the bar through getMenu, after the
        // window menu.
        HelpMenu help = new HelpMenu(this);
        // Comment and window entries are installed by helper objects onto the Insert and Window
        // menus rather than added item by item here.
        new CommentMenu().install(insert);
        new WindowMenu().install(window);

        UpdatableMenu recentFilesMenu = new RecentFilesMenu();
        
        // The menu is titled from the bold action and kept invisible, so bold, italic, underline,
        // recalculate and new get menu items in the bar without a visible menu of their own.
        TFMenu formattingPopup = ViewUtils.createMenu(BoldAction.instance);
        formattingPopup.setVisible(false); // hidden menu
        formattingPopup.add(ViewUtils.createMenuItem(BoldAction.instance));
        formattingPopup.add(ViewUtils.createMenuItem(ItalicAction.INSTANCE));
        formattingPopup.add(ViewUtils.createMenuItem(UnderlineAction.INSTANCE));
        formattingPopup.add(ViewUtils.createMenuItem(CalculationNowAction.INSTANCE));
        formattingPopup.add(ViewUtils.createMenuItem(NewAction.INSTANCE));
        
        menuBar.add(file);
        menuBar.add(edit);
        menuBar.add(view);
        menuBar.add(insert);
        menuBar.add(format);
        menuBar.add(sheet);
        menuBar.add(window);
        menuBar.add(help.getMenu());
        menuBar.add(formattingPopup);
        
        // The File menu's first entry opens templates unless templates are disabled, in which case
        // it falls back to creating a plain new book.
        AbstractCalcAction newAction = TemplateAction.INSTANCE;
        if (HelpManager.isTemplateDisabled())
        {
            newAction = NewAction.INSTANCE;
        }
        file.add(ViewUtils.createMenuItem(newAction));
        file.add(ViewUtils.createMenuItem(CVOpenAction.INSTANCE ));
        file.add(ViewUtils.createMenuItem(CVCloseAction.INSTANCE ));
        // Named separators split the File popup into groups under fixed names, placed after close,
        // send-mail, HTML preview, print and the recent-files submenu.
        ViewUtils.addNamedSeparator(file.getPopupMenu(), "afterClose");    
        file.add(ViewUtils.createMenuItem( SaveAction.INSTANCE ));
        file.add(ViewUtils.createMenuItem( SaveAsAction.INSTANCE ));
        file.add(ViewUtils.createMenuItem( SaveAsHTMLAction.INSTANCE ));
        file.add(ViewUtils.createMenuItem( SaveAsPDFAction.INSTANCE ));
        file.add(ViewUtils.createMenuItem( SendMailAction.INSTANCE ));
        ViewUtils.addNamedSeparator(file.getPopupMenu(), "afterSendMail");
        file.add(ViewUtils.createMenuItem( HTMLPreviewAction.INSTANCE ));
        ViewUtils.addNamedSeparator(file.getPopupMenu(), "afterHTMLPreview");
        file.add(ViewUtils.createMenuItem( PageSetupAction.INSTANCE ));
        file.add(ViewUtils.createMenuItem( CVPrintPreviewAction.INSTANCE ));

        TFMenu printArea = ViewUtils.createMenu(PrintAreaMenuAction.INSTANCE);
        printArea.add(ViewUtils.createMenuItem(PrintAreaSetAction.INSTANCE));
        printArea.add(ViewUtils.createMenuItem(PrintAreaClearAction.INSTANCE));
        file.add(printArea);

        file.add(ViewUtils.createMenuItem(CVPrintAction.INSTANCE));
        ViewUtils.addNamedSeparator(file.getPopupMenu(), "afterPrint");    
        file.add(ViewUtils.createMenuItem( PropertiesAction.instance ));
        // The recent-files submenu is an ordinary menu that RecentFilesMenu installs itself on
        // before it is added to File.
        com.tf.calcview.control.CalcMenu recentFilesItem = ViewUtils.createMenu( RecentFileMenuAction.instance );
        recentFilesMenu.install(recentFilesItem);
        file.add(recentFilesItem);
        ViewUtils.addNamedSeparator(file.getPopupMenu(), "afterRecentItems");    
        file.add(ViewUtils.createMenuItem( CVExitAction.INSTANCE ));
        edit.add(ViewUtils.createMenuItem( UndoAction.INSTANCE ));
        edit.add(ViewUtils.createMenuItem( RedoAction.instance ));
        edit.addSeparator();
        edit.add(ViewUtils.createMenuItem( CutAction.INSTANCE ));
        edit.add(ViewUtils.createMenuItem( CopyAction.INSTANCE ));
        edit.add(ViewUtils.createMenuItem( PasteAction.INSTANCE ));
        edit.add(ViewUtils.createMenuItem( PasteSpecialAction.INSTANCE ));
        edit.addSeparator();
        TFMenu fill = ViewUtils.createMenu( FillMenuAction.INSTANCE );
        fill.add(ViewUtils.createMenuItem( FillDownAction.INSTANCE ));
        fill.add(ViewUtils.createMenuItem( FillRightAction.INSTANCE ));
        fill.add(ViewUtils.createMenuItem( FillUpAction.INSTANCE ));
        fill.add(ViewUtils.createMenuItem( FillLeftAction.INSTANCE ));
        fill.add(ViewUtils.createMenuItem( FillSeriesAction.INSTANCE ));
        edit.add(fill);
        TFMenu clear = ViewUtils.createMenu( ClearMenuAction.INSTANCE );
        clear.add(ViewUtils.createMenuItem( ClearAllAction.INSTANCE ));
        clear.add(ViewUtils.createMenuItem( ClearFormatsAction.INSTANCE ));
        clear.add(ViewUtils.createMenuItem( ClearContentsAction.INSTANCE ));
        // The delete-comment entry takes its text from a UI resource string instead of the action,
        // and its mnemonic is recomputed from that new text; the Insert comment entry later uses
        // the same resource entry.
        TFMenuItem deleteCommentItem = ViewUtils.createMenuItem( DeleteCommentAction.INSTANCE );
        deleteCommentItem.setText(UiResources.getMenuItem(85));
        com.tf.calcview.control.CalcMenuItem.updateMnemonic(deleteCommentItem);
        clear.add(deleteCommentItem);
        edit.add(clear);
        edit.add(ViewUtils.createMenuItem( DeleteAction.INSTANCE ));
        edit.add(ViewUtils.createMenuItem( DeleteSheetAction.INSTANCE ));
        edit.add(ViewUtils.createMenuItem( MoveOrCopySheetAction.INSTANCE ));
        edit.addSeparator();
        edit.add(ViewUtils.createMenuItem( FindAction.INSTANCE ));
        edit.add(ViewUtils.createMenuItem( ReplaceAction.instance ));
        edit.add(ViewUtils.createMenuItem( GoToAction.INSTANCE ));
        // Each view check-box item gets a fixed component name, so it can be located by name
        // rather than by position.
        TFCheckBoxMenuItem standardToolBar = ViewUtils.createCheckBoxMenuItem( StandardToolBarAction.INSTANCE );
        standardToolBar.setName("StandardMenuItem");
        view.add(standardToolBar);
        TFCheckBoxMenuItem formatToolBar = ViewUtils.createCheckBoxMenuItem( FormatToolBarAction.INSTANCE );
        formatToolBar.setName("FormatMenuItem");
        view.add(formatToolBar);

        TFCheckBoxMenuItem formulaToolBar = ViewUtils.createCheckBoxMenuItem( FormulaToolBarAction.INSTANCE );
        formulaToolBar.setName("FormulaMenuItem");
        view.add(formulaToolBar);

        TFCheckBoxMenuItem drawingToolBar = ViewUtils.createCheckBoxMenuItem( DrawingToolBarAction.INSTANCE );
        drawingToolBar.setName("DrawingMenuItem");
        view.add(drawingToolBar);
        TFCheckBoxMenuItem statusBar = ViewUtils.createCheckBoxMenuItem( StatusBarAction.INSTANCE );
        statusBar.setName("StatusMenuItem");
        view.add(statusBar);
        view.addSeparator();
        view.add(ViewUtils.createMenuItem( HeaderFooterAction.INSTANCE ));
        TFCheckBoxMenuItem comment = ViewUtils.createCheckBoxMenuItem( CommentAction.INSTANCE );
        comment.setName("CommentItem");
        view.add(comment);
        view.addSeparator();

        // The full-screen toggle is only offered when the platform has no native full-screen
        // support.
        if (!Platform.supportsNativeFullScreen()) {
            TFCheckBoxMenuItem fullScreen = ViewUtils.createCheckBoxMenuItem(FullScreenAction.INSTANCE);
            fullScreen.setName("FullScreen");
            view.add(fullScreen);
        }

        view.add(ViewUtils.createMenuItem( CVZoomInOutAction.INSTANCE ));
        insert.add(ViewUtils.createMenuItem( InsertCellAction.instance ));
        insert.add(ViewUtils.createMenuItem( InsertRowAction.INSTANCE ));
        insert.add(ViewUtils.createMenuItem( InsertColAction.instance ));
        insert.add(ViewUtils.createMenuItem( InsertWorkSheetAction.INSTANCE ));
        insert.add(ViewUtils.createMenuItem( InsertChartAction.instance ));
        insert.addSeparator();
        insert.add(ViewUtils.createMenuItem(InsertFunctionAction.INSTANCE));
        TFMenu names = ViewUtils.createMenu( NameMenuAction.INSTANCE );
        names.add(ViewUtils.createMenuItem( DefineNameAction.INSTANCE ));
        names.add(ViewUtils.createMenuItem( CreateNameAction.INSTANCE ));
        insert.add(names);
        com.tf.calcview.control.CalcMenuItem insertCommentItem = ViewUtils.createMenuItem( InsertCommentAction.instance );
        insertCommentItem.setText(UiResources.getMenuItem(85));
        com.tf.calcview.control.CalcMenuItem.updateMnemonic(insertCommentItem);
        insert.add(insertCommentItem);
        insert.add(ViewUtils.createMenuItem( EditCommentAction.INSTANCE ));
        insert.add(ViewUtils.createMenuItem( InsertImageAction.INSTANCE ));
        insert.add(ViewUtils.createMenuItem( InsertClipartAction.instance ));
        format.add(ViewUtils.createMenuItem( FormatCellsAction.INSTANCE ));
        TFMenu row = ViewUtils.createMenu( RowMenuAction.INSTANCE );
        row.add(ViewUtils.createMenuItem( RowHeightAction.INSTANCE ));
        row.add(ViewUtils.createMenuItem( RowAutoFitAction.instance ));
        row.add(ViewUtils.createMenuItem( RowHideAction.INSTANCE ));
        row.add(ViewUtils.createMenuItem( RowUnhideAction.INSTANCE ));
        format.add(row);
        TFMenu col = ViewUtils.createMenu( ColumnMenuAction.INSTANCE );
        col.add(ViewUtils.createMenuItem( ColumnWidthAction.INSTANCE ));
        col.add(ViewUtils.createMenuItem( ColumnAutoFitSelectionAction.INSTANCE ));
        col.add(ViewUtils.createMenuItem( ColumnHideAction.INSTANCE ));
        col.add(ViewUtils.createMenuItem( ColumnUnhideAction.INSTANCE ));
        col.add(ViewUtils.createMenuItem( ColumnStandardWidthAction.INSTANCE ));
        format.add(col);
        // Rename, hide and unhide sheet entries sit in a submenu of Format, separate from the menu
        // held in the variable named sheet.
        TFMenu shet = ViewUtils.createMenu( SheetMenuAction.INSTANCE );
        shet.add(ViewUtils.createMenuItem( SheetRenameAction.INSTANCE ));
        shet.add(ViewUtils.createMenuItem( SheetHideAction.INSTANCE ));
        shet.add(ViewUtils.createMenuItem( SheetUnhideAction.INSTANCE ));
        format.add(shet);
        format.addSeparator();
        format.add(ViewUtils.createMenuItem( FormatPainterAction.INSTANCE ));
        sheet.add(ViewUtils.createMenuItem( SortAction.INSTANCE ));
        TFMenu protection = ViewUtils.createMenu( ProtectionMenuAction.instance );
        protection.add(ViewUtils.createMenuItem( SheetProtectionAction.INSTANCE ));
        protection.add(ViewUtils.createMenuItem( SheetProtectionCancelAction.INSTANCE ));
        sheet.add(protection);
        sheet.addSeparator();
        sheet.add(ViewUtils.createMenuItem( SpellingAction.INSTANCE ));
        sheet.add(ViewUtils.createMenuItem( UserDictionaryAction.INSTANCE ));
        sheet.add(ViewUtils.createMenuItem( AutoCorrectAction.instance ));
        sheet.addSeparator();
        sheet.add(ViewUtils.createMenuItem( OptionsAction.INSTANCE ));
        
        return menuBar;
    }

    
    /**
     * Returns the view model, creating it on first use.
     */
    public FormulaBar getViewModel() {
        // Built once on first request with the host window and reused; getController builds on
        // this same instance.
        if (viewModel == null) {
            viewModel = new FormulaBar(host);
        }
        
        return viewModel;
    }

    
    /**
     * Returns a newly created model object for the view.
     */
    public Object createDocument() {

        // Builds a new book step by step: the sheet count comes from preferences, the author from
        // the current user, then initialize runs, custom lists are applied, and resetState runs
        // last after every setup step.
        CalcDocument _doc = new CalcDocument();
        _doc.createSheets(CalcPreferences.getSheetsInNewBook());
        _doc.getProperties().setAuthor( UserInfoManager.getInstance().getUserName());
        
        _doc.initialize();
        _doc.getCustomLists().setCustomLists(CalcPreferences.getCustomList());
        _doc.resetState();
        
        return _doc;
    }
    
    
    /**
     * Sets the model object associated with the view.
     */
    public void setModel(Object model) {
        // Accepts null, which clears the book, or a CalcDocument; any other type throws
        // IllegalArgumentException and leaves the current book unchanged.
        if (model == null) {
            book = null;
        } else if (model instanceof CalcDocument) {
            book = (CalcDocument)model;
        } else {
            throw new IllegalArgumentException("model should be a type of Book");
        }
    }

    
    /**
     * Returns a model object associated with a view.
     */
    public Object getModel() {
        // Returns the same object given to setModel, or the book created by the constructor.
        return book;
    }


    /**
     * Returns the root COMPONENT for viewing of the root Object of the view.
     */
    public Component createView() {
        // Each call makes a new sheet view and replaces any earlier one. The drawing actions are
        // installed into that new view's action map, and the removals that follow act on the same
        // map, so they have to come after the view is assigned and the install has run.
        sheetView = new CalcSheetView(host);
        
        // add drawing actions to the action map. 
        com.tf.drawing.action.DrawingActions.install(this);
        
        // remove the color actions from the action map.
        removeColorActions();
        // the sheet's own shape delete shows through: it also removes the comment of a note
        getActionMap().remove("deleteShapeAction");
        
        return sheetView;
    }

    
    /**
     * Returns null before createView and after releaseView.
     */
    public Component getViewComponent() {
        return sheetView;
    }
    
    /**
     * Only drops the reference; after this getActionMap returns null and dispose finds no actions
     * to release.
     */
    public void releaseView() {
        sheetView = null;
    }
    
    public Image createThumbnail() {
        throw new IllegalStateException("Not Implemented Yet");
    }

    /**
     * Created once on first request, paired with this view and the shared formula bar model from
     * getViewModel.
     */
    public FormulaEditPane getController()
    {
    	if( controller == null )
    	{
    		controller = new FormulaEditPane( this, getViewModel() );
    	}
    	
    	return controller;
    }
    
    /**
     * Returns the formula bar document
     * @return com.tf.calcview.control.text.FormulaDocument
     */
    public FormulaDocument getFormulaBar()
    {
    	// Always the same document created with this object, the one the constructor's text
    	// listener watches.
    	return formulaBar;
    }

    /**
     * Returns Sheet View
     * @return  com.tf.calc.view.CalcSheetView
     */
    public CalcSheetView getSheetView()
    {
    	return sheetView;
    }

    /**
     * Returns whether the view has been modified.
     * @return returns true if the view has been modified.
     */
    public final boolean isModified() {
        // Reports false whenever there is no sheet view or it is hidden; otherwise it reads the
        // boolean Modified property of the view's book document, and an unset property counts as
        // false.
        if( sheetView != null && sheetView.isVisible()) {
            if( sheetView != null ) {
        		return sheetView.getBookDocument().getBoolean(
        				"boolean Modified", false);
        	}
            else
            {
            	return false;
            }
        }
        else {
            return false;
        }
    }


    public DrawingDocument getDrawingDocument()
    {
        // Reads the active sheet on each call, so the drawing layer always works on whichever
        // sheet is currently active in the book.
        return book.getActiveSheet();
    }    

    public ViewportModel getDrawingView()
    {
        // The sheet view's range set acts as the drawing viewport, which makes this call depend on
        // createView.
        return sheetView.getRangeSet();
    }

    public ShapeSelectionHandler getDrawingHandler()
    {
        // Created once with this view, the current editor panel and a repaint listener bound to
        // this view; the panel comes from sheetView, so a view must exist at first call.
        if (drawingHandler == null) // create only if needed
        {
            drawingHandler = new CalcMouseHandler(this);
            drawingHandler.setViewPanel(getViewPanel());
            drawingHandler.setRepaintListener(new CalcRepaintListener(this));
        }
        return drawingHandler;
    }

    public ViewHelper getViewHelper()
    {
        // Created lazily on first request and reused on every later call.
        if (viewHelper == null)
        {
            viewHelper = new ViewHelper(this);
        }
        return viewHelper;
    }
    
    public void onDrawingChanged(boolean scaled, DrawingViewEvent wheelEvent) {
        
    }

    /**
     * Builds an anchor of zero size at the active sheet's maximum cell, asks the viewport for that
     * anchor's bounds, overwrites the width and height with the requested size, scales the
     * rectangle, and renders from it. For a requested size of 200 by 100, the rectangle keeps the
     * position the converter yields for that cell and becomes 200 by 100 before scaling.
     */
    public DrawingPreview createPreviewImage(Dimension size)
    {
        ActiveSheet activeSheet = book.getActiveSheet();
        
        CellAddress maxSize = activeSheet.getSheetRange().getMaxCell();
        int col = maxSize.getColumn();
        int row = maxSize.getRow();
        
        ShapeAnchor anchor = new ShapeAnchor(col, 0, row, 0, col, 0, row, 0);
        CoordinateConverter conv = new CoordinateConverter(activeSheet, anchor);
        ViewportModel drV = getDrawingView();
        
        Rectangle bounds = drV.getBounds(conv);
        bounds.width = size.width;
        bounds.height = size.height;
        
        bounds = drV.getScaledBounds(bounds);
                    
        return drV.createImage(null, bounds);
    }

    public JComponent getViewPanel()
    {
        // The drawing handler uses this editor component as its view panel, and mouse events are
        // forwarded relative to it.
        return sheetView.getEditorView();
    }

    public DrawingPanel getDrawingPanel()
    {
        // Searches the currently active frame, which need not be this view's host, for the
        // component named Drawing and casts it, matching the name createToolBar gives the Drawing
        // toolbar.
        CalcViewFrame calcViewFrame = CalcViewRegistry.getActiveFrame();
        return (DrawingPanel) ViewUtils.findComponent((Container) calcViewFrame, "Drawing");
    }

    public boolean isReadOnly()
    {
        throw new IllegalStateException("Not implemented yet.");
    }

    /**
     * Showing builds the dialog on the first call and on every call refreshes its palette and main
     * bean; hiding does nothing if the dialog was never built.
     */
    public void setColorDialogVisible(boolean visible) {
        if (visible) {
            CalcViewFrame calcViewFrame = CalcViewRegistry.getActiveFrame();
            // The active frame becomes the dialog's owner only when it is a Frame; otherwise the
            // dialog is created without one.
            Frame frame = calcViewFrame instanceof Frame ? (Frame)calcViewFrame : null;

            if (colorDialog == null) {
                colorDialog = new DrawingColorDialog(frame);
                colorDialog.buildControls();
                colorDialog.layoutControls();
                colorDialog.pack();
                colorDialog.setLocationRelativeTo(frame);
                colorDialog.resetSelection();
                // The same selection and swatch-size values go to both choosers; only the middle
                // argument differs between the background and foreground calls.
                int selection = 43;
                int spread = 1;
                int drawing = 2;
                int colorSwatchSize = 14;
                colorDialog.setBackgroundOptions(selection, spread, colorSwatchSize);
                colorDialog.setForegroundOptions(selection, drawing, colorSwatchSize);
                
                // On the background chooser the automatic entry is white and the default color is
                // black, while the foreground chooser's automatic entry is black.
                TFColorChooser spreadBackground = colorDialog.getBackgroundChooser();
                Color automaticTextColor = Color.WHITE;
                spreadBackground.setAutomaticItem(spreadBackground.createColorItem(automaticTextColor));
                ((TFXColorChooser) spreadBackground).setDefaultColor(Color.BLACK);
                
                TFColorChooser drawingForeground = colorDialog.getForegroundChooser();
                Color automaticDrawingColor = Color.BLACK;
                drawingForeground.setAutomaticItem(drawingForeground.createColorItem(automaticDrawingColor));
            }

            // The palette comes from the book shown in the active frame's view, not from this
            // object's book field.
            ActiveSheet activeSheet = calcViewFrame.getBookView().getActiveSheet();
            colorDialog.setPalette(activeSheet.getBook().getPalette());
            colorDialog.setMainBean(this);
            colorDialog.setVisible(true);

        } else if (colorDialog != null) {
            colorDialog.setVisible(false);
        }
    }
    
    /**
     * Consumed events and events whose target is an embedded component are dropped; everything
     * else is passed to the sheet's input handler together with the editor panel and the event's x
     * and y.
     */
    public void onMouseEvent(DrawingMouseEvent pde) {
        if (!pde.isConsumed()) {
            MouseEvent me = pde.getMouseEvent();
            if (pde.getTarget() instanceof EmbeddedComponent) {
                // ignored for embedded components
            } else {
                getSheetView().getInputHandler().handle(9, getViewPanel(), me.getX(), me.getY());
            }
        }
    }
    
    /**
     * Sends the message to the active frame as a statusMsg property change with a null old value.
     */
    public void setStatusMessage(String msg) {
        CalcViewFrame calcViewFrame = CalcViewRegistry.getActiveFrame();
        calcViewFrame.propertyChange(new CalcPropertyEvent(this, "statusMsg", null, msg));
    }
    
    /**
     * Returns the sheet view's action map, or null when no view exists, which dispose checks for.
     */
    public ActionMap getActionMap() {
        if (sheetView == null) {
            return null;
        } else {
            return sheetView.getActionMap();
        }
    }

    /**
     * Created once with this view and reused, so the drawing layer records its undo steps through
     * one CalcUndoSupport.
     */
    public com.tf.drawing.undo.DrawingUndoBase getUndoManager()
    {
        if (undoManager == null) {
            undoManager = new CalcUndoSupport(this);
        }
        return undoManager;
    }
    
    /**
     * Walks every key of the action map, including keys inherited from parent maps, and disposes
     * only the actions that are FocusAware before disposing the controller.
     */
    public void dispose() {
        ActionMap actionMap = getActionMap();
        if (actionMap != null) {
        	Object[] allKeys = actionMap.allKeys();
            for(int i = 0; i < allKeys.length; ++i) {
                Action action = actionMap.get(allKeys[i]);
                if (action instanceof FocusAware) {
	           	   ((FocusAware)action).dispose();
                }
            }
        }

        controller.dispose();
    }

    public void setActive(boolean active) {
    }

	/**
	 * Created lazily as a ColorChooserSupport on first request and then reused.
	 */
	public DrawingSettings getDrawingSettings()
	{
	   if( drawingSettings == null )
	   {
		   drawingSettings = new ColorChooserSupport();	  
	   }
	   
	   return drawingSettings;
	}
}
