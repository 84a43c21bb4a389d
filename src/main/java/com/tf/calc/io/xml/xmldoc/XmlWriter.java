/*
 * Writes XML as plain text to a wrapped Writer, with the indentation passed in by each caller.
 * Attribute names and values are written as given, while element text is escaped through
 * XmlFormatUtil. IOExceptions from the element methods are rethrown as RuntimeException.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.common.debug.DebugFlags;

import java.io.IOException;
import java.io.Writer;

/**
 * XmlWriter is a utility class which operates the data created by SAX style.
 */
public class XmlWriter {
	
	private java.io.Writer writer;
	
	public XmlWriter(Writer w) {
		writer = w;
	}
	
	public void begin() throws IOException {
	}
	
	/**
	 * Closes the wrapped Writer too, so nothing can be written afterwards.
	 */
	public void finish() throws IOException {
		writer.flush();
		writer.close();
	}
	
	public void write(String str) throws IOException {
		writer.write(str);
	}

	// ------------------------------------------------------------------------
	
	public void startElement(String indent, String name, XmlAttribute[] attributes, boolean closeEmpty, boolean newline) {
		try {
			write(indent + "<" + name);
			XmlAttribute attr = null;
			for (int i = 0; attributes != null && i < attributes.length; i++) {
				 attr = attributes[i];
				 if (attr == null) continue;
				write(" " + attr.getName() + "=\"" + attr.getValue() + "\"");
			}
			
			// closeEmpty true leaves the tag open with ">"; false closes it at once with "/>".
			if (closeEmpty) write(">");
			else write("/>");
			if (newline) write("\n");
		} catch (IOException ex) {
			if (DebugFlags.DEBUG) ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	public void endElement(String indent, String name, boolean newline) {
		// The flag is passed as closemrk: false writes nothing, and true writes the closing tag
		// followed by a newline.
		endElementWithNewline(indent, name, newline, true);
	}

	public void endElementWithNewline(String indent, String name, boolean closemrk, boolean newline) {
		try {
			if (!closemrk) return;
			write(indent + "</" + name + ">");
			if (newline) write("\n");
		} catch (IOException ex) {
			if (DebugFlags.DEBUG) ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	
	// ------------------------------------------------------------------------

	public void writeTextElement(String indent, String name, XmlAttribute[] attributes, String text) {
		writeTextElementWithNewline(indent, name, attributes, text, true);
	}

	public void writeTextElementWithNewline(String indent, String name, XmlAttribute[] attributes, String text, boolean newline) {
		try {
			// For example, (" ", "ActiveRow", null, "3") writes " <ActiveRow>3</ActiveRow>" and
			// then a newline; the closing tag gets no indent.
			startElement(indent, name, attributes, true, false);
			write(XmlFormatUtil.escape(text));
			endElementWithNewline("", name, true, newline);
		} catch (IOException ex) {
			if (DebugFlags.DEBUG) ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
	
}
