package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class TopRowVisibleWriter implements XmlElementWriter {

	/**
	 * Writes "TopRowVisible" element.
	 * 
	 * @param	sax writer
	 * @param	row top row
	 */
	public static void write(XmlWriter sax, String indent, int row) {
		// The row is written unchanged, with no base adjustment or range check.
		sax.writeTextElement(indent, "TopRowVisible", null, String.valueOf(row));
	}

}
