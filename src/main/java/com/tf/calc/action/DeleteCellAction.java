/*
 * Shows InsertDeleteCellsDialog for the active calc window, packed and centred on it. DeleteAction
 * falls back to this action for partial selections and for invokers labelled with an ellipsis. It
 * has no icon or menu text, takes its tooltip from a popup-menu resource and uses D as its
 * mnemonic.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.InsertDeleteCellsDialog;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewImageAction;
import com.tf.calcview.ui.CalcViewPasteAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

public class DeleteCellAction extends AbstractCalcAction {
	public static final String ACTION_NAME = "DeleteCellAction";
	public static final DeleteCellAction INSTANCE = new DeleteCellAction(new ActionBinding[] {
		CalcViewPasteAction.INSTANCE,
		CalcViewImageAction.INSTANCE
	});

	private DeleteCellAction(ActionBinding[] actionBindings) {
		super(ACTION_NAME, actionBindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcWindow calcWin = (CalcWindow)CalcViewRegistry.getActiveFrame();
		JDialog dialog = new InsertDeleteCellsDialog(calcWin, true, 1);
		dialog.pack();
		// pack runs first so the dialog's size is known when it is centred on the window.
		dialog.setLocationRelativeTo((Component) calcWin);
		dialog.setVisible(true);
	}

	protected String getIconPath() {
		return null;
	}

	protected String getText(){
		return null;
	}

	protected String getToolTipText() {
		return UiResources.getPopupMenuItem(4);
	}

	protected int getMnemonic() {
        // A fixed key code is used instead of a resource string, so the mnemonic does not vary
        // with locale.
        return KeyEvent.VK_D;
	}
}
