package com.tf.calc.formula;

import com.tf.calc.control.NameBox;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.PlainRangeFormula;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.SheetEditor;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.edit.CellChange;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.FunctionCatalog;
import com.tf.calcview.CalcViewRegistry;
import com.tf.ccdoc.BookLink;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.DefinedName;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.LinkedName;
import com.tf.ccdoc.SheetLink;
import com.tf.ccfilter.ptgs.PtgConstants;
import com.tf.ccfilter.ptgs.PtgTypes;
import com.tf.ccformula.FormulaParseBuffer;
import com.tf.common.debug.DebugFlags;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans parsed formula tokens for references, functions and simple
 * formula kinds.
 */
public class FormulaScanner implements PtgConstants {
	
	/** This formula is unknown or other error */
	public static final int KIND_NONE    = -1;
	/** This formula references only cells or ranges */
	public static final int KIND_ZERO    = 0;
	/** This formula is a constant */
	public static final int KIND_ONE     = 1;
	/** This formula is a defined name */
	public static final int KIND_TWO     = 2;
	/** This formula consists of union tokens */
	public static final int KIND_THREE   = 3;

	/**
	 * Validate that every reference of a formula lies within the given range
	 * and that 3D references stay on the given sheet.
	 * @param  doc    the document
	 * @param  ptgs  the parsed formula tokens
	 * @param sheetNum sheet number
	 * @param visitor the range that must contain the references
	 * @return       true if it validated
	 */
	public static final boolean validatePtgs(CalcDocument doc, byte[] ptgs, int sheetNum, CcDocumentRowRange visitor) {
		// Starts with zero row and column offsets.
		return validatePtgsWithOffset(doc, ptgs, sheetNum, 0, 0, visitor);
	}

	/**
	 * Validate that every reference of a formula lies within the given range
	 * and that 3D references stay on the given sheet.
	 * @param  doc    the document
	 * @param  ptgs  the parsed formula tokens
	 * @param sheetNum sheet number
	 * @param rowOffset relative row offset
	 * @param colOffset relative col offset
	 * @param visitor the range that must contain the references
	 * @return       true if it validated
	 */
	public static final boolean validatePtgsWithOffset(CalcDocument doc,
			byte[] ptgs, int sheetNum, int rowOffset, int colOffset, CcDocumentRowRange visitor) {
		
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, ptgs);
		DialogHost ref = new DialogHost(); // reuse
		// The first short holds the token length without its own two bytes, so maxlen is the end
		// offset in the buffer. A stored length of 5 means tokens in bytes 2 to 6, and the loop
		// stops at 7. An empty formula validates.
		int maxlen = fpb.readShort() + 2;
		
