package com.tf.drawing.handler;

import java.awt.Component;

import com.tf.drawing.DrawingMainBean;

/**
 * A handler that works on the shapes shown in a view. The {@link ShapeSelectionHandler} makes it
 * its active handler and moves it to another view (pane) when the view changes.
 */
public abstract class ShapeHandler extends BaseHandler {

	protected Component view;

	protected ShapeHandler() {
	}

	protected ShapeHandler(DrawingMainBean owner) {
		super(owner);
	}

	/** The view the handler works in, or null. */
	public Component getView() {
		return view;
	}

	/** Starts the handler in the view. */
	public void activate(Component view) {
		this.view = view;
		active = true;
	}

	/** Leaves the view; the handler keeps its state so it can be activated in another view. */
	public void deactivate() {
		view = null;
	}
}
