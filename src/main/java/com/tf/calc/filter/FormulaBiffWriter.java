/*
 * Re-encodes a formula's token bytes from the input buffer into the output buffer, using a layout
 * chosen by the biff8 flag. parseFormula resets the state, dispatches each token through readPtg
 * until hasMoreTokens is false, writes the final length into the first word, and then appends the
 * constant tables of every array token it counted. Once a memory-area token switches recording on,
 * each reference or area written afterwards is pushed onto ptgStack as a range. Union tokens merge
 * the top two ranges, and getExtraBytes serialises the stack after parsing. Subclasses can
 * override readRefPtg, readExternRef and readRef2 to change how 3-D and name references are
 * written.
 */
package com.tf.calc.filter;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccfilter.FormulaEncoder;
import com.tf.ccfilter.FormulaParser;

import java.util.Stack;

public class FormulaBiffWriter extends FormulaParser implements FormulaEncoder, com.tf.xcom.ccutil.FormulaConstants  {
	/**
	 * Counts array tokens in the current formula; writeArrayConstants reads exactly this many
	 * constant tables after the tokens.
	 */
	private int arrayCount;
	private boolean isShared;
	private boolean biff8;
	private boolean hasUnion;
	/**
	 * Set by beginRecording and cleared only by parseFormula, so it stays on for every token after
	 * the first memory-area token.
	 */
	private boolean recordingPtgs;
	/**
	 * Holds CcDocumentRowRange entries in the order their references were written; replaced with a
	 * new stack on each parseFormula call.
	 */
	protected Stack ptgStack;
	
	CalcBook workbook;
	
	public FormulaBiffWriter(boolean biff8, CalcBook workbook) {
		super();
		this.biff8 = biff8;
		this.workbook = workbook;
	}
	
	public CalcBook getWorkbook() {
		return workbook;
	}
	
	private void writeWord(int value) {
		writeShort((short)value);
	}
	
	/**
	 * Column values take one byte in biff8 mode and two bytes otherwise, so a reference pair is 3
	 * or 4 bytes long.
	 */
	private void writeVarWord(int value) {
		if (isBiff8()) {
			writeByte((byte)value);
		} else {
			writeShort((short)value);
		}
		
	}
	
	/**
	 * In biff8 mode the relative bits go on the row word, otherwise on the column value. Example:
	 * row 5 and column 3, both relative, give the row 0xC005 and the column byte 3 in biff8 mode,
	 * but the row 5 and the column 0xC003 otherwise.
	 */
	protected void writeRefPair(int row, int col, boolean rowRel, boolean colRel) {
		if (rowRel) {
			if (isBiff8()) {
				row |= 0x8000;
			} else {
				col |= 0x8000;
			}
		}
		if (colRel) {
			if (isBiff8()) {
				row |= 0x4000;
			} else {
				col |= 0x4000;
			}
		}
		
		
		// The casts in writeWord and writeVarWord drop bit 31, so the relative marker that
		// readRefValue left in the top bit does not reach the output.
		writeWord(row);
		writeVarWord(col);
		
		if (recordingPtgs) {
			pushArea(row, row, col, col);
		}
	}
	
	private void pushArea(int r1, int r2, int c1, int c2) {
		CcDocumentRowRange cellRange = new CcDocumentRowRange(r1, c1, r2, c2);
		ptgStack.push(cellRange);
	}
	