		try {
			while (fpb.getPosition() < maxlen) {
				byte ptg = fpb.readByte();
				if (PtgTypes.isConstant(ptg)) {
					// String constants skip a length byte and then that many bytes. Ids 28 and 29
					// have one operand byte, 30 has two and 31 has eight. Other constants have
					// none.
					if (ptg == PTG_STR)
						fpb.skip(fpb.readUnsignedByte());
					else if (ptg == PTG_ERR || ptg == PTG_BOOL)
						fpb.skip(1);
					else if (ptg == PTG_INT)
						fpb.skip(2);
					else if (ptg == PTG_NUM)
						fpb.skip(8);
				} else if (ptg == PTG_ATTR) {
					// Subtype 4 carries a count short followed by count + 1 two-byte entries, so a
					// count of 2 skips 6 bytes. Any other subtype has a two-byte operand.
					if (fpb.readByte() == ATTR_CHOOSE)
						fpb.skip((fpb.readShort() + 1) * 2);
					else
						fpb.skip(2);
				} else if (PtgTypes.isRef(ptg)) {
					CcDocumentRowRange range = new CcDocumentRowRange();
					fpb.readRef(range);
					if (! visitor.contains(range))
						return false;
				} else if (PtgTypes.isRefN(ptg)) {
					CcDocumentRowRange range = new CcDocumentRowRange();
					// get current position for restore.
					int pos = fpb.getPosition();
					byte b0 = fpb.readByte(); //r1
					byte b1 = fpb.readByte();
					byte b2 = fpb.readByte();
					byte b3 = fpb.readByte();
					byte b4 = fpb.readByte(); //c1
					byte b5 = fpb.readByte();
					byte b6 = fpb.readByte();
					byte b7 = fpb.readByte();
					// restore position.
					fpb.setPosition(pos);
					
					// The eight peeked bytes are two little-endian ints, row then column; bytes 05
					// 00 00 00 give r1 = 5.
					int r1 = (b0 & 0xff)
						| (b1 & 0xff) << 8
						| (b2 & 0xff) << 16
						| (b3 & 0xff) << 24;
					int c1 = (b4 & 0xff)
						| (b5& 0xff) << 8
						| (b6& 0xff) << 16
						| (b7& 0xff) << 24;
					// A top byte of 0x80 flags the value. The flag bit is cleared and the value is
					// subtracted from the offset, so the cast below adds its low bits back. With
					// r1 = 5 flagged, the row offset ends unchanged; unflagged, it grows by 5.
					if (b3 == -128) { // -128 = (byte) 0x80
						r1 &= 0x7FFFFFFF;
						rowOffset -= r1;
					}
					if (b7 == -128) {
						c1 &= 0x7FFFFFFF;
						colOffset -= c1;
					}
					// The row offset takes the value as a short and the column offset as a byte,
					// so a column value of 200 adds -56. Both offsets keep these changes for every
					// later relative token in this formula.
					rowOffset += (short) r1;
					colOffset += (byte) c1;
												
					range.setFirstRow(r1);
					range.setFirstCol(c1);
					range.setLastRow(r1);
					range.setLastCol(c1);
					
					fpb.readRefN(range, rowOffset, colOffset);
					if (! visitor.contains(range))
						return false;
				} else if (PtgTypes.isArea(ptg)) {
					CcDocumentRowRange range = new CcDocumentRowRange();
					fpb.readArea(range);
					if (! visitor.contains(range))
						return false;
				} else if (PtgTypes.isFunc(ptg)) {
					// skip function number
					fpb.readShort();
				} else if (PtgTypes.isFuncVar(ptg)) {
					fpb.skip(1);
					// skip function number
					fpb.readShort();
				} else if (PtgTypes.isRef3d(ptg)) {
					// A 3D reference passes only if it both starts and ends on sheetNum; a span of
					// several sheets fails even when it includes sheetNum.
					fpb.readRef3d(ref);
					if (sheetNum != ref.getFirstSheet() || sheetNum != ref.getLastSheet())
						return false;
					// ref is refilled by every 3D token, so a clone is passed rather than the
					// shared instance.
					if (! visitor.contains((DialogHost) ref.clone()))
						return false;
				} else if (PtgTypes.isArea3d(ptg)) {
					fpb.readArea3d(ref);
					if (sheetNum != ref.getFirstSheet() || sheetNum != ref.getLastSheet())
						return false;
					if (! visitor.contains((DialogHost) ref.clone()))
						return false;
				} else if (PtgTypes.isUnion(ptg)) {
					// The union operand is seven bytes: a byte, a short and four more. The values
					// are read only to advance the position.
					int versionNumber = fpb.readUnsignedByte() + 1;
					int sizeofUnion = fpb.readShort() + 1;
					fpb.skip(4);
				} else if (PtgTypes.isName(ptg)) {
					// Name indexes in the token are one based. A name without a formula is not
					// checked at all.
					DefinedName definedName = doc.getDefinedName(fpb.readShort() - 1); // one based
					if (definedName.getFormula() != null) {
						// the name resolves to a range, a 3D reference or a range list
						byte[] ptgz = definedName.getFormula();
						// A name the resolver cannot turn into a reference makes the whole formula
						// fail.
						Object obj = doc.getCalcEngine().getReferenceResolver().resolve(ptgz, sheetNum);
						if (obj == null) {
							return false;
						} else if (obj instanceof CcDocumentRowRange && !(obj instanceof CellRange)) {
							if (! visitor.contains((CcDocumentRowRange) obj))
								return false;
						} else if (obj instanceof DialogHost) {
							DialogHost ref2 = (DialogHost) obj;
							int fromIndex = ref2.getFirstSheet();
							int toIndex = ref2.getLastSheet();
							if (sheetNum != fromIndex || sheetNum != toIndex)
								return false;
							if (! visitor.contains((CcDocumentRowRange) obj))
								return false;
						} else if (obj instanceof CellRange) {
							CellRange range2 = (CellRange) obj;
							if (range2.getSheet() != sheetNum) {
								return false;
							} else {
								// A range list must be on sheetNum, and every member must lie
								// inside the visitor.
								for (int i = 0; i < range2.size(); i++) {
									if (! visitor.contains(range2.get(i)))
										return false;
								}
							}
						}
					}
				} else if (PtgTypes.isNameX(ptg)) {
					// Only names of an internal book are resolved; names from other books pass
					// without any check.
					int linkIndex = fpb.readShort();
					int nameIndex = fpb.readShort();
					SheetLink sheet = (SheetLink) doc.getSheetLinks().get(
							linkIndex);
					BookLink docProp = (BookLink) doc.getBookLinks().get(
							sheet.getBookIndex());
					if (docProp.isInternal()) {
						DefinedName definedName = doc.getDefinedName(nameIndex);
						if (definedName.getFormula() != null) {
							// the name resolves to a range, a 3D reference or a range list
							byte[] ptgz = definedName.getFormula();
							Object obj = doc.getCalcEngine().getReferenceResolver().resolve(ptgz, sheetNum);
							if (obj == null) {
								return false;
							} else if (obj instanceof CcDocumentRowRange && !(obj instanceof CellRange)) {
								if (! visitor.contains((CcDocumentRowRange) obj))
									return false;
							} else if (obj instanceof DialogHost) {
								DialogHost ref2 = (DialogHost) obj;
								int fromIndex = ref2.getFirstSheet();
								int toIndex = ref2.getLastSheet();
								if (sheetNum != fromIndex || sheetNum != toIndex)
									return false;
								if (! visitor.contains((CcDocumentRowRange) obj))
									return false;
							} else if (obj instanceof CellRange) {
								CellRange range2 = (CellRange) obj;
								if (range2.getSheet() != sheetNum) {
									return false;
								} else {
									for (int i = 0; i < range2.size(); i++) {
										if (! visitor.contains(range2.get(i)))
											return false;
									}
								}
							}
						}
					}
				} else if (PtgTypes.isShortOperand(ptg)) {
					fpb.skip(2);
				} else if (PtgTypes.isRefErr(ptg)
						|| PtgTypes.isRef3dErr(ptg)
						|| PtgTypes.isAreaErr(ptg)
						|| PtgTypes.isArea3dErr(ptg)) {
					// Error references fail validation; table references below fail the same way.
					return false;
				} else if (PtgTypes.isTableRef(ptg)) {
					return false;
				} else if (PtgTypes.isActArea(ptg)) {
					// nothing to read
				} else if (ptg == PTG_PAREN) {
					// nothing to read
				} else if (PtgTypes.isSharedFormula(ptg)) {
					// recurse to shared formula
					int rangeRow = fpb.readInt();
					int rangeCol = fpb.readInt();
					// The token carries the anchor row and column of the shared formula. The
					// recursion goes through validatePtgs, so the shared tokens are checked with
					// zero offsets, not the ones accumulated here.
					SheetDocument sheet = (SheetDocument) doc.getSheet(sheetNum);
					FlaggedRangeFormula formula = (FlaggedRangeFormula) sheet.getFormulaRanges().getAt(rangeRow, rangeCol);
					byte[] sharedFormula;
					// The sheet's formula ranges are searched first; its format ranges are used
					// only when nothing is found there.
					if (formula == null) {
						sharedFormula = ((PlainRangeFormula) sheet.getFormatRanges().getAt(rangeRow, rangeCol)).getFormula();
					} else {
						sharedFormula = formula.getFormula();
					}
					
					// recursive validate
					if (validatePtgs(doc, sharedFormula, sheetNum, visitor) == false) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading, looking up or casting counts as not validated.
			return false;
		}

		return true;
	}
	

	/**
	 * Collects the cells and ranges referenced by the formula on the given sheet.
	 * @param  doc    the document
	 * @param  ptgs  the parsed formula tokens
	 * @param sheetNum sheet number
	 * @return       all the referenced cells, ranges from the formula
	 */
	public static final CellRange collectPtgs(CalcDocument doc, byte[] ptgs, int sheetNum) {
		// Starts with zero row and column offsets.
		return collectPtgsWithOffset(doc, ptgs, sheetNum, 0, 0);
	}

	/**
	 * Collects the cells and ranges referenced by the formula on the given sheet.
	 * @param  doc    the document
	 * @param  ptgs  the parsed formula tokens
	 * @param sheetNum sheet number
	 * @param rowOffset relative row offset
	 * @param colOffset relative col offset
	 * @return       all the referenced cells, ranges from the formula
	 */
	public static final CellRange collectPtgsWithOffset(CalcDocument doc,
			byte[] ptgs, int sheetNum, int rowOffset, int colOffset) {
		
		// Returned as it stands on error tokens, unresolvable names and exceptions, so callers may
		// get only the ranges found up to that point.
		CellRange range = null;

		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, ptgs);
		DialogHost ref = new DialogHost(); // reuse

		int maxlen = fpb.readShort() + 2;

		try {
			range = new CellRange();
			range.setSheet(sheetNum);
			while (fpb.getPosition() < maxlen) {
				byte ptg = fpb.readByte();
				if (PtgTypes.isConstant(ptg)) {
					if (ptg == PTG_STR) {
						fpb.skip(fpb.readUnsignedByte());
					} else if (ptg == PTG_ERR
							|| ptg == PTG_BOOL) {
						fpb.skip(1);
					} else if (ptg == PTG_INT) {
						fpb.skip(2);
					} else if (ptg == PTG_NUM) {
						fpb.skip(8);
					}
				} else if (ptg == PTG_ATTR) {
					if (fpb.readByte() == ATTR_CHOOSE) {
						fpb.skip((fpb.readShort() + 1) * 2);
					} else {
						fpb.skip(2);
					}
				} else if (PtgTypes.isRef(ptg)) {
					CcDocumentRowRange range2 = new CcDocumentRowRange();
					fpb.readRef(range2);
					range.add(range2);
				} else if (PtgTypes.isRefN(ptg)) {
					CcDocumentRowRange range2 = new CcDocumentRowRange();
					// get current position for restore.
					int pos = fpb.getPosition();
					byte b0 = fpb.readByte(); //r1
					byte b1 = fpb.readByte();
					byte b2 = fpb.readByte();
					byte b3 = fpb.readByte();
					byte b4 = fpb.readByte(); //c1
					byte b5 = fpb.readByte();
					byte b6 = fpb.readByte();
					byte b7 = fpb.readByte();
					// restore position.
					fpb.setPosition(pos);

					int r1 = (b0 & 0xff)
						| (b1 & 0xff) << 8
						| (b2 & 0xff) << 16
						| (b3 & 0xff) << 24;
					int c1 = (b4 & 0xff)
						| (b5& 0xff) << 8
						| (b6& 0xff) << 16
						| (b7& 0xff) << 24;
					if (b3 == -128) { // -128 = (byte) 0x80
						r1 &= 0x7FFFFFFF;
						rowOffset -= r1;
					}
					if (b7 == -128) {
						c1 &= 0x7FFFFFFF;
						colOffset -= c1;
					}
					rowOffset += (short) r1;
					colOffset += (byte) c1;
											
					range2.setFirstRow(r1);
					range2.setFirstCol(c1);
					range2.setLastRow(r1);
					range2.setLastCol(c1);
					
					fpb.readRefN(range2, rowOffset, colOffset);
					range.add(range2);
				} else if (PtgTypes.isArea(ptg)) {
					CcDocumentRowRange range2 = new CcDocumentRowRange();
					fpb.readArea(range2);
					range.add(range2);
				} else if (PtgTypes.isFunc(ptg)) {
					// skip function number
					fpb.readShort();
				} else if (PtgTypes.isFuncVar(ptg)) {
					fpb.skip(1);
					// skip function number
					fpb.readShort();
				} else if (PtgTypes.isRef3d(ptg)) {
					fpb.readRef3d(ref);
					// Unlike validation, 3D references to other sheets are dropped instead of
					// ending the scan.
					if (sheetNum == ref.getFirstSheet() && sheetNum == ref.getLastSheet())
						range.add((DialogHost) ref.clone());
				} else if (PtgTypes.isArea3d(ptg)) {
					fpb.readArea3d(ref);
					if (sheetNum == ref.getFirstSheet() && sheetNum == ref.getLastSheet())
						range.add((DialogHost) ref.clone());
				} else if (PtgTypes.isUnion(ptg)) {
					int versionNumber = fpb.readUnsignedByte() + 1;
					int sizeofUnion = fpb.readShort() + 1;
					fpb.skip(4);
				} else if (PtgTypes.isName(ptg)) {
					DefinedName definedName = doc.getDefinedName(fpb.readShort() - 1); // one based
					if (definedName.getFormula() != null) {
						// the name resolves to a range, a 3D reference or a range list
						byte[] ptgz = definedName.getFormula();
						Object obj = doc.getCalcEngine().getReferenceResolver().resolve(ptgz, sheetNum);
						if (obj == null) {
							// A name the resolver cannot turn into a reference ends the scan with
							// what has been collected so far.
							return range;
						} else if (obj instanceof CcDocumentRowRange && !(obj instanceof CellRange)) {
							range.add((CcDocumentRowRange) obj);
						} else if (obj instanceof DialogHost) {
							DialogHost ref2 = (DialogHost) obj;
							int fromIndex = ref2.getFirstSheet();
							int toIndex = ref2.getLastSheet();
							if (sheetNum == fromIndex && sheetNum == toIndex)
								range.add((CcDocumentRowRange) obj);
						} else if (obj instanceof CellRange) {
							CellRange range2 = (CellRange) obj;
							int tmpsize = range2.size();
							if (range2.getSheet() != sheetNum) {
								// A range list on another sheet is skipped, and the scan carries
								// on with the next token.
								continue;
							} else {
								for (int i = 0; i < tmpsize; i++) {
									range.add(range2.get(i));
								}
							}
						}
					}
				} else if (PtgTypes.isNameX(ptg)) {
					int linkIndex = fpb.readShort();
					int nameIndex = fpb.readShort();
					SheetLink sheetLink = (SheetLink) doc.getSheetLinks().get(
							linkIndex);
					BookLink docProp = (BookLink) doc.getBookLinks().get(
							sheetLink.getBookIndex());
					if (docProp.isInternal()) {
						DefinedName definedName = doc.getDefinedName(nameIndex);
						if (definedName.getFormula() != null) {
							// the name resolves to a range, a 3D reference or a range list
							byte[] ptgz = definedName.getFormula();
							Object obj = doc.getCalcEngine().getReferenceResolver().resolve(ptgz, sheetNum);
							if (obj == null) {
								return range;
							} else if (obj instanceof CcDocumentRowRange) {
								range.add((CcDocumentRowRange) obj);
							} else if (obj instanceof DialogHost) {
								DialogHost ref2 = (DialogHost) obj;
								int fromIndex = ref2.getFirstSheet();
								int toIndex = ref2.getLastSheet();
								if (sheetNum == fromIndex && sheetNum == toIndex)
									range.add((CcDocumentRowRange) obj);
							} else if (obj instanceof CellRange) {
								CellRange range2 = (CellRange) obj;
								int tmpsize = range2.size();
								if (range2.getSheet() != sheetNum) {
									continue;
								} else {
									for (int i = 0; i < tmpsize; i++) {
										range.add(range2.get(i));
									}
								}
							}
						}
					}
				} else if (PtgTypes.isShortOperand(ptg)) {
					fpb.skip(2);
				} else if (PtgTypes.isRefErr(ptg)
						|| PtgTypes.isRef3dErr(ptg)
						|| PtgTypes.isAreaErr(ptg)
						|| PtgTypes.isArea3dErr(ptg)) {
					return range;
				} else if (PtgTypes.isTableRef(ptg)) {
					return range;

				} else if (PtgTypes.isActArea(ptg)) {
					// nothing to read
				} else if (ptg == PTG_PAREN) {
					// nothing to read
				} else if (PtgTypes.isSharedFormula(ptg)) {
					// recurse to shared formula
					int rangeRow = fpb.readInt();
					int rangeCol = fpb.readInt();
					SheetDocument sheet = (SheetDocument) doc.getSheet(sheetNum);
					FlaggedRangeFormula formula = (FlaggedRangeFormula) sheet.getFormulaRanges().getAt(rangeRow, rangeCol);
					byte[] sharedFormula;
					if (formula == null) {
						sharedFormula = ((PlainRangeFormula) sheet.getFormatRanges().getAt(rangeRow, rangeCol)).getFormula();
					} else {
						sharedFormula = formula.getFormula();
					}
					
					// recursive
					return collectPtgsWithOffset(doc, sharedFormula, sheetNum, rowOffset, colOffset);
				}
			}
		} catch (Exception e) {
			return range;
		}

		return range;
	}


