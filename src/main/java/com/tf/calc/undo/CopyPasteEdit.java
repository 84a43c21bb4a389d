/*
 * Undoes and redoes copy, paste and move edits on top of RangeEdit. In sheet-scoped modes, a
 * MultiEditUndo holds the state of the edited range captured at initialization, and undo applies
 * it again at the end. When a sub edit is linked, its first range is shifted back on undo and
 * forward on redo by the height or width of this edit's range. Shape anchors recorded through
 * captureShapes and captureRedoShapes are put back on undo and redo respectively. Private helpers
 * copy, collect and write back name formula bytes keyed by name.
 */
package com.tf.calc.undo;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.edit.PasteCommand;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.edit.RangePasteAction;
import com.tf.calc.edit.SheetClipboard;
import com.tf.calcedit.doc.EditDocument;
import com.tf.calcedit.edit.EditCommand;
import com.tf.calcedit.undo.RangeEdit;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.edit.CVSelectionContext;
import com.tf.calcview.edit.CVSelectionCopyData;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.NameEntry;
import com.tf.ccdoc.RangeList;
import com.tf.ccdoc.ShapeAnchor;
import com.tf.drawing.DrawingShape;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Sub class of <code>RangeEdit</code> for copy/paste/move commands. Besides
 * the range itself it restores the anchors of shapes and shifts the first
 * range of a linked sub edit.
 */
public class CopyPasteEdit extends RangeEdit implements CVClipboard {
	private EditCommand pasteCommand;
	/**
	 * Set through setSubEdit. undo and redo cast it to PasteRangeEdit, or else to CopyPasteUndo,
	 * so any other type fails there with a ClassCastException.
	 */
	private AbstractUndoableEdit subEdit;
	/**
	 * Each map holds a shape mapped to the anchor it had when captured.
	 */
	private Map undoShapes, redoShapes;

	/** Copies of name formula bytes taken before the edit */
	protected Map savedCellData;
	/** Copies of name formula bytes taken after the edit */
	protected Map restoredCellData;
	/** The edited range on its sheet, only set for sheet scoped modes */
	protected RangeList mergeRange;
	/** Captures and restores the state of the merge range */
	protected MultiEditUndo historyHelper;

	public CopyPasteEdit(CalcEditTextPane target, EditDocument sheet,
			byte mode, CcDocumentRowRange r, boolean clone) {
		super(target, sheet, mode, r);
	}

	/**
	 * The capture happens at initialization, so the state undo reapplies is the range as it stood
	 * then.
	 */
	protected void initialize() {
		super.initialize();
		if (isSheetScoped(mode)) {
			this.mergeRange = new RangeList(sheet.getSheetIndex(), range);
			this.historyHelper = new MultiEditUndo((CalcDocument) sheet.getBook());
			historyHelper.captureRangeList(mergeRange);
		}
	}