	/**
	 * Each corner's relative bits follow the same placement rule as writeRefPair: on the row in
	 * biff8 mode, on the column otherwise.
	 */
	protected void writeAreaPair(int r1, int r2, boolean r1Rel, boolean r2Rel, int c1, int c2, boolean c1Rel, boolean c2Rel) {
		if (r1Rel) {
			if (isBiff8()) {
				r1 |= 0x8000;
			} else {
				c1 |= 0x8000;
			}
		}
		if (c1Rel) {
			if (isBiff8()) {
				r1 |= 0x4000;
			} else {
				c1 |= 0x4000;
			}
		}
		if (r2Rel) {
			if (isBiff8()) {
				r2 |= 0x8000;
			} else {
				c2 |= 0x8000;
			}
		}
		if (c2Rel) {
			if (isBiff8()) {
				r2 |= 0x4000;
			} else {
				c2 |= 0x4000;
			}
		}

		
		writeWord(r1);
		writeWord(r2);
		writeVarWord(c1);
		writeVarWord(c2);
		if (recordingPtgs) {
			pushArea(r1, r2, c1, c2);
		}
	}	
	
	
	protected final boolean isFlagSet(int n) {
		// Tests only bit 31 of the value returned by readRefValue, which marks a relative row or
		// column.
		return (n & 0x80000000) != 0;
	}
	
	private final void readAreaPtg() {
		int r1 = readRefValue();
		int r2 = readRefValue();
		boolean r1Rel = isFlagSet(r1);
		boolean r2Rel = isFlagSet(r2);

		writeRefPair(r1, r2, r1Rel, r2Rel);
	}

	

	protected void readRefPtg() throws Exception {
		int externSheetNr = readWord();
		// The extern sheet number selects an entry in the workbook's own extern sheet list to find
		// the sheet span.
		ExternSheet xSheet = (ExternSheet) getWorkbook().getExternSheets().getItem(externSheetNr);
		int firstSheet = xSheet.getFirstSheet();
		int lastSheet = xSheet.getLastSheet();
		
		int row = readRefValue();
		int col = readRefValue();
		boolean rowRel = isFlagSet(row); 
		boolean colRel = isFlagSet(col); 
	
		writeShort((short)externSheetNr);
		// In biff8 mode the 8 bytes after the index are skipped over, not written, and the first
		// and last sheet follow, so the output is 14 bytes before the reference pair.
		if (isBiff8()) {
			outputPos += 8;
			writeShort((short)firstSheet);
			writeShort((short)lastSheet);
		}
	
		writeRefPair(row, col, rowRel, colRel);
	}
	
	private final void readRangeRef() {
		int r1 = readRefValue();
		int r2 = readRefValue();
		int c1 = readRefValue();
		int c2 = readRefValue();
		boolean r1Rel = isFlagSet(r1);
		boolean r2Rel = isFlagSet(r2);
		boolean c1Rel = isFlagSet(c1);
		boolean c2Rel = isFlagSet(c2);
	
		writeAreaPair(r1, r2, r1Rel, r2Rel, c1, c2, c1Rel, c2Rel);
	}
	
	
	protected void readExternRef() throws Exception {
		int externSheetNr = readWord();
		ExternSheet xSheet = (ExternSheet) getWorkbook().getExternSheets().getItem(externSheetNr);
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

			
		// Biff8 output writes the marker -1 in place of the sheet index, then 8 skipped bytes and
		// the sheet span.
		if (isBiff8()) {
			writeShort((short)-1);
			outputPos += 8;
			writeShort((short)firstSheet);
			writeShort((short)lastSheet);
		} else {
			writeShort((short)externSheetNr);
		}
			
				
		writeAreaPair(r1, r2, r1Rel, r2Rel, c1, c2, c1Rel, c2Rel);
		}
	
	
	private final void writeStringPtg(int lengthOffset) {
		// The first byte is the character count, and the text is decoded as UTF-16 little-endian
		// without a byte order mark.
		String text = readString(readByte(), "UnicodeLittleUnmarked");
		if (isBiff8()) {
			writeString(text, lengthOffset);
		} else  {
			writeUnicodeString(text, lengthOffset);
		}
	}
	
	private void readRefPair() {
		int row = readRefValue();
		int col = readRefValue();
		// Copies the row and column with no relative bits, unlike writeRefPair.
		writeShort((short)row);
		writeShort((short)col);
	}
	
