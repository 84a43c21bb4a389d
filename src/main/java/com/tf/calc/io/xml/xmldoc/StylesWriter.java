/*
 * Writes a Styles element holding one Style entry per entry of the book's cell format table, in
 * table order, each nested one space deeper than the Styles tag.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.CalcBook;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CcFormatCellFormatTable;

/**
 * StylesWriter
 */
 public class StylesWriter implements XmlElementWriter {

	public static void writeStyles(XmlWriter xmlWriter, String indent, CalcBook calcBook) {

		String tag = "Styles";
		xmlWriter.startElement(indent, tag, null, true, true);
		writeStyleList(xmlWriter, indent + " ", calcBook);
		xmlWriter.endElement(indent, tag, true);

	}

	private static void writeStyleList(XmlWriter xmlWriter, String indent, CalcBook calcBook) {

		com.tf.xcom.ccformat.format.FormatList formatTable = calcBook.getCellFormatTable();

		if (DebugFlags.enabled)
			System.out.println("# Style count : " + formatTable.size());

		// The loop index is handed to StyleWriter with each format, so entry 0 is written with
		// index 0, and so on.
		for (int i = 0; i < formatTable.size(); i++) {
			StyleWriter.writeStyle(xmlWriter, indent, calcBook, (CcFormatCellFormat) formatTable.get(i), i);
		}

	}

}
