package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.control.ActionBase;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.ui.CalcViewFontAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CellShapeText;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeElement;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ShapeText;
import com.tf.drawing.ViewportModel;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * This action left-aligns (flush left) cell contents.
 */
public class AlignLeftAction extends AbstractCalcAction {
	/**
	 * This action's action-command.
	 */
	public static final String NAME = "AlignLeftAction";
	/**
	 * Shared instance, enabled by the same six binding groups as the center and right alignment
	 * actions.
	 */
	public static final AlignLeftAction instance = new AlignLeftAction(new ActionBinding[] {
		CalcViewCopyAction.BINDING,
		CalcViewPasteAction.BINDING,
		CalcViewItalicAction.BINDING,
		CalcViewWorksheetAction.BINDING,
		CalcViewFontAction.BINDING,
		CalcViewSelectAllAction.BINDING
	});
	
	/**
	 * Constructs an action.
	 * 
	 * @param abs The groups of this action's enable state bindings.
	 */
	public AlignLeftAction(ActionBinding[] abs) {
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
		AbstractButton pressedButton;
		IShapeList shapeList;
		
		SelectionCompoundEdit undo;
		
		int size, i;
		ShapeElement shape;
		ShapeText text;
		DrawingShape drawingShape;
		

		// Requires the active frame to be a CalcWindow holding a "Formatting" component with this
		// action's toggle button.
		window = (CalcWindow) CalcViewRegistry.getActiveFrame();

			// Get the currently pressed toggle button in this action ui-container
			ActionBase	actionStateControl =
				(ActionBase) ViewUtils.findComponent((Container) window, "Formatting");
			// Only the cell branch reads this button's state. Shapes are always left-aligned.
			pressedButton = actionStateControl.getButton(this);

			// Get the shapeList
			shapeList = window.getBook().getActiveSheet().getSelectedShapes();
			// Zero selected shapes sends the change to the cells. Any positive count touches shape
			// text only, without an undo edit.
			size = shapeList.getCount();

			// Nothing is selected
			if(size < 1) {
				// make the undo edit
				undo = window.getUndoManager("Left Alignment");
				// The before-capture must precede applyFillRows and the after-capture must follow
				// it. Otherwise the posted edit cannot restore the previous alignment.
				undo.captureBefore();
				undo.end();

				if(pressedButton.isSelected()) {
					// 8388608 is the same value set on shape text below. Keep the two in step.
					window.getDocument2().applyFillRows(8388608);
				}
				else {
					// An unselected button passes 0.
					window.getDocument2().applyFillRows(0);
				}

				// add an UndoableEdit and update
				undo.captureAfter();
				((CalcEditBookView) window.getBookView()).getUndoSupport().postEdit(undo);
				window.getBookView().repaint();
				// Focus goes back to the book view so typing continues in the sheet.
				window.getBookView().requestFocus();
			}
			// Something is selected
			else {
				ShapeList shapes = shapeList.getShapes();
				for(i=0; i<size; i++) {
					shape = shapes.getShape(i);
					text = shape.getText();
					// Shapes without text are skipped. Present text must be a CellShapeText for
					// the cast.
					if(text != null) {
						// change left alignment of the text
						((CellShapeText) text)
							.setAlignment(8388608);

						// repaint the text
						drawingShape = ((ViewportModel) window.getBookView().getContentView()).getShapeView(shape).getDrawingShape();
						// Refreshed per shape so the changed alignment becomes visible.
						drawingShape.refresh();
					}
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
		return "com/tf/common/images/common_AlignLeft_18.png";
	}

	/**
	 * Gets this action's verbose long description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getLongDescription() {
		return UiResources.getLongDescription(93);
	}

	/**
	 * Gets this action's verbose tool tip description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getToolTipText() {
		return UiResources.getFormattingToolTip(7);
	}
}
