/*
 * Writes a Borders element with one Border child for each cell edge that has a border style set in
 * the given cell format. writeBorders opens the container, indents the children by one extra
 * space, passes each edge's style and color to BorderWriter.writeBorder, and then closes the
 * container.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.CalcBook;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

/**
 * Writes all supported <Border/> elements for the border properties of a given cell.
 */
public class BordersWriter implements XmlElementWriter, XmlAttributeProvider {
	static public void writeBorders(XmlWriter xmlWriter, String prefix, CalcBook calcBook, CcFormatCellFormat cf) {
		xmlWriter.startElement(prefix, "Borders", null, true, true);
		
		writeBorderEdges(xmlWriter, prefix + " ", calcBook, cf);
		
		xmlWriter.endElement(prefix, "Borders", true);
	}
	
	static private void writeBorderEdges(XmlWriter xmlWriter, String prefix, CalcBook calcBook, CcFormatCellFormat cf) {
		// A style of 0 means no border on that edge, so the edge is skipped; edges are written in
		// the fixed order Top, Bottom, Left, Right, then the diagonal.
		if (cf.getTopBorder() != 0) {
			BorderWriter.writeBorder(xmlWriter, prefix, "Top", calcBook, cf.getTopBorderColor(), cf.getTopBorder());
		}
		
		if (cf.getBottomBorder() != 0) {
			BorderWriter.writeBorder(xmlWriter, prefix, "Bottom", calcBook, cf.getBottomBorderColor(), cf.getBottomBorder());
		}
		
		if (cf.getLeftBorder() != 0) {
			BorderWriter.writeBorder(xmlWriter, prefix, "Left", calcBook, cf.getLeftBorderColor(), cf.getLeftBorder());
		}
		
		if (cf.getRightBorder() != 0) {
			BorderWriter.writeBorder(xmlWriter, prefix, "Right", calcBook, cf.getRightBorderColor(), cf.getRightBorder());
		}
		
		// Both diagonals share one style and color; direction 1 writes it as DiagonalLeft and 2 as
		// DiagonalRight, and any other direction writes no diagonal.
		if (cf.getDiagonalBorder() != 0 && cf.getDiagonalDirection() == 1) {
			BorderWriter.writeBorder(xmlWriter, prefix, "DiagonalLeft", calcBook, cf.getDiagonalBorderColor(), cf.getDiagonalBorder());
		}
		
		if (cf.getDiagonalBorder() != 0 && cf.getDiagonalDirection() == 2) {
			BorderWriter.writeBorder(xmlWriter, prefix, "DiagonalRight", calcBook, cf.getDiagonalBorderColor(), cf.getDiagonalBorder());
		}
	}
}
