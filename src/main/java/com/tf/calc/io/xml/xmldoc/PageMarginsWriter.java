/*
 * Writes a PageMargins element whose Bottom, Left, Right and Top attributes are the page setup's
 * margins converted to inches by XmlFormatUtil.toInches.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.PageSetup;

/**
 * Writes out the page ruler values for a printed page, converting internal pixel measurements back into
 * inches.
 */
public class PageMarginsWriter implements XmlElementWriter, XmlAttributeProvider {
	static public void writePageMargins(XmlWriter xmlWriter, String prefix, PageSetup pageSetup) {
		// Only startElement is called, with no endElement after it, the same shape that
		// writeEmptyElement in WorksheetOptionsWriter uses.
		xmlWriter.startElement(prefix, "PageMargins", pageMarginAttributes(pageSetup), false, true);
	}
	
	static private XmlAttribute[] pageMarginAttributes(PageSetup pageSetup) {
		XmlAttribute[] attrs = new XmlAttribute[4];
		
		// Each margin is truncated to an int before conversion, and the second argument to
		// toInches is true for portrait pages and false for landscape.
		attrs[0] = new XmlAttribute("x:Bottom", String.valueOf(XmlFormatUtil.toInches((int)pageSetup.getBottomMargin(), pageSetup.isLandscape() ? false : true)));
		attrs[1] = new XmlAttribute("x:Left", String.valueOf(XmlFormatUtil.toInches((int)pageSetup.getLeftMargin(), pageSetup.isLandscape() ? false : true)));
		attrs[2] = new XmlAttribute("x:Right", String.valueOf(XmlFormatUtil.toInches((int)pageSetup.getRightMargin(), pageSetup.isLandscape() ? false : true)));
		attrs[3] = new XmlAttribute("x:Top", String.valueOf(XmlFormatUtil.toInches((int)pageSetup.getTopMargin(), pageSetup.isLandscape() ? false : true)));
		
		return attrs;
	}
}
