/*
 * Builds the spreadsheet's right-click menus, chosen by a menu type code and filled with actions
 * looked up by name in an action map. The shape menu reads the document view's menu action map.
 * The cell, row, column, range, sheet tab and text menus read the active book view's map. The
 * cell, row, column and range menus start from the superclass's base menu for their type code.
 * Some menus change shared action singletons before adding them, such as the format shape
 * description and the font action's enabled flag, so those actions keep whatever the last built
 * menu set. Unknown types go to the superclass.
 */
package com.tf.calc.view;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcPreferences;
import com.tf.calc.action.FontAction;
import com.tf.calc.action.FormatShapeAction;
import com.tf.calc.action.StatusAverageAction;
import com.tf.calc.action.StatusCountAction;
import com.tf.calc.action.StatusCountaAction;
import com.tf.calc.action.StatusMaxAction;
import com.tf.calc.action.StatusMinAction;
import com.tf.calc.action.StatusNoneAction;
import com.tf.calc.action.StatusSumAction;
import com.tf.calc.control.FormulaEditorControl;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CommentRecord;
import com.tf.ccdoc.RangeCollector;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.CommonMenuItem;
import com.tf.common.control.CommonPopupMenu;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ShapeModel;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ContextMenuBuilder
		extends com.tf.calcedit.view.PopupMenuBuilder implements com.tf.calcview.edit.CVClipboard {

	/**
	 * Codes 1 to 4 appear as literals in createMenu for the cell, row, column and range menus;
	 * these constants cover 5 to 9.
	 */
	public static final byte SHEET_TAB_MENU = 5;
	public static final byte CELL_MENU = 6;
	public static final byte SHAPE_MENU_ALT = 7;
	public static final byte STATUS_BAR_MENU = 8;
	public static final byte SHAPE_MENU = 9;
	
	/**
	 * Can return null when the chosen builder does: a shape selection without a format title key,
	 * or a status bar menu when no book view exists.
	 */
	protected JPopupMenu createMenu(int type) {
		JPopupMenu popupMenu = null;
		switch (type) {
		case SHEET_TAB_MENU :
			popupMenu = createSheetTabMenu();
			break;
		case CELL_MENU :
			popupMenu = createTextMenu();
			break;
		case SHAPE_MENU_ALT :
			popupMenu = createTextBoxMenu();
			break;
		case SHAPE_MENU :
			popupMenu = createShapeMenu();
			break;
		case 1 :
			popupMenu = createCellMenu();
			break;
		case 2 :
			popupMenu = createRowMenu();
			break;
		case 3 :
			popupMenu = createColumnMenu();
			break;
		case 4 :
			popupMenu = createRangeMenu();
			break;
		case STATUS_BAR_MENU :
			popupMenu = createStatusBarMenu();
			break;
		default:
            popupMenu = super.createMenu(type);
		}
		return popupMenu;
	}
	
	private JPopupMenu createShapeMenu() {
		CalcViewFrame window = CalcViewRegistry.getActiveFrame();
        CalcDocumentView documentView = (CalcDocumentView) window.getMainBean();
		ActionMap actionMap = documentView.getMenuActionMap();
		
		CommonPopupMenu bookMenu = new CommonPopupMenu();
		// Icons are hidden only in this shape menu.
		bookMenu.setIconsVisible(false);
		
		// Cut
		JMenuItem cutItem = createMenuItem(actionMap.get("CutAction"));
		bookMenu.add(cutItem);
		// Copy
		JMenuItem copyItem = createMenuItem(actionMap.get("CopyAction"));
		bookMenu.add(copyItem);
		// Paste
		JMenuItem pasteItem = createMenuItem(actionMap.get("PasteAction"));
		bookMenu.add(pasteItem);
		
        bookMenu.addSeparator();
        
        ShapeList shapeList = window.getBook().getCurrentSheet().getDrawingLayer().getSelectedShapes();
        // The add or edit text item is offered only when exactly one shape is selected.
        if(shapeList.getCount() == 1) {
            // add-text
            ShapeModel shape = shapeList.getShape(0);
            // A shape without a text object keeps the action's own label. Otherwise the label says
            // edit or exit edit, depending on whether that shape's text editor is in edit mode.
            boolean enabled = shape.getText() != null;
            
            JMenuItem item = createMenuItem(actionMap.get("ADDTEXT"));
            if(enabled) {
                String key = "EDITTEXT";
                if(window.getBookView().getDrawingView().getShapeView(shape).getTextEditor().isEditing()) {
                    key = "EXITEDITTEXT";
                }
                item.setText(com.tf.drawing.action.DrawingActions.getString(key));
            }		
            bookMenu.add(item);
            bookMenu.addSeparator();
        }
		
		// group
        JMenu group = new JMenu(com.tf.drawing.action.DrawingActions.getString("GROUPING")); 
        group.add(createMenuItem(actionMap.get("GROUP"))); 
        group.add(createMenuItem(actionMap.get("UNGROUP")));       
        bookMenu.add(group);
        
		// Order
        JMenu order = new JMenu(com.tf.drawing.action.DrawingActions.getString("ORDER")); 
        order.add(createMenuItem(actionMap.get("BRINGTOFRONT")));
        order.add(createMenuItem(actionMap.get("SENDTOBACK")));
        order.add(createMenuItem(actionMap.get("BRINGFORWARD")));
        order.add(createMenuItem(actionMap.get("SENDBACKWARD")));
        bookMenu.add(order);
        
        bookMenu.addSeparator();
        
        JMenuItem setDefauitsItem = createMenuItem(actionMap.get("SETAUTOSHAPEDEFAULTS"));
        bookMenu.add(setDefauitsItem);
        
        // With no format title key for the selection, the whole menu is dropped and null is
        // returned, even though the items above were already built.
        if(com.tf.drawing.action.DrawingActions.getFormatTitleKey(shapeList) == null) {
            return null;
        } else {
			// Writes the selection-specific title into the shared FormatShapeAction singleton, so
			// its description follows the most recent shape menu.
			FormatShapeAction.INSTANCE.putValue(Action.SHORT_DESCRIPTION,
					com.tf.drawing.action.DrawingActions.getString(
							com.tf.drawing.action.DrawingActions.getFormatTitleKey(shapeList)));
        }
        bookMenu.add(createMenuItem(actionMap.get("FORMATOBJECT")));
		
		return bookMenu;
	}

	/**
	 * A text box gets the same menu as text.
	 */
	private JPopupMenu createTextBoxMenu() {
		return createTextMenu();
	}

	/**
	 * Returns null when the active frame has no book view. Of the seven toggles, only the one
	 * whose position matches the stored status bar id is selected: 0 selects none, and 1 to 6
	 * select average, counta, count, max, min and sum in that order. An id outside 0 to 6 leaves
	 * every toggle unselected.
	 */
	private JPopupMenu createStatusBarMenu() {
		CommonPopupMenu menu = null;
		if (null != CalcViewRegistry.getActiveFrame().getBookView()) {
			menu = new CommonPopupMenu();
			
			AbstractButton noneItem = createToggleItem(StatusNoneAction.INSTANCE);
			int statusBarPopupId = CalcPreferences.getStatusBarPopupId();
			noneItem.setSelected(statusBarPopupId == 0);
			menu.add(noneItem);
			
			menu.addSeparator();

			AbstractButton averageItem = createToggleItem(StatusAverageAction.INSTANCE);
			averageItem.setSelected(statusBarPopupId == 1);
			menu.add(averageItem);			
			
			AbstractButton countaItem = createToggleItem(StatusCountaAction.INSTANCE);
			countaItem.setSelected(statusBarPopupId == 2);
			menu.add(countaItem);
			
			AbstractButton countItem = createToggleItem(StatusCountAction.INSTANCE);
			countItem.setSelected(statusBarPopupId == 3);
			menu.add(countItem);
			
			AbstractButton maxItem = createToggleItem(StatusMaxAction.INSTANCE);
			maxItem.setSelected(statusBarPopupId == 4);
			menu.add(maxItem);
			
			AbstractButton minItem = createToggleItem(StatusMinAction.INSTANCE);
			minItem.setSelected(statusBarPopupId == 5);
			menu.add(minItem);
			
			AbstractButton sumItem = createToggleItem(StatusSumAction.INSTANCE);
			sumItem.setSelected(statusBarPopupId == 6);
			menu.add(sumItem);
		}
		
		return menu;
	}
	
	/**
	 * Adds paste special after cut, copy and paste, all taken from the book view's own action map.
	 */
	protected void addClipboardItems(BaseBookView bookView, JPopupMenu bookMenu) {
		Action cutAction = bookView.getActionMap().get("CutAction");
		Action copyAction = bookView.getActionMap().get("CopyAction");
		Action pasteAction = bookView.getActionMap().get("PasteAction");
        Action pasteSpecialAction = bookView.getActionMap().get("PasteSpecialAction");
		bookMenu.add(createMenuItem(cutAction));
		bookMenu.add(createMenuItem(copyAction));
		bookMenu.add(createMenuItem(pasteAction));
        bookMenu.add(createMenuItem(pasteSpecialAction));
	}

	protected JPopupMenu createCellMenu() {
		BaseBookView bookView = CalcViewRegistry.getActiveFrame().getBookView();		
		// The cast assumes the base menu built for type 1 is a CommonPopupMenu.
		CommonPopupMenu bookMenu = (CommonPopupMenu)createBaseMenu(bookView, 1);
		ActiveSheet activeSheet = bookView.getActiveSheet();
		RangeList rl = activeSheet.getSelection();
		RangeCollector rc = activeSheet.getComments();
		// Only the active cell's comment decides between the insert and edit items.
		CommentRecord cRecord = rc.getComment(rl.getActiveRow(), rl.getActiveCol());
		
		JMenuItem menu = null;
		ActionMap actionMap = bookView.getActionMap();
		if(cRecord == null) {
			AbstractCalcAction _action = (AbstractCalcAction)actionMap.get("InsertCommentAction");
			menu = ViewUtils.createActionMenuItem(_action);
			// The insert item takes its label from the popup menu resources instead of the
			// action's name, then is styled.
			menu.setText(UiResources.getPopupMenuItem(14));
			
			com.tf.calcview.control.MenuItemStyler.apply(menu);
		} else {
			AbstractCalcAction _action = (AbstractCalcAction)actionMap.get("EditCommentAction");
			menu = ViewUtils.createActionMenuItem(_action);
		}
		// Exactly one of insert or edit comment is added.
		bookMenu.add(menu);

		// Delete Comment
		boolean hasComment = hasComments(rl, rc);
		if(hasComment) {
			AbstractCalcAction _action = (AbstractCalcAction)actionMap.get("DeleteCommentAction");
			menu = ViewUtils.createActionMenuItem(_action);
			bookMenu.add(menu);
		}
        
		// Show/Hide Comment
		if(cRecord != null) {
			AbstractCalcAction _action = (AbstractCalcAction)actionMap.get("ShowHideCommentAction");
			CommonMenuItem aMenu = ViewUtils.createActionMenuItem(_action);
			boolean showing = cRecord.isShown(); 
			// The label follows the comment's visibility: one resource text while the comment is
			// shown, the other while it is hidden.
			String text = UiResources.getPopupMenuItem(showing ? 17 : 16);
			aMenu.setText(text);
			
			com.tf.calcview.control.MenuItemStyler.apply(aMenu);
			bookMenu.add(aMenu);
		}

		bookMenu.addSeparator();
        
		bookMenu.add(createMenuItem(actionMap.get("FormatCellsAction")));
		return bookMenu;
	}
	
	/**
	 * Stops at the first range whose comment iterator has an element; a selection with no ranges
	 * gives false.
	 */
	private static boolean hasComments(RangeList rl, RangeCollector rc) {
		for(int i = 0; i < rl.getCount(); i++) {
			if(rc.findComments(rl.getRange(i)).hasNext()) {
				return true;
			}
		}
		return false;
	}
	
	
	protected JPopupMenu createColumnMenu() {
		BaseBookView bookView = CalcViewRegistry.getActiveFrame().getBookView();
		JPopupMenu bookMenu = createBaseMenu(bookView, 3);
		
		Action formatAction = bookView.getActionMap().get("FormatCellsAction");
		Action columnWidth = bookView.getActionMap().get("ColumnWidthAction");
		Action columnHide = bookView.getActionMap().get("ColumnHideAction");
		Action columnUnhide = bookView.getActionMap().get("ColumnUnhideAction");
		
		bookMenu.add(createMenuItem(formatAction));
		bookMenu.add(createMenuItem(columnWidth));
		bookMenu.add(createMenuItem(columnHide));
		bookMenu.add(createMenuItem(columnUnhide));
		
		return bookMenu;
	}

	protected JPopupMenu createRowMenu() {
		BaseBookView bookView = CalcViewRegistry.getActiveFrame().getBookView();
		JPopupMenu bookMenu = createBaseMenu(bookView, 2);
		Action formatAction = bookView.getActionMap().get("FormatCellsAction");
		Action rowHeight = bookView.getActionMap().get("RowHeightAction");
		Action rowHide = bookView.getActionMap().get("RowHideAction");
		Action rowUnhide = bookView.getActionMap().get("RowUnhideAction");
		
		bookMenu.add(createMenuItem(formatAction));
		bookMenu.add(createMenuItem(rowHeight));
		bookMenu.add(createMenuItem(rowHide));
		bookMenu.add(createMenuItem(rowUnhide));
		return bookMenu;
	}
	
	protected JPopupMenu createRangeMenu() {
		BaseBookView bookView = CalcViewRegistry.getActiveFrame().getBookView();
		JPopupMenu bookMenu = createBaseMenu(bookView, 4);
		Action formatAction = bookView.getActionMap().get("FormatCellsAction");
		bookMenu.add(createMenuItem(formatAction));
		return bookMenu;
	}

	protected JPopupMenu createSheetTabMenu() {
		// Assumes the active frame's book view is a CalcSheetView.
		CalcSheetView bookView = (CalcSheetView)CalcViewRegistry.getActiveFrame().getBookView();
		// Built fresh, not from the superclass base menu, unlike the cell, row, column and range
		// menus.
		CommonPopupMenu sheetMenu = new CommonPopupMenu();
		Action insert = bookView.getActionMap().get("InsertWorkSheetAction");
		Action delete = bookView.getActionMap().get("DeleteSheetAction");
		Action rename = bookView.getActionMap().get("SheetRenameAction");
		Action moveOrCopy = bookView.getActionMap().get("MoveOrCopySheetAction");
		Action tabColor = bookView.getActionMap().get("SheetTabColorChangeAction");
		
		sheetMenu.add(createMenuItem(insert));
		sheetMenu.add(createMenuItem(delete));
		sheetMenu.add(createMenuItem(rename));
		sheetMenu.add(createMenuItem(moveOrCopy));
		// the colour action looks for the menu item and popup classes of the common controls
		sheetMenu.add(ViewUtils.createActionMenuItem(tabColor));
		
		return sheetMenu;
	}

	protected JPopupMenu createTextMenu() {
        CalcSheetView bookView = (CalcSheetView)CalcViewRegistry.getActiveFrame().getBookView();
        JPopupMenu bookMenu = new CommonPopupMenu();
        
        // Cut, Copy, Paste
        Action cutAction = bookView.getActionMap().get("CutAction");
        Action copyAction = bookView.getActionMap().get("CopyAction");
        Action pasteAction = bookView.getActionMap().get("PasteAction");

        bookMenu.add(createMenuItem(cutAction));
        bookMenu.add(createMenuItem(copyAction));
        bookMenu.add(createMenuItem(pasteAction));
        
        bookMenu.addSeparator();
        
        // Disable the font action when the edited text is a formula.
        FormulaEditorControl panel = (FormulaEditorControl)bookView.getSheetView().getFormulaEditor();
        // FontAction.INSTANCE is shared, so this enabled state also holds for anything else bound
        // to it until the next text menu is built. For example, "=A1+1" disables it and "abc"
        // enables it.
        String formula = panel.getFormula();
        if(formula.startsWith("=")) {
            FontAction.INSTANCE.setEnabled(false);
        } else {
            FontAction.INSTANCE.setEnabled(true);
        }
        bookMenu.add(createMenuItem(bookView.getActionMap().get("FontAction")));
        
        return bookMenu;
    }
}
