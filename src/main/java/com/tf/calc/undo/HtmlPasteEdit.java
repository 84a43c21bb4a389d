package com.tf.calc.undo;

import com.tf.calc.edit.PasteCommand;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.RangePasteAction;
import com.tf.calc.edit.SheetClipboard;
import com.tf.calcedit.edit.EditCommand;
import com.tf.calcedit.edit.EditParams;
import com.tf.calcedit.undo.DocumentBound;
import com.tf.calcedit.undo.NamedPasteEdit;
import com.tf.calcedit.util.RangeUtil;
import com.tf.calcview.edit.CVSelectionContext;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.PasteEntry;

/**
 * Handles the undo/redo action of pasting a range from html.
 */
public class HtmlPasteEdit extends NamedPasteEdit implements DocumentBound {
	
	/** Reference back to <code>BookView</code> */
	private BaseBookView bookView;
	/** The sheet that is pasted into */
	protected ActiveSheet sheet;
	/** The pasted ranges */
	protected CcDocumentRowRange [ ] ranges;
	/** Clipboards holding the content of the pasted ranges */
	protected PasteEntry [ ] pasteCommands;
	
	/**
	 * Name of the paste command that is run again on redo.
	 */
	protected String commandName;

	/** Constructor. */
	public HtmlPasteEdit(BaseBookView bookView, ActiveSheet sheet,
			CcDocumentRowRange r, String cmd) {
		super("html paste undo !");	// NOI18N
		this.bookView = bookView;
		this.sheet = sheet;
		ranges = new CcDocumentRowRange [ ] {r };
		this.commandName = cmd; 
		// Requires ranges to be set first. The clipboards are taken while this edit is being
		// constructed.
		buildPasteCommands();
	}

	protected void buildPasteCommands() {
		// One clipboard per pasted range, built over the target sheet.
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
        // Redo runs the paste again from scratch with the HTML paste edit instead of replaying stored
        // content.
        new com.tf.calc.edit.HtmlPasteEdit(commandName).execute(params);
	}

	/**
	 * Pastes the content of the given clipboard entry back into its range.
	 * @param view The <code>BookView</code> on which the content is pasted
	 * @param sheet The <code>ActiveSheet</code> on which the content is pasted
	 * @param paste The <code>PasteEntry</code> to be pasted
	 */
	protected void pasteCells(BaseBookView view, ActiveSheet sheet,
		PasteEntry paste) {
		
		PasteSpecialOptions params = new PasteSpecialOptions(false);
		params.put("bookView", view);	// NOI18N
		params.put("sheet", sheet);	// NOI18N

		CVSelectionContext context = new CVSelectionContext(0, createSelection(
				paste.getRange()));
		context.put("bookView", view);
		context.put("book", sheet.getBook());
		context.put("sheet", sheet);// NOI18N
		// Context and params each get their own clone, so the paste action cannot change the
		// entry's range.
		context.put("ranges", new CcDocumentRowRange[] {(CcDocumentRowRange) paste.getRange().clone()});	// NOI18N
		CVSelectionCopyData copyData = new CVSelectionCopyData(context);
		copyData.setSource(paste);
		params.put("ranges", // NOI18N
			new CcDocumentRowRange[] {(CcDocumentRowRange) paste.getRange().clone()});	// NOI18N
		RangePasteAction action = new PasteCommand(copyData);
		action.canPasteCell(params);
	}

	public boolean belongsTo(ActiveSheet current) {
		if(sheet == current)
			return true;
		return false;
	}

	/**
	 * Refreshes the pasted ranges of the sheet.
	 */
	protected void refreshRanges() {
		sheet.getCellRanges().discardRanges(CcDocumentRowRange.toRangeList(ranges));
	}

	public void undo() {
		super.undo();
		
		// Content is restored only while the sheet's current ranges equal the pasted ranges;
		// otherwise only super.undo runs.
		if(RangeUtil.equalRanges(sheet.getCurrentRanges(), ranges)) {
			beforeUndo();
			for (int i = 0; i < pasteCommands.length; ++i) {			
				// Each clipboard's range is marked before its content is pasted back.
				// refreshRanges then discards the pasted ranges once, after all are done.
				sheet.getCellRanges().markRange(
					(CcDocumentRowRange) pasteCommands[i].getRange().clone());
				pasteCells(bookView, sheet, pasteCommands[i]);
			}
			
			refreshRanges();
		}
	}

	public void redo() {
		super.redo();
		pasteRanges(bookView, sheet, ranges);
	}

}