	private final void readInteger() {
		int currentbyte = readByte();
		
		// Type 16 is written back with its 2 data bytes. Type 4 reads a count n and drops (n + 1)
		// * 2 bytes, and any other type drops 2 bytes; in those cases the output position then
		// steps back one byte, so the next write overwrites the last byte already written.
		if (currentbyte == 16) {
			writeByte((byte)16);
			copyBytes(2);
		} else {
			if (currentbyte == 4) {
				int n = readWord();
				skipBytes((n + 1) * 2);
			} else {
				skipBytes(2);
			}
			outputPos--;
		}
	}
		
	private final void readStoredRef() throws Exception {
		int externSheetNr = readWord();
		
		// Biff8 output is the index plus 12 zero bytes, 14 bytes in total; otherwise the index is
		// followed by 2 bytes that are skipped over, 4 bytes in total.
		if (isBiff8()) {
			writeShort((short)externSheetNr);
			writeInt(0);
			writeInt(0);
			writeInt(0);
		} else {
			writeShort((short)externSheetNr);
			outputPos += 2;
		}
	}
	
	protected void readRef2() throws Exception {
		int row = readWord();
		int col = readWord();
		
		writeShort((short)row);
		// The column is written one higher than read, followed by 2 skipped output bytes.
		writeShort((short)(col + 1));
		outputPos += 2;
	
	}
	
	private final void readArrayPtg() {
		arrayCount
			++;
		
		// The token's 7 bytes are copied unchanged; its constant values are handled later by
		// writeArrayConstants.
		copyBytes(7);
	}
	
	private final void readSmallRef() {
		skipBytes(8);
		// Eight input bytes are dropped and the output only advances, 3 bytes in biff8 mode and 4
		// otherwise, leaving whatever the buffer already held there.
		outputPos += isBiff8() ? 3 : 4;
	}
	
	private final void readLargeRef() {
		skipBytes(16);
		outputPos += isBiff8() ? 6 : 8;
	}
	
	
	private final void beginRecording() throws Exception {
		// Four zero bytes are written before the nested block, so every reference inside it is
		// recorded.
		recordingPtgs = true;
		writeInt(0);
		readBlock();
	}
	
	
	private final void readBlock() throws Exception {
		int len = readWord();
		// p marks the 2-byte length slot, which is reserved now and filled in once the nested
		// tokens have been written.
		int p = outputPos;
		int end = inputPos + len;
		
		outputPos += 2;
	
		// The do-while reads at least one token even when len is 0.
		do {
			readPtg();
			
		} while (inputPos < end);
	
		// The stored value is the number of bytes the nested tokens wrote. Example: if they wrote
		// 10 bytes, outputPos is p + 12 and the value 10 is stored.
		writeShortAt(p, (short)(outputPos - p - 2));	
	}
	
	private final void readOptionalBlock() throws Exception {
		writeInt(0);
		readBlock();
	}
	
	private final void readEndBlock() throws Exception {
		writeInt(0);
		readBlock();
	}
	
	
	private final void readPlainBlock() throws Exception {
		readBlock();
	}
	
	
	
	private final void writeArrayConstants(int count) {
		int c, r;
		
		// Runs only if input remains after the tokens. biff8 mode stores the counts 1-based;
		// otherwise they are stored as read. Types 0, 1, 4 and 16 copy 8 bytes and type 2 copies a
		// string. Any other type consumes only its type byte.
		if (inputPos < inputLength) {
			for (c = 0; c < count; c
				++) {
				int cols = readByte() + 1;
				int rows = readWord() + 1;
			
			if (isBiff8()) {
				writeByte((byte)cols);
				writeShort((short)rows);
			} else {
				writeByte((byte)(cols - 1));
				writeShort((short)(rows - 1));
			}
			 
		// The outer loop runs cols times and the inner loop rows times, so stored sizes 1 and 2
		// give cols 2 and rows 3, which is 6 values.
		for (r = 0; r < cols; r
			++) {
			for (int c2 = 0; c2 < rows; c2
							++) {
				int dataType = readByte();
				
				if (dataType == 0 || dataType == 1 || dataType == 4 || dataType == 16) {
					writeByte((byte)dataType);
					copyBytes(8);
				} else if (dataType == 2) {
					writeByte((byte)dataType);
					writeStringPtg(2);
				}
			 	}
		 	}
		 
			}
		} 
	}
	
