package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;

public class NamedCellWriter implements XmlElementWriter, XmlAttributeProvider {
	
	/**
	 * Writes "NamedCell" element.
	 * 
	 * @param	sax writer
	 * @param	cellName cell name
	 */
	public static void write(XmlWriter sax, String indent, String cellName) {
		
		XmlAttribute[] attribs = nameAttributes(cellName);
		// The element is self-closing with ss:Name as its only attribute, so no end tag is needed.
		sax.startElement(indent, "NamedCell", attribs, false, false);
	}

	/**
	 * Builds "NamedCell" attributes.
	 * 
	 * @param	cellName cell name
	 */
	private static XmlAttribute[] nameAttributes(String cellName) {

		XmlAttribute[] attribs = new XmlAttribute[1];
		attribs[0] = new XmlAttribute("ss:Name", cellName);
		return attribs;
	}

}
