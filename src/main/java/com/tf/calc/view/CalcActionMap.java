/*
 * Builds one shared Swing ActionMap that binds string keys to the spreadsheet program's action
 * objects, so that components and key bindings can fetch an action by name. All bindings are made
 * in the private constructor, which runs when the static instance is initialized. It first hands a
 * series of cursor-movement and selection key constants to ViewUtils.registerAction together with
 * this map, then stores each remaining action's singleton with put under a fixed string. The
 * stored actions come from three packages (sheet actions, in-cell editing actions and viewer
 * actions), and all of them share one key space. Because ActionMap.put replaces an existing
 * binding, a key that appears twice resolves to whatever its later line stores.
 */
package com.tf.calc.view;

import com.tf.calc.action.AboutAction;
import com.tf.calc.action.AddTextAction;
import com.tf.calc.action.AlignCenterAction;
import com.tf.calc.action.AlignLeftAction;
import com.tf.calc.action.AlignRightAction;
import com.tf.calc.action.ArrayEnterAction;
import com.tf.calc.action.AutoCorrectAction;
import com.tf.calc.action.AutoSumAction;
import com.tf.calc.action.BoldAction;
import com.tf.calc.action.BorderAction;
import com.tf.calc.action.CalculationNowAction;
import com.tf.calc.action.CancelAction;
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
import com.tf.calc.action.ColumnsAction;
import com.tf.calc.action.CommaStyleAction;
import com.tf.calc.action.CommentAction;
import com.tf.calc.action.ContextAction;
import com.tf.calc.action.CopyAction;
import com.tf.calc.action.CreateNameAction;
import com.tf.calc.action.CurrencyStyleAction;
import com.tf.calc.action.CutAction;
import com.tf.calc.action.DateStyleAction;
import com.tf.calc.action.DecreaseFontSizeAction;
import com.tf.calc.action.DecreaseIndentAction;
import com.tf.calc.action.DecreasePointAction;
import com.tf.calc.action.DefineNameAction;
import com.tf.calc.action.DeleteAction;
import com.tf.calc.action.DeleteAllAction;
import com.tf.calc.action.DeleteCellAction;
import com.tf.calc.action.DeleteColAction;
import com.tf.calc.action.DeleteCommentAction;
import com.tf.calc.action.DeleteRowAction;
import com.tf.calc.action.DeleteShapeAction;
import com.tf.calc.action.DeleteSheetAction;
import com.tf.calc.action.DrawingToolBarAction;
import com.tf.calc.action.EditCommentAction;
import com.tf.calc.action.EnterAction;
import com.tf.calc.action.ExponentStyleAction;
import com.tf.calc.action.FillColorAction;
import com.tf.calc.action.FillDownAction;
import com.tf.calc.action.FillLeftAction;
import com.tf.calc.action.FillMenuAction;
import com.tf.calc.action.FillRightAction;
import com.tf.calc.action.FillSeriesAction;
import com.tf.calc.action.FillUpAction;
import com.tf.calc.action.FindAction;
import com.tf.calc.action.FontAction;
import com.tf.calc.action.FontColorAction;
import com.tf.calc.action.FontNameAction;
import com.tf.calc.action.FontSizeAction;
import com.tf.calc.action.FormatCellsAction;
import com.tf.calc.action.FormatPainterAction;
import com.tf.calc.action.FormatShapeAction;
import com.tf.calc.action.FormatToolBarAction;
import com.tf.calc.action.FormulaToolBarAction;
import com.tf.calc.action.FullScreenAction;
import com.tf.calc.action.GeneralStyleAction;
import com.tf.calc.action.GoToAction;
import com.tf.calc.action.HTMLPreviewAction;
import com.tf.calc.action.HeaderFooterAction;
import com.tf.calc.action.HelpAction;
import com.tf.calc.action.IncreaseFontSizeAction;
import com.tf.calc.action.IncreaseIndentAction;
import com.tf.calc.action.IncreasePointAction;
import com.tf.calc.action.InsertAllAction;
import com.tf.calc.action.InsertCellAction;
import com.tf.calc.action.InsertChartAction;
import com.tf.calc.action.InsertClipartAction;
import com.tf.calc.action.InsertColAction;
import com.tf.calc.action.InsertCommentAction;
import com.tf.calc.action.InsertDateAction;
import com.tf.calc.action.InsertFunctionAction;
import com.tf.calc.action.InsertImageAction;
import com.tf.calc.action.InsertRowAction;
import com.tf.calc.action.InsertTimeAction;
import com.tf.calc.action.InsertWorkSheetAction;
import com.tf.calc.action.ItalicAction;
import com.tf.calc.action.LeftToRightAction;
import com.tf.calc.action.MergeAction;
import com.tf.calc.action.MoveOrCopySheetAction;
import com.tf.calc.action.MultipleEnterAction;
import com.tf.calc.action.NameMenuAction;
import com.tf.calc.action.NewAction;
import com.tf.calc.action.NumberStyleAction;
import com.tf.calc.action.OptionsAction;
import com.tf.calc.action.PageSetupAction;
import com.tf.calc.action.PasteAction;
import com.tf.calc.action.PasteSpecialAction;
import com.tf.calc.action.PercentStyleAction;
import com.tf.calc.action.PopupMenuAction;
import com.tf.calc.action.PrintAreaClearAction;
import com.tf.calc.action.PrintAreaMenuAction;
import com.tf.calc.action.PrintAreaSetAction;
import com.tf.calc.action.PropertiesAction;
import com.tf.calc.action.ProtectionMenuAction;
import com.tf.calc.action.RedoAction;
import com.tf.calc.action.ReferenceAction;
import com.tf.calc.action.ReplaceAction;
import com.tf.calc.action.RightToLeftAction;
import com.tf.calc.action.RowAutoFitAction;
import com.tf.calc.action.RowHeightAction;
import com.tf.calc.action.RowHideAction;
import com.tf.calc.action.RowMenuAction;
import com.tf.calc.action.RowUnhideAction;
import com.tf.calc.action.RowsAction;
import com.tf.calc.action.SaveAction;
import com.tf.calc.action.SaveAsAction;
import com.tf.calc.action.SaveAsHTMLAction;
import com.tf.calc.action.SaveAsPDFAction;
import com.tf.calc.action.SendMailAction;
import com.tf.calc.action.SetAutoShapeDefaultsAction;
import com.tf.calc.action.SheetHideAction;
import com.tf.calc.action.SheetMenuAction;
import com.tf.calc.action.SheetProtectionAction;
import com.tf.calc.action.SheetProtectionCancelAction;
import com.tf.calc.action.SheetRenameAction;
import com.tf.calc.action.SheetTabColorChangeAction;
import com.tf.calc.action.SheetUnhideAction;
import com.tf.calc.action.ShowHideCommentAction;
import com.tf.calc.action.SortAction;
import com.tf.calc.action.SortAscendingAction;
import com.tf.calc.action.SortDescendingAction;
import com.tf.calc.action.SpellingAction;
import com.tf.calc.action.SplitAction;
import com.tf.calc.action.StandardToolBarAction;
import com.tf.calc.action.StatusAverageAction;
import com.tf.calc.action.StatusBarAction;
import com.tf.calc.action.StatusCountAction;
import com.tf.calc.action.StatusCountaAction;
import com.tf.calc.action.StatusMaxAction;
import com.tf.calc.action.StatusMinAction;
import com.tf.calc.action.StatusNoneAction;
import com.tf.calc.action.StatusSumAction;
import com.tf.calc.action.StrikeAction;
import com.tf.calc.action.TemplateAction;
import com.tf.calc.action.TimeStyleAction;
import com.tf.calc.action.UnderlineAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.action.UserDictionaryAction;
import com.tf.calcedit.action.CalcEditKeyTypeAction;
import com.tf.calcedit.action.CtrlShiftSpaceCalcEditAction;
import com.tf.calcedit.action.CtrlSpaceCalcEditAction;
import com.tf.calcedit.action.DeletePreviousCharCalcEditAction;
import com.tf.calcedit.action.InsertToggleCalcEditAction;
import com.tf.calcedit.action.NumberCalcEditAction;
import com.tf.calcedit.action.ShiftEnterCalcEditAction;
import com.tf.calcedit.action.ShiftSpaceCalcEditAction;
import com.tf.calcedit.action.SoftEnterCalcEditAction;
import com.tf.calcedit.action.TabCalcEditAction;
import com.tf.calcview.action.CVCloseAction;
import com.tf.calcview.action.CVColSelectAction;
import com.tf.calcview.action.CVExitAction;
import com.tf.calcview.action.CVFreezePanesAction;
import com.tf.calcview.action.CVNextVisibleSheetAction;
import com.tf.calcview.action.CVOpenAction;
import com.tf.calcview.action.CVPrevVisibleSheetAction;
import com.tf.calcview.action.CVPrintAction;
import com.tf.calcview.action.CVPrintPreviewAction;
import com.tf.calcview.action.CVRowSelectAction;
import com.tf.calcview.action.CVShiftTabAction;
import com.tf.calcview.action.CVZoomInOutAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.CalcViewActionKeys;

