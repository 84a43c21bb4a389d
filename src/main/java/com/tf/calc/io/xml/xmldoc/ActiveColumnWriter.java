package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class ActiveColumnWriter implements XmlElementWriter {

	/**
	 * Writes "ActiveCol" element.
	 * 
	 * @param	sax writer
	 * @param	activeColumn active column
	 */
	public static void write(XmlWriter sax, String indent, int activeColumn) {
		// The column number is written exactly as given; no base adjustment happens here.
		sax.writeTextElement(indent, "ActiveCol", null, String.valueOf(activeColumn));
	}

}
