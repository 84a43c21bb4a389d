/*
 * Writes one "Worksheet" element named after the escaped sheet name, containing the sheet's local
 * names, then the TableWriter output, then the WorksheetOptionsWriter output. Local names are the
 * book's names whose sheet index is the sheet's index plus one. Each one is copied and its formula
 * rewritten as an absolute cell range; names that cannot be read as a range are left out.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calc.doc.SheetObjectList;
import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.DefinedName;
import com.tf.ccdoc.RangeList;

public class WorksheetWriter implements XmlElementWriter, XmlAttributeProvider {

	/**
	 * Writes "Worksheet" element.
	 * 
	 * @param	sax writer
	 * @param	sheet worksheet
	 */
	public static void write(XmlWriter sax, String indent, ActiveSheet sheet) {
		
		XmlAttribute[] attribs = worksheetAttributes(sheet); 
		sax.startElement(indent, "Worksheet", attribs, true, true);

		// local named cells
		writeLocalNames(sax, indent + " ", sheet);
		// page settings
		writePageSettings(sax, indent + " ", sheet);
		// worksheet options
		writeSheetOptions(sax, indent + " ", sheet);

		sax.endElement(indent, "Worksheet", true);
	}
	
	// ------------------------------------------------------------ 
	
	/**
	 * Builds "Worksheet" attributes.
	 * 
	 * @param	sheet worksheet
	 */
	private static XmlAttribute[] worksheetAttributes(ActiveSheet sheet) {
		
		XmlAttribute[] attribs = new XmlAttribute[1];
		attribs[0] = new XmlAttribute("ss:Name", XmlFormatUtil.escape(sheet.getName()));
		return attribs;		
	}
	
	private static void writeLocalNames(XmlWriter sax, String indent, ActiveSheet sheet) {
		
		DefinedName[] wbNames = sheet.getBook().getNames();

		DefinedName[] names = null;
		int idx = 0;
		for (int i = 0; wbNames != null && i < wbNames.length; i++) {
			// For example, the sheet at index 2 keeps names with sheet index 3; index 0, the
			// workbook-wide marker, is never kept.
			if (wbNames[i].getSheetIndex() != sheet.getIndex() + 1
				|| wbNames[i].getSheetIndex() == 0) continue;
			if (names == null) {
				// The array starts at one slot and grows by one per further match.
				names = new DefinedName[1];
			} else if (names.length < idx + 1) {
				DefinedName[] extended = new DefinedName[names.length+1];
				System.arraycopy(names, 0, extended, 0, names.length);
				names = extended;
			}
			
			// The formula is rewritten on the result of clone(), not on wbNames[i] itself.
			names[idx] = (DefinedName) ((SheetObjectList)wbNames[i]).clone();
			
			// re-encode the copied name's formula; names that cannot be converted are dropped
			CellRange converted = RangeList.fromFormula(
				sheet.getBook(), names[idx].getFormula());
			
			if (converted != null) {
				// Marks the range absolute before turning it back into a formula for the written
				// name.
				converted.setAbsolute(true);
				names[idx].setFormula(converted.toFormula(
					sheet.getBook()));
			} else {
				// A dropped name leaves a null slot but idx still advances; NamesWriter skips null
				// entries.
				names[idx] = null;
			}

			idx++;
		}
		
		if (names != null && names.length > 0) {
			NamesWriter.write(sax, indent, sheet.getBook(), names);
		}
	}
	
	private static void writePageSettings(XmlWriter sax, String indent, ActiveSheet sheet) {
		TableWriter.writeTable(sax, indent, sheet);
	}
	
	private static void writeSheetOptions(XmlWriter sax, String indent, ActiveSheet sheet) {
		WorksheetOptionsWriter.writeWorksheetOptions(sax, indent, sheet);
	}
}
