package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

public class AuthorWriter implements XmlElementWriter {

	/**
	 * Writes "Author" element.
	 * 
	 * @param	sax writer
	 * @param	author author
	 */
	public static void write(XmlWriter sax, String indent, String author) {
		// writeTextElement escapes the author text and ends it with a newline.
		sax.writeTextElement(indent, "Author", null, author);
	}

}
