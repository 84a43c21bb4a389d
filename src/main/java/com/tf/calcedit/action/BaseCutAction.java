package com.tf.calcedit.action;

import com.tf.calcedit.exception.CutNotAllowedException;
import com.tf.calcedit.exception.InvalidCutRangeException;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.ui.ActionBinding;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;

/**
 * Cuts the selected cells: they are copied to the clipboard as a cut and moved when pasted.
 */
public abstract class BaseCutAction extends BaseCopyAction {

	protected BaseCutAction(ActionBinding[] bindings) {
		super("CutAction", bindings);
	}

	protected BaseCutAction(String name, ActionBinding[] bindings) {
		super(name, bindings);
	}

	/**
	 * Cuts the selection of the frame's active sheet. A selection of several ranges can't be cut
	 * (CutNotAllowedException); cells of a protected sheet neither (InvalidCutRangeException), as
	 * CutAction's messages for the two say.
	 */
	public void cutCells(CalcViewFrame frame) throws CutNotAllowedException, InvalidCutRangeException {
		CalcEditBookView view = (CalcEditBookView) frame.getBookView();
		ActiveSheet sheet = view.getActiveSheet();
		if (sheet == null) {
			return;
		}
		RangeList sel = sheet.getSelection();
		if (sel.getCount() != 1) {
			throw new CutNotAllowedException();
		}
		if (sheet.getProtection() != null && sheet.getProtection().isProtected()) {
			throw new InvalidCutRangeException();
		}
		copyCells(frame, 3);
	}
}
