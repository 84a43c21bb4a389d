package com.tf.calc.undo;

import com.tf.calc.doc.CellRangeEditor;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.CellPasteAction;
import com.tf.calc.edit.PasteCommand;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.RangePasteAction;
import com.tf.calc.edit.SheetClipboard;
import com.tf.calcedit.edit.EditAction;
import com.tf.calcedit.edit.EditParams;
import com.tf.calcedit.edit.PasteSpecialOption;
import com.tf.calcedit.undo.PasteRangeBase;
import com.tf.calcview.edit.CVSelectionContext;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.calcview.edit.CVSelectionEdit;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.PasteEntry;
import com.tf.drawing.RuleName;

import java.util.List;

/**
 * Handles the undo/redo action of pasting ranges, optionally with paste
 * special options.
 */
public class PasteRangeEdit extends PasteRangeBase {
	
	private final static RuleName ruleName = new RuleName("TempRule", "AttachedRule");

	private List extraList;
	
	private CcDocumentRowRange[] pasteRanges;
	private CcDocumentRowRange[] altRanges;
	private PasteSpecialOption pasteSpecial;
    private CcDocumentRowRange[] prevRanges;
    
    private boolean mergePaste;

	public PasteRangeEdit(int mode, BaseBookView bookView, ActiveSheet sheet,
			BaseBookView sBookView, ActiveSheet sSheet, PasteEntry clipboard, CcDocumentRowRange [ ] range, PasteSpecialOption ps) {
		super(mode, bookView, sheet, sBookView, sSheet, clipboard, range);
		
		pasteSpecial = ps;
	}

	/** Initializes the paste commands required for the operation */
	protected void initPastes() {
		// One clipboard per target range, on the target sheet.
		pastes = new SheetClipboard [ranges.length];
		for (int i = 0; i < pastes.length; ++ i) {
			pastes[i] = new SheetClipboard(bookView.getRangeSet(),
					targetSheet, ranges[i], false);
		}
	}

	/**
	 * Sets the bounds of the target range for modes other than 2 and 3.
	 */
	protected void applyRanges() { 
		// In modes 2 and 3 the target bounds are left unchanged.
		if (mode != 2 && mode != 3) {
			((SheetDocument)targetSheet).setRangeBounds(ranges [0],
					adjustRange(sourceRanges [0], ranges [0]));
		}
	}

	protected void refreshRanges() {
		super.refreshRanges();
	}

	/**
	 * Sets the bounds of the target range and, for a plain paste without
	 * merging, replaces it as well.
	 */
	protected void restoreRanges() {
		// Only the first target and source pair is used; the target bounds are derived from the
		// first source range.
		CcDocumentRowRange newRange = adjustRange(sourceRanges [0], ranges [0]);
		((SheetDocument) targetSheet).setRangeBounds(ranges[0], newRange);
		// The range is replaced only for a plain paste, meaning no merging and no paste special
		// options.
		if( !mergePaste && pasteSpecial == null) {
			((SheetDocument) targetSheet).replaceRange(ranges[0], newRange);
		}
	}

	/**
	 * Pastes the source ranges with the paste special options.
	 */
	protected void pasteWithOptions() {
		// The context describes the target's first range, while params carry the source ranges
		// with onlyPasteFormula set.
		CVSelectionContext context = new CVSelectionContext(mode, createSelection(ranges[0]));
		context.put("bookView", bookView);
		context.put("book", targetSheet.getBook());
		context.put("sheet", targetSheet);
		context.put("ranges", ranges);
		CVSelectionCopyData copyData = new CVSelectionCopyData(context);
		copyData.setSource(entry);
		RangePasteAction action = new PasteCommand(copyData);
		EditParams params = new PasteSpecialOptions(false);
        params.put("bookView", view);	// NOI18N
        params.put("sheet", sheet);		// NOI18N
        params.put("ranges", sourceRanges);	// NOI18N
        params.put("exceptShapes", new Object ());	// NOI18N
        params.put("onlyPasteFormula", new Boolean(true)); // NOI18N
        // The paste special option is passed only when one was given.
        if(pasteSpecial!=null)
        	params.put("pasteSpecial", pasteSpecial.getOption()); 	// NOI18N
        action.execute(params);
	}