import javax.swing.ActionMap;

/**
 * Subclassing ActionMap lets the whole binding table be filled in the constructor, so callers
 * receive a fully populated map rather than building one themselves.
 */
public class CalcActionMap extends ActionMap {

    /**
     * The only CalcActionMap object. The reference is final, but the map itself stays mutable, so
     * a put or remove made through it changes the bindings seen by every user of the map. Creating
     * it also initializes every action class named below, because each put reads a static field of
     * that class.
     */
    public static final ActionMap instance = new CalcActionMap();

    /**
     * Private, so instance is the only map of this type. Bindings are added in source order, and
     * that order matters only where the same key is bound twice.
     */
    private CalcActionMap() {

        // View Action별 Key(Short-cut)를 등록한다.
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_UP);
        // Each call passes this map and one CalcViewActionKeys constant. What ends up bound for
        // each key is decided inside ViewUtils, not here. The moves and their selecting variants
        // are registered in pairs.
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_UP);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_DOWN);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_DOWN);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_LEFT);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_LEFT);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_RIGHT);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_RIGHT);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_HOME);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_END);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_HOME);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_PAGE_UP);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_PAGE_DOWN);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_PAGE_UP);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_PAGE_DOWN);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_PAGE_LEFT);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_PAGE_RIGHT);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_PAGE_LEFT);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_PAGE_RIGHT);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_DOC_START);
        ViewUtils.registerAction(this, CalcViewActionKeys.MOVE_DOC_END);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_DOC_START);
        ViewUtils.registerAction(this, CalcViewActionKeys.SELECT_DOC_END);
        ViewUtils.registerAction(this, CalcViewActionKeys.JUMP_UP);
        ViewUtils.registerAction(this, CalcViewActionKeys.JUMP_DOWN);
        ViewUtils.registerAction(this, CalcViewActionKeys.JUMP_LEFT);
        ViewUtils.registerAction(this, CalcViewActionKeys.JUMP_RIGHT);

        // View Action 등록업데이트를 한다.
        put("KeyTypeAction", CalcEditKeyTypeAction.INSTANCE);

        // The four Enter and Tab keys come from different packages. Plain Enter comes from the
        // sheet actions, Shift+Enter and Tab come from the in-cell editor, and Shift+Tab comes
        // from the viewer. Changing one of these keys means editing the class in its own package.
        put("EnterAction", EnterAction.INSTANCE);
        put("ShiftEnterAction", ShiftEnterCalcEditAction.INSTANCE);
        put("TabAction", TabCalcEditAction.INSTANCE);
        put("ShiftTabAction", CVShiftTabAction.INSTANCE);

        // The key starts with a lowercase letter. ActionMap matches keys with equals, so a lookup
        // must use this exact spelling; "CancelAction" finds nothing here.
        put("cancelAction", CancelAction.INSTANCE);
        // The key equals the class's simple name. Most entries follow this pattern, and the ones
        // that do not are noted where they occur.
        put("CutAction", CutAction.INSTANCE);

        // Edit Actions
        put("InsertCellAction", InsertCellAction.instance);
        put("InsertAllAction", InsertAllAction.instance);
        put("InsertRowAction", InsertRowAction.INSTANCE);
        put("InsertColAction", InsertColAction.instance);
        put("DeleteCellAction", DeleteCellAction.INSTANCE);
        put("DeleteAllAction", DeleteAllAction.INSTANCE);
        put("DeleteRowAction", DeleteRowAction.INSTANCE);
        put("DeleteColAction", DeleteColAction.INSTANCE);
        // "NumberAction" is bound to the in-cell editor's NumberCalcEditAction. It is a separate
        // entry from "NumberStyleAction", which is bound in the number-format group near the end.
        put("NumberAction", NumberCalcEditAction.INSTANCE);
        // First binding of "FontAction". The font group below puts the same key again with the
        // same FontAction.INSTANCE, and because the later put wins, that later line is the one to
        // change.
        put("FontAction", FontAction.INSTANCE);
        put("DeletePreviousCharAction", DeletePreviousCharCalcEditAction.INSTANCE);
        put("softEnterAction", SoftEnterCalcEditAction.INSTANCE);
        // Close and Exit are bound to the viewer package's CV classes, not to classes from the
        // sheet action package.
        put("CloseAction", CVCloseAction.INSTANCE);
        put("ExitAction", CVExitAction.INSTANCE);
        put("AboutAction", AboutAction.instance);
        put("AlignCenterAction", AlignCenterAction.instance);
        put("AlignLeftAction", AlignLeftAction.instance);
        put("AlignRightAction", AlignRightAction.instance);
        put("AutoCorrectAction", AutoCorrectAction.instance);
        put("BoldAction", BoldAction.instance);
        put("BorderAction", BorderAction.INSTANCE);
        put("InsertChartAction", InsertChartAction.instance);
        put("ClearAllAction", ClearAllAction.INSTANCE);
        put("ClearContentsAction", ClearContentsAction.INSTANCE);
        put("ClearFormatsAction", ClearFormatsAction.INSTANCE);
        put("ClearMenuAction", ClearMenuAction.INSTANCE);
        // Placed with the clear actions. The other print-area keys, PrintAreaMenuAction and
        // PrintAreaSetAction, are bound further down.
        put("PrintAreaClearAction", PrintAreaClearAction.INSTANCE);

        // Upper-case key without the Action suffix, like FILLCOLOR, FONTCOLOR, PICTURE, ADDTEXT
        // and FORMATOBJECT. Code fetching these must use the same upper-case strings.
        put("CLIPART", InsertClipartAction.instance);

        put("ColumnAutoFitSelectionAction", ColumnAutoFitSelectionAction.INSTANCE);
        put("ColumnHideAction", ColumnHideAction.INSTANCE);
        put("ColumnMenuAction", ColumnMenuAction.INSTANCE);
        // The key is singular ("ColumnAction") while the class is ColumnsAction. The matching row
        // entry keeps the plural key "RowsAction", so the two keys are not symmetric.
        put("ColumnAction", ColumnsAction.INSTANCE);
        put("ColumnStandardWidthAction", ColumnStandardWidthAction.INSTANCE);
        put("ColumnUnhideAction", ColumnUnhideAction.INSTANCE);
        put("ColumnWidthAction", ColumnWidthAction.INSTANCE);
        put("CommaStyleAction", CommaStyleAction.INSTANCE);
        put("InsertCommentAction", InsertCommentAction.instance);
        put("ContextAction", ContextAction.INSTANCE);
        put("CopyAction", CopyAction.INSTANCE);
        // First binding of "CurrencyStyleAction". The number-format group binds the same key to
        // the same instance again, so the map still holds one entry for it.
        put("CurrencyStyleAction", CurrencyStyleAction.INSTANCE);
        put("PageSetupAction", PageSetupAction.INSTANCE);
        put("DecreaseFontSizeAction", DecreaseFontSizeAction.INSTANCE);
        put("DecreaseIndentAction", DecreaseIndentAction.INSTANCE);
        put("DecreasePointAction", DecreasePointAction.INSTANCE);
        put("DeleteAction", DeleteAction.INSTANCE);
        put("DeleteCommentAction", DeleteCommentAction.INSTANCE);
        put("DeleteSheetAction", DeleteSheetAction.INSTANCE);

        put("DrawingToolBarAction", DrawingToolBarAction.INSTANCE);
        put("EditCommentAction", EditCommentAction.INSTANCE);
        // FILLCOLOR maps to FillColorAction. Lookups by "FillColorAction" will not find it.
        put("FILLCOLOR", FillColorAction.INSTANCE);
        put("FillDownAction", FillDownAction.INSTANCE);
        put("FillLeftAction", FillLeftAction.INSTANCE);
        put("FillMenuAction", FillMenuAction.INSTANCE);
        put("FillRightAction", FillRightAction.INSTANCE);
        put("FillSeriesAction", FillSeriesAction.INSTANCE);
        put("FillUpAction", FillUpAction.INSTANCE);
        put("FindAction", FindAction.INSTANCE);
        // Second put of "FontAction". It replaces the earlier entry with the identical instance,
        // so lookups and the map's key count are unchanged.
        put("FontAction", FontAction.INSTANCE);
        put("FONTCOLOR", FontColorAction.INSTANCE);
        put("FontNameAction", FontNameAction.INSTANCE);
        put("FontSizeAction", FontSizeAction.INSTANCE);
        put("FormatCellsAction", FormatCellsAction.INSTANCE);
        put("FormatPainterAction", FormatPainterAction.INSTANCE);
        put("FormatToolBarAction", FormatToolBarAction.INSTANCE);
        put("FormulaToolBarAction", FormulaToolBarAction.INSTANCE);

        // The key "FreezeAction" is shorter than the class name. The value is the viewer's
        // CVFreezePanesAction.
        put("FreezeAction", CVFreezePanesAction.INSTANCE);

        put("FullScreenAction", FullScreenAction.INSTANCE);
        put("InsertFunctionAction", InsertFunctionAction.INSTANCE);

        put("GoToAction", GoToAction.INSTANCE);
        put("HeaderFooterAction", HeaderFooterAction.INSTANCE);
        put("HelpAction", HelpAction.INSTANCE);

        // PICTURE is bound to InsertImageAction. The key does not follow the class name.
        put("PICTURE", InsertImageAction.INSTANCE);
        put("IncreaseFontSizeAction", IncreaseFontSizeAction.INSTANCE);
        put("IncreaseIndentAction", IncreaseIndentAction.INSTANCE);
        put("IncreasePointAction", IncreasePointAction.INSTANCE);
        put("ItalicAction", ItalicAction.INSTANCE);
        put("LeftToRightAction", LeftToRightAction.INSTANCE);
        put("MergeAction", MergeAction.INSTANCE);
        put("MoveOrCopySheetAction", MoveOrCopySheetAction.INSTANCE);
        put("CreateNameAction", CreateNameAction.INSTANCE);
        put("DefineNameAction", DefineNameAction.INSTANCE);
        put("NameMenuAction", NameMenuAction.INSTANCE);
        put("NewAction", NewAction.INSTANCE);

        // "OpenAction" is bound to the viewer's CVOpenAction. The print and print-preview keys
        // below are bound to viewer classes in the same way.
        put("OpenAction", CVOpenAction.INSTANCE);

        put("OptionsAction", OptionsAction.INSTANCE);
        put("PasteAction", PasteAction.INSTANCE);
        put("PasteSpecialAction", PasteSpecialAction.INSTANCE);
        // First binding of "PercentStyleAction". The number-format group repeats it with the same
        // instance.
        put("PercentStyleAction", PercentStyleAction.INSTANCE);

        put("PrintAction", CVPrintAction.INSTANCE);

        put("PrintAreaMenuAction", PrintAreaMenuAction.INSTANCE);

        put("PrintPreviewAction", CVPrintPreviewAction.INSTANCE);

        put("HTMLPreviewAction", HTMLPreviewAction.INSTANCE);
        put("PropertiesAction", PropertiesAction.instance);
        put("RedoAction", RedoAction.instance);
        put("ReplaceAction", ReplaceAction.instance);
        put("RightToLeftAction", RightToLeftAction.instance);
        put("RowAutoFitAction", RowAutoFitAction.instance);
        put("RowHeightAction", RowHeightAction.INSTANCE);
        put("RowHideAction", RowHideAction.INSTANCE);
        put("RowMenuAction", RowMenuAction.INSTANCE);
        put("RowsAction", RowsAction.INSTANCE);
        put("RowUnhideAction", RowUnhideAction.INSTANCE);
        put("SaveAction", SaveAction.INSTANCE);
        put("SaveAsAction", SaveAsAction.INSTANCE);
        put("SetAutoShapeDefaultsAction", SetAutoShapeDefaultsAction.INSTANCE);
        put("PrintAreaSetAction", PrintAreaSetAction.INSTANCE);
        put("ProtectionMenuAction", ProtectionMenuAction.instance);
        put("SheetHideAction", SheetHideAction.INSTANCE);
        put("SheetMenuAction", SheetMenuAction.INSTANCE);
        put("SheetProtectionAction", SheetProtectionAction.INSTANCE);
        put("SheetRenameAction", SheetRenameAction.INSTANCE);
        put("SheetTabColorChangeAction", SheetTabColorChangeAction.INSTANCE);

        put("SheetUnhideAction", SheetUnhideAction.INSTANCE);
        put("ShowHideCommentAction", ShowHideCommentAction.INSTANCE);
        put("SortAction", SortAction.INSTANCE);
        put("SortAscendingAction", SortAscendingAction.INSTANCE);
        put("SortDescendingAction", SortDescendingAction.INSTANCE);
        put("SpellingAction", SpellingAction.INSTANCE);
        put("SplitAction", SplitAction.INSTANCE);
        put("StandardToolBarAction", StandardToolBarAction.INSTANCE);
        // StatusCountAction and StatusCountaAction differ by one letter but are separate keys
        // holding separate actions. A typo in the key string would therefore fetch the other
        // action rather than nothing.
        put("StatusAverageAction", StatusAverageAction.INSTANCE);
        put("StatusBarAction", StatusBarAction.INSTANCE);
        put("StatusCountaAction", StatusCountaAction.INSTANCE);
        put("StatusCountAction", StatusCountAction.INSTANCE);
        put("StatusMaxAction", StatusMaxAction.INSTANCE);
        put("StatusMinAction", StatusMinAction.INSTANCE);
        put("StatusNoneAction", StatusNoneAction.INSTANCE);
        put("StatusSumAction", StatusSumAction.INSTANCE);
        // AutoSumAction is read through its lowercase instance field. This is only the field name
        // the class exposes, and the key still follows the class name.
        put("AutoSumAction", AutoSumAction.instance);
        put("TemplateAction", TemplateAction.INSTANCE);
        put("UnderlineAction", UnderlineAction.INSTANCE);
        put("UndoAction", UndoAction.INSTANCE);
        put("SheetProtectionCancelAction", SheetProtectionCancelAction.INSTANCE);
        put("UserDictionaryAction", UserDictionaryAction.INSTANCE);
        put("InsertWorkSheetAction", InsertWorkSheetAction.INSTANCE);

        // The key "ZoomAction" names the viewer's CVZoomInOutAction.
        put("ZoomAction", CVZoomInOutAction.INSTANCE);

        // These two keys start with a lowercase letter and drop the Action suffix. Lookups must
        // use "nextVisibleSheet" and "prevVisibleSheet" exactly.
        put("nextVisibleSheet", CVNextVisibleSheetAction.INSTANCE);
        put("prevVisibleSheet", CVPrevVisibleSheetAction.INSTANCE);
        // The key "InsertToggleAction" is bound to the in-cell editor's
        // InsertToggleCalcEditAction.
        put("InsertToggleAction", InsertToggleCalcEditAction.INSTANCE);
        // Array entry and multiple entry get their own keys, separate from "EnterAction" and
        // "ShiftEnterAction" above.
        put("ArrayEnterAction", ArrayEnterAction.instance);
        put("MultipleEnterAction", MultipleEnterAction.INSTANCE);
        put("SaveAsPDFAction", SaveAsPDFAction.INSTANCE);
        put("SaveAsHTMLAction", SaveAsHTMLAction.INSTANCE);

        put("StrikeAction", StrikeAction.INSTANCE);

        // Column and row selection come from the viewer package. The space-key selection actions
        // at the end are separate entries from the in-cell editor package.
        put("ColSelectAction", CVColSelectAction.INSTANCE);
        put("RowSelectAction", CVRowSelectAction.INSTANCE);

        // Number-format group with seven keys, each matching its class name.
        put("GeneralStyleAction", GeneralStyleAction.INSTANCE);
        put("NumberStyleAction", NumberStyleAction.INSTANCE);
        put("TimeStyleAction", TimeStyleAction.INSTANCE);
        put("DateStyleAction", DateStyleAction.INSTANCE);
        // This line and the next repeat earlier bindings with the same key and the same instance.
        // Put replaces each with an equal value, so the map is left as it was.
        put("CurrencyStyleAction", CurrencyStyleAction.INSTANCE);
        put("PercentStyleAction", PercentStyleAction.INSTANCE);
        put("ExponentStyleAction", ExponentStyleAction.INSTANCE);

        // InsertDateAction is read through its lowercase instance field, while InsertTimeAction
        // uses INSTANCE. Both are static fields on their classes.
        put("InsertDateAction", InsertDateAction.instance);
        put("InsertTimeAction", InsertTimeAction.INSTANCE);
        put("CalculationNowAction", CalculationNowAction.INSTANCE);

        put("ReferenceAction", ReferenceAction.instance);

        put("SendMailAction", SendMailAction.INSTANCE);

        // ADDTEXT and FORMATOBJECT are upper-case shape keys. FORMATOBJECT holds
        // FormatShapeAction, whose name does not appear in the key.
        put("ADDTEXT", AddTextAction.instance);
        put("FORMATOBJECT", FormatShapeAction.INSTANCE);
        // "deleteShapeAction" starts with a lowercase letter, unlike the other Delete keys.
        // Lookups must match it exactly.
        put("deleteShapeAction", DeleteShapeAction.INSTANCE);
        // "CommentAction" is its own entry, distinct from InsertCommentAction, EditCommentAction,
        // DeleteCommentAction and ShowHideCommentAction bound above.
        put("CommentAction",CommentAction.INSTANCE);
        // "PopupMenuAction" and "ContextAction" are separate keys bound to separate classes.
        put("PopupMenuAction", PopupMenuAction.INSTANCE);
        // Shift+Space, Ctrl+Space and Ctrl+Shift+Space each map to their own in-cell editor
        // action. The keys name the key combination rather than the effect.
        put("ShiftSpaceAction", ShiftSpaceCalcEditAction.INSTANCE);
        put("CtrlSpaceAction", CtrlSpaceCalcEditAction.INSTANCE);
        // Last binding made by the constructor. Any further entry must be added through the shared
        // instance afterwards, where it affects every user of the map.
        put("CtrlShiftSpaceAction", CtrlShiftSpaceCalcEditAction.INSTANCE);
        
    }

}
