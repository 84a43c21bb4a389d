package com.tf.calcview.view;

/**
 * State flags of a book view: the cursor's selection mode, reference picking, the hovered handle
 * of a reference, formula selection and a pending layout change.
 */
public class ViewState implements ReferenceStateModel {

	/** State of a reference whose handle is being dragged to resize it. */
	public static final byte RESIZE = 2;

	private byte mode;
	private byte hoverMode;
	private boolean handleActive;
	private boolean referenceMode;
	private boolean formulaSelection;
	private boolean pending;
	private boolean revalidate;

	/** 0 none, 1 normal cursor, 2 text editing, 3 extending. */
	public byte getMode() {
		return mode;
	}

	public byte getSelectionMode() {
		return mode;
	}

	public void setSelectionMode(byte mode) {
		this.mode = mode;
	}

	public byte getHoverMode() {
		return hoverMode;
	}

	/** The fill/move mode shown while the pointer hovers a reference handle. */
	public void setHoverMode(byte hoverMode) {
		this.hoverMode = hoverMode;
	}

	public boolean isHandleActive() {
		return handleActive;
	}

	public void setHandleActive(boolean handleActive) {
		this.handleActive = handleActive;
	}

	public boolean isReferenceMode() {
		return referenceMode;
	}

	/** Turns picking of formula references with the cell cursor on or off. */
	public void setReferenceMode(boolean referenceMode) {
		this.referenceMode = referenceMode;
		if (referenceMode && mode == 0) {
			mode = 1;
		} else if (!referenceMode) {
			mode = 0;
		}
	}

	public boolean isFormulaSelection() {
		return formulaSelection;
	}

	public void setFormulaSelection(boolean formulaSelection) {
		this.formulaSelection = formulaSelection;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/** Whether the sheet's structure changed so that the panes must be laid out again. */
	public boolean needsRevalidate() {
		return revalidate || isPending();
	}

	public void setNeedsRevalidate(boolean revalidate) {
		this.revalidate = revalidate;
	}
}
