package com.tf.calcview.action;

import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * File > Exit: closes every window of the application, each after its book was confirmed closed
 * (the active one first), then runs the application's exit handler. A cancelled close stops the
 * exit and leaves the remaining windows open.
 */
public class CVExitAction extends AbstractCalcAction {

	public static final String NAME = "ExitAction";

	public static final CVExitAction INSTANCE = new CVExitAction(new ActionBinding[0]);

	protected CVExitAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame active = CalcViewRegistry.getActiveFrame();
		CalcViewApplication app = active == null ? null : active.getApplication();
		if (app == null) {
			return;
		}
		if (!CVCloseAction.INSTANCE.closeFrame(active)) {
			return;
		}
		CalcViewFrame[] frames = app.getFrames();
		for (int i = frames.length - 1; i >= 0; i--) {
			if (!CVCloseAction.INSTANCE.closeFrame(frames[i])) {
				return;
			}
		}
		app.exit();
	}

	protected String getMenuText() {
		return "Exit";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_X;
	}

	public boolean isAlwaysEnabled() {
		return true;
	}

	protected String getIconPath() {
		return null;
	}
}
