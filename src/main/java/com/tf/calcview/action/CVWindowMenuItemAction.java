package com.tf.calcview.action;

import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;

/**
 * An entry of the Window menu: "n name" for the n-th open book; choosing it brings that book's
 * window to the front.
 */
public class CVWindowMenuItemAction extends AbstractCalcAction {

	public static final String NAME = "WindowMenuItemAction";

	private final int number;

	private final CalcViewFrame frame;

	public CVWindowMenuItemAction(int number, CalcViewFrame frame) {
		super(NAME, new ActionBinding[0]);
		this.number = number;
		this.frame = frame;
		putValue(Action.NAME, getText());
		if (number >= 1 && number <= 9) {
			putValue(Action.MNEMONIC_KEY, new Integer('0' + number));
		}
	}

	public CalcViewFrame getFrame() {
		return frame;
	}

	public void actionPerformed(ActionEvent e) {
		activate(frame);
	}

	/** Brings the window to the front (restoring it when iconified) and makes it the active one. */
	public static void activate(CalcViewFrame frame) {
		if (frame == null) {
			return;
		}
		if (frame instanceof Frame) {
			Frame f = (Frame) frame;
			if ((f.getExtendedState() & Frame.ICONIFIED) != 0) {
				f.setExtendedState(f.getExtendedState() & ~Frame.ICONIFIED);
			}
		}
		if (frame instanceof Window) {
			((Window) frame).toFront();
			((Window) frame).requestFocus();
		}
		CalcViewRegistry.getInstance().setActiveFrame(frame);
	}

	protected String getText() {
		String path = frame == null ? null : CalcViewApplication.getBookPath(frame);
		String name = path == null ? (frame == null ? "" : frame.getApplicationName()) : new File(path).getName();
		return number + " " + name;
	}

	public boolean isAlwaysEnabled() {
		return true;
	}

	protected String getIconPath() {
		return null;
	}
}
