/*
 * Builds and writes one Border element for a single cell edge. writeBorder opens and closes the
 * element, taking its attributes from buildBorderAttributes, which maps an internal border code to
 * a Position, a LineStyle, an optional Weight and an optional Color. BordersWriter calls it once
 * for each edge whose border code is nonzero.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.CalcBook;

/**
 * Writes an xml <Border/> element to represent the border for a cell.
 */
public class BorderWriter implements XmlElementWriter, XmlAttributeProvider {
	static public void writeBorder(XmlWriter xmlWriter, String prefix, String position, CalcBook calcBook, 
			byte colorIndex, byte border) {
		xmlWriter.startElement(prefix, "Border", 
				buildBorderAttributes(position, calcBook, colorIndex, border), false, true);
		xmlWriter.endElement(prefix, "Border", false);
	}
	
	private static XmlAttribute[] buildBorderAttributes(String position, CalcBook calcBook,
			byte colorIndex, byte border) {
		// Fixed slots are used: 0 Position, 1 LineStyle, 2 Weight, 3 Color; any slot that neither
		// a switch case nor the color test fills stays null.
		XmlAttribute attrs[] = new XmlAttribute[4];
		
		attrs[0] = new XmlAttribute("ss:Position", position);
		
		// Map the internal border style code to an Excel XML line style and weight.
		switch (border) {
		case 0:
			attrs[1] = lineStyleAttribute("None");
			break;
		case 1:
			attrs[1] = lineStyleAttribute("Continuous");
			attrs[2] = weightAttribute("1");
			break;
		case 2:
			attrs[1] = lineStyleAttribute("Continuous");
			attrs[2] = weightAttribute("2");
			break;
		case 3:
			attrs[1] = lineStyleAttribute("Continuous");
			attrs[2] = weightAttribute("3");
			break;
		case 10:
			attrs[1] = lineStyleAttribute("Double");
			attrs[2] = weightAttribute("3");
			break;
		case 17:
			attrs[1] = lineStyleAttribute("Dot");
			attrs[2] = weightAttribute("1");
			break;
		// Code 25 gets a Continuous line with no Weight attribute, unlike codes 1 to 3, which also
		// set a weight.
		case 25:
			attrs[1] = lineStyleAttribute("Continuous");
			break;
		case 33:
			attrs[1] = lineStyleAttribute("Dash");
			attrs[2] = weightAttribute("1");
			break;
		case 42:
			attrs[1] = lineStyleAttribute("Dash");
			attrs[2] = weightAttribute("2");
			break;
		case 49:
			attrs[1] = lineStyleAttribute("DashDot");
			attrs[2] = weightAttribute("1");
			break;
		case 50:
			attrs[1] = lineStyleAttribute("DashDot");
			attrs[2] = weightAttribute("2");
			break;
		case 57:
			attrs[1] = lineStyleAttribute("DashDotDot");
			attrs[2] = weightAttribute("1");
			break;
		case 58:
			attrs[1] = lineStyleAttribute("DashDotDot");
			attrs[2] = weightAttribute("2");
			break;
		case 66:
			attrs[1] = lineStyleAttribute("SlantDashDot");
			attrs[2] = weightAttribute("2");
			break;
		// Codes not listed here leave both LineStyle and Weight unset, so only Position and
		// perhaps Color are written.
		default:
			break;
		}
		
		// Color index 0 means no Color attribute; any other index is resolved through the book by
		// XmlFormatUtil.getColor and then formatted as a color string.
		if (colorIndex != 0) { 
			attrs[3] = new XmlAttribute("ss:Color", 
									XmlFormatUtil.toColorString(
											XmlFormatUtil.getColor(calcBook, colorIndex)));
		}
		return attrs;
	}
	
	
	static private XmlAttribute lineStyleAttribute(String value) {
		return new XmlAttribute("ss:LineStyle", value);
	}
	
	static private XmlAttribute weightAttribute(String value) {
		return new XmlAttribute("ss:Weight", value);
	}	
}
