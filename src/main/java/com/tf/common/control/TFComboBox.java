package com.tf.common.control;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box of the dialogs and toolbars. It does not take the focus when clicked with the
 * mouse, so the sheet keeps it while a toolbar combo is used.
 */
public class TFComboBox extends JComboBox {

	public TFComboBox() {
		super();
		init();
	}

	public TFComboBox(Object[] items) {
		super(items);
		init();
	}

	public TFComboBox(Vector items) {
		super(items);
		init();
	}

	public TFComboBox(ComboBoxModel model) {
		super(model);
		init();
	}

	private void init() {
		setRequestFocusEnabled(false);
	}
}
