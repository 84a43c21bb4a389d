/*
 * Writes formulas in biff8 layout, but replaces the workbook's extern sheet indices and name
 * indices with 1-based positions in lists that this writer builds as it goes. The same extern
 * sheet or name found again reuses its first position. The lists live as long as the writer, so
 * positions stay the same across every formula it converts, and the getters expose them so the
 * caller can write matching tables.
 */
package com.tf.calc.filter;

import com.tf.calc.doc.CalcDocument;
import com.tf.ccdoc.NameRecord;
import com.tf.ccdoc.SupBook;
import com.tf.ccdoc.ExternSheet;

import java.util.ArrayList;

public class ReferenceFormulaWriter extends FormulaBiffWriter  {
	/**
	 * Each name list holds name strings, and externSheets holds ExternSheet objects; an entry's
	 * position plus one is what the formulas refer to.
	 */
	ArrayList externNames;
	ArrayList sheetNames;
	ArrayList otherNames;
	ArrayList externSheets;
	
	public ReferenceFormulaWriter(CalcDocument workbook) {
		// The writer is always in biff8 mode, so inherited refs and areas use a one-byte column
		// with the relative bits on the row.
		super(true, workbook);
		externNames = new ArrayList();
	    sheetNames = new ArrayList();
	    otherNames = new ArrayList();
	    externSheets = new ArrayList();
	}
	
	
	/**
	 * Returns the 0-based position compared with equals, or -1 if the sheet has not been written
	 * yet.
	 */
	public int indexOfExternSheet(ExternSheet xSheet) {
		return externSheets.indexOf(xSheet);
	}


	public int indexOfExternSheetName(String string) {
		return externSheets.indexOf(string);
	}

	protected void readRef2() throws Exception {
		int externSheetNr = readWord();
		ExternSheet xSheet = (ExternSheet) workbook.getExternSheets().getItem(externSheetNr);
		boolean objectFound = false;
	
	
		for (int i = 0; i < externSheets.size(); i++) {
			if (externSheets.get(i).equals(xSheet)) {
				objectFound = true;
				break;
			}
		}
		if (!objectFound) {
			externSheets.add(xSheet);
		}
		// The stored number is 1-based: the first extern sheet seen gets 1.
		externSheetNr = externSheets.indexOf(xSheet);
		externSheetNr
				++;
	
		int nameNr = readWord();
		SupBook book = (SupBook)getWorkbook().getSupBooks().getItem(xSheet.getSupBookIndex());
		NameRecord nameObject = null;
		ArrayList nameList = null;
		String theName = "";
		
		// The name is taken from the extern name list, the workbook's name records, or the
		// supporting book's own names, and each of these sources keeps its own list of positions.
		if (book.usesExternNames()) {
			nameObject = (NameRecord) workbook.getExternNames().getItem(nameNr);
			nameList = externNames;
		} else if (book.usesSheetNames()) {
			nameObject = ((CalcDocument) workbook).getNameRecord(nameNr);
			nameList = sheetNames;
		} else {
			nameObject = (NameRecord) book.getNames().getItem(nameNr);
			nameList = otherNames;
			
			// Names from the supporting book's own list also raise the sheet number by one more,
			// so the first sheet seen is written as 2.
			externSheetNr
					++;
		}
		
		theName = nameObject.getName();
		objectFound = false;
	
	
		for (int i = 0; i < nameList.size(); i++) {
			if (nameList.get(i).equals(theName)) {
				objectFound = true;
				break;
			}
		}
		if (!objectFound) {
			nameList.add(theName);
		}
		// The name position is also 1-based, counted within the list chosen above.
		nameNr = nameList.indexOf(theName);
		nameNr
				++;
	
		writeExternRef(externSheetNr, nameNr);
	}

	/**
	 * Writes 24 bytes: the sheet number, 8 zero bytes, the name number and 12 zero bytes.
	 */
	private void writeExternRef(int externSheetNr, int nameNr) {
		writeShort((short)externSheetNr);
				writeInt(0);
				writeInt(0);
	
				writeShort((short)nameNr);
				writeInt(0);
				writeInt(0);
				writeInt(0);
	}
	
	protected void readRefPtg() throws Exception {
		int externSheetNr = readWord();
		ExternSheet xSheet = (ExternSheet) workbook.getExternSheets().getItem(externSheetNr);
		int firstSheet = xSheet.getFirstSheet();
		int lastSheet = xSheet.getLastSheet();
		
		int row = readRefValue();
		int col = readRefValue();
		boolean rowRel = isFlagSet(row); 
		boolean colRel = isFlagSet(col); 
		
		SupBook book = (SupBook)workbook.getSupBooks().getItem(xSheet.getSupBookIndex());
		boolean objectFound = false;
		
		for (int i = 0; i < externSheets.size(); i++) {
	        if (externSheets.get(i).equals(xSheet)) {
	            objectFound = true;
	            break;
	        }
	    }
	    if (!objectFound) {
	        externSheets.add(xSheet);
	    }
	    externSheetNr = externSheets.indexOf(xSheet);
	    externSheetNr
	            ++;
	    
	    // A self-referencing book is written as a negative number, so the third sheet in the list
	    // becomes -3.
	    if (book.isSelfRef()) {
	        externSheetNr *= -1;
	    }
		
		writeShort((short)externSheetNr);
		writeInt(0);
		writeInt(0);
		// A self-reference is followed by the sheet span; any other book gets 0 and the same sheet
		// number again.
		if (book.isSelfRef()) {
			writeShort((short)firstSheet);
			writeShort((short)lastSheet);
		} else {
			writeShort((short)0);
			writeShort((short)externSheetNr);
		}
		
		writeRefPair(row, col, rowRel, colRel);
			}

	protected void readExternRef() throws Exception {
		int externSheetNr = readWord();
		ExternSheet xSheet = (ExternSheet) workbook.getExternSheets().getItem(externSheetNr);
		int firstSheet = xSheet.getFirstSheet();
		int lastSheet = xSheet.getLastSheet();				
			        
		int r1 = readRefValue();
		int r2 = readRefValue();
		int c1 = readRefValue();
		int c2 = readRefValue();
		boolean r1Rel = isFlagSet(r1);
		boolean c1Rel = isFlagSet(c1);
		boolean r2Rel = isFlagSet(r2);
		boolean c2Rel = isFlagSet(c2);
	    
	    SupBook book = (SupBook)workbook.getSupBooks().getItem(xSheet.getSupBookIndex());
	    boolean objectFound = false;
	    
	    for (int i = 0; i < externSheets.size(); i++) {
	        if (externSheets.get(i).equals(xSheet)) {
	            objectFound = true;
	            break;
	        }
	    }
	    if (!objectFound) {
	        externSheets.add(xSheet);
	    }
	    externSheetNr = externSheets.indexOf(xSheet);
	    externSheetNr
	            ++;
	    
	    // Unlike readRefPtg, this method always writes the sheet span, whether or not the book
	    // refers to itself.
	    if (book.isSelfRef()) {
	        externSheetNr *= -1;
	    }
		
		writeShort((short)externSheetNr);
		writeInt(0);
		writeInt(0);
		writeShort((short)firstSheet);
		writeShort((short)lastSheet);
		
		writeAreaPair(r1, r2, r1Rel, r2Rel, c1, c2, c1Rel, c2Rel);
	}


	public ArrayList getExternSheets() {
		return externSheets;
	}
	
	public ArrayList getSheetNames() {
		return sheetNames;
	}
	
	public ArrayList getOtherNames() {
		return otherNames;
	}


	public ArrayList getExternNames() {
		return externNames;
	}

	
}
