package com.tf.calcview.view;

import com.tf.calcview.control.ScrollBarControl;
import com.tf.ccdoc.ActiveSheet;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Moves the panes of a book view when its scroll bars move: bar 0 scrolls the scrolling panes,
 * bar 1 the top (left) panes of an unfrozen split.
 */
public class ScrollAdjustmentHandler implements AdjustmentListener {

	protected final BaseBookView bookView;
	protected final ScrollBarControl[] verticals;
	protected final ScrollBarControl[] horizontals;
	private boolean adjusting;

	public ScrollAdjustmentHandler(BaseBookView bookView, ScrollBarControl[] verticals, ScrollBarControl[] horizontals) {
		this.bookView = bookView;
		this.verticals = verticals;
		this.horizontals = horizontals;
	}

	/** While set, value changes come from the view itself and are not applied back. */
	public void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (adjusting) {
			return;
		}
		ActiveSheet sheet = bookView.getActiveSheet();
		if (sheet == null) {
			return;
		}
		Object src = e.getAdjustable();
		int value = e.getValue();
		if (verticals != null && src == verticals[0]) {
			int min = sheet.isFrozen() ? sheet.getSplitRow() : 0;
			sheet.setTopRow(Math.max(min, Math.min(value, ActiveSheet.MAX_ROW)));
		} else if (verticals != null && verticals.length > 1 && src == verticals[1]) {
			sheet.setBaseRow(Math.max(0, Math.min(value, ActiveSheet.MAX_ROW)));
		} else if (horizontals != null && src == horizontals[0]) {
			int min = sheet.isFrozen() ? sheet.getSplitColumn() : 0;
			sheet.setScrollColumn(Math.max(min, Math.min(value, ActiveSheet.MAX_COLUMN)));
		} else if (horizontals != null && horizontals.length > 1 && src == horizontals[1]) {
			sheet.setBaseColumn(Math.max(0, Math.min(value, ActiveSheet.MAX_COLUMN)));
		} else {
			return;
		}
		if (!e.getValueIsAdjusting()) {
			bookView.updateScrollBars();
		}
		bookView.repaintPanes();
	}
}
