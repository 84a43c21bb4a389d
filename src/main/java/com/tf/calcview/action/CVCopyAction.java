/*
 * Copies for the active window in two ways. Selected text in the component being edited goes out
 * through its own copy. Otherwise the call is passed on to whatever action the window's action map
 * holds under "CopyAction", which copies the sheet's selection.
 */
package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.text.JTextComponent;

/**
 * The Copy button: copies the selected text of the text being edited, else the selection of the
 * sheet (cells or shapes) through the window's "CopyAction".
 */
public class CVCopyAction extends AbstractCalcAction {

	public static final String NAME = "CVCopyAction";

	public static final CVCopyAction INSTANCE = new CVCopyAction(new ActionBinding[] { CalcViewCopyAction.INSTANCE });

	protected CVCopyAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		// With no active window there is nothing to copy from.
		if (frame == null) {
			return;
		}
		JTextComponent text = frame.getActiveTextComponent();
		// Equal selection start and end means only a caret and no selected text, so the sheet's
		// selection is copied instead.
		if (text != null && text.getSelectionStart() != text.getSelectionEnd()) {
			text.copy();
			return;
		}
		// The action map may be null, and "CopyAction" may be missing; then nothing is copied.
		ActionMap map = frame.getActionMap();
		Action copy = map == null ? null : map.get("CopyAction");
		// Skipping this action keeps a map that holds it under "CopyAction" from calling it again.
		if (copy != null && copy != this) {
			copy.actionPerformed(e);
		}
	}

	protected String getMenuText() {
		return "Copy";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_C;
	}

	protected String getShortDescription() {
		return "Copy";
	}

	protected String getIconPath() {
		return "com/tf/common/images/common_Copy_18.png";
	}
}
