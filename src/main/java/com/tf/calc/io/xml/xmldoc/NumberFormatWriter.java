package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.CalcBook;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.format.FormatType;

/**
 * Writes a <NumberFormat/> tag to XML to indicate the Format string for a particular style in question.
 */
public class NumberFormatWriter implements XmlElementWriter, XmlAttributeProvider {
	static public void writeNumberFormat(XmlWriter xmlWriter, String prefix, CalcBook calcBook, CcFormatCellFormat cf) {
		xmlWriter.startElement(prefix, "NumberFormat", numberFormatAttributes(calcBook, cf), false, true);
		xmlWriter.endElement(prefix, "NumberFormat", false);
	}
	
	static private XmlAttribute[] numberFormatAttributes(CalcBook currentBook, CcFormatCellFormat cf) {
		// A General format leaves slot 0 null, so no Format attribute is set. Any other format
		// string is escaped before it is written.
		XmlAttribute[] attrs = new XmlAttribute[1];
		
		// Find the FormatType that specifies the format-usage for this cell.
		FormatType formatType = (FormatType)currentBook.getFormatTable().getFormat(cf.getFormatIndex());

		// No format value should be written if the format is 'General'
		// (default)
		if (!formatType.isGeneral()) {
			String formatStr = XmlFormatUtil.escape(formatType.getFormatString(true));
			attrs[0] = new XmlAttribute("ss:Format", formatStr);
		}
		
		return attrs;
	}
}
