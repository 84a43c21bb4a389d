/*
 * Holds page setup values for printing or exporting a book, with setters that bound the numbers
 * they are given. The defaults are portrait, 100 percent, no fit, active sheet only and one copy.
 */
package com.tf.calcview.view;

/**
 * How a book is printed or exported to pages: orientation, scale or fit to pages, gridlines,
 * headings and which sheets.
 */
public class PrintSettings {

	public static final int SCOPE_ACTIVE_SHEET = 0;
	public static final int SCOPE_SELECTION = 1;
	public static final int SCOPE_WHOLE_BOOK = 2;

	private boolean landscape;
	private int scale = 100;
	private int fitWidth;
	private int fitHeight;
	private boolean gridlines;
	private boolean headings;
	private int scope = SCOPE_ACTIVE_SHEET;
	private int copies = 1;

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	/** Scale in percent; used when no fit is set. */
	public int getScale() {
		return scale;
	}

	/**
	 * Out-of-range values are clamped, not rejected: 5 becomes 10 and 1000 becomes 400.
	 */
	public void setScale(int scale) {
		this.scale = Math.max(10, Math.min(400, scale));
	}

	public boolean isFitToPages() {
		return fitWidth > 0 || fitHeight > 0;
	}

	public int getFitWidth() {
		return fitWidth;
	}

	public int getFitHeight() {
		return fitHeight;
	}

	/**
	 * Negative counts become 0. A positive count in either direction turns fitting on; both 0 turn
	 * it off.
	 */
	public void setFitToPages(int width, int height) {
		this.fitWidth = Math.max(0, width);
		this.fitHeight = Math.max(0, height);
	}

	public boolean isPrintGridlines() {
		return gridlines;
	}

	public void setPrintGridlines(boolean gridlines) {
		this.gridlines = gridlines;
	}

	public boolean isPrintHeadings() {
		return headings;
	}

	public void setPrintHeadings(boolean headings) {
		this.headings = headings;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public int getCopies() {
		return copies;
	}

	/**
	 * Counts below 1 become 1, so at least one copy is always printed.
	 */
	public void setCopies(int copies) {
		this.copies = Math.max(1, copies);
	}
}
