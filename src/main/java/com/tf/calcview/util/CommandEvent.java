package com.tf.calcview.util;

/**
 * A property change that announces a command (such as "beforeBookClose") to the listeners before
 * it runs. A listener may cancel it; the sender checks isCancelled and then drops the command.
 * The command created last is kept in currentCommand, so code reached while the listeners run
 * (a save dialog the user cancels, for example) can cancel it.
 */
public class CommandEvent extends CalcPropertyEvent {

	/** The command being announced, or null. */
	public static CommandEvent currentCommand;

	private boolean cancelled;

	public CommandEvent(Object source, String command, Object oldValue, Object newValue) {
		super(source, command, oldValue, newValue);
		currentCommand = this;
	}

	/** The name of the command. */
	public String getCommand() {
		return getPropertyName();
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Ends the announcement: this command is no longer the current one. */
	public void finish() {
		if (currentCommand == this) {
			currentCommand = null;
		}
	}
}
