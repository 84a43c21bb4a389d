package com.tf.calcedit.event;

import java.awt.event.KeyEvent;
import java.util.EventObject;

/**
 * A key command sent to a sheet view: the command name of the key binding and the key event that
 * raised it.
 */
public class KeyCommandEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final KeyEvent keyEvent;

	public KeyCommandEvent(Object source, String command, KeyEvent keyEvent) {
		super(source);
		this.command = command;
		this.keyEvent = keyEvent;
	}

	public String getCommand() {
		return command;
	}

	public KeyEvent getKeyEvent() {
		return keyEvent;
	}

	public int getKeyCode() {
		return keyEvent == null ? 0 : keyEvent.getKeyCode();
	}

	public int getModifiers() {
		return keyEvent == null ? 0 : keyEvent.getModifiersEx();
	}

	public void consume() {
		if (keyEvent != null) {
			keyEvent.consume();
		}
	}
}
