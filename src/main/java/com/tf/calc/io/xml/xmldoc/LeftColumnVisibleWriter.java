package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class LeftColumnVisibleWriter implements XmlElementWriter {

	/**
	 * Writes "LeftColumnVisible" element.
	 * 
	 * @param	sax writer
	 * @param	col left column
	 */
	public static void write(XmlWriter sax, String indent, int col) {
		// The column is written unchanged, with no base adjustment or range check.
		sax.writeTextElement(indent, "LeftColumnVisible", null, String.valueOf(col));
	}

}
