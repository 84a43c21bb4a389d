package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class TopRowBottomPaneWriter implements XmlElementWriter {

	/**
	 * Writes "TopRowBottomPane" element.
	 * 
	 * @param	sax writer
	 * @param	row top row in bottom pane
	 */
	public static void write(XmlWriter sax, String indent, int row) {
		// The row is written unchanged; callers decide whether it is zero- or one-based.
		sax.writeTextElement(indent, "TopRowBottomPane", null, String.valueOf(row));
	}

}
