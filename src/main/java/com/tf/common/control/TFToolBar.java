package com.tf.common.control;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import com.tf.common.control.laf.TFTheme;

/**
 * Toolbar of the application: named (so it can be found by name), not floatable, with flat
 * buttons that never take the focus from the sheet.
 */
public class TFToolBar extends JToolBar {

	public TFToolBar() {
		this(null);
	}

	public TFToolBar(String name) {
		this(name, HORIZONTAL);
	}

	public TFToolBar(String name, int orientation) {
		super(name, orientation);
		setName(name);
		setFloatable(false);
		setRollover(true);
		setMargin(new Insets(1, 1, 1, 1));
		setBackground(TFTheme.getBackgroundColor());
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) comp;
			b.setRequestFocusEnabled(false);
			b.setFocusable(false);
		}
		super.addImpl(comp, constraints, index);
	}
}
