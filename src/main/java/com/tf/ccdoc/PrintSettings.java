package com.tf.ccdoc;

/**
 * The print settings of a sheet as the print writers and the page setup dialog read them.
 */
public interface PrintSettings {

	/** Pages across when fitting to pages. */
	int getFitWidth();

	/** Pages down when fitting to pages. */
	int getFitHeight();

	/** Paper size code: 0 B5, 1 A4, 2 Letter, 3 Legal, 4 none, 5 A5. */
	int getPaperSize();

	/** Print scale in percent. */
	int getScale();

	/** True to number pages across, then down. */
	boolean isLeftToRight();

	boolean isPrintGridlines();

	/** Footer margin in pixels. */
	double getFooterMargin();

	/** True when margins are shown in metric units. */
	boolean isMetric();

	SectionTarget getFooter();

	/** The header (the page setup dialog keeps the header as its portrait target). */
	SectionTarget getPortraitTarget();

	/** The footer (the page setup dialog keeps the footer as its landscape target). */
	SectionTarget getLandscapeTarget();
}
