/*
 * Undoes and redoes a change to a drawing shape's text value by setting the old or the new
 * CellShapeText on the shape. getSheet exposes the owning sheet.
 */
package com.tf.calc.undo;

import com.tf.calcview.util.SheetAware;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellShapeText;
import com.tf.drawing.DrawingShape;

import javax.swing.undo.AbstractUndoableEdit;

public class ShapeChangeEdit extends AbstractUndoableEdit implements SheetAware {

	private ActiveSheet sheet;
	private CellShapeText oldValue;
	private CellShapeText newValue;
	private DrawingShape target;

	public ShapeChangeEdit(ActiveSheet sheet, DrawingShape target, CellShapeText oldValue, CellShapeText newValue) {
		super();
		this.sheet = sheet;
		this.target = target;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getSheet() {
		return sheet;
	}

	public void undo() {
		// The super call comes first, so Swing's CannotUndoException is thrown before the shape is
		// touched.
		super.undo();
		target.setValue(oldValue);
		
	}

	public void redo() {
		super.redo();
		target.setValue(newValue);
	}

}
