package com.tf.xcom.ccformat.dlgs.event;

import java.util.EventObject;

/**
 * Sent when the button of a text button (TFTextButton) is pressed or a text button dialog closes;
 * the source is the text button or the dialog.
 */
public class HeaderFooterEvent extends EventObject {

	public HeaderFooterEvent(Object source) {
		super(source);
	}
}
