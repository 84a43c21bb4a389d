/*
 * Shape view whose text editor is a CellTextEditor tied to the owner's book view. Disposing first
 * removes that editor's document listener and then lets the superclass dispose.
 */
package com.tf.calc.view;

import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.CalcShapeView;
import com.tf.calcview.view.ShapeDeleteMode;
import com.tf.drawing.DrawingElement;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ViewportModel;

public class CalcShapeTextView extends CalcShapeView {

	public CalcShapeTextView(DrawingElement shape, ViewportModel model, CalcEditorView editor) {
		super(shape, model, editor);
	}
		
	protected ShapeDeleteMode createTextEditor() {
			return new CellTextEditor(this, ownerView.getBookView());
	}
	
	public void dispose() {
		DrawingShape sel = getTextEditor();
		if(sel != null) {
			CellTextEditor cellMover = (CellTextEditor)sel;
			cellMover.detachDocumentListener();
		}
		super.dispose();
	}
}
