/*
 * Writes one self-closed "Layout" element carrying the page setup's centering and landscape flags,
 * or nothing at all when none of the three is set.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.PageSetup;

public class LayoutWriter implements XmlElementWriter, XmlAttributeProvider {

	/**
	 * Writes "Layout" element.
	 * 
	 * @param	sax writer
	 * @param	layout page setup
	 */
	public static void write(XmlWriter sax, String indent, PageSetup layout) {
		
		XmlAttribute[] attribs = layoutAttributes(layout);
		// For example, landscape alone gives <Layout x:Orientation="Landscape"/>; startElement's
		// "/>" closes it, so no endElement follows.
		if (attribs[0] != null 
				|| attribs[1] != null
				|| attribs[2] != null
				) {
			sax.startElement(indent, "Layout", attribs, false, true);
		}
	}

	/**
	 * Builds "Layout" attributes.
	 * 
	 * @param	layout page setup
	 */
	private static XmlAttribute[] layoutAttributes(PageSetup layout) {
		// Each slot stays null unless its flag is true, which the check in write relies on.
		XmlAttribute[] attribs = new XmlAttribute[3];
		
		if (layout.isCenterHorizontal()) {
			attribs[0] = new XmlAttribute("x:CenterHorizontal", "1");
		}
		if (layout.isCenterVertical()) {
			attribs[1] = new XmlAttribute("x:CenterVertical", "1");
		}
		if (layout.isLandscape()) {
			attribs[2] = new XmlAttribute("x:Orientation", "Landscape");
		}
		return attribs;		
	}

}
