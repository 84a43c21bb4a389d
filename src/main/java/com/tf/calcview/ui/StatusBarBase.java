package com.tf.calcview.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcViewListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar at the bottom of a frame (component name "StatusBar"). The left part shows the
 * messages the view sends as "statusMsg" property changes; the right part shows the status text
 * the subclass sets (for example the sum of the selection).
 */
public class StatusBarBase extends JPanel implements CalcViewListener {

	private final JLabel messageLabel;
	private final JLabel statusLabel;

	public StatusBarBase() {
		super(new BorderLayout());
		setName("StatusBar");
		setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 0));
		messageLabel = new JLabel(" ");
		messageLabel.setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 6));
		statusLabel = new JLabel(" ");
		statusLabel.setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 16));
		add(messageLabel, BorderLayout.CENTER);
		add(statusLabel, BorderLayout.EAST);
		CalcViewUi.statusBar.add(this);
	}

	/** Sets the status text at the right; null or "" clears it. */
	public void setStatusText(String text) {
		statusLabel.setText(text == null || text.length() == 0 ? " " : text);
	}

	public String getStatusText() {
		String text = statusLabel.getText();
		return " ".equals(text) ? "" : text;
	}

	/** Sets the message at the left; null or "" clears it. */
	public void setMessage(String message) {
		messageLabel.setText(message == null || message.length() == 0 ? " " : message);
	}

	public String getMessage() {
		String text = messageLabel.getText();
		return " ".equals(text) ? "" : text;
	}

	/** The frame this status bar belongs to; the active frame while it is not placed in one. */
	public CalcViewFrame getFrame() {
		for (Component c = getParent(); c != null; c = c.getParent()) {
			if (c instanceof CalcViewFrame) {
				return (CalcViewFrame) c;
			}
		}
		return CalcViewRegistry.getActiveFrame();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("statusMsg".equals(evt.getPropertyName())) {
			Object message = evt.getNewValue();
			setMessage(message == null ? null : message.toString());
		}
	}
}
