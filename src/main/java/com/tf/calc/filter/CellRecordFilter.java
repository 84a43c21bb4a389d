/*
 * Reads cell records from a BIFF stream into this calc module's sheet documents, turning formula,
 * text-result, array-formula and data-table records into formula cells. readFormulaRecord keeps
 * the current cell's tokens, flags and style in fields and calls nextRecord to look at the record
 * that follows; readStringCell, readArrayFormula and readDataTable then reuse those fields. Array
 * formulas are collected per sheet and re-based onto each cell they cover. The range of the latest
 * data table is kept in matchCache, and formula cells inside it skip updateCell.
 */
package com.tf.calc.filter;

import com.tf.calc.chart.SeriesFormulaChart;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.RangeFormula;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.formula.FormulaParser2;
import com.tf.calcedit.doc.EditCellStore;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellStore;
import com.tf.ccfilter.BiffFilter;
import com.tf.chartview.ChartView;
import com.tf.chartview.model.doc.ChartModel;

public class CellRecordFilter extends BiffFilter {

    /**
     * Index of the sheet being read
     */
    protected int index;

    /**
     * Formula cell that the latest read method created or fetched; updateCell and matchesCache act
     * on it.
     */
    protected CalcCell cell;
    /**
     * Tokens of the latest formula record, or a matching array formula shifted to the current
     * cell. It is null when formulaReader failed, and null suppresses updateCell in the later
     * steps.
     */
    private byte[] formulaBytes;
    private int flags;

    /**
     * Sheet index and range of the last data table read.
     */
    private CellRange matchCache;
    
    /**
     * Array formulas for the sheet in arrayFormulaSheet; records from a different sheet start a
     * new list.
     */
    private RangeFormulaList arrayFormulas;

    private int arrayFormulaSheet;

    public CellRecordFilter(CalcDocument calcDocument){
        super(calcDocument);
    }

    /**
     * Keeps index and sheet in step. Every read method writes through sheet, so it must be set
     * before cell records are read.
     */
    protected void setIndex(int index){
        this.index = index;
        sheet = book.getSheet(index);
    }

