package com.tf.calcview.view;

import com.tf.drawing.DrawingElement;
import com.tf.drawing.ViewportModel;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Makes and keeps the views of the shapes shown in a pane.
 */
public class ViewRenderer {

	protected final ViewportModel model;
	protected final CalcEditorView editor;
	private final Map<DrawingElement, CalcShapeView> views = new IdentityHashMap<DrawingElement, CalcShapeView>();

	public ViewRenderer(ViewportModel model, CalcEditorView editor) {
		this.model = model;
		this.editor = editor;
	}

	/** The view of a shape, made on first use. */
	public CalcShapeView getView(DrawingElement shape) {
		CalcShapeView v = views.get(shape);
		if (v == null) {
			v = createView(shape, model, editor);
			views.put(shape, v);
		}
		return v;
	}

	public void removeView(DrawingElement shape) {
		CalcShapeView v = views.remove(shape);
		if (v != null) {
			v.dispose();
		}
	}

	protected CalcShapeView createView(DrawingElement shape, ViewportModel model, CalcEditorView editor) {
		return new CalcShapeView(shape, model, editor);
	}
}