	/**
	 * Returns 8 bytes. Types 17 and 33 hold the double written by putDouble. Types 2, 3 and 4 get
	 * the codes 0, 1 and 2 in byte 0, and types 3 and 4 also get the value truncated to one byte
	 * in byte 2. Example: type 3 with 7.9 gives 1, 0, 7, 0, 0, 0, -1, -1.
	 */
	public byte[] encodeValue(Object value, int dataType) {
		byte[] xx = new byte[8];
		if (dataType != 17 && dataType != 33) {
			if (dataType == 2) {
				xx[0] = 0;
			} else if (dataType == 3) {
				xx[0] = 1;
				xx[2] = (byte)(int)((Double)value).doubleValue();
			} else if (dataType == 4) {
				xx[0] = 2;
				xx[2] = (byte)(int)((Double)value).doubleValue();
			}
			
			// Bytes 6 and 7 are set to 0xFF for every type that does not hold a double, including
			// types with no code.
			xx[6] = (byte)-1;
			xx[7] = (byte)-1;
		} else {
			putDouble(xx, 0, ((Double)value).doubleValue());
		}
		
		return xx;
		
	}
	
	
	protected boolean isBiff8() {
		return biff8;
	}


	public final byte[] convertFormula(byte[] formula, boolean isShared) {
		this.isShared = isShared;
		
		return parseFormula(formula);
	}
	
