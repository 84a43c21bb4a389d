package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class ActiveRowWriter implements XmlElementWriter {

	/**
	 * Writes "ActiveRow" element.
	 * 
	 * @param	sax writer
	 * @param	row active row
	 */
	public static void write(XmlWriter sax, String indent, int row) {
		// The row number is written exactly as given, with no adjustment.
		sax.writeTextElement(indent, "ActiveRow", null, String.valueOf(row));
	}

}
