package com.tf.calcview.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

/**
 * Focus order of the editor frames: the layout order, without the toolbar buttons and the
 * status bar. The book view of the active frame gets the focus first.
 */
public class CalcFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

	private static CalcFocusTraversalPolicy instance;

	protected CalcFocusTraversalPolicy() {
	}

	public static synchronized CalcFocusTraversalPolicy getInstance() {
		if (instance == null) {
			instance = new CalcFocusTraversalPolicy();
		}
		return instance;
	}

	protected boolean accept(Component c) {
		if (!super.accept(c)) {
			return false;
		}
		if (c instanceof AbstractButton && SwingUtilities.getAncestorOfClass(JToolBar.class, c) != null) {
			return false;
		}
		return SwingUtilities.getAncestorOfClass(StatusBarBase.class, c) == null;
	}

	public Component getDefaultComponent(Container root) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		Object view = frame == null ? null : frame.getBookView();
		if (view instanceof Component) {
			Component c = (Component) view;
			if (c.isShowing() && c.isFocusable() && SwingUtilities.isDescendingFrom(c, root)) {
				return c;
			}
		}
		return super.getDefaultComponent(root);
	}
}
