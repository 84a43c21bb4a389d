/*
 * Lays out a container as one vertical stack at its full inner width: V_BEFORE components run down
 * from the top, V_AFTER components sit above the bottom edge, and the centre takes whatever height
 * is left between them. Components live in three slots, and re-adding a component first takes it
 * out of whichever slot held it. Preferred and minimum sizes add up the heights of the visible
 * components and use the widest one's width, plus the insets.
 */
package com.tf.calcview.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout of a frame's content: toolbars and bars stacked above ("V_BEFORE") and below
 * ("V_AFTER") the centre ("CENTER", the book view), in the order they were added.
 */
public class ToolBarLayout implements LayoutManager2 {

	public static final String CENTER = "CENTER";
	public static final String V_BEFORE = "V_BEFORE";
	public static final String V_AFTER = "V_AFTER";

	private final List<Component> before = new ArrayList<Component>();
	private final List<Component> after = new ArrayList<Component>();
	private Component center;

	public void addLayoutComponent(String name, Component comp) {
		// Clearing first means a component added again under another name ends up only in its
		// newest slot.
		removeLayoutComponent(comp);
		if (V_BEFORE.equals(name)) {
			before.add(comp);
		} else if (V_AFTER.equals(name)) {
			after.add(comp);
		} else {
			center = comp;
		}
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		// Any constraint that is not a String, null included, goes to the centre, and a new centre
		// replaces the old one.
		addLayoutComponent(constraints instanceof String ? (String) constraints : CENTER, comp);
	}

	public void removeLayoutComponent(Component comp) {
		before.remove(comp);
		after.remove(comp);
		if (center == comp) {
			center = null;
		}
	}

	private Dimension size(Container parent, boolean preferred) {
		int w = 0;
		int h = 0;
		List<Component> all = new ArrayList<Component>(before);
		all.addAll(after);
		if (center != null) {
			all.add(center);
		}
		for (Component c : all) {
			if (!c.isVisible()) {
				continue;
			}
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			w = Math.max(w, d.width);
			h += d.height;
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int x = in.left;
		int w = parent.getWidth() - in.left - in.right;
		int top = in.top;
		int bottom = parent.getHeight() - in.bottom;
		for (Component c : before) {
			if (c.isVisible()) {
				int h = c.getPreferredSize().height;
				c.setBounds(x, top, w, h);
				top += h;
			}
		}
		// Walking backwards stacks upward from the bottom, so the last-added bar is lowest; with
		// heights 20 then 30 in a 400-high parent, the second lands at y 370 and the first at y
		// 350.
		for (int i = after.size() - 1; i >= 0; i--) {
			Component c = after.get(i);
			if (c.isVisible()) {
				int h = c.getPreferredSize().height;
				bottom -= h;
				c.setBounds(x, bottom, w, h);
			}
		}
		if (center != null) {
			// The centre's height is held at zero, not negative, when the bars are taller than the
			// parent.
			center.setBounds(x, top, w, Math.max(0, bottom - top));
		}
	}
}
