package com.tf.drawing;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ActionMap;
import javax.swing.JComponent;

import com.tf.drawing.handler.ShapeSelectionHandler;
import com.tf.drawing.undo.DrawingUndoBase;

/**
 * The host of the drawing layer in an editor: it gives the drawing tools the document (active
 * sheet), the view, the mouse handler, the undo support and the actions, and takes the events
 * the tools do not use.
 */
public interface DrawingMainBean {

	/** The document the drawing layer edits: the active sheet. */
	DrawingDocument getDrawingDocument();

	/** The view of the drawing layer. */
	ViewportModel getDrawingView();

	/** The component the shapes are drawn on. */
	JComponent getViewPanel();

	/** The mouse handler that selects, moves and resizes shapes. */
	ShapeSelectionHandler getDrawingHandler();

	/** The undo support of shape changes. */
	DrawingUndoBase getUndoManager();

	ActionMap getActionMap();

	DrawingSettings getDrawingSettings();

	void onMouseEvent(DrawingMouseEvent event);

	void onDrawingChanged(boolean scaled, DrawingViewEvent event);

	void setStatusMessage(String message);

	void setColorDialogVisible(boolean visible);

	DrawingPreview createPreviewImage(Dimension size);

	Image createThumbnail();

	void releaseView();

	boolean isReadOnly();

	/** Same as {@link #getDrawingHandler()}. */
	default ShapeSelectionHandler getShapeSelectionHandler() {
		return getDrawingHandler();
	}

	/** Same as {@link #getUndoManager()}. */
	default DrawingUndoBase getUndoBase() {
		return getUndoManager();
	}

	/** Same as {@link #getActionMap()}. */
	default ActionMap getActions() {
		return getActionMap();
	}

	/** Groups shape changes into one undo step and repaints once they are done. */
	default UpdateController getUpdateController() {
		return new UpdateController(this);
	}

	/**
	 * Brackets a batch of shape changes: {@link #beginUpdate()} and {@link #endUpdate()} make one
	 * undo step of them, {@link #fireUpdate()} repaints the view afterwards.
	 */
	class UpdateController {

		private final DrawingMainBean bean;

		public UpdateController(DrawingMainBean bean) {
			this.bean = bean;
		}

		public void beginUpdate() {
			DrawingUndoBase undo = bean.getUndoManager();
			if (undo != null) {
				undo.beginUpdate();
			}
		}

		public void endUpdate() {
			DrawingUndoBase undo = bean.getUndoManager();
			if (undo != null) {
				undo.endUpdate();
			}
		}

		public void fireUpdate() {
			bean.onDrawingChanged(false, null);
			JComponent panel = bean.getViewPanel();
			if (panel != null) {
				panel.repaint();
			}
		}
	}
}