	/**
	 * Copies the formula bytes of the name entries of this sheet whose ranges
	 * touch the edited range.
	 */
	private void captureCellBytes() {
		CalcDocument b = (CalcDocument)sheet.getBook();
		NameEntry[] e = b.getNameEntries();
		if (e != null) {
			savedCellData = new HashMap();
			for (int i = 0; i < e.length; i++) {
				byte[] bytes = e[i].getBytes();
				int sheetIndex = sheet.getSheetIndex();
				// Only names scoped to this sheet that have formula bytes are considered.
				if (e[i].getSheetIndex() == sheetIndex && bytes != null  ) {  
	        		CellRange cellrange = b.getFormulaContext().getRangeOf(bytes, sheetIndex);
	        		for (int idx = 0; idx < cellrange.size(); idx++) {
	        			CcDocumentRowRange range = cellrange.getRange(idx);
	        			// A name is kept if any of its ranges shares rows with the edited range,
	        			// shares columns while its rows lie inside the edited range, or has its
	        			// columns inside the edited range.
	        			if( this.range.intersectsRows(range) || 
	        				(this.range.intersectsColumns(range) && this.range.coversRows(range.getTop(), range.getBottom())) || 
	        				this.range.coversColumns(range.getLeft(), range.getRight()) ) {
						
							byte[] bytes0 = e[i].getBytes();
							byte[] bytes1 = new byte[bytes0.length];
							// The bytes are copied so later changes to the entry's array cannot
							// alter the saved copy.
							System.arraycopy(bytes0, 0, bytes1, 0, bytes0.length);
							savedCellData.put(e[i].getName(), bytes1);
							// Stops at the first matching range so each name is stored once.
							break;
						} 
				}
			}
			}
		}
	}
	/**
	 * Copies the current formula bytes of the name entries saved by
	 * captureCellBytes, keyed by name.
	 */
	private void collectRestoredBytes() {
		// When nothing was saved, restoredCellData is left unset.
		if (savedCellData == null || savedCellData.size() == 0)
			return;
		restoredCellData = new HashMap();
		CalcDocument b = (CalcDocument)sheet.getBook();
		Iterator iter = savedCellData.keySet().iterator();
		NameEntry[] e = b.getNameEntries();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			for (int i = 0; i < e.length; i++) {
				NameEntry ne = e[i];
				if(ne.getName().equals(key)){
					byte[] tmp = ne.getBytes();
					if(tmp != null) {
						byte[] newarr = new byte[tmp.length];
						System.arraycopy(tmp, 0, newarr, 0, tmp.length);
	
						restoredCellData.put(key, newarr);
					}
					else {
						// A name without bytes is recorded as null so that applyCellBytes clears
						// the entry's bytes.
						restoredCellData.put(key, null);
					}
				}
			}
		}
	}

	/** Writes copies of the given formula bytes back to the name entries. */
	private void applyCellBytes(Map cellData) {
		// A null or empty map changes nothing.
		if (cellData != null && cellData.size() > 0) {
			CalcDocument b = (CalcDocument)sheet.getBook();
			Iterator iter = cellData.keySet().iterator();
			NameEntry[] e = b.getNameEntries();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				byte[] tmp = (byte[]) cellData.get(key);
				for (int i = 0; i < e.length; i++) {
					NameEntry ne = e[i];
					if(ne.getName().equals(key)){
						// The name formula is refreshed before the new bytes are set, and the
						// entry is then written back at the same index.
						b.refreshNameFormula(i);
						if(tmp != null) {
							// A fresh copy is written so the map stays reusable for repeated undo
							// and redo.
							byte[] bs = new byte[tmp.length];
							System.arraycopy(tmp, 0, bs, 0, tmp.length);
							((SheetObjectList)ne).setBytes(bs);
						}
						else {
							((SheetObjectList)ne).setBytes((byte[])null);
						}
						b.setNameEntry(i, ne);
					}
				}
			}
		}
	}

	protected void initCommand() {
		clipboard = new SheetClipboard(sheet, range);
	}

	public void captureShapes(List list) {
		// Only the first call records anything; later lists are ignored, so undo restores the
		// anchors from the first capture.
		if(undoShapes == null) {
			undoShapes = new HashMap();
			fillShapeMap(undoShapes, list);
		}
	}

	public void captureRedoShapes(List list) {
		if(redoShapes == null) {
			redoShapes = new HashMap();
			fillShapeMap(redoShapes, list);
		}
	}

	private void fillShapeMap(Map map, List list) {
		if(list != null && list.size() > 0) {
			for (int i=0; i<list.size(); i++) {
				DrawingShape shape = (DrawingShape) list.get(i);
				// The shape's converter must be a CoordinateConverter, or the cast fails.
				ShapeAnchor anchor = ((CoordinateConverter) shape.getConverter()).getAnchor();
				map.put(shape, anchor);
			}
		}
	}

	public void undo() throws CannotUndoException {
		super.undo();
		if (isSheetScoped(mode)) {
			// The helper's snapshots are cloned before the sub edit and shapes are handled, while
			// restore and apply run last.
			historyHelper.cloneSnapshots();
		}
		//if range was changed. recover range.
		if(subEdit != null) {
			CcDocumentRowRange[] prevRange = null;
			if(subEdit  instanceof PasteRangeEdit)
				prevRange = ((PasteRangeEdit)subEdit).getRanges();
			else
				prevRange = ((CopyPasteUndo)subEdit).getRangeCopies();
			// The sub edit's range object is changed in place, so the sub edit sees the shifted
			// range.
			CcDocumentRowRange range = prevRange[0];
			// Modes 0 and 2 shift rows and other modes shift columns, and only when the sub range
			// lies strictly after this range and within its span. For this range at rows 3–5 (3
			// rows) and a sub range at rows 10–12, undo moves the sub range to 7–9.
			if (mode == 0 || mode == 2) {
				if(this.range.getColumnBounds().contains(range.getColumnBounds()) && this.range.getTop() < range.getTop())
					range.setRows(range.getTop() - this.range.getRowCount(), range.getBottom() - this.range.getRowCount());
			} else {
				if(this.range.getRowBounds().contains(range.getRowBounds()) && this.range.getLeft() < range.getLeft())
					range.setColumns(range.getLeft() - this.range.getColumnCount(), range.getRight() - this.range.getColumnCount());
			}
		}
			
		//because of undoing shapes, recover anchor information.
		if(undoShapes != null) {
			Iterator iter = undoShapes.keySet().iterator();
			while(iter.hasNext()) {
				DrawingShape s = (DrawingShape) iter.next();
				ShapeAnchor anchor = (ShapeAnchor) undoShapes.get(s);
				s.setConverter(new CoordinateConverter(sheet, anchor));
				// Every restored shape marks the owner as modified.
				sheet.getCalcView().getOwner().setModified(true);
			}
		}
		if (isSheetScoped(mode)) {
			historyHelper.restore();
			historyHelper.apply();
		}
	}

	public void redo() throws CannotRedoException {
		super.redo();
		if(subEdit != null) {
			CcDocumentRowRange[] prevRange = null;
			if(subEdit  instanceof PasteRangeEdit)
				prevRange = ((PasteRangeEdit)subEdit).getRanges();
			else
				prevRange = ((CopyPasteUndo)subEdit).getRangeCopies();
			CcDocumentRowRange range = prevRange[0];
			// This mirrors undo: the same example moves rows 7–9 back to 10–12. Unlike undo, redo
			// does not touch historyHelper or mark the owner modified.
			if (mode == 0 || mode == 2) {
				if(this.range.getColumnBounds().contains(range.getColumnBounds()) && this.range.getTop() < range.getTop())
					range.setRows(range.getTop() + this.range.getRowCount(), range.getBottom() + this.range.getRowCount());
			} else {
				if(this.range.getRowBounds().contains(range.getRowBounds()) && this.range.getLeft() < range.getLeft())
					range.setColumns(range.getLeft() + this.range.getColumnCount(), range.getRight() + this.range.getColumnCount());
			}
		}
		//because of redoing shapes, recover anchor information.
		if(redoShapes != null) {
			Iterator iter = redoShapes.keySet().iterator();
			while(iter.hasNext()) {
				DrawingShape s = (DrawingShape) iter.next();
				ShapeAnchor anchor = (ShapeAnchor) redoShapes.get(s);
				s.setConverter(new CoordinateConverter(sheet, anchor));
			}
		}
	}
	
	public void setSubEdit(AbstractUndoableEdit e) {
		subEdit = e;
	}

	protected void copySelection() {
		// r goes into the selection context while params gets its own clone, so the two never
		// share a range object.
		CcDocumentRowRange r = (CcDocumentRowRange) clipboard.getRange().clone();
		PasteSpecialOptions params = new PasteSpecialOptions(false);
		params.put("bookView", view.getBookView());	// NOI18N
		params.put("sheet", sheet);	// NOI18N
		// Create a copy of the selection that will be pasted.
		CVSelectionContext context = new CVSelectionContext(0, 
				createSelection(r));
		context.put("bookView", view.getBookView());
		context.put("book", sheet.getBook());
		context.put("sheet", sheet);// NOI18N
		context.put("ranges", new CcDocumentRowRange[] {r});// NOI18N
		CVSelectionCopyData copyData = new CVSelectionCopyData(context);
		copyData.setSource(clipboard);
		params.put("ranges", // NOI18N
			new CcDocumentRowRange[] {(CcDocumentRowRange) r.clone()});	// NOI18N
		RangePasteAction action = new PasteCommand(copyData);
		action.canPasteCell(params);
	}

}
