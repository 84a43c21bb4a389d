package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class ActiveSheetWriter implements XmlElementWriter {

	/**
	 * Writes "ActiveSheet" element.
	 * 
	 * @param	sax writer
	 * @param	activeSheet active sheet
	 */
	public static void write(XmlWriter sax, String indent, int activeSheet) {
		// The sheet number is written exactly as given; no base adjustment happens here.
		sax.writeTextElement(indent, "ActiveSheet", null, String.valueOf(activeSheet));
	}

}
