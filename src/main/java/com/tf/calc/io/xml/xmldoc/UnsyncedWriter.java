package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class UnsyncedWriter implements XmlElementWriter {

	/**
	 * Writes "Unsynced" element.
	 * 
	 * @param	sax writer
	 * @param	unspecified unused
	 */
	public static void write(XmlWriter sax, String indent, int unspecified) {
		// This writes <Unsynced/>. The endElement call below writes nothing because its last
		// argument is false. The int argument is unused.
		sax.startElement(indent, "Unsynced", null, false, false);
		sax.endElement(indent, "Unsynced", false);
	}

}
