package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class ActivePaneWriter implements XmlElementWriter {

	/**
	 * Writes "ActivePane" element.
	 * 
	 * @param	sax writer
	 * @param	pane active pane
	 */
	public static void write(XmlWriter sax, String indent, int pane) {
		// The pane number is written as given; there is no range check here.
		sax.writeTextElement(indent, "ActivePane", null, String.valueOf(pane));
	}

}
