package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class LeftColumnRightPaneWriter implements XmlElementWriter {

	/**
	 * Writes "LeftColumnRightPane" element.
	 * 
	 * @param	sax writer
	 * @param	col left column in right pane
	 */
	public static void write(XmlWriter sax, String indent, int col) {
		// The column is written unchanged; callers decide whether it is zero- or one-based.
		sax.writeTextElement(indent, "LeftColumnRightPane", null, String.valueOf(col));
	}

}