	/**
	 * Pastes the clipboard entry into the given ranges by using the paste
	 * special options.
	 */
	protected void pasteRanges(
		BaseBookView view, ActiveSheet sheet, CcDocumentRowRange [ ] ranges) {
		// this.view and this.sheet are the edit's own fields and go into the context. The
		// parameters with the same names go into params.
		CVSelectionContext context = new CVSelectionContext(mode, createSelection(entry.getRange()));
		context.put("bookView", this.view);
		context.put("book", this.sheet.getBook());
		context.put("sheet", this.sheet);	// NOI18N
		context.put("sheet", this.sheet);	// NOI18N
		context.put("ranges", sourceRanges);	// NOI18N
		CVSelectionCopyData copyData = new CVSelectionCopyData(context);
		copyData.setSource(entry);
		EditAction action = new PasteCommand(copyData);
		EditParams params = new PasteSpecialOptions(false);
        params.put("bookView", view);	// NOI18N
        params.put("sheet", sheet);	// NOI18N
        params.put("ranges", ranges);	// NOI18N
        params.put("exceptShapes", new Object ());  // NOI18N
        if(pasteSpecial!=null)
        	params.put("pasteSpecial", pasteSpecial.getOption());	// NOI18N
        action.execute(params);
	}

	/**
	 * Restores the destination of the given entry, removes the dependent
	 * ranges unless merging, and pastes the entry back into its range.
	 */
	protected void pasteCells(
		BaseBookView view, ActiveSheet sheet, PasteEntry paste) {
		CcDocumentRowRange r = paste.getDestination();
		// The destination gets bounds adjusted from the first source range before the entry is
		// pasted back.
		sheet.replaceRange(r, adjustRange(sourceRanges [0], r));
		// Unless merging, every range that depends on the destination is deleted first. A null
		// result means there are none.
		if(!mergePaste) {
			CcDocumentRowRange[] prefferedRanges = ((SheetDocument) sheet).getRangeEditor().findDependents(r);
			if(prefferedRanges != null) {
				CellRangeEditor calc = ((SheetDocument) sheet). getHelper();
				CcDocumentRowRange range = null;
				for (int i=0; i<prefferedRanges.length; i++) {
					range = prefferedRanges[i];
					calc.deleteRange(range);
		 		}
			}
		}	
		
		PasteSpecialOptions params = new PasteSpecialOptions(false);
		params.put("bookView", view);	// NOI18N
		params.put("sheet", sheet);	// NOI18N
        params.put("exceptShapes", new Object ());  // NOI18N
        params.put("onlyPasteFormula", new Boolean(true));	// NOI18N
        // The mergePaste key is added only when merging; otherwise it is absent.
        if( mergePaste ) {
        	params.put("mergePaste", new Boolean(true));	// NOI18N
        }
		
		CcDocumentRowRange ar = paste.getRange();
		CVSelectionContext context = new CVSelectionContext(0, createSelection(
				ar));
		context.put("bookView", view);
		context.put("book", sheet.getBook());
		context.put("sheet", sheet);	// NOI18N
		context.put("ranges", new CcDocumentRowRange[] {(CcDocumentRowRange) ar.clone()});	// NOI18N
		CVSelectionCopyData copyData = new CVSelectionCopyData(context);
		copyData.setSource(paste);
		params.put("ranges", // NOI18N
			new CcDocumentRowRange[] {(CcDocumentRowRange) paste.getRange().clone()});	// NOI18N
		RangePasteAction action = new PasteCommand(copyData);
		action.canPasteCell(params);
	}

	/**
	 * Creates a <code>CellPasteAction</code> for pasting.
	 * @param context The context of the selection
	 * @return the paste action for the copied selection.
	 */
	protected CVSelectionEdit createAction(CVSelectionContext context) {
		return new CellPasteAction(context);
	}
	
	public CcDocumentRowRange[] getRanges() {
		// Returns the source ranges themselves, not the targets and not a copy. CopyPasteEdit
		// shifts element 0 of this array in place on undo and redo.
		return sourceRanges;
	}

	public void setPrevRanges(CcDocumentRowRange[] prevRange){
		prevRanges = prevRange;
	}
	public void setPasteRanges(CcDocumentRowRange[] pasteRanges){
		this.pasteRanges = pasteRanges;
	}
	public void setAltRanges(CcDocumentRowRange[] ranges){
		altRanges = ranges;
	}
	public void setMergePaste(boolean val) {
		mergePaste = val;
	}
	public void setExtraList(List extraList) {
		this.extraList = extraList;
	}
}
