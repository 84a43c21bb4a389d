package com.tf.calcview.control;

import com.tf.common.control.TFComboBox;

import java.util.Vector;

import javax.swing.ComboBoxModel;

/**
 * Combo box of the toolbars. The view sets its value to follow the selection without running
 * its action; only a choice by the user runs the action.
 */
public class CalcComboBox extends TFComboBox implements ValueControl {

	private boolean settingValue;

	public CalcComboBox() {
		super();
	}

	public CalcComboBox(Object[] items) {
		super(items);
	}

	public CalcComboBox(Vector items) {
		super(items);
	}

	public CalcComboBox(ComboBoxModel model) {
		super(model);
	}

	/** Selects the item shown first, without running the action. */
	public void setInitialSelection(Object item) {
		setValue(item);
	}

	public void setValue(Object value) {
		boolean old = settingValue;
		settingValue = true;
		try {
			Object item = findItem(value);
			if (item == null && value != null && !isEditable()) {
				return;
			}
			setSelectedItem(item != null ? item : value);
			if (isEditable() && getEditor() != null) {
				getEditor().setItem(item != null ? item : value);
			}
		} finally {
			settingValue = old;
		}
	}

	public Object getValue() {
		return getSelectedItem();
	}

	/** True while setValue runs. */
	public boolean isSettingValue() {
		return settingValue;
	}

	protected void fireActionEvent() {
		if (settingValue) {
			return;
		}
		super.fireActionEvent();
	}

	/** The list item equal to the value, compared as text when the types differ. */
	protected Object findItem(Object value) {
		if (value == null) {
			return null;
		}
		ComboBoxModel model = getModel();
		String text = value.toString();
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			if (value.equals(item)) {
				return item;
			}
		}
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			if (item != null && text.equalsIgnoreCase(item.toString())) {
				return item;
			}
		}
		return null;
	}
}
