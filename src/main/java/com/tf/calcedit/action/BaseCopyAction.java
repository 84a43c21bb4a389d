package com.tf.calcedit.action;

import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.edit.EditData;
import com.tf.calcview.ui.ActionBinding;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * Copies the selected cells (or the selected text while a text is edited) to the clipboard. The
 * copied cells get the moving outline until the copy is pasted or cancelled.
 */
public abstract class BaseCopyAction extends CalcEditAction {

	public static final String ACTION_NAME = "CopyAction";

	protected BaseCopyAction(ActionBinding[] bindings) {
		super(ACTION_NAME, bindings);
	}

	protected BaseCopyAction(String name, ActionBinding[] bindings) {
		super(name, bindings);
	}

	/** Builds the transfer of the copied cells. */
	protected abstract CVSelectionEdit createEdit(EditData data);

	/** The menu text (the cut action, a subclass, gives its own). */
	protected String getTooltip() {
		return "Copy";
	}

	protected String getText() {
		return "Copies the selection and puts it on the clipboard";
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return;
		}
		JTextComponent text = frame.getActiveTextComponent();
		if (text != null) {
			text.copy();
			return;
		}
		if (frame.getSelection() instanceof RangeList) {
			copyCells(frame, 2);
		}
	}

	/** Puts the selected ranges on the clipboard with the given transfer type (2 copy, 3 cut). */
	protected CVSelectionEdit copyCells(CalcViewFrame frame, int type) {
		CalcEditBookView view = (CalcEditBookView) frame.getBookView();
		ActiveSheet sheet = view.getActiveSheet();
		RangeList sel = sheet.getSelection();
		// The copy mode is 0 for a copy and 1 for a cut (a paste then moves the cells); the type is
		// the selection type of the copied range.
		CcDocumentRowRange a = sel.getActiveRange();
		int selectionType = a == null ? 8 : a.isEntireSheet() ? 1 : a.isEntireRows() ? 3 : a.isEntireColumns() ? 5 : 8;
		EditData data = new EditData(type == 3 ? 1 : 0, selectionType);
		data.put(EditData.BOOK_VIEW, view);
		data.put(EditData.BOOK, view.getBook());
		data.put(EditData.SHEET, sheet);
		data.put(EditData.RANGES, CcDocumentRowRange.copyOf(sel.getRanges()));
		CVSelectionEdit edit = createEdit(data);
		if (edit == null) {
			return null;
		}
		CVClipboard.INSTANCE.start(edit);
		CcDocumentRowRange r = sel.getActiveRange();
		if (type == 3) {
			view.setCutRange(r);
			view.setCopyRange(null);
		} else {
			view.setCopyRange(r);
			view.setCutRange(null);
		}
		view.repaint();
		return edit;
	}
}
