package com.tf.calcview.view;

import com.tf.ccdoc.CcDocumentRowRange;

import java.awt.Rectangle;

/**
 * Redraws the formula references highlighted in the panes of a book view: a change repaints the
 * cells of its target range in every pane that shows them.
 */
public class ReferencePainter implements SheetController {

	private final BaseBookView bookView;
	private CcDocumentRowRange pending;

	public ReferencePainter(BaseBookView bookView) {
		this.bookView = bookView;
	}

	/** Remembers the cells of a change and repaints them. */
	public void apply(RangeReference change) {
		applyChange(change);
	}

	public void applyChange(RangeReference change) {
		CcDocumentRowRange target = change == null ? null : change.getTargetRange();
		if (target == null) {
			return;
		}
		pending = target;
		for (int i = 0; i < 4; i++) {
			CalcEditorView pane = bookView.getSheetViewAt(i);
			if (pane != null && pane.isVisible()) {
				Rectangle r = pane.rangeRect(target, pane.getVisibleRange());
				if (r != null) {
					pane.repaint(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
				}
			}
		}
	}

	/** Repaints the last changed cells again after the view's state changed. */
	public void update(Object viewState) {
		if (pending != null) {
			applyChange(new RangeReference(pending));
			if (viewState instanceof ViewState && ((ViewState) viewState).isPending()) {
				return;
			}
			pending = null;
		}
	}

	public void repaint(Rectangle area) {
		CalcEditorView pane = bookView.getActiveView();
		if (pane != null && area != null) {
			pane.repaint(area);
		}
	}
}
