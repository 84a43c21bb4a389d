/*
 * Modal font picker built around a TabPageFont bound from the layout. showDialog packs, centers
 * and shows the dialog, then returns RESULT_OK, RESULT_CANCEL, or -1 if neither button closed it.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.common.control.MessageBox;
import com.tf.xcom.ccformat.dlgs.TabPageFont;

import java.awt.Component;

public class FontDialog extends BaseDialog {
	public static final int RESULT_OK = 0;

	public static final int RESULT_CANCEL = 1;

	int result = -1;

	public TabPageFont fontTab;

	public FontDialog(CalcWindow parent, boolean modal) {
		super(parent, modal);
		// Relies on bindControls having set fontTab during the super constructor.
		fontTab.setFontTable(parent.getBook().getFontTable());
		fontTab.setShowEffects(false);
		fontTab.setMode(0);
	}

	/**
	 * @see BaseDialog#bindControls()
	 */
	protected void bindControls() {
		fontTab = (TabPageFont) getControl("IDC_FONTDLG_FONTTAB");
	}

	protected void onCancel() {
		result = RESULT_CANCEL;
		closeDialog();
	}

	protected void onOk() {
		// The result is already RESULT_OK before apply, so a failed apply leaves the dialog open
		// with the error shown.
		result = RESULT_OK;

		try {
			fontTab.apply();
			closeDialog();
		} catch (Exception ne) {
			String msg = ne.getMessage();
			MessageBox.showMessageDialog((Component) getFrame(), msg,
					getFrame().getApplicationName(), 2);
		}
	}

	protected void addListeners() {
		addWindowListener(new WindowActivationAdapter(this));
	}

	protected void loadResources() {
		loadLayout("com/tf/calc/resources/FontDlg.ui",
				"com.tf.calc.resources.DlgResource", this.getClass()
						.getClassLoader());
	}

	public int showDialog() {
		pack();

		setLocationRelativeTo((Component) getFrame());

		// When the dialog is modal, this call blocks until closeDialog, so result holds the
		// button's choice.
		setVisible(true);

		return result;
	}

	public void closeDialog() {
		setVisible(false);
		dispose();
	}
}
