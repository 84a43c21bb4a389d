/*
 * Writes a PageSetup element for a sheet only when its page setup differs from the defaults held
 * in static fields. isDefaultPageSetup makes this check. When the setup is not default,
 * writePageSetup writes, in order, a Layout child (only for landscape or centered pages), the
 * header, the footer and the margins, each indented by one extra space.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.PageSetup;

/**
 * Write out an xml object describing the applied page style for a worksheet.
 */
public class PageSetupWriter implements XmlElementWriter {
	// Default margin vals...
	private static int leftMarginDefault = com.tf.xcom.util.UnitUtil.inchesToPixels(com.tf.xcom.util.UnitUtil.millimetersToInches(19.0), false);
	/**
	 * The defaults are computed once when the class loads: 19 mm for left and right, 25 mm for top
	 * and bottom, and 13 mm for header and footer, each converted to inches and then to whole
	 * pixels.
	 */
	private static int rightMarginDefault = com.tf.xcom.util.UnitUtil.inchesToPixels(com.tf.xcom.util.UnitUtil.millimetersToInches(19.0), false);
	private static int topMarginDefault = com.tf.xcom.util.UnitUtil.inchesToPixels(com.tf.xcom.util.UnitUtil.millimetersToInches(25.0), true);
	private static int bottomMarginDefault = com.tf.xcom.util.UnitUtil.inchesToPixels(com.tf.xcom.util.UnitUtil.millimetersToInches(25.0), true);
	private static int headerMarginDefault = com.tf.xcom.util.UnitUtil.inchesToPixels(com.tf.xcom.util.UnitUtil.millimetersToInches(13.0), true);
	private static int footerMarginDefault = com.tf.xcom.util.UnitUtil.inchesToPixels(com.tf.xcom.util.UnitUtil.millimetersToInches(13.0), true);

	static public void writePageSetup(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet, PageSetup pageSetup) {
		// A default setup writes nothing at all, not even an empty PageSetup element, so the
		// margins are left out as well.
		if (isDefaultPageSetup(pageSetup)) { return; }
		
		xmlWriter.startElement(prefix, "PageSetup", null, true, true);
		
		writeHeaderFooter(xmlWriter, prefix + " ", pageSetup);
		writePrintArea(xmlWriter, prefix + " ", actSheet, pageSetup);
		writePrintTitles(xmlWriter, prefix + " ", actSheet, pageSetup);
		writeMargins(xmlWriter, prefix + " ", pageSetup);
		
		xmlWriter.endElement(prefix, "PageSetup", true);
	}
	
	static private boolean isDefaultPageSetup(PageSetup ps) {
		boolean isDefault = true;
		
		// Any one differing field makes the setup non-default; margins are compared as exact pixel
		// values, so a margin just one pixel off the default still causes the element to be
		// written.
		if (ps.isLandscape() ||
			ps.isCenterHorizontal() ||
			ps.isCenterVertical() ||
			ps.getHeader() != null ||
			ps.getFooter() != null ||
			ps.getHeaderMargin() != headerMarginDefault ||
			ps.getFooterMargin() != footerMarginDefault ||
			ps.getLeftMargin() != leftMarginDefault ||
			ps.getRightMargin() != rightMarginDefault ||
			ps.getTopMargin() != topMarginDefault ||
			ps.getBottomMargin() != bottomMarginDefault) 
			{
			isDefault = false;
		}
		
		return isDefault;
	}
	
	static private void writeHeaderFooter(XmlWriter xmlWriter, String prefix, PageSetup pageSetup) {
		if (pageSetup.isLandscape() || pageSetup.isCenterVertical() || pageSetup.isCenterHorizontal()) {
			LayoutWriter.write(xmlWriter, prefix, pageSetup);
		}
	}
	
	static private void writePrintArea(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet, PageSetup pageSetup) {
		// This step writes the header through HeaderWriter; writePrintTitles likewise writes the
		// footer through FooterWriter.
		HeaderWriter.writeHeader(xmlWriter, prefix, actSheet, pageSetup);
	}
	
	static private void writePrintTitles(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet, PageSetup pageSetup) {
		FooterWriter.writeFooter(xmlWriter, prefix, actSheet, pageSetup);
	}
	
	static private void writeMargins(XmlWriter xmlWriter, String prefix, PageSetup pageSetup) {
		PageMarginsWriter.writePageMargins(xmlWriter, prefix, pageSetup);
	}
}
