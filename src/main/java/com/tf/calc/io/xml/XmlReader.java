/*
 * Reads the newer spreadsheet XML format into a CalcDocument, deferring both formulas and named
 * ranges until the whole document has been read. addFormula and startNamedRange only queue
 * PendingFormula and PendingName records. finishDocument then adds every queued name to the book
 * before parsing and storing any queued formula, using the book's own FormulaParser. A failure
 * while applying them is rethrown as a SAXException carrying only the message.
 */
package com.tf.calc.io.xml;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.formula.FormulaParser;
import com.tf.calcedit.doc.EditCellRegion;
import com.tf.calcview.io.xml.SpreadsheetXmlReader;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellRegion;
import com.tf.ccdoc.DefinedName;
import com.tf.ccdoc.SectionTarget;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccutil.NumericValue;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlReader extends SpreadsheetXmlReader {
	
	private CalcDocument book;
	private FormulaParser formulaCompiler;
	
	/**
	 * Both queues are filled during parsing and drained only by finishDocument.
	 */
	private ArrayList pendingNames;
	private ArrayList pendingFormulas;

	public XmlReader(CalcBook book) {
		super(book);
		this.book = (CalcDocument)book;
		this.formulaCompiler = ((CalcDocument)book).getFormulaContext().getParser();
		
		this.pendingNames = new ArrayList();
		this.pendingFormulas = new ArrayList();
	}

	public void finishDocument() throws SAXException {
		super.finishDocument();
		
		// set pending information to the book.
		try {
			// Names go in first, so book.addName has run for every name before any formula is
			// parsed.
			applyPendingNames();
			applyPendingFormulas();
		} catch (Exception e) {
			if (DebugFlags.DEBUG) {
				e.printStackTrace();
			}
			throw new SAXException(e.getMessage());
		}
	}
	
	protected ActiveSheet createSheet(int which) {
		return new SheetDocument(this.book,  which);
	}
	
	protected SectionTarget createSectionTarget() {
		return new SectionTarget(book);
	}
	
	protected boolean addFormula(String formula, int sheetIdx, int row, int col) {
		// Reads the cell's current format index and writes it back; applyPendingFormulas later
		// reads it again from the cell and passes it to setFormula.
		short xfIndex = currentSheet.getCell(row, col).getXfIndex();
		currentSheet.setXfIndex(row, col, xfIndex);
		PendingFormula info = new PendingFormula(sheetIdx, row, col, formula);
		this.pendingFormulas.add(info);
		return true;		// always return true. pending formulas are applied at a later stage.
	}

	protected void startNamedCell(Attributes attributes) throws SAXException {
		super.startNamedCell(attributes);

		// only "ss:Name" is required here; "ss:RefersTo" is not checked.
		if (attributes.getValue("ss:Name") == null) throw new SAXException(
				"Invalid NamedCell");
	}

	protected void startNamedRange(Attributes attributes) throws SAXException {
		super.startNamedRange(attributes);
		
		// check and get values
		String nameStr = attributes.getValue("ss:Name");
		String refersTo = attributes.getValue("ss:RefersTo");
		String hiddenStr = attributes.getValue("ss:Hidden");
		boolean hidden = false;
		
		// A missing or empty name and a missing RefersTo are rejected; an empty RefersTo string
		// passes here and is only parsed later.
		if (nameStr == null || nameStr.equals("")
			|| refersTo == null
			) {
			throw new SAXException("Invalid NamedRange");
		}
		else if (hiddenStr != null) {
			// Only "0" and "1" are accepted; an absent attribute leaves hidden false.
			if (hiddenStr.equals("0")) hidden = false;
			else if (hiddenStr.equals("1")) hidden = true;
			else throw new SAXException("Invalid NamedRange@ss:Hidden");
		}
		
		// Stores one more than the current sheetIndex; the writers treat a name's sheet index 0 as
		// workbook-wide and getIndex()+1 as local to that sheet.
		PendingName info = new PendingName(sheetIndex + 1, nameStr, refersTo, hidden);
		this.pendingNames.add(info);
	}

	private void applyPendingFormulas() throws Exception {
		
		byte[] ptgs = null;
		SheetDocument sheet = null;
		PendingFormula info;
		NumericValue oldNv;
		
		for (int i = 0; i < pendingFormulas.size(); i++) {
			info = (PendingFormula)pendingFormulas.get(i);
			
			// parse formula
			try {
				// Parses relative to the formula's own cell. A parse or store failure is skipped
				// silently unless DebugFlags.DEBUG is set, in which case it is rethrown and stops
				// the remaining formulas.
				ptgs = this.formulaCompiler.parse(info.formula, info.row, info.column, true, false, FormulaParser.MODE_DEFAULT);
				
				// set parsed formula into cell
				sheet = (SheetDocument)this.book.getSheet(info.sheetIndex);
				oldNv = sheet.getCell(info.row, info.column);
				sheet.setFormula(info.row, info.column, ptgs, null, (byte) 0, oldNv.getXfIndex());

				sheet.updateCell((CalcCell) sheet.getCell(info.row, info.column), true);
			} catch (Exception e) {
				if (DebugFlags.DEBUG) {
					System.out.println(">>> Formula Error : " + info.formula);
					throw e;
				}
			}
		}
		
	}
	
	
	private void applyPendingNames() throws Exception {
		byte ptgs[] = null;
		PendingName info;
		DefinedName namedRange;
		int nameIndex;
		for (int i = 0; i < pendingNames.size(); i++) {
			info = (PendingName)pendingNames.get(i);
			
			// Names are parsed at row 0, column 0; unlike formulas, a failing name is not caught
			// here, so it aborts the rest of finishDocument.
			ptgs = formulaCompiler.parse(info.refersTo, 0, 0, true, false, FormulaParser.MODE_DEFAULT);
			nameIndex = book.addName(info.name, ptgs, info.sheetIndex, (short) 0);
			namedRange = book.getNameAt(nameIndex);
			// addName returns the new name's index, which is used to fetch the name back and set
			// its hidden flag.
			namedRange.setHidden(info.hidden);
		}
	}

	protected CellRegion createCellRegion(int rownum, int colnum, short col,
			short row) {
		return new EditCellRegion(rownum, colnum, col, row);
	}
}
