package com.tf.drawing.ui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * The drawing toolbar of an editor window. Its controls work while drawing is enabled (no cell
 * is being edited, a sheet is shown) and the document may be edited; otherwise they are off and
 * any drawing mode is released.
 */
public class DrawingToolBar extends DrawingPanel implements DrawingView {

	private boolean drawingEnabled = true;
	private boolean editable = true;

	public DrawingToolBar() {
		super();
	}

	public DrawingToolBar(String name) {
		super(name);
	}

	public boolean isDrawingEnabled() {
		return drawingEnabled;
	}

	public void setDrawingEnabled(boolean enabled) {
		drawingEnabled = enabled;
		updateControls();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		updateControls();
	}

	/** Turns the controls on or off; a button follows its action when drawing is on. */
	protected void updateControls() {
		boolean on = drawingEnabled && editable;
		Component[] cs = getComponents();
		for (int i = 0; i < cs.length; i++) {
			Component c = cs[i];
			if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null) {
				Action a = ((AbstractButton) c).getAction();
				c.setEnabled(on && a.isEnabled());
			} else {
				c.setEnabled(on);
			}
		}
		if (!on) {
			reset();
		}
	}
}
