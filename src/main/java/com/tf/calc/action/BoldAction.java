/*
 * Toggles bold for whichever target is active in the calc window: text being edited in a cell, the
 * selected shapes' text, the selected cells, or another focused text component. While a cell is
 * being edited, the work goes to the editor pane's "font-bold" action. Otherwise, the focused
 * component decides whether shapes, cells or that component's own "font-bold" action get the
 * change. Shape and cell changes are recorded for undo through the book view's undo support.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.control.text.TextShape;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewFontAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.i18n.LocaleManager;
import com.tf.drawing.IShapeList;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

/**
 * This action applies or removes a bold font style from current cell.
 */
public class BoldAction extends AbstractCalcAction {
	/**
	 * This action's action-command.
	 */
	public static final String NAME = "BoldAction";
	/**
	 * Shared instance whose enable state follows the listed binding groups.
	 */
	public static final BoldAction instance = new BoldAction(new ActionBinding[] {
		CalcViewCopyAction.BINDING,
		CalcViewPasteAction.BINDING,
		CalcViewItalicAction.BINDING,
		CalcViewFontAction.BINDING,
		CalcViewSelectAllAction.BINDING
	});
	
	/**
	 * Constructs an action.
	 * 
	 * @param abs The groups of this action's enable state bindings.
	 */
	public BoldAction(ActionBinding[] abs) {
		super(NAME, abs);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// java.awt.event.ActionListener Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Called when this action is performed.
	 * 
	 * @param e The occurred action events.
	 */
	public void actionPerformed(ActionEvent e) {
		CalcWindow window;
		SheetDocument doc;
		int row;
		int column;

		// The cast assumes the active frame is a CalcWindow.
		window = (CalcWindow) CalcViewRegistry.getActiveFrame();
		doc = window.getDocument2();

		if (doc != null) {
			// The selected cell's row and column are read here but used only in the cell branch,
			// to look up that cell's font.
			row = doc.getSelection().getRow();
			column = doc.getSelection().getColumn();

			CalcEditBookView book = (CalcEditBookView) window.getBookView();
			
			if (book.isEditing()) {
				JTextArea pane = ((CalcDocumentView) window.getMainBean()).getController().getTextArea();
				boolean needsReselection = pane.hasFocus();
				
				JTextPane field = book.getContentView().getCellEditor().getTextPane();
				
				// When the separate text area has focus, its selection range is copied onto the
				// cell editor's pane, so bold applies to the same characters.
				if (needsReselection) {
					field.select(pane.getSelectionStart(), pane.getSelectionEnd());
				}
				
				// Styled-text actions find the editor they act on from the event source, so the
				// source must be the pane before the action runs.
				e.setSource(field);
				Action fontBold = field.getActionMap().get("font-bold");
				fontBold.actionPerformed(e);
			} else {
				JComponent comp = CharAttributeUtil.getFocusedComponent();
				// The book view itself has focus, so the target is shapes or cells; any other
				// focused component is cast to CaretTextComponent.
				if (comp == book) {
					IShapeList shapeList = doc.getSelectedShapes();
					if (shapeList.getCount() > 0) {
						// Grouping the toggle and the commit request makes them a single undoable
						// step.
						book.getUndoSupport().beginUpdate();
						
						TextShape textShape = ViewUtils.getTextShape(shapeList.getShapes(), book.getContentView());
						// Flips the shape text's current state, for example bold becomes plain.
						textShape.setBold(!textShape.isBold());
						CalcPropertyEvent evt = new CalcPropertyEvent(this, 
								"shapeTextCommitRequest", null, null);
						
						book.getPropertyChangeListener().propertyChange(evt);
						
						book.getUndoSupport().endUpdate();
					} else {
						boolean altBold = doc.getFont(doc.getCellStyle(row, column)).isBold();

						// The before snapshot is taken before the document changes and the after
						// snapshot after it, and only then is the edit posted.
						SelectionCompoundEdit undo = window.getUndoManager("Bold");
						undo.captureBefore();
						undo.end();
						window.getDocument2().applyWrap(!altBold);

						undo.captureAfter();
						book.getUndoSupport().postEdit(undo);
						book.repaint();
					}
				} else {
					CaretTextComponent textComp = (CaretTextComponent) comp;
					e.setSource(textComp);
					Action fontBold = textComp.getActionMap().get("font-bold");
					fontBold.actionPerformed(e);
				}
				// Gives focus back to the component that was targeted.
				comp.requestFocus();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// AbstractCalcAction Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets this action's icon image file name.
	 * 
	 * @return Returns an image's file name.
	 */
	protected String getImageName() {
		// Get a localized image.
		if (LocaleManager.getLocale().equals(Locale.KOREA)) {
			// The Korean locale gets its own icon.
			return "com/tf/common/images/common_CharBold_ko_18.png";
		} else {
			return "com/tf/common/images/common_CharBold_18.png";
		}
	}

	/**
	 * Gets this action's verbose long description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getLongDescription() {
		return UiResources.getLongDescription(90);
	}

	/**
	 * Gets this action's verbose tool tip description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getToolTipText() {
		return UiResources.getFormattingToolTip(4);
	}

	
}
