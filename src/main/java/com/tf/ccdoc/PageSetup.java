/*
 * Holds a sheet's page setup as plain fields that start at their defaults: A4 paper, 100 percent
 * scale, fit to one page across and down, and margins given in millimeters and stored as pixels.
 * Setters write straight through; only setScale changes its input. Some getters return the same
 * field as others: getMargin returns the header margin, the portrait target is the header and the
 * landscape target is the footer. copy and clone give a copy that holds its own copies of the
 * header and footer.
 */
package com.tf.ccdoc;

import java.util.Locale;

import com.tf.xcom.util.UnitUtil;

/**
 * The page setup of a sheet: orientation, paper, scale or fit to pages, margins (in pixels),
 * centering, page order, gridlines, header and footer.
 */
public class PageSetup implements PrintSettings, Cloneable {

	/** A page setup with every value at its default. */
	public static final PageSetup DEFAULTS = new PageSetup();

	public static final int PAPER_B5 = 0;
	public static final int PAPER_A4 = 1;
	public static final int PAPER_LETTER = 2;
	public static final int PAPER_LEGAL = 3;
	public static final int PAPER_A5 = 5;

	private boolean landscape;
	/**
	 * The paper size starts at A4; setPaperSize accepts any int, not just the codes above.
	 */
	private int paperSize = PAPER_A4;
	private int scale = 100;
	private boolean fitToPage;
	private int fitWidth = 1;
	private int fitHeight = 1;
	/**
	 * The default margins are 19 mm left and right, 25 mm top and bottom and 13 mm for header and
	 * footer, converted to pixels once per new object.
	 */
	private double leftMargin = toPixels(19.0, false);
	private double rightMargin = toPixels(19.0, false);
	private double topMargin = toPixels(25.0, true);
	private double bottomMargin = toPixels(25.0, true);
	private double headerMargin = toPixels(13.0, true);
	private double footerMargin = toPixels(13.0, true);
	private boolean centerHorizontal;
	private boolean centerVertical;
	private boolean leftToRight;
	private boolean printGridlines;
	/**
	 * True unless the default locale's country equals Locale.US's country, so a default locale of
	 * en_US gives false and de_DE gives true.
	 */
	private boolean metric = !Locale.US.getCountry().equals(Locale.getDefault().getCountry());
	private SectionTarget header;
	private SectionTarget footer;

	public PageSetup() {
	}

	/**
	 * Converts millimeters to inches and then to pixels, passing the vertical flag on to
	 * UnitUtil.inchesToPixels.
	 */
	private static double toPixels(double millimeters, boolean vertical) {
		return UnitUtil.inchesToPixels(UnitUtil.millimetersToInches(millimeters), vertical);
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public int getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		// Clamps the percentage to 10..400: 5 becomes 10, 500 becomes 400 and 150 stays 150.
		this.scale = Math.max(10, Math.min(400, scale));
	}

	public boolean isFitToPage() {
		return fitToPage;
	}

	public void setFitToPage(boolean fitToPage) {
		this.fitToPage = fitToPage;
	}

	public int getFitWidth() {
		return fitWidth;
	}

	public void setFitWidth(int fitWidth) {
		this.fitWidth = fitWidth;
	}

	public int getFitHeight() {
		return fitHeight;
	}

	public void setFitHeight(int fitHeight) {
		this.fitHeight = fitHeight;
	}

	public double getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(double margin) {
		this.leftMargin = margin;
	}

	public double getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(double margin) {
		this.rightMargin = margin;
	}

	public double getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(double margin) {
		this.topMargin = margin;
	}

	public double getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(double margin) {
		this.bottomMargin = margin;
	}

	public double getHeaderMargin() {
		return headerMargin;
	}

	public void setHeaderMargin(double margin) {
		this.headerMargin = margin;
	}

	public double getFooterMargin() {
		return footerMargin;
	}

	public void setFooterMargin(double margin) {
		this.footerMargin = margin;
	}

	/** The header margin. */
	public double getMargin() {
		return headerMargin;
	}

	public boolean isCenterHorizontal() {
		return centerHorizontal;
	}

	public void setCenterHorizontal(boolean center) {
		this.centerHorizontal = center;
	}

	public boolean isCenterVertical() {
		return centerVertical;
	}

	public void setCenterVertical(boolean center) {
		this.centerVertical = center;
	}

	public boolean isHorizontallyCentered() {
		return centerHorizontal;
	}

	public boolean isVerticallyCentered() {
		return centerVertical;
	}

	public boolean isLeftToRight() {
		return leftToRight;
	}

	public void setLeftToRight(boolean leftToRight) {
		this.leftToRight = leftToRight;
	}

	public boolean isPrintGridlines() {
		return printGridlines;
	}

	public void setPrintGridlines(boolean printGridlines) {
		this.printGridlines = printGridlines;
	}

	public boolean isMetric() {
		return metric;
	}

	public void setMetric(boolean metric) {
		this.metric = metric;
	}

	public SectionTarget getHeader() {
		return header;
	}

	public void setHeader(SectionTarget header) {
		this.header = header;
	}

	public SectionTarget getFooter() {
		return footer;
	}

	public void setFooter(SectionTarget footer) {
		this.footer = footer;
	}

	/** The header. */
	public SectionTarget getSectionTarget() {
		return header;
	}

	/**
	 * The portrait and landscape targets return the header and footer fields, matching what
	 * PrintSettings declares for them.
	 */
	public SectionTarget getPortraitTarget() {
		return header;
	}

	public SectionTarget getLandscapeTarget() {
		return footer;
	}

	/** Returns a copy with its own header and footer objects. */
	public PageSetup copy() {
		try {
			// super.clone copies every field as is, including the header and footer references,
			// which the next two lines replace with copies so edits to one setup's sections do not
			// reach the other.
			PageSetup p = (PageSetup) super.clone();
			p.header = header == null ? null : header.copy();
			p.footer = footer == null ? null : footer.copy();
			return p;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not reached in practice; it turns
			// the checked exception into an unchecked one.
			throw new IllegalStateException(e.getMessage());
		}
	}

	public Object clone() {
		// Delegates to copy, so clone also copies the header and footer.
		return copy();
	}
}
