package com.tf.calcview.view;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.FocusAware;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Passes the application's property events on to the book view of the active frame, so that the
 * view repaints when its model changes.
 */
public final class ViewEventHandler implements FocusAware, PropertyChangeListener {

	private static final ViewEventHandler INSTANCE = new ViewEventHandler();

	private ViewEventHandler() {
	}

	public static ViewEventHandler getInstance() {
		return INSTANCE;
	}

	public void propertyChange(PropertyChangeEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		if (view != null && e.getSource() != view) {
			view.propertyChange(e);
		}
	}

	/**
	 * Called when a window closes. The one handler serves every window, so it keeps passing events
	 * on to the windows still open.
	 */
	public void dispose() {
	}
}
