package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.SectionContent;
import com.tf.ccdoc.SectionTarget;

/**
 * HeaderWriter
 */
 public class HeaderWriter implements XmlElementWriter, XmlAttributeProvider {

	/**
	 * The element's attributes are the margin and, when the page setup has a section target, the
	 * combined left, centre and right header text.
	 */
	public static void writeHeader(XmlWriter xmlWriter, String indent, ActiveSheet activeSheet, PageSetup pageSetup) {

		String tag = "Header";

		XmlAttribute[] fields = buildHeaderFields(activeSheet, pageSetup);
		xmlWriter.startElement(indent, tag, fields, false, true);

	}


	private static XmlAttribute[] buildHeaderFields(ActiveSheet activeSheet, PageSetup pageStyle) {

		// Slot 1 stays null when the page setup has no section target.
		XmlAttribute[] fields = new XmlAttribute[2];

		// The margin is truncated to int before conversion, and converted with the negation of the
		// metric flag, as the footer's is.
		fields[0] = new XmlAttribute("x:Margin", String.valueOf(XmlFormatUtil.convertMargin((int)pageStyle.getMargin(), !pageStyle.isMetric())));

		SectionTarget sectionTarget = pageStyle.getSectionTarget();

		if (sectionTarget != null) {

			// the data attribute is written whenever a section target exists
			boolean append = true;
			StringBuffer buffer = new StringBuffer();

			// Each non-empty part gets its marker, and the parts always come in left, centre,
			// right order; left and right only gives "&amp;L...&amp;R...". The markers already
			// hold the escaped ampersand.
			SectionContent[] contents  = sectionTarget.getLeftContent();
			if (contents != null && contents.length > 0) {

				append = true;
				buffer.append("&amp;L");
				for (int i = 0; i < contents.length; i++)
				buffer.append(XmlFormatUtil.formatSection(activeSheet, contents[i]));
			}

			contents  = sectionTarget.getCenterContent();
			if (contents != null && contents.length > 0) {

				append = true;
				buffer.append("&amp;C");
				for (int i = 0; i < contents.length; i++)
					buffer.append(XmlFormatUtil.formatSection(activeSheet, contents[i]));
			}

			contents  = sectionTarget.getRightContent();
			if (contents != null && contents.length > 0) {

				append = true;
				buffer.append("&amp;R");
				for (int i = 0; i < contents.length; i++)
					buffer.append(XmlFormatUtil.formatSection(activeSheet, contents[i]));
			}

			if (append)
				fields[1] = new XmlAttribute("x:Data", buffer.toString());

		}

		return fields;

	}

}
