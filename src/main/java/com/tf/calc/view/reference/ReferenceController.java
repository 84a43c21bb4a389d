/*
 * Keeps the references of the formula being edited in step with the sheet view and the editor
 * colors. updateFormula compares the new reference list with the last one and refreshes the
 * highlighter's ranges. It then hands a ReferenceMerger of the old and new lists to the sheet
 * controller and repaints; a null list also leaves reference mode. paintHighlights rebuilds the
 * region metrics from the pending reference on each paint and lets the RangeHighlightPainter draw
 * them. The selected index is kept in the view's reference state, not in this object.
 */
package com.tf.calc.view.reference;

import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcview.view.SheetController;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;

import java.awt.Graphics2D;

public class ReferenceController {

	private CellEditorView view;
	
	private CalcSheetView calcView;
	
	private ReferencePainter painter;
	
	private ReferenceFactory calculator;
	
	private ReferenceParser parser;
	
	private FormulaHighlighter highlighter;
	
	private ReferenceMouseHandler listener;
			
	/**
	 * Region geometry from the most recent paintHighlights call. It is null before the first
	 * paint, after clearMetrics, and after updateFormula(null).
	 */
	private RegionMetrics metrics;
	
	/**
	 * Reference list applied last. It is used to detect an unchanged formula and as the old side
	 * of the merge.
	 */
	private CellRange lastFormula;
	
	private CcDocumentRowRange element;
	
	public ReferenceController(CellEditorView view) {
		super();
		this.view = view;
		
		this.calcView = (CalcSheetView) view.getSheetView();
		
		this.parser = calcView.getRefResolver();
		this.calculator = calcView.getRefDescriptor();
		this.highlighter = calcView.getRefHighlighter();
		
		this.painter = new RangeHighlightPainter();		
		this.painter.setView(this);
	}

	public void setListener(ReferenceMouseHandler listener) {
		this.listener = listener;
		// The handler gets a back-reference to this controller here.
		this.listener.attachView(this);
	}
	
	public final CellEditorView getView() {
		return this.view;
	}

	public final RegionMetrics getMetrics() {
		return this.metrics;
	}

	public final void clearMetrics() {
		this.metrics = null;
	}
	
	/**
	 * If the new list equals the last one, only the ranges are refreshed, with no merge or
	 * repaint. A first empty list does nothing. A null list with no previous list, or with an
	 * empty one, only clears the ranges. Every other case merges and repaints.
	 */
	public final void updateFormula(CellRange newFormula) {
		ActiveSheet sheet = null;
		
		if (newFormula != null) {
			if (this.lastFormula != null) {
				if (newFormula.equals(this.lastFormula)) {
					// formula unchanged: only refresh the highlight ranges
					this.highlighter.setRanges(this.parser.highlightRanges(
							this.calcView.getBook(),newFormula));
					return;
				}
			} else if (newFormula.size() == 0) {
				// no previous formula and still no references
				return;
			}

			sheet = this.calcView.getBook().getSheet(newFormula.getSheetIndex());
			this.highlighter.setRanges(this.parser.highlightRanges(
					this.calcView.getBook(), newFormula));
		} else {
			this.highlighter.setRanges(null);
			if (this.lastFormula == null)
				return;
			if (this.lastFormula.size() == 0) {
				return;
			}
			sheet = this.calcView.getBook().getSheet(this.lastFormula.getSheetIndex());
		}

		// The merger is built before lastFormula is overwritten, so it sees both the old list and
		// the new one.
		ReferenceMerger merger = new ReferenceMerger(sheet,
				this.lastFormula, newFormula);

		this.lastFormula = newFormula;

		if (this.lastFormula == null) {
			this.metrics = null;
			((CalcSheetView) this.view.getSheetView()).getSheetViewModel().setReferenceMode(false);
		}

		SheetController sheetController = this.view.getControl().getSheetController();
		sheetController.applyChange(merger);
		sheetController.repaint(view.getViewBounds());
	}
	
	public final void paintHighlights(Graphics2D g2) {
		if (this.calcView.getPendingReference() != null) {
			// Metrics are recomputed on every paint while a reference is pending, so getMetrics
			// returns the values from the latest paint.
			this.metrics = this.calculator.createReferences(this.getView(), this.calcView.getPendingReference());
			this.painter.paint(g2);
		}
	}

	/**
	 * The reference state must be a ReferenceState, or the cast throws ClassCastException.
	 */
	public int getSelectedIndex() {
		ReferenceState state = (ReferenceState) this.calcView.getReferenceState();
		return state.getEleventhIndex();
	}

	public void setSelectedIndex(int selectedIndex) {
		ReferenceState state = (ReferenceState) this.calcView.getReferenceState();
		state.setEleventhIndex(selectedIndex);
	}

	public ReferenceMouseHandler getListener() {
		return this.listener;
	}
}
