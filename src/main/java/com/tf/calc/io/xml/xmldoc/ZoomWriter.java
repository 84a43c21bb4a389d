package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Write out the zoom level for the spreadsheet, represented as a percentage.
 * 		100 = 100% zoom etc.
 *
 */
public class ZoomWriter implements XmlElementWriter {
	static public void writeZoom(XmlWriter xmlWriter, String prefix, int zoom) {
		// The zoom is written as plain decimal text, e.g. 150 for 150%.
		xmlWriter.writeTextElement(prefix, "Zoom", null, String.valueOf(zoom));
	}
}
