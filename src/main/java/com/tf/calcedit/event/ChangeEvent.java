package com.tf.calcedit.event;

/**
 * A confirmed edit with the text that was entered. The sender may reuse one event and set the
 * text before each notification.
 */
public class ChangeEvent extends EditEvent {

	private static final long serialVersionUID = 1L;

	private String text;

	public ChangeEvent(Object source, String text) {
		super(source, CONFIRMED);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
