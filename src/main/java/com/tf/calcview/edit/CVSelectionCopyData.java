package com.tf.calcview.edit;

import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CopyData;

/**
 * Copied or cut cells: the view, book, sheet and ranges they were taken from, the copy mode
 * (0 copy, 1 cut, 2 and 3 format painting, 4 and 5 fills), the selection type of the ranges
 * (1 whole sheet, 3 whole rows, 5 whole columns, 8 cells) and, once a paste has built it, the
 * clipboard content holding the cells with their values, formulas and formats.
 */
public class CVSelectionCopyData extends CVEditData {

	private Object source;
	private CopyData clipboard;

	public CVSelectionCopyData(EditData data) {
		super(data);
		if (data instanceof CVSelectionCopyData) {
			CVSelectionCopyData other = (CVSelectionCopyData) data;
			source = other.source;
			clipboard = other.clipboard;
		}
	}

	/** The copy mode: 0 for a copy, 1 for a cut. */
	public int getOrigin() {
		return getMode();
	}

	public int getCopyType() {
		return getMode();
	}

	public int getSelectionType() {
		return getType();
	}

	public BaseBookView getBookView() {
		Object o = get(BOOK_VIEW);
		return o instanceof BaseBookView ? (BaseBookView) o : null;
	}

	/** What the cells were taken from: the value given to setSource, else the view. */
	public Object getSource() {
		return source != null ? source : get(BOOK_VIEW);
	}

	/** A source that holds copied cells also becomes the clipboard content to paste. */
	public void setSource(Object source) {
		this.source = source;
		if (source instanceof CopyData) {
			clipboard = (CopyData) source;
		}
	}

	/** The clipboard content built for these cells, or null when none was built yet. */
	@SuppressWarnings("unchecked")
	public <T extends CopyData> T getClipboard() {
		return (T) clipboard;
	}

	public void setClipboard(CopyData clipboard) {
		this.clipboard = clipboard;
	}

	/** Pastes these saved cells instead of reading the source range again. */
	public void setCopyData(CopyData data) {
		this.clipboard = data;
	}

	public void copyFrom(CopyData data) {
		this.clipboard = data;
	}

	/** Keeps the content a finished paste used, so a repeated paste takes the same cells. */
	public void finishPaste(CopyData data) {
		if (data != null) {
			this.clipboard = data;
		}
	}

	public Object getData() {
		return clipboard;
	}

	public boolean hasRanges() {
		return getRanges().length > 0;
	}
}
