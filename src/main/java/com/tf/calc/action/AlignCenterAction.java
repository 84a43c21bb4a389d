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
 * This action centers the alignment of cell's contents.
 */
public class AlignCenterAction extends AbstractCalcAction {
	/**
	 * This action's action-command.
	 */
	public static final String NAME = "AlignCenterAction";
	/**
	 * Shared instance whose enable state follows the copy, paste, italic, worksheet, font and
	 * select-all binding groups.
	 */
	public static final AlignCenterAction instance = new AlignCenterAction(new ActionBinding[] {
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
	public AlignCenterAction(ActionBinding[] abs) {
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
		ShapeList shapes;

		int size, i;
		ShapeElement shape;
		ShapeText text;
		DrawingShape drawingShape;
		ViewportModel vpModel;

		// Requires the active frame to be a CalcWindow containing a component named "Formatting"
		// that holds this action's toggle button.
		window = (CalcWindow) CalcViewRegistry.getActiveFrame();

			// Get the currently pressed toggle button in this action ui-container
			ActionBase	actionStateControl =
				(ActionBase) ViewUtils.findComponent((Container) window, "Formatting");
			// The button's selected state decides which value is applied to cells. Shape text
			// ignores it.
			pressedButton = actionStateControl.getButton(this);

			// Get the shapeList
			shapeList = window.getBook().getActiveSheet().getSelectedShapes();
			
			// Nothing is selected
			size = shapeList.getCount();
				// With no shapes selected the cells are changed under one undo edit. Otherwise
				// only the text of the selected shapes changes, and no undo edit is posted.
				if(size < 1) {
					// make the undo edit
					undo = window.getUndoManager("Center Alignment");
					// Order matters: state is captured before applyFillRows changes it and again
					// after, and only then is the edit posted, so undo restores the earlier
					// alignment.
					undo.captureBefore();
					undo.end();

					if(pressedButton.isSelected()) {
						// 16777216 is the same value given to shape text below.
						window.getDocument2().applyFillRows(16777216);
					}
					else {
						// An unselected button passes 0 instead.
						window.getDocument2().applyFillRows(0);
					}

					// add an UndoableEdit and update
					undo.captureAfter();
					((CalcEditBookView) window.getBookView()).getUndoSupport().postEdit(undo);
					window.getBookView().repaint();
					// Focus returns to the book view so keyboard input goes to the sheet after the
					// toolbar button is used.
					window.getBookView().requestFocus();
				}
				// Something is selected
				else {
					shapes = shapeList.getShapes();
					for(i=0; i<size; i++) {
						shape = shapes.getShape(i);
						text = shape.getText();
						// Shapes without text are skipped. Any text present must be a
						// CellShapeText for the cast to succeed.
						if(text != null) {
							// change center alignment of the text
							((CellShapeText) text).setAlignment(16777216);

							// repaint the text
							vpModel = ((ViewportModel) window.getBookView().getContentView());
							drawingShape = vpModel.getShapeView(shape).getDrawingShape();
							// Each changed shape is refreshed on its own so the new alignment is
							// shown.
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
		return "com/tf/common/images/common_AlignCenter_18.png";
	}

	/**
	 * Gets this action's verbose long description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getLongDescription() {
		return UiResources.getLongDescription(94);
	}

	/**
	 * Gets this action's verbose tool tip description.
	 * 
	 * @return Returns an internationalized string.
	 */
	protected String getToolTipText() {
		return UiResources.getFormattingToolTip(8);
	}
}
