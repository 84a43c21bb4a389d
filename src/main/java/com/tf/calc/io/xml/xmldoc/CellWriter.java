/*
 * Writes one Cell element for a worksheet cell, given 1-based row and column numbers that are
 * turned into 0-based indices for the sheet calls. A non-blank value or a non-empty comment
 * produces a NamedCell child and then a Data child, while a blank cell with no comment becomes a
 * bare element. Attributes come from cellAttributes, and the Data type and text come from
 * cellDataType and formattedCellValue.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CellObject;
import com.tf.calc.edit.CellChange;
import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellComment;
import com.tf.ccdoc.CellRange;
import com.tf.ccformula.ErrorValue;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.format.FormatException;
import com.tf.xcom.format.FormatType;
import com.tf.xcom.format.NumberFormatUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an xml object to represent the content of a cell. This tag may contain many more child objects.
 */
public class CellWriter implements XmlElementWriter, XmlAttributeProvider, com.tf.xcom.ccutil.CcUtilConstants {
	static public void writeCell(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet, int row, int col, boolean explicitIndex) {
		String commentText = cellCommentText(actSheet, row, col);
		// The comment is looked up first because a blank cell that carries a comment still needs a
		// full element to hold it.
		if (commentText != null || !actSheet.isBlankCell(row-1, col-1)) {   
			xmlWriter.startElement(prefix, "Cell", cellAttributes(actSheet, row, col, explicitIndex), true, false);
			
			// NamedCell?, Data?    (order is important!)
			writeCellComment(xmlWriter, "", commentText);
			writeCellContent(xmlWriter, "", actSheet, row, col);

			xmlWriter.endElement("", "Cell", true);
		} else {
			// For a blank cell with no comment this is a single startElement call with no
			// children, the same shape writeEmptyElement uses; merge and style attributes are
			// still written.
			xmlWriter.startElement(prefix, "Cell", cellAttributes(actSheet, row, col, explicitIndex), false, true);
		}
	}
	
	static private XmlAttribute[] cellAttributes(ActiveSheet actSheet, int row, int col, boolean explicitIdx) {
		XmlAttribute[] attrs = new XmlAttribute[9];
		
		// The Index atribute should be set if the origin of this cell appears after a 
		// cell whose content was omitted.
		if (explicitIdx) {
			// The value is the 1-based column itself, so the fourth column writes ss:Index="4".
			attrs[0] = new XmlAttribute("ss:Index", String.valueOf(col));
		}
		
		// Write the cell formula if one exists.
		if (actSheet.isFormulaCell(row-1, col-1)) {
			CalcCell c = (CalcCell)actSheet.getCell(row-1, col-1);
			
			// The formula text comes from the document's formula writer, anchored at the cell's
			// own sheet, row and column, and is then XML-escaped for use as an attribute value.
			String formulaString = 
				XmlFormatUtil.escape(((CalcDocument)actSheet.getBook())
						.getFormulaContext()
						.getFormulaWriter()
						.toFormulaString(
								c.getFormula(), 
								true, 
								c.getSheetIndex(), 
								c.getRow(), 
								c.getColumn()));
				
			attrs[1] = new XmlAttribute("ss:Formula", formulaString);
		}
		
		// Merge 
		int index = actSheet.getMergedRegions().indexOf(row-1, col-1);
		if (index > -1) {
			CcDocumentRowRange range = actSheet.getMergedRegions().get(index);
			// Only the top-left cell of a merged region carries the span, and the span counts the
			// extra cells: a region of 3 columns by 2 rows writes MergeAcross 2 and MergeDown 1,
			// while a single-row region omits MergeDown.
			if (range.getFirstRow() == row-1 && range.getFirstColumn() == col-1) {
				if (range.getColumnCount() > 1) {
					int mergeAcross = range.getColumnCount()-1; 
					attrs[2] = new XmlAttribute("ss:MergeAcross", String.valueOf(mergeAcross));
				}
				if (range.getRowCount() > 1) {
					int mergeDown = range.getRowCount()-1; 
					attrs[3] = new XmlAttribute("ss:MergeDown", String.valueOf(mergeDown));
				}
			}
		}
		
		// StyleID
		if (actSheet.getStyleIndex(row-1, col-1) != 0) {
			// Style index 0 writes nothing; index 7 becomes "s7".
			attrs[4] = new XmlAttribute("ss:StyleID", "s" + actSheet.getStyleIndex(row-1, col-1));
		}

		return attrs;
	}
	
	static private void writeCellComment(XmlWriter xmlWriter, String prefix, String commentText) {
		if (commentText != null) {
			NamedCellWriter.write(xmlWriter, prefix, commentText);
		}
	}

