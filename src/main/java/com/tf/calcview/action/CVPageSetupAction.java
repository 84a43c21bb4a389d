package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.dlgs.CVPageSetupDialog;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * File > Page Setup: shows the page setup dialog of the editor (made by createDialog) for the
 * active window; the dialog stores the settings in the active sheet's page setup.
 */
public abstract class CVPageSetupAction extends AbstractCalcAction {

	public static final String NAME = "PageSetupAction";

	protected CVPageSetupAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	/** The page setup dialog for the active window. */
	protected abstract CVPageSetupDialog createDialog();

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null || frame.getBookView() == null || frame.getBookView().getActiveSheet() == null) {
			return;
		}
		CVPageSetupDialog dialog = createDialog();
		if (dialog != null) {
			dialog.pack();
			dialog.setLocationRelativeTo(dialog.getOwner());
			dialog.initControls();
			dialog.setVisible(true);
		}
	}

	protected String getMenuText() {
		return "Page Setup...";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_U;
	}

	protected String getIconPath() {
		return null;
	}
}
