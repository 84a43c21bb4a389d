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
 * This action aligns cell contents at right.
 */
public class AlignRightAction extends AbstractCalcAction {
	/**
	 * This action's action-command.
	 */
	public static final String NAME = "AlignRightAction";
	/**
	 * Shared instance, enabled by the same six binding groups as the other alignment actions.
	 */
	public static final AlignRightAction instance = new AlignRightAction(new ActionBinding[] {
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
	public AlignRightAction(ActionBinding[] abs) {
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
		
		SelectionCompoundEdit undo;
		IShapeList shapeList;
		
		int size, i;
		ShapeElement shape;
		ShapeText text;
		DrawingShape drawingShape;

		// Requires the active frame to be a CalcWindow whose "Formatting" component holds this
		// action's toggle button.
		window = (CalcWindow) CalcViewRegistry.getActiveFrame();

			// Get the currently pressed toggle button in this action ui-container
			ActionBase	actionStateControl =
				(ActionBase) ViewUtils.findComponent((Container) window, "Formatting");
			// The button state matters only for cells. Shape text is always set to right
			// alignment.
			pressedButton = actionStateControl.getButton(this);

			// Get the shapeList
			shapeList = window.getBook().getActiveSheet().getSelectedShapes();
			// A count of zero changes the cells under one undo edit. One or more changes only
			// shape text, with no undo edit posted.
			size = shapeList.getCount();

			// Nothing is selected
			if(size < 1) {
				// make the undo edit
				undo = window.getUndoManager("Right Alignment");
				// The capture, change, capture and post order keeps one undo step that returns the
				// cells to their earlier alignment.
				undo.captureBefore();
				undo.end();

				if(pressedButton.isSelected()) {
					// 25165824 matches the value passed to setAlignment for shapes below.
					window.getDocument2().applyFillRows(25165824);
				}
				else {
					// An unselected button passes 0.
					window.getDocument2().applyFillRows(0);
				}

				// add an UndoableEdit and update
				undo.captureAfter();
				((CalcEditBookView) window.getBookView()).getUndoSupport().postEdit(undo);
				window.getBookView().repaint();
				// Focus moves back to the book view after the toolbar click.
				window.getBookView().requestFocus();
			}
			// Something is selected
			else {
				ShapeList shapes = shapeList.getShapes();

				for(i=0; i<size; i++) {
					shape = shapes.getShape(i);
					text = shape.getText();
					// Text-less shapes are skipped. Other text must be a CellShapeText or the cast
					// fails.
					if(text != null) {
						// change right alignment of the text
						((CellShapeText) text)
								.setAlignment(25165824);

						// repaint the text
						drawingShape = ((ViewportModel) window.getBookView().getContentView()).getShapeView(shape).getDrawingShape();
						// Each modified shape is refreshed so the right alignment is drawn.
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
		return "com/tf/common/images/common_AlignRight_18.png";
	}

	/**
	 * Gets this action's verbose long description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getLongDescription() {
		return UiResources.getLongDescription(95);
	}

	/**
	 * Gets this action's verbose tool tip description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getToolTipText() {
		return UiResources.getFormattingToolTip(9);
	}
}
