/*
 * Builds a cell-reference control: a JTextField with a square arrow button on its right.
 * FieldLayout finds the button as child 0 and the field as child 1, so the add order in the
 * constructor matters. A button press reaches actionPerformed, which hands one HeaderFooterEvent,
 * with this panel as its source, to a snapshot of the registered listeners. The text accessor
 * pairs all read or write the same field. Enabling and focusing the panel are passed on to its
 * children.
 */
package com.tf.xcom.ccformat.dlgs;

import com.tf.xcom.ccformat.dlgs.event.HeaderFooterEvent;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field with a small button on its right, used to enter a cell reference: pressing the
 * button sends a HeaderFooterEvent (source: this) to the listeners, which typically collapse the
 * dialog so a range can be picked on the sheet. Child 0 is the button and child 1 the text field.
 */
public class TFTextButton extends JPanel implements ActionListener {

	/** Button type that collapses the dialog (arrow up). */
	public static final int TYPE_COLLAPSE = 0;
	/** Button type that restores the dialog (arrow down). */
	public static final int TYPE_EXPAND = 1;

	private final JButton button;
	private final JTextField field;
	private final int type;
	/**
	 * Holds the registered HeaderFooterListeners with no duplicates. Every add alias feeds this
	 * one list, and all access to it is synchronized on the list itself.
	 */
	private final List listeners = new ArrayList();

	public TFTextButton() {
		this(TYPE_COLLAPSE);
	}

	public TFTextButton(int type) {
		this.type = type;
		// The icon gets the same type, so TYPE_EXPAND draws a down arrow and any other value draws
		// an up arrow.
		button = new JButton(new ArrowIcon(type));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setFocusable(false);
		button.addActionListener(this);
		field = new JTextField();
		setLayout(new FieldLayout());
		setOpaque(false);
		// Keep this order: FieldLayout takes component 0 as the button and component 1 as the
		// field.
		add(button);
		add(field);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == button) {
			fireEvent();
		}
	}

	private void fireEvent() {
		Object[] list;
		// The listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners while an event is being delivered.
		synchronized (listeners) {
			list = listeners.toArray();
		}
		// No event object is built when nobody is listening.
		if (list.length == 0) {
			return;
		}
		HeaderFooterEvent ev = new HeaderFooterEvent(this);
		for (int i = 0; i < list.length; i++) {
			((HeaderFooterListener) list[i]).headerFooterChanged(ev);
		}
	}

	public void addListener(HeaderFooterListener l) {
		synchronized (listeners) {
			// contains compares with equals, so adding the same listener twice leaves one entry.
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public void addHeaderFooterListener(HeaderFooterListener l) {
		addListener(l);
	}

	public void addButtonListener(HeaderFooterListener l) {
		addListener(l);
	}

	public void addSourceListener(HeaderFooterListener l) {
		addListener(l);
	}

	public void removeListener(HeaderFooterListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	public JTextField getTextField() {
		return field;
	}

	public JButton getDefaultButton() {
		return button;
	}

	public int getButtonType() {
		return type;
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text);
	}

	public String getFieldText() {
		return field.getText();
	}

	public void setFieldText(String text) {
		field.setText(text);
	}

	public String getValue() {
		return field.getText();
	}

	public void setValue(String text) {
		field.setText(text);
	}

	public String getLabelText() {
		return field.getText();
	}

	public void setLabelText(String text) {
		field.setText(text);
	}

	public void setEnabled(boolean enabled) {
		// JPanel does not pass its enabled state on to its children, so the field and the button
		// are set explicitly.
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void requestFocus() {
		// Focus goes to the field, because the button was made non-focusable.
		field.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return field.requestFocusInWindow();
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		Dimension d = field.getPreferredSize();
		// The width leaves room for a square button as wide as the field is tall. For example, a
		// 40x20 field gives 80x20: 40 is raised to 60, then 20 is added.
		return new Dimension(Math.max(d.width, 60) + d.height, d.height);
	}

	/** Text field on the left, square button on the right. */
	private static class FieldLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			// Defers to the panel's own getPreferredSize, which is computed from the field.
			return parent.getPreferredSize();
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(30, 16);
		}

		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			int w = parent.getWidth() - in.left - in.right;
			int h = parent.getHeight() - in.top - in.bottom;
			// The button side is the inner height, but at most half the inner width. For example,
			// 120x20 gives a 100 px field and a 20 px button at x 100, while 30x20 gives a 15 px
			// button.
			int b = Math.min(h, w / 2);
			Component button = parent.getComponent(0);
			Component field = parent.getComponent(1);
			field.setBounds(in.left, in.top, w - b, h);
			button.setBounds(in.left + w - b, in.top, b, h);
		}
	}

	/** A small arrow: up for collapse, down for expand. */
	private static class ArrowIcon implements Icon {

		private final int type;

		ArrowIcon(int type) {
			this.type = type;
		}

		public int getIconWidth() {
			return 9;
		}

		public int getIconHeight() {
			return 9;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(c != null && !c.isEnabled() ? Color.gray : Color.black);
			g2.setStroke(new BasicStroke(1f));
			// drawRect covers its width plus one pixel, so an 8x8 rectangle fills the whole 9x9
			// icon.
			g2.drawRect(x, y, 8, 8);
			int[] xs = {x + 2, x + 7, x + 4};
			// For expand, the top edge is at y+3 and the apex points down to y+6. Collapse mirrors
			// this so the apex points up.
			int[] ys = type == TYPE_EXPAND ? new int[] {y + 3, y + 3, y + 6} : new int[] {y + 6, y + 6, y + 3};
			g2.fillPolygon(xs, ys, 3);
			g2.dispose();
		}
	}
}
