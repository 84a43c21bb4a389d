package com.tf.common.control;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label whose text wraps at word boundaries over as many lines as its width needs.
 */
public class TFMultiLineLabel extends JTextArea {

	public TFMultiLineLabel() {
		this(null);
	}

	public TFMultiLineLabel(String text) {
		super(text);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(null);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
	}

	public void setLabelText(String text) {
		setText(text);
	}

	public String getLabelText() {
		return getText();
	}
}
