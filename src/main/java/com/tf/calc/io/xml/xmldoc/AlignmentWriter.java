/*
 * Writes a cell format's alignment as a single self-closed "Alignment" element, emitting only the
 * attributes whose values differ from the skipped defaults. Numeric alignment codes are turned
 * into attribute words by two switch lookups.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

public class AlignmentWriter implements XmlElementWriter, XmlAttributeProvider {

	/**
	 * Writes "Alignment" element.
	 * 
	 * @param	sax writer
	 * @param	xf cell format
	 */
	public static void write(XmlWriter sax, String indent, CcFormatCellFormat xf) {
		
		XmlAttribute[] attribs = alignmentAttributes(xf);
		sax.startElement(indent, "Alignment", attribs, false, true);
		
		// endElement passes false as the close flag, so nothing is written here; startElement
		// already closed the tag with "/>".
		sax.endElement(indent, "Alignment", false);
	}

	/**
	 * Builds "Alignment" attributes.
	 * 
	 * @param	xf cell format
	 */
	private static XmlAttribute[] alignmentAttributes(CcFormatCellFormat xf) {
		// Slots 3 and 6 are never filled, and startElement skips null slots. For example, with
		// only wrap text on, the element is <Alignment ss:WrapText="1"/>.
		XmlAttribute[] attribs = new XmlAttribute[8];
		
		int majorVal = xf.getVerticalAlignment();
		// The value that verticalValue maps to "Center" is omitted.
		if (majorVal != 524288) {
			attribs[0] = new XmlAttribute("ss:Vertical", verticalValue(majorVal));
		}
		
		int hAlign = xf.getHorizontalAlignment();
		if (hAlign != 0) {
			attribs[1] = new XmlAttribute("ss:Horizontal", horizontalValue(hAlign));
		}
		
		int indent = xf.getIndent();
		if (indent != 0) {
			attribs[2] = new XmlAttribute("ss:Indent", String.valueOf(indent));
		}
		
		int rotation = xf.getRotation();
		if (rotation != 0) {
			attribs[4] = new XmlAttribute("ss:Rotate", String.valueOf(rotation));
		}
		
		boolean shrinkToFit = xf.isShrinkToFit();
		if (shrinkToFit) {
			attribs[5] = new XmlAttribute("ss:ShrinkToFit", "1");
		}

		boolean wrapText = xf.isWrapText();
		if (wrapText) {
			attribs[7] = new XmlAttribute("ss:WrapText", "1");
		}

		return attribs;		
	}
	
	// ------------------------------------------------------------ 
	private static String verticalValue(int major) {
		// Any value not listed falls back to "Center", the same word as 524288.
		switch (major) {
		case 0: 
			return "Top";
		case 524288: 
			return "Center";
		case 1048576: 
			return "Bottom";
		case 1572864:
			return "Justify";
		default:
			return "Center";		
		}
	}
	
	/**
	 * Unlisted non-zero values fall back to "Left"; 0 never gets here because the caller skips it.
	 */
	private static String horizontalValue(int major) {
		switch (major) {
		case 8388608: 
			return "Left";
		case 16777216: 
			return "Center";
		case 25165824: 
			return "Right";
		case 33554432:
			return "Fill";
		case 41943040:
			return "Justify";
		case 50331648:
			return "CenterAcrossSelection";
		default:
			return "Left";
		}
	}
}