	/**
	 * Collects the referenced cells and ranges of a formula per sheet.
	 * @param  doc    the document
	 * @param  ptgs  the parsed formula tokens
	 * @param sheetNum sheet number
	 * @return the non-empty ranges per sheet, or null if a function is
	 *         unknown, an error reference is found or parsing failed
	 */
	public static final CellRange[] collectSheetRanges(CalcDocument doc, byte[] ptgs, int sheetNum) {
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, ptgs);
		int maxlen = fpb.readShort() + 2;
		DialogHost ref = new DialogHost(); // reuse
		try {
			// One list per sheet, indexed by sheet number. A 3D reference or name reaching past
			// the sheet count throws, and the method returns null.
			CellRange[] cellRanges = new CellRange[doc.getSheetCount()];
			for (int qi = 0, qilen = doc.getSheetCount(); qi < qilen; qi++) {
				cellRanges[qi] = new CellRange();
				cellRanges[qi].setSheet(qi);
			}
			while (fpb.getPosition() < maxlen) {
				byte ptg = fpb.readByte();
				if (PtgTypes.isConstant(ptg)) {
					skipPtgOperand(fpb, ptg);
				} else if (ptg == PTG_ATTR) {
					skipAttrToken(fpb);
				} else if (PtgTypes.isRef(ptg)) {
					int startRow = fpb.readInt();
					int startCol = fpb.readInt();
					cellRanges[sheetNum].addCell(startRow, startCol);
				} else if (PtgTypes.isArea(ptg)) {
					int startRow = fpb.readInt();
					int endRow = fpb.readInt();
					int startCol = fpb.readInt();
					int endCol = fpb.readInt();
					cellRanges[sheetNum].addArea(startRow, startCol, endRow, endCol);
				} else if (PtgTypes.isFunc(ptg)) {
					if (FunctionTable.getFunction(fpb.readShort()) == null) {
						return null;
					}
				} else if (PtgTypes.isFuncVar(ptg)) {
					fpb.skip(1);
					int funcNum = fpb.readShort();
					// Number 255 takes its function from a preceding external name and is accepted
					// here without lookup.
					if (funcNum != 255 && FunctionTable.getFunction(funcNum) == null) {
						return null;
					}
				} else if (PtgTypes.isRef3d(ptg)) {
					fpb.readRef3d(ref);
					int firstSheet = ref.getFirstSheet();
					int lastSheet = ref.getLastSheet();
					for (int qi = firstSheet; qi <= lastSheet; qi++) {
						cellRanges[qi].addCell(ref.getFirstRow(), ref.getFirstCol());
					}
				} else if (PtgTypes.isArea3d(ptg)) {
					fpb.readArea3d(ref);
					int firstSheet = ref.getFirstSheet();
					int lastSheet = ref.getLastSheet();
					for (int qi = firstSheet; qi <= lastSheet; qi++) {
						cellRanges[qi].addArea(ref.getFirstRow(), ref.getFirstCol(),
								ref.getLastRow(), ref.getLastCol());
					}
				} else if (PtgTypes.isUnion(ptg)) {
					int versionNumber = fpb.readUnsignedByte() + 1;
					int sizeofUnion = fpb.readShort() + 1;
					fpb.skip(4);
				} else if (PtgTypes.isName(ptg)) {
					DefinedName definedName = doc.getDefinedName(fpb.readShort() - 1); // one based
					if (definedName.getFormula() != null) {
						byte[] ptgz = definedName.getFormula();
						Object obj = doc.getCalcEngine().getReferenceResolver().resolve(ptgz, sheetNum);
						if (obj == null) {
							return null;
						} else if (obj instanceof CcDocumentRowRange) {
							cellRanges[sheetNum].add((CcDocumentRowRange) obj);
						} else if (obj instanceof DialogHost) {
							DialogHost ref2 = (DialogHost) obj;
							int fromSheet = ref2.getFirstSheet();
							int toSheet = ref2.getLastSheet();
							for (int qi = fromSheet; qi <= toSheet; qi++) {
								cellRanges[qi].add((CcDocumentRowRange) obj);
							}
						} else if (obj instanceof CellRange) {
							CellRange ra = (CellRange) obj;
							int raRangeCount = ra.size();
							int raSheet = ra.getSheet();
							for (int i = 0; i < raRangeCount; i++) {
								// Range lists are filed under their own sheet, not under sheetNum.
								cellRanges[raSheet].add(ra.get(i));
							}
						}
					}
				} else if (PtgTypes.isNameX(ptg)) {
					int linkIndex = fpb.readShort();
					int nameIndex = fpb.readShort();
					SheetLink sheetLink = (SheetLink) doc.getSheetLinks().get(linkIndex);
					// An external name is accepted only if a function of that name exists.
					if (((BookLink) doc.getBookLinks().get(sheetLink.getBookIndex())).isInternal()) {
						DefinedName definedName = doc.getDefinedName(nameIndex);
						if (definedName.getFormula() != null) {
							byte[] ptgz = definedName.getFormula();
							Object obj = doc.getCalcEngine().getReferenceResolver().resolve(ptgz, sheetNum);
							if (obj == null) {
								return null;
							} else if (obj instanceof CcDocumentRowRange) {
								cellRanges[sheetNum].add((CcDocumentRowRange) obj);
							} else if (obj instanceof DialogHost) {
								DialogHost ref2 = (DialogHost) obj;
								int fromSheet = ref2.getFirstSheet();
								int toSheet = ref2.getLastSheet();
								for (int qi = fromSheet; qi <= toSheet; qi++) {
									cellRanges[qi].add((CcDocumentRowRange) obj);
								}
							} else if (obj instanceof CellRange) {
								CellRange ra = (CellRange) obj;
								int raRangeCount = ra.size();
								int raSheet = ra.getSheet();
								for (int i = 0; i < raRangeCount; i++) {
									cellRanges[raSheet].add(ra.get(i));
								}
							}
						}
					} else if (FunctionTable.getFunction(doc.getLinkedName(linkIndex, nameIndex).getName()) == null) {
						return null;
					}
				} else if (PtgTypes.isShortOperand(ptg)) {
					fpb.skip(2);
				} else if (PtgTypes.isRefErr(ptg)
						|| PtgTypes.isRef3dErr(ptg)
						|| PtgTypes.isAreaErr(ptg)
						|| PtgTypes.isArea3dErr(ptg)) {
					return null;
				} else if (PtgTypes.isTableRef(ptg)) {
					return null;
				} else if (PtgTypes.isActArea(ptg) || ptg != PTG_PAREN) {
				}
			}

			// Only sheets with at least one range are returned, in sheet order. With three sheets
			// and references on sheets 0 and 2, the result has two entries. A formula without
			// references gives an empty array, not null.
			int QbCount = 0;
			for (int qi = 0, qilen = cellRanges.length; qi < qilen; qi++) {
				if (cellRanges[qi].size() > 0) {
					++QbCount;
				}
			}
			CellRange[] QbArray = new CellRange[QbCount];
			for (int qi = 0, b = 0, qilen = cellRanges.length; qi < qilen; qi++) {
				if (cellRanges[qi].size() > 0) {
					QbArray[b++] = cellRanges[qi];
				}
			}
			return QbArray;
		} catch (Exception e) {
			return null;
		}
	}

	

	/**
	 * The parser routine. This method parses the token sequence <em>ptgs</em>
	 * for cell references, ranges, defined names and functions and returns
	 * them together with <em>sheet</em> as a CellChange.
	 * 
	 * @param  doc     the document
	 * @param  ptgs    the parsed formula tokens
	 * @param  sheet   sheetEditor holder
	 * @param  sheetNum sheet number
	 * @return CellChange, or null if the formula cannot be handled
	 */
	public static final CellChange parseFormula(CalcDocument doc, byte[] ptgs, SheetEditor sheet, int sheetNum) {
		
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, ptgs);
		int maxlen = fpb.readShort() + 2;
		// cascadeList and cascadeRangeList grow together, one entry per name token, so index i of
		// one matches index i of the other. The range entry is null when the name has no formula.
		ArrayList cascadeList = null;
		ArrayList cascadeRangeList = null;
		boolean volatileFunc = false;
		boolean dependentFunc = false;
		// set when the last function found is not dependent
		int lastIndependent = 0;
		boolean isVolatileArea = false;
		FormulaStack stack = null;
		try {
			cascadeList = new ArrayList(1);
			cascadeRangeList = new ArrayList(1);
			CellRange[] cellRanges = new CellRange[doc.getSheetCount()];
			stack = new FormulaStack();
			
			// init cell ranges array
			for (int qi = 0, qilen = doc.getSheetCount(); qi < qilen; qi++) {
				cellRanges[qi] = new CellRange();
				cellRanges[qi].setSheet(qi);
			}
			while (fpb.getPosition() < maxlen) {
				byte ptg = fpb.readByte();
				if (PtgTypes.isConstant(ptg)) {
					skipPtgOperand(fpb, ptg);
				} else if (ptg == PTG_ATTR) {
					skipAttrToken(fpb);
				} else if (PtgTypes.isRef(ptg)) {
					int startRow = fpb.readInt();
					int startCol = fpb.readInt();
					cellRanges[sheetNum].addCell(startRow,
							startCol);
				} else if (PtgTypes.isArea(ptg)) {
					int startRow = fpb.readInt();
					int endRow = fpb.readInt();
					int startCol = fpb.readInt();
					int endCol = fpb.readInt();
					cellRanges[sheetNum].addArea(startRow,
							startCol, endRow, endCol);
				} else if (PtgTypes.isFunc(ptg)) {
					int funcNum = fpb.readShort();
					
					AbstractFunction tableFunction = FunctionTable.getFunction(funcNum);

					if (tableFunction == null) {
						return null;
					}
					// Each function token overwrites these flags, so the result reflects only the
					// last function in the token stream.
					lastIndependent = !tableFunction.isDependent() ? 1 : 0;
					dependentFunc = tableFunction.isDependent();
					volatileFunc = tableFunction.isVolatile();
				} else if (PtgTypes.isFuncVar(ptg)) {
					// skip Param byte
					fpb.skip(1);
					// get funcNum
					int funcNum = fpb.readShort();
					AbstractFunction tableFunction;
					// Number 255 calls the function pushed by the preceding external name; each
					// such name feeds exactly one call.
					if (funcNum == 255) {
						// function pushed by a preceding external name
						tableFunction = (AbstractFunction) stack.pop();
					} else {
						tableFunction = FunctionTable.getFunction(funcNum);
					}
					if (tableFunction == null) {
						return null;
					}
					lastIndependent = !tableFunction.isDependent() ? 1 : 0;
					dependentFunc = tableFunction.isDependent();
					volatileFunc = tableFunction.isVolatile();
				} else if (PtgTypes.isRef3d(ptg)) {
					int xtindex = fpb.readShort();
					SheetLink sheetLink = (SheetLink) doc
							.getSheetLinks().get(xtindex);
					BookLink docProp = (BookLink) doc
							.getBookLinks().get(sheetLink.getBookIndex());
					// Set once any 3D token's book link is volatile, and never cleared.
					if (docProp.isVolatile())
						isVolatileArea = true;
					int firstSheet = fpb.readShort();
					int lastSheet = fpb.readShort();
					int fromRow = fpb.readInt();
					int toRow = fpb.readInt();
					for (int qi = firstSheet; qi <= lastSheet; qi++) {
						cellRanges[qi].addCell(fromRow,
								toRow);
					}
				} else if (PtgTypes.isArea3d(ptg)) {
					int xtindex = fpb.readShort();
					SheetLink sheetLink = (SheetLink) doc
							.getSheetLinks().get(xtindex);
					BookLink docProp = (BookLink) doc
							.getBookLinks().get(sheetLink.getBookIndex());
					if (docProp.isVolatile())
						isVolatileArea = true;
					int firstSheet = fpb.readShort();
					int lastSheet = fpb.readShort();
					int fromRow = fpb.readInt();
					int toRow = fpb.readInt();
					int fromCol = fpb.readInt();
					int toCol = fpb.readInt();
					for (int qi = firstSheet; qi <= lastSheet; qi++) {
						cellRanges[qi].addArea(fromRow,
								fromCol, toRow, toCol);
					}
				} else if (PtgTypes.isUnion(ptg)) {
					int versionNumber = fpb.readUnsignedByte() + 1;
					int sizeofUnion = fpb.readShort() + 1;
					fpb.skip(4);
				} else if (PtgTypes.isName(ptg)) {
					SheetObjectList cob = (SheetObjectList) doc
							.getDefinedName(fpb.readShort() - 1); // one based
					CellRange cells = null;
					if (cob.getFormula() != null) {
						// the name resolves to a range, a 3D reference or a range list
						byte[] ptgz = cob.getFormula();
						Object obj = doc.getCalcEngine().getReferenceResolver().resolve(ptgz, sheetNum);
						if (obj == null) {
							return null;
						} else if (obj instanceof DialogHost) {
							DialogHost ref2 = (DialogHost) obj;
							int fromSheet = ref2.getFirstSheet();
							// A 3D result from a name is stored under its first sheet only.
							cells = new CellRange(
									fromSheet, ref2);
						} else if (obj instanceof CcDocumentRowRange) {
							cells = new CellRange(
									sheetNum,
									(CcDocumentRowRange) obj);
						} else if (obj instanceof CellRange) {
							cells = (CellRange) obj;
						}
					}
					cascadeList.add(cob);
					cascadeRangeList.add(cells);
				} else if (PtgTypes.isNameX(ptg)) {
					int linkIndex = fpb.readShort();
					int nameIndex = fpb.readShort();
					LinkedName linkedName = doc.getLinkedName(linkIndex, nameIndex);
					SheetLink sheetLink = (SheetLink) doc.getSheetLinks().get(
							linkIndex);
					BookLink docProp = (BookLink) doc.getBookLinks().get(
							sheetLink.getBookIndex());
					if (docProp.isInternal()) {
						DefinedName definedName = doc.getDefinedName(nameIndex - 1);
						if (definedName.getFormula() != null) {
							byte[] ptgz = definedName.getFormula();
							Object obj = doc.getCalcEngine().getReferenceResolver().resolve(ptgz, sheetNum);
							if (obj == null) {
								return null;
							} else if (obj instanceof CcDocumentRowRange) {
							    cellRanges[sheetNum]
										.add((CcDocumentRowRange) obj);
							} else if (obj instanceof DialogHost) {
								DialogHost ref2 = (DialogHost) obj;
								int fromSheet = ref2.getFirstSheet();
								int toSheet = ref2.getLastSheet();
								for (int qi = fromSheet; qi <= toSheet; qi++) {
									cellRanges[qi]
											.add((CcDocumentRowRange) obj);
								}
							} else if (obj instanceof CellRange) {
								CellRange ra = (CellRange) obj;
								int raRangeCount = ra.size();
								int raSheet = ra.getSheet();
								for (int i = 0; i < raRangeCount; i++) {
									cellRanges[raSheet]
											.add(ra.get(i));
								}
							}
						}
					} else {
						// external name: remember the function for a following user function call
						AbstractFunction tableFunction = FunctionTable.getFunction(linkedName.getName());
						if (tableFunction == null) {
							return null;
						}
						// Kept for the next variable function token with number 255, which pops
						// it.
						stack.push(tableFunction);
					}

				} else if (PtgTypes.isShortOperand(ptg)) {
					fpb.skip(2);
				} else if (PtgTypes.isRefErr(ptg)
						|| PtgTypes.isRef3dErr(ptg)
						|| PtgTypes.isAreaErr(ptg)
						|| PtgTypes.isArea3dErr(ptg)) {
					return null;
				} else if (PtgTypes.isTableRef(ptg)) {
					return null;
				} else {
					// Unhandled ids from 1 to 27 pass silently. Others are printed only when
					// DebugFlags.DEBUG is set. No operand is skipped for them.
					if(DebugFlags.DEBUG) {
						if(1 > ptg || 27 < ptg) {
						    System.out.println("not implemented =>"+Integer.toHexString(ptg));
					    }
					}
				}
			}

			int QbCount = 0;
			for (int qi = 0, qilen = cellRanges.length; qi < qilen; qi++) {
				if (cellRanges[qi].size() > 0) {
					++QbCount;
				}
			}
			CellRange[] QbArray = new CellRange[QbCount];
			for (int qi = 0, b = 0, qilen = cellRanges.length; qi < qilen; qi++) {
				if (cellRanges[qi].size() > 0) {
					QbArray[b++] = cellRanges[qi];
				}
			}

			int cascadeListSize = cascadeList.size();
			SheetObjectList[] cascadeArrayFormulaPointer = new SheetObjectList[cascadeListSize];
			for (int qi = 0; qi < cascadeListSize; qi++) {
				cascadeArrayFormulaPointer[qi] = (SheetObjectList) cascadeList
						.get(qi);
			}
			int cascadeRangeListSize = cascadeRangeList.size();
			CellRange[] cascadeRanges = new CellRange[cascadeRangeListSize];
			for (int qi = 0; qi < cascadeRangeListSize; qi++) {
				cascadeRanges[qi] = (CellRange) cascadeRangeList
						.get(qi);
			}
			if (lastIndependent != 0) {
				dependentFunc = false;
			}
			CellChange ch = new CellChange(
					QbArray, cascadeArrayFormulaPointer,
					cascadeRanges, sheet, volatileFunc,
					dependentFunc, isVolatileArea);
			return ch;
		} catch (Exception e) {
			// Any failure, including an unknown function or name, yields null rather than a
			// partial change.
			return null;
		}
	}
	
	/**
	 * Not recursive. Checks whether a 3D reference points to a volatile link.
	 * @param book the book
	 * @param ptgs the parsed formula tokens
	 * @return true if volatile
	 */
	public static boolean referencesVolatile(CalcBook book, byte[]ptgs) {
		// There is no exception handling: a malformed formula or a bad link index throws to the
		// caller. Names are not followed, so a volatile link reached only through a name is not
		// seen.
		FormulaParseBuffer fpb = new FormulaParseBuffer(book, ptgs);
		int maxlen = fpb.readShort() + 2;
		while (fpb.getPosition() < maxlen) {
			byte ptg = fpb.readByte();
			if (PtgTypes.isConstant(ptg)) {
				skipPtgOperand(fpb, ptg);
			} else if (ptg == PTG_ATTR) {
				skipAttrToken(fpb);
			} else if (PtgTypes.isRef(ptg)) {
				fpb.skip(8);
			} else if (PtgTypes.isRefErr(ptg)) {
				fpb.skip(8);
			} else if (PtgTypes.isArea(ptg)) {
				fpb.skip(16); // 4 * 4 = 16
			} else if (PtgTypes.isAreaErr(ptg)) {
				fpb.skip(16);
			} else if (PtgTypes.isFunc(ptg)) {
				// skip function number
				fpb.readShort();
			} else if (PtgTypes.isFuncVar(ptg)) {
				fpb.skip(1);
				// skip function number
				fpb.readShort();
			} else if (PtgTypes.isRef3d(ptg)) {
				int index = fpb.readShort();
				SheetLink sheetLink = (SheetLink) book.getSheetLinks().get(index);
				BookLink doc_prop = (BookLink) book.getBookLinks().get(sheetLink.getBookIndex());
				// Returns at the first volatile link, and the remaining tokens are not read.
				if (doc_prop.isVolatile()) {
					return true;
				} else {
					fpb.readInt();
					fpb.readInt();
				}
			} else if (PtgTypes.isArea3d(ptg)) {
				int index = fpb.readShort();
				SheetLink sheetLink = (SheetLink) book.getSheetLinks().get(index);
				BookLink doc_prop = (BookLink) book.getBookLinks().get(sheetLink.getBookIndex());
				if (doc_prop.isVolatile()) {
					return true;
				} else {
					fpb.readInt();
					fpb.readInt();
					fpb.readInt();
					fpb.readInt();
				}
			} else if (PtgTypes.isUnion(ptg)) {
				int versionNumber = fpb.readUnsignedByte() + 1;
				int sizeofUnion = fpb.readShort() + 1;
				fpb.skip(4);
			} else if (PtgTypes.isName(ptg)) {
				fpb.readShort(); // name index

			} else if (PtgTypes.isNameX(ptg)) {
				fpb.readShort(); // link index
				fpb.readShort(); // name index
			} else if (PtgTypes.isShortOperand(ptg)) {
				fpb.skip(2);
			} else if (PtgTypes.isRef3dErr(ptg)) {
				// Error 3D tokens carry a two-byte link index before the reference, so they skip 2
				// + 8 and 2 + 16 bytes.
				fpb.skip(10);
			} else if (PtgTypes.isArea3dErr(ptg)) {
				fpb.skip(18);
			} else if (PtgTypes.isTableRef(ptg)) {
				fpb.skip(2);
			} else {
				if(DebugFlags.DEBUG) {
					if(1 > ptg || 27 < ptg) {
					    System.out.println("not implemented =>"+Integer.toHexString(ptg));
				    }
				}
			}
		}
		return false;
	}
	
	
	/** 
	 * Encodes a range list as formula tokens: a single range as a defined
	 * name or reference followed by a sum attribute, several ranges as a
	 * list token.
	 * @param doc the document
	 * @param area the ranges
	 * @return the formula tokens
	 */
	public static final byte[] encodePtgs(CalcDocument doc, CellRange area) {
		// Tokens are built in this buffer and copied into an array of exact size at the end.
		int sz = 128; // we will shrink it later
		
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, sz);
	
		// Two bytes are reserved for the length, which is written once the size is known.
		fpb.skip(2); // length is written at the end
		
		int n = area.size();
		if (n == 1) {
			CcDocumentRowRange ccRange = area.get(0);
			// A single range that equals a defined name on the current sheet is written as a name
			// token instead of a reference.
			int rangeIndex = doc.indexOfName(doc.getCurrentSheet(), ccRange);
			if (rangeIndex != -1) {
				// one based index of the defined name
				fpb.writeByte(PTG_NAME);
				// Written one based, matching the minus one applied when name tokens are read.
				fpb.writeShort((short)(rangeIndex+1));
			} else {
				fpb.writeReference((byte) 0, ccRange);
			}
		} else {
			for (int qi = 0; qi < n; qi++) {
				fpb.writeReference((byte) 0, area.get(qi));
			}
		}
		
		// A single range ends with attribute 25, subtype 16 and a zero operand, which are the four
		// bytes isSumFormula checks. Several ranges end with token 34 carrying the count as one
		// byte, so only counts up to 255 are kept intact.
		if (n == 1) {
			fpb.writeByte(PTG_ATTR);
			fpb.writeByte(ATTR_SUM);
			fpb.writeShort((short)0);
		} else {
			fpb.writeByte(PTG_FUNCVAR);
			fpb.writeByte((byte)n);
			fpb.writeShort((short)4);
		}
		
		// shrink and set 'Ptgs-Length'
		
		short len = (short) fpb.getPosition();
		fpb.setPosition(0);
		fpb.writeShort((short)(len-2));
		
		byte tmp[] = new byte[len];
		System.arraycopy(fpb.getBuffer(), 0, tmp, 0, len);
		return tmp;
	}
	
	/**
	 * return true if the formula ends with a Sum
	 * @param doc the document
	 * @param ptgs the parsed formula tokens
	 * @return true if the formula ends with a Sum
	 */
	public static final boolean isSumFormula(CalcDocument doc, byte[] ptgs) {
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, ptgs);
		// The final token is read from the last four bytes. It is either attribute 25 with its
		// subtype and a two-byte operand, or a variable function token with its parameter byte and
		// function number.
		fpb.setPosition((fpb.readShort() + 2) - 4);
		byte ptg = fpb.readByte(); // byte
		if (ptg == PTG_ATTR) {
			if (fpb.readByte() == ATTR_SUM) {
				return true;
			}
		} else if (PtgTypes.isFuncVar(ptg)) {
			// skip Param byte
			fpb.skip(1);
			// get funcNum
			int funcNum = fpb.readShort();
			if (funcNum == 4) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Names the last function from the final four bytes, or returns null. Attribute subtypes 2, 4
	 * and 16 map to IF, CHOOSE and SUM. Otherwise the function number indexes the FunctionCatalog
	 * entries, and column 0 is returned.
	 */
	public static final String getFunctionName(CalcDocument doc, byte[] ptgs) {
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, ptgs);
		fpb.setPosition((fpb.readShort() + 2) - 4);
		byte ptg = fpb.readByte(); // byte
		byte ptg2 = fpb.readByte(); // byte
		if (ptg == PTG_ATTR) {
			switch(fpb.readByte()) {
			case 2: return "IF";
			case 4: return "CHOOSE";
			case 16: return "SUM";
			default:
				break;
			}
		} else if (PtgTypes.isFuncVar(ptg) || PtgTypes.isFunc(ptg2)) {
			return FunctionCatalog.getEntries()[fpb.readShort()][0].toString();
		}
		return null;
	}
	
	/**
	 * These widths must match the inline skips in the validate and collect scans; a wrong width
	 * shifts every following token.
	 */
	private static void skipPtgOperand(FormulaParseBuffer fpb, byte ptg) {
		if (ptg == PTG_STR) {
			fpb.skip(fpb.readUnsignedByte());
		} else if (ptg == PTG_ERR
				|| ptg == PTG_BOOL) {
			fpb.skip(1);
		} else if (ptg == PTG_INT) {
			fpb.skip(2);
		} else if (ptg == PTG_NUM) {
			fpb.skip(8);
		}
	}
	
	/**
	 * Token 25: subtype 4 skips count + 1 two-byte entries after its count short; other subtypes
	 * skip two bytes.
	 */
	private static void skipAttrToken(FormulaParseBuffer fpb) {
		if (fpb.readByte() == ATTR_CHOOSE) {
			fpb.skip((fpb.readShort() + 1) * 2);
		} else {
			fpb.skip(2);
		}
	}
	
	/**
	 * Return true if the formula ends with a call of function number 344.
	 * @param doc the document.
	 * @param ptgs the formula parse array.
	 * @return true if the formula ends with function number 344.
	 */
	public static final boolean isTypeMarkerFormula(CalcDocument doc, byte[] ptgs) {
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, ptgs);
		// Same four-byte final token layout as in isSumFormula.
		fpb.setPosition((fpb.readShort() + 2) - 4);
		byte ptg = fpb.readByte(); // byte
		if (PtgTypes.isFuncVar(ptg)) {
			fpb.skip(1); // skip Param byte
			// get funcNum
			int funcNum = fpb.readShort();
			if (funcNum == 344) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True if the formula has length 5 and starts with token 1.
	 * @param doc the document
	 * @param ptgs the formula parse array.
	 * @return true if it is.
	 */
	public static final boolean isPointFormula(CalcDocument doc, byte[] ptgs) {
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, ptgs);
		// A length of 5 covers exactly the id byte 1 and two shorts, x then y, as extractPoint
		// reads them; the whole array is 7 bytes.
		if (fpb.readShort() == 5 && fpb.readByte() == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Extracts the point stored in a ptg array into 'point'.
	 * @param doc the document
	 * @param point receives the point
	 * @param cFormula the formula parse array
	 * @return true if the point was extracted.
	 * @throws IllegalArgumentException when point is null.
	 */
	public static final boolean extractPoint(CalcDocument doc, Point point, byte[] cFormula) {
		// Checked before parsing, so a null point fails even for formulas that are not point
		// formulas. On false, the point is left unchanged.
		if(point == null) {
			throw new IllegalArgumentException("point must be a not null!");
		}
		
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, cFormula);
		if (fpb.readShort() == 5 && fpb.readByte() == 1) {
			point.x = fpb.readShort();
			point.y = fpb.readShort();
			return true;
		}
		return false;
	}
	
	/**
	 * Fast check for simple formula type.
	 * No recursive check for shared, and so on.
	 * @param doc the document
	 * @param cFormula the formula parse array.
	 * @return See the constants. Not all recognized.
	 */
	public static final int classifyFormula(CalcDocument doc, byte[] cFormula) {
		// The result is decided as soon as a token conflicts with the kind seen so far. An empty
		// formula gives KIND_NONE.
		FormulaParseBuffer fpb = new FormulaParseBuffer(doc, cFormula);
		int maxlen = fpb.readShort() + 2;
		int kind = KIND_NONE;
		boolean first = true;
		while (fpb.getPosition() < maxlen) {
			byte ptg = fpb.readByte();
			if (PtgTypes.isConstant(ptg)) {
				if (ptg == PTG_STR) {
					// check if it is a user defined name
					int size = fpb.readUnsignedByte();
					String name = fpb.readString(size);
					// String constants are compared with the names listed for the active view.
					List list = NameBox.listNames(CalcViewRegistry.getActive());
					for (int i = 0; i < list.size(); i++) {
						if (((String) list.get(i)).equals(name)) {
							if (kind != KIND_NONE)
								return KIND_NONE;
							else
								kind = KIND_TWO;
						}
					}
					if (kind == KIND_NONE)
						kind = KIND_ONE;
					else
						return KIND_NONE;
				}
			} else if (ptg == PTG_ATTR) {
				if (fpb.readByte() == ATTR_CHOOSE) {
					fpb.skip((fpb.readShort() + 1) * 2);
				} else {
					fpb.skip(2);
				}
				// Array tokens always reject the formula, after their operand is skipped.
				return KIND_NONE;
			} else if (PtgTypes.isRef(ptg)) {
				int   startRow = fpb.readInt();
				int   startCol = fpb.readInt();
				// Cell and area references of any kind may be combined and still give KIND_ZERO. A
				// reference after a constant or a union gives KIND_NONE.
				if (kind == KIND_ZERO || kind == KIND_NONE)
					kind = KIND_ZERO;
				else
					return KIND_NONE;
			} else if (PtgTypes.isArea(ptg)) {
				int   startRow = fpb.readInt();
				int   endRow = fpb.readInt();
				int   startCol = fpb.readInt();
				int   endCol = fpb.readInt();
				if (kind == KIND_ZERO || kind == KIND_NONE)
					kind = KIND_ZERO;
				else
					return KIND_NONE;
			} else if (PtgTypes.isRef3d(ptg)) {
				int  xtindex = fpb.readShort();
				int  startRow = fpb.readInt();
				int  endRow = fpb.readInt();
				if (kind == KIND_ZERO || kind == KIND_NONE)
					kind = KIND_ZERO;
				else
					return KIND_NONE;
			} else if (PtgTypes.isArea3d(ptg)) {
				int  xtindex  = fpb.readShort();
				int  startRow = fpb.readInt();
				int  startCol = fpb.readInt();
				int  endRow   = fpb.readInt();
				int  endCol   = fpb.readInt();
				if (kind == KIND_ZERO || kind == KIND_NONE)
					kind = KIND_ZERO;
				else
					return KIND_NONE;
			} else if (PtgTypes.isFunc(ptg)) {
				// no function allowed
				return KIND_NONE;
			} else if (PtgTypes.isFuncVar(ptg)) {
				return KIND_NONE;
			} else if (PtgTypes.isOperator(ptg)) {
				// Operator ids up to 8 reject the formula. Any higher operator ends the scan, with
				// KIND_ONE only when the kind so far is KIND_ONE or none has been set.
				if (ptg <= 8) {
					return KIND_NONE;
				}
				if (kind == KIND_ONE || kind == KIND_NONE)
					return KIND_ONE;
				else
					return KIND_NONE;
			} else if (PtgTypes.isUnion(ptg)) {
				int versionNumber = fpb.readUnsignedByte() + 1;
				int sizeofUnion = fpb.readShort() + 1;
				fpb.skip(4);
				if (kind == KIND_THREE || kind == KIND_NONE)
					kind = KIND_THREE;
				else
					return KIND_NONE;
			} else if (first) {
				// An unrecognized id as the first token classifies the formula as KIND_ONE; later
				// unrecognized tokens are ignored.
				return KIND_ONE;
			}
			first = false;
		}
		return kind;
	}
	
	
}
