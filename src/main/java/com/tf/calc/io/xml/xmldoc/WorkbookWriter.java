/*
 * Writes the root "Workbook" element with five namespace declarations, then its children in a
 * fixed order: document properties, the ExcelWorkbookWriter output, the StylesWriter output,
 * workbook-wide names, and every worksheet not of type 2. Each child is indented one space deeper
 * than the root. Only names with sheet index 0 go here; names tied to a sheet are written by
 * WorksheetWriter inside that sheet.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.DefinedName;

public class WorkbookWriter implements XmlElementWriter {
	
	/**
	 * Writes "Workbook" element.
	 * 
	 * @param	sax writer
	 * @param	book workbook
	 */
	public static void write(XmlWriter sax, String indent, CalcBook book) {
		
		XmlAttribute[] attribs = namespaceAttributes();
		// closeEmpty true leaves the tag open with ">", so the children nest inside it until the
		// endElement below.
		sax.startElement(indent, "Workbook", attribs, true, true);
		
		// doc properties
		writeProperties(sax, indent + " ", book);
		// styles
		writeStyles(sax, indent + " ", book);
		// settings
		writeSettings(sax, indent + " ", book);
		// named ranges
		writeWorkbookNames(sax, indent + " ", book);
		// worksheets
		writeWorksheets(sax, indent + " ", book);
		
		sax.endElement(indent, "Workbook", true);
	}

	
	// ------------------------------------------------------------ 

	/**
	 * Writes child elements.
	 * 
	 * @param	sax writer
	 * @param	book workbook
	 */
	private static void writeProperties(XmlWriter sax, String indent, CalcBook book) {
		DocumentPropertiesWriter.writeDocumentProperties(sax, indent, book.getDocumentProperties());
	}
	
	private static void writeStyles(XmlWriter sax, String indent, CalcBook book) {
		ExcelWorkbookWriter.writeExcelWorkbook(sax, indent, book);
	}
	
	private static void writeSettings(XmlWriter sax, String indent, CalcBook book) {
		StylesWriter.writeStyles(sax, indent, book);
	}
	
	private static void writeWorkbookNames(XmlWriter sax, String indent, CalcBook book) {
		
		DefinedName[] wbNames = book.getNames();
		
		DefinedName[] names = null;
		int idx = 0;
		// Collects names whose sheet index is 0. The array starts at 5 slots and grows by one only
		// when full, so with 7 such names it goes 5, 6, 7; with 2 it keeps 3 trailing nulls, which
		// NamesWriter skips.
		for (int i = 0; wbNames != null && i < wbNames.length; i++) {
			if (wbNames[i].getSheetIndex() != 0) continue;
			if (names == null) {
				names = new DefinedName[5];
			} else if (names.length < idx + 1) {
				DefinedName[] extended = new DefinedName[names.length+1];
				System.arraycopy(names, 0, extended, 0, names.length);
				names = extended;
			}
			
			names[idx] = wbNames[i];
			idx++;
		}

		// No Names element is written when there is no workbook-wide name.
		if (names != null) NamesWriter.write(sax, indent, book, names);
	}
	
	private static void writeWorksheets(XmlWriter sax, String indent, CalcBook book) {
		for (int i = 0; i < book.getSheetCount(); i++) {
			if (book.getSheet(i).getSheetType() == 2) continue;
			WorksheetWriter.write(sax, indent, book.getSheet(i));
		}
	}
	
	/**
	 * Builds the namespace attributes of "Workbook".
	 */
	private static XmlAttribute[] namespaceAttributes() {
		
		XmlAttribute[] attribs = new XmlAttribute[5];
		
		attribs[0] = new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:spreadsheet");
		attribs[1] = new XmlAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
		attribs[2] = new XmlAttribute("xmlns:x", "urn:schemas-microsoft-com:office:excel");
		// The default namespace and the "ss" prefix are bound to the same URI.
		attribs[3] = new XmlAttribute("xmlns:ss", "urn:schemas-microsoft-com:office:spreadsheet");
		attribs[4] = new XmlAttribute("xmlns:html", "http://www.w3.org/TR/REC-html40");
		
		return attribs;
	}

	
}
