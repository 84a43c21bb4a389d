package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class HiddenSheetWriter implements XmlElementWriter {

	/**
	 * Writes "Visible" element with "SheetHidden" contents.
	 * 
	 * @param	sax writer
	 * @param	hidden flag
	 */
	public static void write(XmlWriter sax, String indent, boolean hidden) {
		// Visible sheets get no element at all; only hidden sheets write SheetHidden.
		if (!hidden) return;

		sax.writeTextElement(indent, "Visible", null, "SheetHidden");
	}

}
