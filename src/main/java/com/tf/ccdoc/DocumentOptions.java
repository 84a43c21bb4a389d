package com.tf.ccdoc;

/**
 * All options of a book (view, calculation, international) in one object, as the options dialog
 * hands it to its pages.
 */
public class DocumentOptions extends BookOptions {

	public DocumentOptions() {
	}

	public void copyFrom(DocumentOptions o) {
		setObjectDisplayMode(o.getObjectDisplayMode());
		setSheetTabsVisible(o.isSheetTabsVisible());
		setHorizontalScrollBarVisible(o.isHorizontalScrollBarVisible());
		setVerticalScrollBarVisible(o.isVerticalScrollBarVisible());
		setHighContrast(o.isHighContrast());
		setDarkMode(o.isDarkMode());
		setCalcMode(o.getCalcMode());
		setRecalculate(o.isRecalculate());
		setDate1904(o.isDate1904());
		setUseSystemSeparators(o.isUseSystemSeparators());
		setDecimalSeparator(o.getDecimalSeparator());
		setThousandsSeparator(o.getThousandsSeparator());
		setReadingDirection(o.getReadingDirection());
		setPaperResize(o.isPaperResize());
	}
}
