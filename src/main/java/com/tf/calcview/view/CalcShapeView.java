package com.tf.calcview.view;

import com.tf.drawing.DrawingElement;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ShapeView;
import com.tf.drawing.ViewportModel;

/**
 * The view of a shape in a pane. Its text is edited in place by a text editor (a
 * ShapeDeleteMode) that the view makes when the text is first edited.
 */
public class CalcShapeView extends ShapeView {

	protected final CalcEditorView ownerView;
	private ShapeDeleteMode textEditor;

	public CalcShapeView(DrawingElement shape, ViewportModel model, CalcEditorView editor) {
		super(shape, model);
		this.ownerView = editor;
	}

	public CalcEditorView getOwnerView() {
		return ownerView;
	}

	public ViewportModel getViewModel() {
		return getViewport() != null ? getViewport() : ownerView;
	}

	/** The shape shown. */
	public DrawingShape getShape() {
		return getDrawingShape();
	}

	/** Makes the text editor of this view; null for shapes without text. */
	protected ShapeDeleteMode createTextEditor() {
		return null;
	}

	/** The text editor, or null while the text was never edited. */
	public ShapeDeleteMode getTextEditor() {
		return textEditor;
	}

	public DrawingShape getTextShape() {
		return textEditor;
	}

	/** The text editor, made on first use (null for shapes without text). */
	public ShapeDeleteMode getEditor() {
		if (textEditor == null) {
			textEditor = createTextEditor();
		}
		return textEditor;
	}

	/** Starts editing the shape's text in place. */
	public void beginTextEdit() {
		if (textEditor == null) {
			textEditor = createTextEditor();
		}
		if (textEditor != null) {
			textEditor.setEditing(true);
		}
	}

	public void endTextEdit() {
		if (textEditor != null) {
			textEditor.setEditing(false);
		}
	}

	protected boolean isTextEditing() {
		return textEditor != null && textEditor.isEditing();
	}

	public void dispose() {
		if (textEditor != null) {
			if (textEditor.isEditing()) {
				textEditor.setEditing(false);
			}
			textEditor.release();
			textEditor = null;
		}
	}
}
