package com.tf.calc.io.xml.xmldoc;

import com.tf.calc.doc.CalcDocument;
import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.DefinedName;

public class NamedRangeWriter implements XmlElementWriter, XmlAttributeProvider {
	
	/**
	 * Writes "NamedRange" element
	 * 
	 * @param	sax writer
	 * @param	definedName defined name
	 */
	public static void write(XmlWriter sax, String indent, CalcBook book, DefinedName definedName) {
		
		if (!hasRefersTo(book, definedName)) {
			return;
		}
		XmlAttribute[] attribs = rangeAttributes(book, definedName);
		sax.startElement(indent, "NamedRange", attribs, false, true);
	}

	/**
	 * Determine if valid "ss:RefersTo" exists.
	 * 
	 * @return true if exists, false otherwise.
	 */
	private static boolean hasRefersTo(CalcBook book, DefinedName definedName) {
		if (definedName == null) {
			return false;
		}

		String refer = ((CalcDocument)book).getFormulaContext().getDecompiler().decompile(definedName.getFormula(), true, -1, 0, 0);
		if (refer == null ||  refer.trim().equals("")) {
			return false;
		}
		
		return true;
	}

	/**
	 * Builds "NamedRange" attributes.
	 */
	private static XmlAttribute[] rangeAttributes(CalcBook book, DefinedName definedName) {
		XmlAttribute[] attribs = new XmlAttribute[3];
		attribs[0] = new XmlAttribute("ss:Name", XmlFormatUtil.escape(definedName.getName()));

		String refer = ((CalcDocument)book).getFormulaContext().getDecompiler().decompile(definedName.getFormula(), true, -1, 0, 0);
		attribs[1] = new XmlAttribute("ss:RefersTo", XmlFormatUtil.escape(refer));
		
		// A visible name gets no ss:Hidden, leaving slot 2 null for startElement to skip.
		if (definedName.isHidden()) {
			attribs[2] = new XmlAttribute("ss:Hidden", "1");
		}
		
		return attribs;
		
	}

}
