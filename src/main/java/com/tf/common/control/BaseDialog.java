package com.tf.common.control;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;

import com.tf.xcom.ccformat.dlgs.event.HeaderFooterEvent;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterListener;

/**
 * Base of the plain dialogs: a JDialog that can be opened, hidden and closed, whose range text
 * is the text of its default button, and that tells header/footer listeners about changes.
 */
public class BaseDialog extends JDialog {

	private final Vector listeners = new Vector();

	public BaseDialog() {
		this((Frame) null, false);
	}

	public BaseDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public BaseDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/** Shows the dialog. */
	public void open() {
		setVisible(true);
	}

	/** Hides the dialog and releases its resources; it can be opened again. */
	public void close() {
		setVisible(false);
		dispose();
	}

	/** Hides the dialog and keeps it for a later open. */
	public void hideDialog() {
		setVisible(false);
	}

	/** The range text the dialog edits, the text of its button. */
	public String getRangeText() {
		return getButtonText();
	}

	public void setRangeText(String text) {
		setButtonText(text);
	}

	/** The text of the default button, or null without one. */
	public String getButtonText() {
		JButton button = getRootPane().getDefaultButton();
		return button == null ? null : button.getText();
	}

	public void setButtonText(String text) {
		JButton button = getRootPane().getDefaultButton();
		if (button != null) {
			button.setText(text);
		}
	}

	public void addHeaderFooterListener(HeaderFooterListener listener) {
		addListener(listener);
	}

	public synchronized void addListener(HeaderFooterListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public synchronized void removeListener(HeaderFooterListener listener) {
		listeners.removeElement(listener);
	}

	/** Tells every header/footer listener that the dialog's text changed. */
	protected void fireHeaderFooterChanged() {
		Vector list;
		synchronized (this) {
			list = (Vector) listeners.clone();
		}
		if (list.isEmpty()) {
			return;
		}
		HeaderFooterEvent event = new HeaderFooterEvent(this);
		for (int i = 0; i < list.size(); i++) {
			((HeaderFooterListener) list.elementAt(i)).headerFooterChanged(event);
		}
	}
}