	static private void writeCellContent(XmlWriter xmlWriter, String prefix, ActiveSheet actSheet, int row, int col) {
		if (!actSheet.isBlankCell(row-1, col-1)) {
			String dataType = cellDataType(actSheet, row-1, col-1);
			String dataValue = formattedCellValue(actSheet, row-1, col-1, dataType);
			
			DataWriter.writeData(xmlWriter, prefix, dataType, dataValue);
		}
	}
	
	// Returns the escaped text of the last comment attached to the cell, or null if there is none.
	static private String cellCommentText(ActiveSheet actSheet, int row, int col) {
		// Every change recorded for the cell is scanned, and each CellComment found replaces the
		// earlier text, so the last one wins; a null change array gives no comment.
		String text = null;
		CellRange cellRange = new CellRange(actSheet.getSheetIndex(), row-1, col-1);
		CellChange[] changes = ((CalcDocument)actSheet.getBook()).getSheetEditor().getChanges(cellRange);
		for (int i = 0; changes != null && i < changes.length; i++) {
			CellObject cellObject = changes[i].getCellObject();
			if (cellObject instanceof CellComment) {
				text = ((CellComment)cellObject).getText();
			}
		}
		if (text != null && !text.trim().equals("")) {
			return XmlFormatUtil.escape(text);
		}
		return null;
	}
	
	static private String formattedCellValue(ActiveSheet actSheet, int row, int col, String dataType) {
		String s = "";
		// The DateTime case must come first because date cells are also number cells; the value is
		// converted using the book's 1904 date-system option and formatted as year-month-day, a T,
		// then time down to milliseconds.
		if (dataType.equalsIgnoreCase("DateTime")) {
	        try {
	            Date dat = 
	            	NumberFormatUtil.toCalendar(
	            			actSheet.getBook().getOptions().isDate1904(),
							actSheet.getNumberValue(row, col)).getTime();
	            
	            s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(dat);
	         }
	        catch (FormatException e) {
	        	if (DebugFlags.DEBUG) {
	        		e.printStackTrace();
	        	}
	        }
		} else if (actSheet.isNumberCell(row, col)) {
			double num = actSheet.getNumberValue(row, col);
			FormatType ft = new FormatType();
			s = FormatType.formatNumber(num, false);
		} else if (actSheet.isErrorCell(row, col)) {
			s = new String(ErrorValue.getErrorChars(actSheet.getErrorCode(row, col)));
		} else if (actSheet.isTextCell(row, col)) {
			if (actSheet.getCellFormat(row, col).isQuotePrefix()) {
				// A quote-prefixed text cell gets a leading apostrophe added to its shared string.
				s = "'" + actSheet.getBook().getSharedString(actSheet.getStringIndex(row, col));
			} else {
				s = actSheet.getBook().getSharedString(actSheet.getStringIndex(row, col));
			}
		} else if (actSheet.isBooleanCell(row, col)) {
			// true is written as 1 and false as 0; a cell of none of the handled kinds yields the
			// empty string.
			s = actSheet.getBooleanValue(row, col) ? "1" : "0";
		}
		return s;
	}
	
	static private String cellDataType(ActiveSheet actSheet, int row, int col) {
		String dataType = "String";
		// The date test comes before the number test because isDateTimeCell returns true only for
		// number cells; a cell that matches no test stays String.
		if (isDateTimeCell(actSheet, row, col)) {
			dataType = "DateTime";
		} 
		else if (actSheet.isNumberCell(row, col)) {
			dataType = "Number";
		} else if (actSheet.isBooleanCell(row, col)) { 
			dataType = "Boolean";
		} else if (actSheet.isTextCell(row, col)) {
			dataType = "String";
		} else if (actSheet.isErrorCell(row, col)) {
			dataType = "Error";
		}
		return dataType;
	}
	
	static private boolean isDateTimeCell(ActiveSheet actSheet, int row, int col) {
		boolean isDateTimeType = false;

		// 1) must be a number cell
		if(!actSheet.isNumberCell(row, col)){
			return false;		
		}
		else{
			short fmtIndex = actSheet.getCellFormat(row, col).getFormatIndex();
			FormatType ft = (FormatType)actSheet.getBook().getFormatTable().getFormat(fmtIndex);
			
			// 2) if its format is date type
			// and 3) if the value is valid date format
			if(ft.isDateFormat()
				&& NumberFormatUtil.isValidDate(actSheet.getBook().getOptions().isDate1904(), actSheet.getNumberValue(row, col))) {
				// A date-formatted number that is not a valid date under the book's date system
				// stays a plain Number.
				isDateTimeType = true;			
			}				
		}
		return isDateTimeType;
	}
}