	/**
	 * Returns null for null input or when any token throws; otherwise it returns a copy trimmed to
	 * the bytes actually written.
	 */
	public byte[] parseFormula(byte[] aBiffBytes) {
	
		if (aBiffBytes == null)
			return null;
	
		this.ptgStack = new Stack();
		hasUnion = false;
		recordingPtgs = false;
		
		input = aBiffBytes;
		inputPos = 0;
		// Output starts at 2 to leave room for the length word that is patched in after the
		// tokens.
		outputPos = 2;
		arrayCount = 0;
		// The first input word is the token byte count; adding 2 accounts for the word itself.
		formulaEnd = readWord() + 2;
		inputLength = aBiffBytes.length;

	
		while (hasMoreTokens()) {
			try {
				readPtg();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	
		
		// The length is patched in before writeArrayConstants runs, so the appended constants fall
		// outside the counted length.
		writeWordAt(0, outputPos - 2);
		
		writeArrayConstants(arrayCount);
		
		byte[] result = new byte[outputPos];
		System.arraycopy(output, 0, result, 0, outputPos);
		
		return result;
	}

	public final byte[] getExtraBytes() {
		
		int count = ptgStack.size();
		// Returns null when fewer than two ranges were recorded and no union was merged, or when
		// recording never started.
		if (count < 2 && !hasUnion) {
			return null;
		}
		if (!recordingPtgs) {
			return null;
		}
		
		// Each range takes 8 bytes, or 6 in biff8 mode, after a 2-byte header; two ranges in biff8
		// mode give 14 bytes.
		byte[] ptgBytes = new byte[count * 8 + 2];
		if (isBiff8()) {
			ptgBytes = new byte[count * 6 + 2];
		}
		int p = 0;
		
		// The count and every row and column are cut to their low byte, each followed by a zero
		// byte, except that biff8 mode writes the column bytes without that padding.
		ptgBytes[p++] = (byte) count;
		ptgBytes[p++] = 0;
	
		CcDocumentRowRange area;
		
		for (int i = 0; i < ptgStack.size(); i++) {
			area = (CcDocumentRowRange) ptgStack.get(i);
			
			ptgBytes[p++] = (byte) area.getFirstRow();
			ptgBytes[p++] = 0;
			ptgBytes[p++] = (byte) area.getLastRow();
			ptgBytes[p++] = 0;
			ptgBytes[p++] = (byte) area.getFirstCol();
			if (!isBiff8()) {
				ptgBytes[p++] = (byte)0;
			}
			ptgBytes[p++] = (byte) area.getLastCol();
			if (!isBiff8()) {
				ptgBytes[p++] = 0;
			}
		}
	
		return ptgBytes;
	}
	
	private void mergeUnion() {
		if (ptgStack.empty()) {
			return;
		}
		
		hasUnion = true;
		// The top two ranges are replaced by one union range, so the stack shrinks by one on each
		// union token.
		CcDocumentRowRange union1 = (CcDocumentRowRange)ptgStack.pop();
		CcDocumentRowRange union2 = (CcDocumentRowRange)ptgStack.pop();
		
		
		CcDocumentRowRange range = new CcDocumentRowRange();
		range.setUnion(union1, union2);
		
		ptgStack.push(range);
	}
	
	private void writeAttrPtg() {
		if (isBiff8()) {
			int option = readWord();
			writeShort((short)option);
			// Only option 0x4b triggers the rewrite below.
			if (isSpecialFunction(option)) {
				// The token bytes written so far are shifted 4 bytes right past the 2-byte header,
				// and the bytes 25, 1, 0, 0 are inserted in front of them. The header becomes zero
				// until parseFormula patches the length.
				byte[] formulaBytes = new byte[4 + outputPos];
				formulaBytes[2] = 25;  
				formulaBytes[3] = 1;
				formulaBytes[4] = 0;
				formulaBytes[5] = 0;
				
				System.arraycopy(output, 2, formulaBytes, 6, outputPos - 2);
				outputPos += 4;
				
				System.arraycopy(formulaBytes, 0, output, 0, outputPos);
			}
		} else {
			// Outside biff8 mode the two option bytes are copied unchanged.
			copyBytes(2);
		}
		
	}
	
	private boolean isSpecialFunction(int option) {
		switch (option) {
			case 0x4b:
				return true;
		}
		return false;
	}

	protected final void readPtg() throws Exception {
		// nextPtg sets ptgId, which selects the first matching branch below. Ids that match no
		// branch consume and write nothing here.
		nextPtg();
	
		// Id 15 is a union, which merges ranges and writes no bytes.
		if (ptgId == 15) {
			mergeUnion();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isOperator(ptgId) || ptgId == 21
				|| ptgId == 22) {
			// nothing to write for these ptgs
		} else if (ptgId == 1) {
			readRefPair();
		} else if (ptgId == 28 || ptgId == 29) {
			copyBytes(1); // one data byte
		} else if (ptgId == 23) {
			writeStringPtg(1);
		} else if (ptgId == 31) {
			copyBytes(8);
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isFunc(ptgId) || ptgId == 30) {
			writeAttrPtg();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isFuncVar(ptgId)) {
			copyBytes(3);
		} else if (ptgId == 25) {
			readInteger();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isName(ptgId)) {
			readStoredRef();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isNameX(ptgId)) {
			readRef2();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isRef(ptgId) || com.tf.ccfilter.ptgs.PtgTypes.isRefN(ptgId)) {
			readAreaPtg();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isRef3d(ptgId) || com.tf.ccfilter.ptgs.PtgTypes.isRefErr3d(ptgId)) {
			readRefPtg();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isArea(ptgId) || com.tf.ccfilter.ptgs.PtgTypes.isAreaN(ptgId)) {
			readRangeRef();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isArea3d(ptgId) || com.tf.ccfilter.ptgs.PtgTypes.isAreaErr3d(ptgId)) {
			readExternRef();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isArray(ptgId)) {
			readArrayPtg();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isRefErr(ptgId)) {
			readSmallRef();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isAreaErr(ptgId)) {
			readLargeRef();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isMemFunc(ptgId)) {
			readBlock();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isMemArea(ptgId)) {
			beginRecording();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isMemErr(ptgId)) {
			readOptionalBlock();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isMemNoMem(ptgId)) {
			readPlainBlock();
		} else if (com.tf.ccfilter.ptgs.PtgTypes.isMemAreaN(ptgId)) {
			readEndBlock();
		}
	}

}
