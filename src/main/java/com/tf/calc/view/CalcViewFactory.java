/*
 * View renderer whose createView always returns a CalcShapeTextView, so every shape view it builds
 * edits its text with a CellTextEditor.
 */
package com.tf.calc.view;

import com.tf.calcview.view.CalcEditorView;
import com.tf.calcview.view.CalcShapeView;
import com.tf.calcview.view.ViewRenderer;
import com.tf.drawing.DrawingElement;
import com.tf.drawing.ViewportModel;

public class CalcViewFactory extends ViewRenderer {
	
	public CalcViewFactory(ViewportModel model, CalcEditorView editor) {
		super(model, editor);
	}
	
	protected CalcShapeView createView(DrawingElement shape, ViewportModel model, CalcEditorView editor) {
            return new CalcShapeTextView(shape, model, editor);
	}
}
