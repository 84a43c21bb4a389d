package com.tf.drawing.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;

import com.tf.common.control.ControlToolBar;

/**
 * A toolbar of drawing buttons. Buttons of toggle actions (the shape to draw, "select objects")
 * stay pressed while their mode is on; {@link #reset()} releases them all.
 */
public class DrawingPanel extends ControlToolBar {

	protected final List toggles = new ArrayList();

	public DrawingPanel() {
		super();
	}

	public DrawingPanel(String name) {
		super(name);
	}

	/** Adds a button for an action; a toggle button when the action keeps a selected state. */
	public AbstractButton addActionButton(Action action, boolean toggle) {
		return addActionButton(action, toggle, -1);
	}

	/** Adds a button for an action at an index of the panel (-1 at the end). */
	public AbstractButton addActionButton(Action action, boolean toggle, int index) {
		AbstractButton b = toggle ? (AbstractButton) new JToggleButton(action) : new JButton(action);
		b.setFocusable(false);
		if (action.getValue(Action.SMALL_ICON) != null) {
			b.setHideActionText(true);
			b.setMargin(new java.awt.Insets(1, 1, 1, 1));
		}
		Object key = action.getValue(Action.ACTION_COMMAND_KEY);
		if (key != null) {
			b.setName(String.valueOf(key));
		}
		if (toggle) {
			toggles.add(b);
		}
		add(b, index);
		return b;
	}

	/** Releases every pressed toggle button and turns its mode off. */
	public void reset() {
		for (int i = 0; i < toggles.size(); i++) {
			AbstractButton b = (AbstractButton) toggles.get(i);
			Action a = b.getAction();
			if (a != null && Boolean.TRUE.equals(a.getValue(Action.SELECTED_KEY))) {
				a.putValue(Action.SELECTED_KEY, Boolean.FALSE);
			}
			if (b.isSelected()) {
				b.setSelected(false);
			}
		}
	}

	/** The component of the panel with the name, or null. */
	public Component findControl(String name) {
		Component[] cs = getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (name != null && name.equals(cs[i].getName())) {
				return cs[i];
			}
		}
		return null;
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
