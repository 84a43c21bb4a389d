/*
 * Writes one empty Column element for a column or a run of columns, and adds attributes only where
 * they are needed: Index when the caller asks for it, Width when it is not the sheet default,
 * Hidden, Span and StyleID.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.ColumnInfo;

/** 
 * Writes a <Column> node representing some number of sequences columns. Indicates if a column in the
 * sequence has an Index jump due to discontinuity, or end-of-line.
 */
public class ColumnWriter implements XmlElementWriter, XmlAttributeProvider {
	static public void writeColumn(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet,
			int col, int spanCount, ColumnInfo xlsCol, boolean addIndex) {
		xmlWriter.startElement(prefix, "Column", columnAttributes(actSheet, col, spanCount, xlsCol, addIndex), false, true);
		xmlWriter.endElement(prefix, "Column", false);
	}
	
	static private XmlAttribute[] columnAttributes(ActiveSheet actSheet, int col, int spanCount, ColumnInfo xlsCol, boolean addIndex) {
		XmlAttribute[] attrs = new XmlAttribute[7];

		if (addIndex) {
			attrs[0] = new XmlAttribute("ss:Index", String.valueOf(col));
		}
		
		if (xlsCol.getWidth() != actSheet.getSheetFormat().getDefaultColumnWidth()) {
			// The width is converted from the internal column width unit to pixels, and then to
			// points, before it is written.
			attrs[2] = new XmlAttribute("ss:Width", String.valueOf(com.tf.xcom.util.UnitUtil.pixelsToPoints((short)com.tf.xcom.util.UnitUtil.widthToPixels(xlsCol.getWidth()))));
		}
		
		// Hidden Column
		if (xlsCol.isHidden()) {
			attrs[3] = new XmlAttribute("ss:Hidden", "1");
		}
		
		// A span of 0 writes no Span attribute; a positive count is written unchanged.
		if (spanCount > 0) {
			attrs[4] = new XmlAttribute("ss:Span", String.valueOf(spanCount));
		}
		
		// StyleID
		if (xlsCol.getStyleIndex() != 0) {
			attrs[5] = new XmlAttribute("ss:StyleID", "s" + String.valueOf(xlsCol.getStyleIndex()));
		}
		
		return attrs;
	}
}
