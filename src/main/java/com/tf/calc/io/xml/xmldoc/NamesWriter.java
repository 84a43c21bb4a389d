package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.DefinedName;

public class NamesWriter implements XmlElementWriter {

	/**
	 * Writes "Names" element.
	 * 
	 * @param	sax writer
	 * @param	book workbook
	 * @param	names defined names to write
	 */
	public static void write(XmlWriter sax, String indent, CalcBook book, DefinedName[] names) {
		// The start tag stays open; the end tag is written after all entries.
		sax.startElement(indent, "Names", null, true, true);
		writeNameEntries(sax, indent + " ", book, names);
		sax.endElement(indent, "Names", true);
	}
	
	/**
	 * Writes a "NamedRange" element for each non-empty name.
	 */
	private static void writeNameEntries(XmlWriter sax, String indent, CalcBook book, DefinedName[] names) {
		for (int i = 0; i < names.length; i++) {
			// Null slots and blank names are skipped here; NamedRangeWriter also skips names whose
			// RefersTo is blank.
			if (names[i] == null || names[i].getName() == null || names[i].getName().trim().equals("")) continue;
			NamedRangeWriter.write(sax, indent, book, names[i]);
		}
		
	}
}
