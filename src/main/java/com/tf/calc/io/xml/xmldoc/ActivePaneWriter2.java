/*
 * Writes a pane type as the decimal text of a single Number element under the given prefix.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class ActivePaneWriter2 implements XmlElementWriter {
	static public void writePaneNumber(XmlWriter xmlWriter, String prefix, int paneType) {
		xmlWriter.writeTextElement(prefix, "Number", null, String.valueOf(paneType));
	}
}
