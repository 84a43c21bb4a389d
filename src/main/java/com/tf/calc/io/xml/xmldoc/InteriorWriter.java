/*
 * Writes a cell format's fill as an empty Interior element: the attribute array is built first,
 * then the element is opened and closed right away. The fill colour is always written. The pattern
 * name and the pattern colour are added only for certain pattern indexes, and a fixed switch turns
 * the index into a name.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.CalcBook;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

/**
 * InteriorWriter
 */
 public class InteriorWriter implements XmlElementWriter, XmlAttributeProvider {

	public static void writeInterior(XmlWriter xmlWriter, String indent, CalcBook calcBook, CcFormatCellFormat cellFormat) {

		String tag = "Interior";
		XmlAttribute[] fields = buildInteriorFields(calcBook, cellFormat);
		xmlWriter.startElement(indent, tag, fields, false, true);
		xmlWriter.endElement(indent, tag, false);

	}

	private static XmlAttribute[] buildInteriorFields(CalcBook calcBook, CcFormatCellFormat cellFormat) {

		// Slots hold colour, pattern and pattern colour in that order; a slot stays null when its
		// attribute is not set.
		XmlAttribute[] fields = new XmlAttribute[3];


		fields[0] = new XmlAttribute("ss:Color", XmlFormatUtil.toColorValue(XmlFormatUtil.resolveColor(calcBook, cellFormat)));


		// Index 0 maps to "None", so no pattern attribute is written for it.
		if (cellFormat.getPattern() != 0)
			fields[1] = new XmlAttribute("ss:Pattern", patternName(cellFormat.getPattern()));


		// The pattern colour is skipped only for index 1, which maps to "Solid"; every other
		// index, including 0, gets one.
		if (cellFormat.getPattern() != 1)
			fields[2] = new XmlAttribute("ss:PatternColor", XmlFormatUtil.toColorValue(XmlFormatUtil.resolveColor(calcBook, cellFormat.getPatternColor())));


		return fields;

	}

	/**
	 * Maps a fill pattern index to its SpreadsheetML pattern name.
	 */
	private static String patternName(byte patternIndex) {

		String pattern = "None";

		switch (patternIndex) {

			case 0:
			pattern = "None";
			break;

			case 1:
			pattern = "Solid";
			break;

			case 18:
			pattern = "Gray125";
			break;

			case 10:
			pattern = "Gray0625";
			break;

			case 19:
			pattern = "Gray75";
			break;

			case 26:
			pattern = "Gray25";
			break;

			case 3:
			pattern = "Gray50";
			break;

			case 28:
			pattern = "DiagStripe";
			break;

			case 12:
			pattern = "ThinDiagStripe";
			break;

			case 20:
			pattern = "ReverseDiagStripe";
			break;

			case 4:
			pattern = "ThinReverseDiagStripe";
			break;

			case 37:
			pattern = "VertStripe";
			break;

			case 5:
			pattern = "ThinVertStripe";
			break;

			case 45:
			pattern = "HorzStripe";
			break;

			case 13:
			pattern = "ThinHorzStripe";
			break;

			case 40:
			pattern = "ThickDiagCross";
			break;

			case 34:
			pattern = "ThinDiagCross";
			break;

			case 25:
			pattern = "DiagCross";
			break;

			case 9:
			pattern = "ThinHorzCross";
			break;

			// Any index without a case falls back to "None"; with debug output on, the index is
			// printed along with a stack dump.
			default:
			pattern = "None";

			if (DebugFlags.enabled)    {

				System.out.println("Unknown Pattern Type : " + patternIndex);
				Thread.dumpStack();

			} // end if

		} // end switch

		return pattern;

	}

}
