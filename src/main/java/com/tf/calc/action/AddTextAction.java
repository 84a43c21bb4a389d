package com.tf.calc.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.view.CalcShapeView;
import com.tf.ccdoc.CellShapeText;
import com.tf.drawing.IShapeList;
import com.tf.drawing.action.DrawingActionResources;
import com.tf.drawing.ShapeElement;
import com.tf.drawing.ShapeView;
import com.tf.drawing.ViewportModel;
import com.tf.drawing.DrawingShape;
import com.tf.xcom.cctext.TextPosition;

import java.awt.event.ActionEvent;

/**
 * This action adds text to the selected shape.
 */
public class AddTextAction extends AbstractCalcAction {

	/**
	 * This action's action-command. See the <code>NAME</code> field of the super class.
	 */
	public static final String NAME = "ADDTEXT";

	/** The singleton instance of this action. */
	public static final AddTextAction instance = new AddTextAction(null);

	/**
	 * Constructs an action.
	 * 
	 * @param	bindings	The groups of this action's enable state bindings.
	 */
	public AddTextAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// AbstractCalcAction Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets this action's icon image file name. See the <code>getImageName</code> method of the super class.
	 * 
	 * @return	Returns null always.
	 */
	protected String getImageName() {
		return null;
	}

	/**
	 * Gets this action's verbose long description. See the <code>getLongDescription</code> method of the super class.
	 * 
	 * @return	Returns null always.
	 */
	protected String getLongDescription() {
		return null;
	}

	/**
	 * Gets this action's verbose tool tip description. See the <code>getToolTipText</code> method of the super
	 * class.
	 * 
	 * @return	Returns an internationalized string.
	 */
	protected String getToolTipText() {
		return DrawingActionResources.getToolTip(NAME);
	}

	/**
	 * Gets this action's current, internationalized mnemonic. See the <code>getMnemonic</code> method of the super
	 * class.
	 * 
	 * @return	Returns an internationalized character.
	 */
	protected int getMnemonic() {
		return DrawingActionResources.getMnemonic(NAME);
	}

	/**
	 * Invoked when an action occurs.
	 * 
	 * @param	ae	The occurred action event.
	 */
	public void actionPerformed(ActionEvent ae) {
		// Requires an active frame; the result is dereferenced without a check.
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		
		// Get the selected shapes
		IShapeList iShapeList = frame.getBook().getActiveSheet().getSelectedShapes();
		// Exactly one selected shape is required. Zero or several throw IllegalStateException
		// rather than picking one.
		if (iShapeList.getCount() != 1) {
			throw new IllegalStateException("the count of selected shapes must be one");
		} else {
			ShapeElement shape = iShapeList.getShapes().getShape(0);

			// Create the text property
			if (shape.getText() == null) {
				// A shape without text gets an empty text with one position at (0, 0), so editing
				// has a text model to start from.
				TextPosition textPos = new TextPosition((short) 0, (short) 0);
				shape.setText(new CellShapeText("", new TextPosition[] { textPos }));
			}

			// Start shape editing mode
			ShapeView shapeView = ((ViewportModel) frame.getBookView().getContentView())
					.getShapeView(shape);
			// Text editing begins only for a CalcShapeView; other view types still get the
			// active-state toggle below.
			if (shapeView instanceof CalcShapeView) {
				((CalcShapeView) shapeView).beginTextEdit();
			}

			// Toggle the drawing shape's active state
			DrawingShape drawingShape = shapeView.getDrawingShape();
			// The active state is flipped, not set. A second invocation on the same shape reverts
			// it.
			drawingShape.setActive(!drawingShape.isActive());
		}
	}
}
