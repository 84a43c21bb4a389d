/*
 * Activates the window that follows the active one in the application's frame order, wrapping from
 * the last to the first. It does nothing with fewer than two frames or when the active window is
 * not among them.
 */
package com.tf.calcview.action;

import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * The Window menu. Run as an action it brings the next open book's window to the front.
 */
public class CVWindowAction extends AbstractCalcAction {

	public static final String NAME = "WindowAction";

	public static final CVWindowAction INSTANCE = new CVWindowAction(new ActionBinding[0]);

	protected CVWindowAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		CalcViewApplication app = frame == null ? null : frame.getApplication();
		if (app == null || app.getFrameCount() < 2) {
			return;
		}
		int n = app.getFrameCount();
		for (int i = 0; i < n; i++) {
			if (app.getFrame(i) == frame) {
				// With three frames and the active one at index 2, (2 + 1) % 3 gives index 0, the
				// first frame.
				CVWindowMenuItemAction.activate(app.getFrame((i + 1) % n));
				return;
			}
		}
	}

	protected String getMenuText() {
		return "Window";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_W;
	}

	public boolean isAlwaysEnabled() {
		return true;
	}

	protected String getIconPath() {
		return null;
	}
}
