package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class KeywordsWriter implements XmlElementWriter {

	/**
	 * Writes "Keywords" element.
	 * 
	 * @param	sax writer
	 * @param	keywords keyword description
	 */
	public static void write(XmlWriter sax, String indent, String keywords) {
		// writeTextElement escapes the keywords text; no attributes are written.
		sax.writeTextElement(indent, "Keywords", null, keywords);
	}

}