    /**
     * Reads position, style index, cached result, flags and formula tokens, then looks at the
     * following record to decide whether the cell is created and recalculated now.
     */
    protected void readFormulaRecord() throws Exception {
    
        row = readRow();
        col = readColumn();
        int xfIndex = readUShort();
        value = readDouble();
    
        flags = readUShort();
        // Bit 3 of the flags marks an array-formula cell; for example, 0x0008 gives (0x08 >> 3) ==
        // 1.
        boolean isArrayFormula = (flags & 0x08) >> 3 == 1;
        
        //Unused
        skip(4);
    
        // a first token of 1 refers to an array formula
        if (data[pos + 2] == 1) { 
    		isArrayFormula = true;
        }
        // Reset first, so a failed read leaves null rather than the previous record's tokens; the
        // exception is printed and reading continues.
        formulaBytes = null;
        try {
            formulaBytes = formulaReader.read(data, pos, recordLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        styleIndex = styleTable.map((short) xfIndex);
    
        nextRecord();
        // When the next record is 519 the cell is not created here; readStringCell creates it
        // later with a text value, reusing formulaBytes, flags and styleIndex.
        if(recordId != 519) {
            sheet.setFormulaCell(row, col, formulaBytes, value, (byte)flags, (short)styleIndex);
            cell = (CalcCell)sheet.getCell(row, col);
        }
        
        if(isArrayFormula) {
        	applyArrayFormula();
        }

        // Recalculation is skipped when there are no tokens, when the next record is one of the
        // three ids listed, or when the cell lies in the last data-table range.
        if (formulaBytes != null && recordId != 545 && recordId != 1212 && recordId != 519) {
        	if(!matchesCache(cell)){
        		updateCell();
        	}
        }
    }
    
    /**
     * Returns false until a data table has been read, and true only for a cell on that table's
     * sheet inside its range.
     */
    private boolean matchesCache(CalcCell cell) {
    	if(matchCache == null){
    		return false;
    	}
    	if(matchCache.getSheetIndex() == cell.getSheetIndex() &&
    			matchCache.contains(cell.getRow(), cell.getColumn())){
    		return true;
    	}
    	return false;
	}

	/**
	 * Reads the string length as an unsigned short, then the characters as Unicode in BIFF8 and as
	 * bytes otherwise.
	 */
	protected void readStringCell() {
        String label;
        if (isBiff8()) {
            label = readUnicodeString(readUShort());
        } else {
            label = readByteString(readUShort());
        }

        sheet.setFormulaCell(row, col, formulaBytes, label, (byte) flags, (short) styleIndex);
        cell = (CalcCell) sheet.getCell(row, col);
        if (formulaBytes != null) {
            updateCell();
        }
    }

    /**
     * An EditException is printed and ignored, so loading continues.
     */
    private void updateCell() {
        try {
            ((SheetDocument) sheet).updateCell(cell, true);
        } catch (EditException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Adds the range and its tokens to the per-sheet list, then applies them at the current row
     * and col, which still belong to the formula record read just before.
     */
    protected void readArrayFormula() throws Exception {
    	if(arrayFormulas == null || arrayFormulaSheet != sheet.getIndex()){
    		arrayFormulas = new RangeFormulaList();
    		arrayFormulaSheet = sheet.getIndex();
    	}
    	
    	int firstRow = readUShort();
        int lastRow = readUShort();
        int firstCol = readUByte();
        int lastCol = readUByte();
        
        skip(2); //Unused
        
        byte[] formula = formulaReader.read(data, pos, recordLength);
        CcDocumentRowRange range = new CcDocumentRowRange(firstRow, firstCol, lastRow, lastCol);
        RangeFormula rangeFormula = new RangeFormula(range, formula);
        arrayFormulas.add(rangeFormula);
        
        applyArrayFormula();
        
        // When the following record is 519, recalculation is left to the later text-value step.
        nextRecord();
        
        if(formulaBytes != null && recordId != 519) {
        	updateCell();
        }
    }
    
    /**
     * Does nothing when there is no list for this sheet or no range contains row and col.
     */
    private void applyArrayFormula() {
    	if(arrayFormulas == null || arrayFormulaSheet != sheet.getIndex()){
    		return;
    	}
    	RangeFormula formula = arrayFormulas.getAt(row, col); 
    	if(formula != null){
    		byte[] formulaBytes = formula.getFormula();
    		FormulaParser2 parser = ((CalcDocument)getDocument()).getFormulaParser();
    		
    		// shiftRefs gets a copy, so the list's own bytes are never passed to it and stay
    		// available for the other cells of the range.
    		byte[] temp = new byte[formulaBytes.length];
    		System.arraycopy(formulaBytes, 0, temp, 0, formulaBytes.length);
			temp = parser.shiftRefs(temp, row, col);
			
			// Also stored in the field, so the later checks in readFormulaRecord and
			// readArrayFormula see the shifted tokens.
			this.formulaBytes = temp;
			sheet.setFormulaCell(row, col, temp, value, (byte)flags, (short)styleIndex);
            cell = (CalcCell)sheet.getCell(row, col);
    	}
    }
    
    /**
     * Reads the range, an input-flags byte, one skipped byte and an int that is discarded, then
     * the formula tokens.
     */
    protected void readDataTable() throws Exception {
    	int firstRow = readUShort();
        int lastRow = readUShort();
        int firstCol = readUByte();
        int lastCol = readUByte();
        
        int twoInputFlags = readUByte();
		skip(1);
		readInt();
		byte[] formula;
		formula = formulaReader.read(data, pos, recordLength);
    	
    	CcDocumentRowRange range = new CcDocumentRowRange(firstRow,firstCol,lastRow,lastCol);
		matchCache = new CellRange(sheet.getIndex(), range);
		FlaggedRangeFormula rangeFormula = new FlaggedRangeFormula(range, formula, (byte)twoInputFlags);
		
		SheetDocument sheetDocument = (SheetDocument)sheet;
    	// The table is stored on the sheet as a flagged range formula that keeps the input flags.
    	sheetDocument.getFormulaRanges().add(rangeFormula);
    	
    	nextRecord();
    	
        if (formulaBytes != null && recordId != 519) {
        	updateCell();
        }
	}

    /**
     * Sheets are created as SheetDocument, which the casts elsewhere in this class rely on.
     */
    protected com.tf.ccdoc.ActiveSheet createSheet(int index, String name){
        SheetDocument sheetDocument = new SheetDocument((CalcDocument)getDocument(), index);
        sheetDocument.setName(name);
        return sheetDocument;
    }

    protected ChartView createChartView(ChartModel listener){
        return new SeriesFormulaChart(listener, sheet); 
    }

    /**
     * The length check keeps the read of index 4 in bounds; for example, 5 bytes with 0x1c at
     * index 3 pass byte 4 to setPtgValue.
     */
    public void addName(String name, byte[] formulaBytes, int externSheetIndex,
            int sheetTabId_) {
        SheetObjectList objectName = new SheetObjectList(getDocument(), name, formulaBytes,
                externSheetIndex, (short)sheetTabId_);
        if(formulaBytes != null && formulaBytes.length >= 5 && formulaBytes[3] == 0x1c){
        	objectName.setPtgValue(formulaBytes[4]);
        }
        names.add(objectName);
    }

    @Override
    protected CellStore createCellStore(int w, int h, short ia, short ta){
        return new EditCellStore(w, h, ia, ta);
    }

    /**
     * Each entry of names is cast to SheetObjectList, the type addName creates.
     */
    protected void applyNames(){
        super.applyNames();
        for(int i = 0; i < this.names.size(); i++){
            ((CalcDocument)getDocument()).refreshName((SheetObjectList)this.names.get(i));
        }
    }
}
