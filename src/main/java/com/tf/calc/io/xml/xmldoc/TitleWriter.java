/*
 * Writes the book title as the text of a Title element with no attributes.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * TitleWriter
 */
 public class TitleWriter implements XmlElementWriter {

	public static void writeTitle(XmlWriter xmlWriter, String indent, String bookTitle) {

		String tag = "Title";

		xmlWriter.writeTextElement(indent, tag, null, bookTitle);
	}

}
