package com.tf.xcom.ccformat.dlgs;

import java.awt.Container;

/**
 * A label whose text wraps over as many lines as the width of its container needs.
 */
public class MultiLineLabel extends MessagePanel {

	public MultiLineLabel(Container owner, byte iconType) {
		super(owner, iconType, false);
	}

	public void setText(String text) {
		setMessage(text);
	}

	public String getText() {
		return getMessage();
	}
}
