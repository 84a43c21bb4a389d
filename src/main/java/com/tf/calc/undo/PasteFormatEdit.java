package com.tf.calc.undo;

import com.tf.calc.edit.PasteCommand;
import com.tf.calc.edit.PasteDataCommand;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.RangePasteAction;
import com.tf.calc.edit.SheetClipboard;
import com.tf.calcedit.edit.EditCommand;
import com.tf.calcedit.edit.EditParams;
import com.tf.calcedit.undo.PasteEditBase;
import com.tf.calcview.edit.CVSelectionContext;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.PasteEntry;

/**
 * Handles the undo/redo action of a paste that is redone with a
 * <code>PasteDataCommand</code>.
 */
public class PasteFormatEdit extends PasteEditBase {

	/** Constructor. */
	public PasteFormatEdit(BaseBookView bookView, ActiveSheet sheet,
			CcDocumentRowRange r, String cmd) {
		super( bookView, sheet, r, cmd);
	}

	/**
	 * One clipboard per range, built over the sheet when this method is called.
	 */
	protected void buildPasteCommands() {
		pasteCommands = new EditCommand [ranges.length];
		for (int i = 0; i < pasteCommands.length; ++ i) {
			pasteCommands[i] = new SheetClipboard(bookView.getRangeSet(),
					sheet, ranges[i], true);
		}
	}

	/**
	 * Runs the paste command on the given ranges.
	 * @param targets The ranges of the sheet on which the content is pasted.
	 */
	protected void pasteRanges(
		BaseBookView view, ActiveSheet sheet, CcDocumentRowRange [ ] targets) {
    
        EditParams params = new EditParams(false);
        params.put("bookView", view);	// NOI18N
        params.put("sheet", sheet);	// NOI18N
        params.put("ranges", targets);	// NOI18N
        // Redo runs PasteDataCommand again on the given ranges instead of replaying stored
        // content.
        new PasteDataCommand(commandName).execute(params);
	}

	/**
	 * Pastes the content of the given clipboard entry back into its range.
	 * @param view The <code>BookView</code> on which the content is pasted
	 * @param sheet The <code>ActiveSheet</code> on which the content is pasted
	 * @param paste The <code>PasteEntry</code> to be pasted
	 */
	protected void pasteCells(BaseBookView view, ActiveSheet sheet,
		PasteEntry paste) {
		
		// Pastes the entry back into its own range. Unlike PasteRangeEdit, no exceptShapes or
		// onlyPasteFormula keys are set.
		PasteSpecialOptions params = new PasteSpecialOptions(false);
		params.put("bookView", view);	// NOI18N
		params.put("sheet", sheet);	// NOI18N

		CVSelectionContext context = new CVSelectionContext(0, createSelection(
				paste.getRange()));
		context.put("bookView", view);
		context.put("book", sheet.getBook());
		context.put("sheet", sheet);// NOI18N
		// Context and params each get a separate clone of the range, so neither shares an object
		// with the entry.
		context.put("ranges", new CcDocumentRowRange[] {(CcDocumentRowRange) paste.getRange().clone()});	// NOI18N
		CVSelectionCopyData copyData = new CVSelectionCopyData(context);
		copyData.setSource(paste);
		params.put("ranges", // NOI18N
			new CcDocumentRowRange[] {(CcDocumentRowRange) paste.getRange().clone()});	// NOI18N
		RangePasteAction action = new PasteCommand(copyData);
		action.canPasteCell(params);
	}
}
