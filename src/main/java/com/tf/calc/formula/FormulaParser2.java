/*
 * Walks formula token streams with FormulaStream, either to collect the cells each formula
 * references or to rewrite tokens in place. parseRefs and parseFormula both start with one empty
 * CellRange per sheet, add cells and areas as reference ptgs are read, evaluate defined names
 * through a FormulaEvaluator, and at the end keep only the sheets that received something.
 * parseFormula also gathers name objects, function flags and references behind array or shared
 * formulas into a CellChange, and mergeFormulas concatenates several such results. buildFormula
 * writes a token stream for a CellRange, isRefPlaceholder and isOffsetPtg inspect the last four
 * bytes of a stream, and shiftRefs turns relative reference ptgs into ordinary ones. The fields
 * range and prevRange are scratch objects shared by every call on an instance, so concurrent calls
 * on one instance would overwrite each other's state.
 */
package com.tf.calc.formula;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.SheetEditor;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.edit.CellChange;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.ExternBook;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccdoc.NameDefinition;
import com.tf.ccdoc.Range3D;
import com.tf.ccfilter.ptgs.PtgCodes;
import com.tf.ccfilter.ptgs.PtgTypes;
import com.tf.ccformula.FormulaStream;
import com.tf.common.debug.DebugFlags;

import java.util.ArrayList;

/**
 * 解析公式的 ptg 序列：收集其參考範圍、產生陣列公式的 ptg，以及轉換相對參考。
 */
public class FormulaParser2 implements PtgCodes {
  /**
   * Built in the constructor and only handed out by getParser; none of the parsing methods below
   * use it.
   */
  private FormulaParser parser;
  private TableTable tableTable;
  /**
   * parseFormula evaluates defined names through this evaluator, while parseRefs goes through
   * doc.getFormulaParser() instead.
   */
  private FormulaEvaluator evaluator;
  private CalcDocument doc;
  /**
   * Scratch object that reference ptgs are decoded into; parseFormula also reads its sheet span
   * and cell extent when the 0x11 token arrives.
   */
  private transient Range3D range = new Range3D();
  /**
   * Copy of range taken before each token other than 0x11, so when 0x11 is reached the last two
   * references read are both available for comparison.
   */
  private transient Range3D prevRange = new Range3D();

  public FormulaParser2(CalcDocument doc) {
    parser = new FormulaParser(doc);
    tableTable = new TableTable(doc);
    evaluator = new FormulaEvaluator(doc);
    this.doc = doc;
  }

  public final FormulaParser getParser() {
    return parser;
  }

  public final com.tf.calc.formula.TableTable getTableTable() {
    return tableTable;
  }

  public final FormulaEvaluator getEvaluator() {
    return evaluator;
  }

  /**
   * High bit of a 32-bit coordinate field; the shared-formula branch of parseFormula masks each
   * field with 0x80000000 and compares the result with this value to tell relative fields from
   * absolute ones.
   */
  private static final int RELATIVE_FLAG = 0x80000000;

  /**
   * 收集公式所參考的各工作表範圍。
   */
  public final CellRange[] parseRefs(byte[] data, int idx) {
    // The first short is the token length without itself, so adding 2 gives the end offset; for
    // example a stored 10 means tokens occupy bytes 2 to 11 and the loop stops at 12.
    FormulaStream input = new FormulaStream(doc, data);
    int limit = input.readShort() + 2;
    try {
      // One accumulator per sheet, indexed by sheet number, so 3D references and names can add to
      // any sheet; idx must be a valid sheet index or the later array access fails.
      CellRange[] ranges = new CellRange[doc.getSheetCount()];
      for (int i = 0, len = ranges.length; i < len; i++) {
        ranges[i] = new CellRange();
        ranges[i].setSheet(i);
      }
      // Every branch must consume exactly the payload of its ptg, because a wrong skip shifts
      // every later read onto the wrong bytes.
      while (input.getPosition() < limit) {
        byte ptg = input.readByte();
        if (PtgTypes.isConstant(ptg)) {
          // 0x17 is followed by a length byte and that many bytes; 0x1C and 0x1D carry one byte,
          // 0x1E two and 0x1F eight; other constants carry no payload here.
          if (ptg == 0x17) {
            input.skip(input.readUnsignedByte());
          } else if (ptg == 0x1C || ptg == 0x1D) {
            input.skip(1);
          } else if (ptg == 0x1E) {
            input.skip(2);
          } else if (ptg == 0x1F) {
            input.skip(8);
          }
        } else if (ptg == 0x19) {
          // A sub-type byte of 0x04 is followed by a short n and (n + 1) * 2 more bytes, so n = 3
          // skips 8 bytes; any other sub-type skips 2 bytes.
          if (input.readByte() == 0x04) {
            input.skip((input.readShort() + 1) * 2);
          } else {
            input.skip(2);
          }
        } else if (PtgTypes.isRef(ptg)) {
          // Plain references carry no sheet, so they are recorded on the sheet given by idx.
          input.readRef(range);
          ranges[idx].addCell(range.getFirstRow(), range.getFirstCol());
        } else if (PtgTypes.isArea(ptg)) {
          input.readArea(range);
          ranges[idx].addArea(range.getFirstRow(), range.getFirstCol(), range.getLastRow(), range.getLastCol());
        } else if (PtgTypes.isFunc(ptg)) {
          int funcID = input.readShort();
          AbstractFunction func = null;
          try {
            FunctionTable.getFunctionName(funcID);
          } catch (Exception e) {
          }
        } else if (PtgTypes.isFuncVar(ptg)) {
          input.skip(1);
          int idCombine = input.readShort();
          AbstractFunction func = null;
          if (idCombine != 255) {
            try {
              FunctionTable.getFunctionName(idCombine);
            } catch (Exception e) {
            }
          }
        } else if (PtgTypes.isRef3d(ptg)) {
          input.readRef3d(range);
          // A 3D reference is added to every sheet in its span, inclusive at both ends; sheets 1
          // to 3 each get the same cell in ranges[1], ranges[2] and ranges[3].
          for (int i = range.getFirstSheet(), endRow = range.getLastSheet(); i <= endRow; i++) {
            ranges[i].addCell(range.getFirstRow(), range.getFirstCol());
          }
        } else if (PtgTypes.isArea3d(ptg)) {
          input.readArea3d(range);
          for (int i = range.getFirstSheet(), endRow = range.getLastSheet(); i <= endRow; i++) {
            ranges[i].addArea(range.getFirstRow(), range.getFirstCol(), range.getLastRow(), range.getLastCol());
          }
        } else if (PtgTypes.isArray(ptg)) {
          // Consumes seven payload bytes in all, the same size shiftRefs skips for this ptg.
          int x = input.readUnsignedByte() + 1;
          int y = input.readShort() + 1;
          input.skip(4);
        } else if (PtgTypes.isName(ptg)) {
          int nameIndex = input.readShort();
          // The stored name index is 1-based, hence the minus one before the lookup.
          NameDefinition nameDef = doc.getNameDefinition(nameIndex - 1);
          if (nameDef.getFormulaData() != null) {
            byte[] byteArray = nameDef.getFormulaData();
            // The name's own formula is evaluated in the context of sheet idx; a null result
            // abandons the whole parse and returns null.
            Object rangeObj = doc.getFormulaParser().getEvaluator().evaluateAt(byteArray, idx);
            if (rangeObj == null)
              return null;

            // The Range3D exclusion keeps a 3D result out of this branch, so it is spread across
            // its sheet span below instead of landing on sheet idx.
            if (rangeObj instanceof CcDocumentRowRange && !(rangeObj instanceof Range3D)) {
              ranges[idx].addRange((CcDocumentRowRange) rangeObj);
            } else if (rangeObj instanceof Range3D) {
              Range3D subRange = (Range3D) rangeObj;
              int start = subRange.getFirstSheet();
              int end = subRange.getLastSheet();
              for (int i = start; i <= end; i++) {
                ranges[i].addRange((CcDocumentRowRange) rangeObj);
              }
            } else if (rangeObj instanceof CellRange) {
              // A CellRange result is copied entry by entry into the accumulator of its own sheet,
              // which need not be idx.
              CellRange rangeArray = (CellRange) rangeObj;
              int numRanges = rangeArray.size();
              int itemIdx = rangeArray.getSheet();
              for (int j = 0; j < numRanges; j++) {
                ranges[itemIdx].addRange(rangeArray.getRange(j));
              }
            }
          }
        } else if (PtgTypes.isNameX(ptg)) {
          int fileRef = input.readShort();
          int ind = input.readShort();
          // fileRef selects an extern sheet, which names a book; an internal book means the name
          // lives in this document and is handled like a plain name, but with ind used as stored,
          // without the minus one.
          ExternSheet extenl = (ExternSheet) doc.getExternSheets().get(fileRef);
          ExternBook ci = (ExternBook) doc.getExternBooks().get(extenl.getBookIndex());
          if (ci.isInternal()) {
            NameDefinition nameDef = doc.getNameDefinition(ind);
            if (nameDef.getFormulaData() != null) {
              byte[] byteArray = nameDef.getFormulaData();
              Object rangeObj = doc.getFormulaParser().getEvaluator().evaluateAt(byteArray, idx);
              if (rangeObj == null)
                return null;

              if (rangeObj instanceof CcDocumentRowRange && !(rangeObj instanceof Range3D)) {
                ranges[idx].addRange((CcDocumentRowRange) rangeObj);
              } else if (rangeObj instanceof Range3D) {
                Range3D subRange = (Range3D) rangeObj;
                int start = subRange.getFirstSheet();
                int end = subRange.getLastSheet();
                for (int i = start; i <= end; i++) {
                  ranges[i].addRange((CcDocumentRowRange) rangeObj);
                }
              } else if (rangeObj instanceof CellRange) {
                CellRange rangeArray = (CellRange) rangeObj;
                int numRanges = rangeArray.size();
                int itemIdx = rangeArray.getSheet();
                for (int j = 0; j < numRanges; j++) {
                  ranges[itemIdx].addRange(rangeArray.getRange(j));
                }
              }
            }
          } else {
            // For an external book the name's text must resolve to a known function, otherwise the
            // parse returns null.
            String exps = doc.getExternalName(fileRef, ind).getName();
            AbstractFunction func = FunctionTable.getFunction(exps);
            if (func == null) {
              return null;
            }
          }
        } else if (PtgTypes.isMemFunc(ptg)) {
          input.skip(2);
        } else if (PtgTypes.isRefErr(ptg) || PtgTypes.isRef3dErr(ptg) || PtgTypes.isAreaErr(ptg)
            || PtgTypes.isArea3dErr(ptg)) {
          // Any error-reference ptg ends the parse with null, and so does the MemArea ptg below.
          return null;
        } else if (PtgTypes.isMemArea(ptg)) {
          return null;
        } else if (PtgTypes.isError(ptg)) {
        } else if (ptg == 0x15) {
        }
      }
      // Compacts the per-sheet accumulators in sheet order, keeping only non-empty ones; with four
      // sheets and references on sheets 0 and 2 the result has two entries, and a formula with no
      // references gives an empty array rather than null.
      int fillcnt = 0;
      for (int i = 0; i < ranges.length; i++) {
        if (ranges[i].size() > 0)
          fillcnt++;
      }
      CellRange[] ret = new CellRange[fillcnt];
      int index = 0;
      for (int i = 0; i < ranges.length; i++) {
        if (ranges[i].size() > 0)
          ret[index++] = ranges[i];
      }
      return ret;
    } catch (Exception excp) {
      // Any exception while reading yields null, so malformed input and the early null returns
      // look the same to the caller.
      return null;
    }
  }

  /**
   * Merges a group of formulas into a single CellChange object.
   * 
   * All referenced ranges and objects from each formula are joined.
   */
  public final CellChange mergeFormulas(ArrayList formulas, SheetEditor editor, int sheetIndex, int row, int col) {
    boolean subTotal = false;
    int countRanges = 0;
    int countObjs = 0;
    int countArrays = 0;
    CellChange[] changes = new CellChange[formulas.size()];
    // Every formula is parsed against the same sheet and base cell; a formula whose parse returns
    // null leaves a null slot that both later passes skip, so it contributes nothing instead of
    // failing the merge.
    for (int i = 0; i < formulas.size(); i++) {
      byte[] formula = (byte[]) formulas.get(i);
      changes[i] = parseFormula(formula, editor, sheetIndex, row, col);
    }
    // First pass only sizes the three output arrays; the merged change passes false for the first
    // two flags and sets its last flag if any part reports hasExternalRef, the slot where
    // parseFormula places refAdr.
    for (int i = 0; i < changes.length; i++) {
      if (changes[i] != null) {
        countRanges += changes[i].getRanges().length;
        countObjs += changes[i].getObjectLists().length;
        countArrays += changes[i].getObjectRanges().length;
        if (changes[i].hasExternalRef()) {
          subTotal = true;
        }
      }
    }
    CellRange[] rangeArr = new CellRange[countRanges];
    SheetObjectList[] objLists = new SheetObjectList[countObjs];
    CellRange[] arrayRefs = new CellRange[countArrays];
    // Separate write cursors for the three arrays, because each part contributes a different
    // number of ranges, name objects and name ranges.
    int pos = 0;
    int sos = 0;
    int aos = 0;
    // --- merge all objects and ranges into rangeArr, objLists, and arrayRefs
    for (int i = 0; i < changes.length; i++) {
      if (changes[i] != null) {
        CellRange[] ranges = changes[i].getRanges();
        SheetObjectList[] sols = changes[i].getObjectLists();
        CellRange[] arrays = changes[i].getObjectRanges();
        for (int k = 0; k < ranges.length; k++) {
          rangeArr[pos++] = ranges[k];
        }
        for (int k = 0; k < sols.length; k++) {
          objLists[sos++] = sols[k];
        }
        for (int k = 0; k < arrays.length; k++) {
          arrayRefs[aos++] = arrays[k];
        }
      }
    }
    // --- summarized all into single CellChange object
    CellChange ret = new CellChange(rangeArr, objLists, arrayRefs, editor, false, false, subTotal);
    return ret;
  }

  /**
   * 解析公式，收集其參考範圍、名稱與函式屬性。
   * 
   * @param rowOffset
   *          相對參考的列基準
   * @param colOffset
   *          相對參考的欄基準
   */
  public final CellChange parseFormula(byte[] data, SheetEditor editor, int idx, int rowOffset, int colOffset) {
    FormulaStream input = new FormulaStream(doc, data);
    // Same length header as in parseRefs: stored length plus 2 is the end offset.
    int limit = input.readShort() + 2;
    try {
      boolean subTotal = false;
      boolean isExternal = false;
      int funcCount = 0;
      boolean refAdr = false;
      // objList and objLocs stay parallel: entry i of objLocs is the evaluated range for name
      // object i, or null when the name has no formula data or evaluates to another type.
      ArrayList objList = new ArrayList(1);
      ArrayList objLocs = new ArrayList(1);
      ArrayList arrayList = new ArrayList(1);
      CellRange[] rangeList = new CellRange[doc.getSheetCount()];
      // Stack of functions found through external names; a later function ptg with id 255 pops the
      // most recent one.
      FormulaStack funcs = new FormulaStack();
      for (int i = 0, len = rangeList.length; i < len; i++) {
        rangeList[i] = new CellRange();
        rangeList[i].setSheet(i);
      }
      byte ptg = 0;
      while (input.getPosition() < limit) {
        ptg = input.readByte();
        // The 0x11 token skips this save so that range and prevRange still hold the two references
        // before it; any other token that is not a 3D reference sets the sheet index to -1, which
        // the 0x11 branch maps back to sheet idx.
        if (ptg != 0x11) {
          prevRange.copyFrom(range);
          prevRange.setSheets(range.getFirstSheet(), range.getLastSheet());
          if (!PtgTypes.isRef3d(ptg)) {
            range.setSheetIndex(-1);
          }
        }
        if (PtgTypes.isConstant(ptg)) {
          skipPtg(input, ptg);
        } else if (ptg == 0x01) { // 指向陣列公式或共用公式
          // Row and column are full four-byte ints naming a cell on sheet idx; an array formula
          // there is checked first, then a shared formula, and otherwise the cell itself is
          // recorded.
          int r = input.readInt();
          int c = input.readInt();

          if (((SheetDocument) doc.getSheet(idx)).hasArrayFormula(r, c)) {

            byte[] tokens = ((SheetDocument) doc.getSheet(idx)).getArrayFormulas().getAt(r, c).getFormula();
            FormulaStream extInputs = new FormulaStream(doc, tokens);

            // Only the first token after the stored length is inspected; a reference or area there
            // is recorded on sheet idx and any other token adds nothing.
            int cnt = extInputs.readShort();
            byte sub_ptg = extInputs.readByte();
            if (PtgTypes.isRef(sub_ptg)) {
              int row = extInputs.readInt();
              int col = extInputs.readInt();
              rangeList[idx].addCell(row, col);
            } else if (PtgTypes.isArea(sub_ptg)) {
              // Areas are stored as row0, row1, col0, col1, while addArea takes first row, first
              // column, last row, last column, hence the reordering.
              int row0 = extInputs.readInt();
              int row1 = extInputs.readInt();
              int col0 = extInputs.readInt();
              int col1 = extInputs.readInt();
              rangeList[idx].addArea(row0, col0, row1, col1);
            }

          } else if (((SheetDocument) doc.getSheet(idx)).hasSharedFormula(r, c)) {

            byte[] tokens = ((SheetDocument) doc.getSheet(idx)).getSharedFormulas().getAt(r, c).getFormula();
            FormulaStream extInputs = new FormulaStream(doc, tokens);

            int cnt = extInputs.readShort();
            byte sub_ptg = extInputs.readByte();
            if (PtgTypes.isRefN(sub_ptg)) {
              int row0 = extInputs.readInt();
              int col0 = extInputs.readInt();

              // The high bit marks a relative field. coordinateValue drops the flag and the
              // result is added to the offset. For example, 0x80000003 with rowOffset 10 gives 13,
              // and 0x80000002 with colOffset 5 gives 7. Absolute fields are used as stored.
              if (RELATIVE_FLAG == (row0 & 0x80000000)) {
                row0 = rowOffset + FormulaStream.coordinateValue(row0);
              }
              if (RELATIVE_FLAG == (col0 & 0x80000000)) {
                col0 = colOffset + FormulaStream.coordinateValue(col0);
              }
              rangeList[idx].addCell(row0, col0);
            } else if (PtgTypes.isAreaN(sub_ptg)) {
              // Each of the four fields is resolved on its own, so a range can mix relative and
              // absolute ends; a flagged row0 takes rowOffset plus its coordinateValue while an
              // unflagged row1 of 20 stays 20.
              int row0 = extInputs.readInt();
              int row1 = extInputs.readInt();
              int col0 = extInputs.readInt();
              int col1 = extInputs.readInt();

              if (RELATIVE_FLAG == (row0 & 0x80000000)) {
                row0 = rowOffset + FormulaStream.coordinateValue(row0);
              }
              if (RELATIVE_FLAG == (row1 & 0x80000000)) {
                row1 = rowOffset + FormulaStream.coordinateValue(row1);
              }
              if (RELATIVE_FLAG == (col0 & 0x80000000)) {
                col0 = colOffset + FormulaStream.coordinateValue(col0);
              }
              if (RELATIVE_FLAG == (col1 & 0x80000000)) {
                col1 = colOffset + FormulaStream.coordinateValue(col1);
              }
              rangeList[idx].addArea(row0, col0, row1, col1);
            }
          } else {
            // The pointed-to cell holds neither kind of formula, so the cell itself becomes the
            // reference.
            rangeList[idx].addCell(r, c);
          }
        } else if (ptg == 0x19) {
          skipRefPtg(input);
        } else if (PtgTypes.isRef(ptg)) {
          input.readRef(range);
          rangeList[idx].addCell(range.getFirstRow(), range.getFirstCol());
        } else if (PtgTypes.isArea(ptg)) {
          input.readArea(range);
          rangeList[idx].addArea(range.getFirstRow(), range.getFirstCol(), range.getLastRow(), range.getLastCol());
        } else if (PtgTypes.isFunc(ptg)) {
          int funcId = input.readShort();
          AbstractFunction func = null;
          // The id must have both a name and a function in FunctionTable, otherwise the whole
          // parse returns null.
          if (FunctionTable.getFunctionName(funcId) == null) {
            return null;
          }
          func = FunctionTable.getFunction(funcId);
          if (func == null) {
            return null;
          }
          // Only non-external functions are counted; the count later decides whether isExternal
          // survives, and any hidden function sets subTotal.
          if (!func.isExternal()) {
            funcCount++;
          }
          isExternal |= func.isExternal();
          subTotal |= func.isHidden();
        } else if (PtgTypes.isFuncVar(ptg)) {
          int argc = input.readUnsignedByte();
          int id = input.readShort();
          AbstractFunction func = null;

          // Id 255 takes the function pushed by an earlier external-name token instead of looking
          // one up, so that token must come first in the stream or the pop finds nothing.
          if (id == 255) {
            func = (AbstractFunction) funcs.pop();
          } else {
            func = FunctionTable.getFunction(id);
          }
          if (func == null) {
            return null;
          }

          if ((id == 0x08 || id == 0x09) && argc == 0) { // ROW()/COLUMN() without arguments
            rangeList[idx].markCell(rowOffset, colOffset, true);
          }
          if (!func.isExternal()) {
            funcCount++;
          }
          isExternal |= func.isExternal();
          subTotal |= func.isHidden();
        } else if (PtgTypes.isRef3d(ptg)) {
          boolean isEx = false;
          // readRef3d returns true for an external reference; such references set refAdr and are
          // not added to any sheet, even though the loop still walks the sheet span.
          isEx = input.readRef3d(range);
          if (isEx) {
            refAdr = true;
          }
          for (int i = range.getFirstSheet(), endRow = range.getLastSheet(); i <= endRow; i++) {
            if (!isEx)
              rangeList[i].addCell(range.getFirstRow(), range.getFirstCol());
          }
        } else if (PtgTypes.isArea3d(ptg)) {
          boolean isEx = false;
          isEx = input.readArea3d(range);
          if (isEx) {
            refAdr = true;
          }
          for (int i = range.getFirstSheet(), endRow = range.getLastSheet(); i <= endRow; i++) {
            if (!isEx)
              rangeList[i].addArea(range.getFirstRow(), range.getFirstCol(), range.getLastRow(), range.getLastCol());
          }
        } else if (PtgTypes.isArray(ptg)) {
          // Seven payload bytes in all, the same size shiftRefs skips for this ptg.
          int arrayCol = input.readUnsignedByte() + 1;
          int arrayRow = input.readShort() + 1;
          input.skip(4);
        } else if (PtgTypes.isName(ptg)) {
          int nameIndex = input.readShort();
          // Index is 1-based as in parseRefs; the definition is used as a SheetObjectList so it
          // can be returned in the change.
          SheetObjectList sheetObjList = (SheetObjectList) doc.getNameDefinition(nameIndex - 1);

          // This local shadows the range field, so name handling leaves the reference state used
          // by the 0x11 branch untouched.
          CellRange range = null;
          if (sheetObjList.getFormulaData() != null) {
            byte[] byteArray = sheetObjList.getFormulaData();
            Object rangeObj = getEvaluator().evaluateAt(byteArray, idx);
            if (rangeObj == null)
              return null;

            // A 3D result is wrapped into a CellRange on its first sheet, a plain row range on
            // sheet idx, and a CellRange result is used as it is.
            if (rangeObj instanceof Range3D) {
              Range3D subRange = (Range3D) rangeObj;
              int start = subRange.getFirstSheet();
              range = new CellRange(start, subRange);
            } else if (rangeObj instanceof CcDocumentRowRange) {
              range = new CellRange(idx, (CcDocumentRowRange) rangeObj);
            } else if (rangeObj instanceof CellRange) {
              range = (CellRange) rangeObj;
            }
          }
          // Added even when range stayed null, which keeps objList and objLocs the same length.
          objList.add(sheetObjList);
          objLocs.add(range);
        } else if (PtgTypes.isNameX(ptg)) {
          int fileRef = input.readShort();
          int ind = input.readShort();
          ExternSheet extenl = (ExternSheet) doc.getExternSheets().get(fileRef);
          ExternBook ci = (ExternBook) doc.getExternBooks().get(extenl.getBookIndex());
          if (ci.isInternal()) {
            // As in parseRefs, ind is used as stored here, without the minus one applied to plain
            // names.
            SheetObjectList sheetObjList = (SheetObjectList) doc.getNameDefinition(ind);

            CellRange range = null;
            if (sheetObjList.getFormulaData() != null) {
              byte[] byteArray = sheetObjList.getFormulaData();
              Object rangeObj = getEvaluator().evaluateAt(byteArray, idx);
              if (rangeObj == null)
                return null;

              if (rangeObj instanceof Range3D) {
                Range3D subRange = (Range3D) rangeObj;
                int start = subRange.getFirstSheet();
                range = new CellRange(start, subRange);
              } else if (rangeObj instanceof CcDocumentRowRange) {
                range = new CellRange(idx, (CcDocumentRowRange) rangeObj);
              } else if (rangeObj instanceof CellRange) {
                range = (CellRange) rangeObj;
              }
            }
            objList.add(sheetObjList);
            objLocs.add(range);
          } else {
            String exps = doc.getExternalName(fileRef, ind).getName();
            AbstractFunction func = FunctionTable.getFunction(exps);
            if (func == null) {
              return null;
            }
            // Pushed for a later function ptg with id 255, which pops it as its function.
            funcs.push(func);
          }
        } else if (PtgTypes.isMemFunc(ptg)) {
          input.skip(2);
        } else if (PtgTypes.isRefErr(ptg)) {
          // Error variants are skipped with the same payload sizes shiftRefs uses for the matching
          // valid forms: 8, 16, 10 and 18 bytes, and 4 for MemArea.
          input.skip(8);
        } else if (PtgTypes.isAreaErr(ptg)) {
          input.skip(16);
        } else if (PtgTypes.isRef3dErr(ptg)) {
          input.skip(10);
        } else if (PtgTypes.isArea3dErr(ptg)) {
          input.skip(18);
        } else if (PtgTypes.isMemArea(ptg)) {
          input.skip(4);
        } else {

          // Only a debug trace; ptgs in the range 0x01 to 0x1B fall through here silently, and
          // nothing is skipped for them.
          if (DebugFlags.enabled && !(ptg >= 0x01 && ptg <= 0x1B)) {
            System.out.println("not implemented =>" + Integer.toHexString(ptg));
          }

          // 將前後兩個單一儲存格參考合併為一個範圍
          if (ptg == 0x11) {
            // For example, a cell at row 2, column 3 followed by one at row 5, column 1 on the
            // same sheet are replaced by the union of the two, which assumes they were the last
            // two entries added to that sheet's accumulator.
            if (range != null && prevRange != null && !range.equalsRange(prevRange)) {
              if (range.getFirstSheet() == prevRange.getFirstSheet() && range.isSingleCell()
                  && prevRange.isSingleCell()) {
                range.union(prevRange);
                {
                  // A sheet index below zero means a plain reference, which was recorded on sheet
                  // idx.
                  int startR = range.getFirstSheet() < 0 ? idx : range.getFirstSheet();
                  rangeList[startR].removeAt(rangeList[startR].size() - 1);
                  rangeList[startR].removeAt(rangeList[startR].size() - 1);
                  rangeList[startR].addArea(range.getFirstRow(), range.getFirstCol(), range.getLastRow(),
                      range.getLastCol());
                }
              }
            }
            // Reset so that a third reference after this token is not taken as on the same sheet
            // as the merged one.
            range.setSheetIndex(-1);
          }
        }
      }

      // Same compaction as in parseRefs: only sheets that received references, in sheet order.
      int fillcnt = 0;
      for (int i = 0; i < rangeList.length; i++) {
        if (rangeList[i].size() > 0)
          fillcnt++;
      }
      CellRange[] ret = new CellRange[fillcnt];
      int index = 0;
      for (int i = 0; i < rangeList.length; i++) {
        if (rangeList[i].size() > 0)
          ret[index++] = rangeList[i];
      }

      int numObj = objList.size();
      SheetObjectList[] sheetObjList = new SheetObjectList[numObj];
      for (int i = 0; i < numObj; i++) {
        sheetObjList[i] = (SheetObjectList) objList.get(i);
      }
      int numRange = objLocs.size();
      CellRange[] refList = new CellRange[numRange];
      for (int i = 0; i < numRange; i++) {
        refList[i] = (CellRange) objLocs.get(i);
      }
      // isExternal ends up true only when at least one external function was found and no
      // non-external one was, because any counted function clears it here.
      if (funcCount != 0) {
        isExternal = false;
      }
      // Flag order is subTotal, isExternal and then refAdr, which is true when any 3D reference
      // was external.
      return new CellChange(ret, sheetObjList, refList, editor, subTotal, isExternal, refAdr);
    } catch (Exception excp) {
      return null;
    }
  }

  /**
   * 將 CellRange 轉成公式的 ptg 序列。
   */
  public final byte[] buildFormula(CellRange refs) {
    // Starts with a 128-byte buffer and skips two bytes to reserve the length header that is
    // patched at the end.
    FormulaStream outputter = new FormulaStream(doc, 128);
    outputter.skip(2);

    int rows = refs.size();
    if (rows == 1) {
      CcDocumentRowRange ranges = refs.getRange(0);
      // A single range that matches a defined name on the active sheet is written as byte 35 with
      // the name's index made 1-based; otherwise the reference itself is written.
      int id = doc.findRangeMatch(doc.getActiveSheetIndex(), ranges);
      if (id != -1) {

        outputter.writeByte((byte) 35);
        outputter.writeShort((short) (id + 1));
      } else {
        outputter.writeRef((byte) 0, ranges);
      }
    } else {
      for (int i = 0; i < rows; i++) {
        outputter.writeRef((byte) 0, refs.getRange(i));
      }
    }
    // For one range the last four bytes are 25, 16 and a zero short, that is 0x19 0x10, the
    // pattern isRefPlaceholder accepts; for several ranges they are 34, the range count and the
    // short 4, written as 1 + 3.
    if (rows == 1) {
      outputter.writeByte((byte) 25);
      outputter.writeByte((byte) 16);
      outputter.writeShort((short) 0);
    } else {
      outputter.writeByte((byte) 34);
      outputter.writeByte((byte) rows);
      outputter.writeShort((short) (1 + 3));
    }
    // The header holds the total minus its own two bytes; 11 bytes written store 9, and the result
    // is copied to exactly 11 bytes.
    short oplen = (short) outputter.getPosition();
    outputter.seek(0);
    outputter.writeShort((short) (oplen - 2));

    byte[] ret = new byte[oplen];
    System.arraycopy(outputter.getBuffer(), 0, ret, 0, oplen);
    return ret;
  }

  /**
   * 公式結尾是否為 0x19 0x10，或是函式 id 4 的 tFuncVar。
   */
  public final boolean isRefPlaceholder(byte[] exps) {
    FormulaStream ct = new FormulaStream(doc, exps);
    // Stored length plus 2 is the end of the tokens, so minus 4 is the start of the last four
    // bytes; the tokens must be at least four bytes long.
    ct.seek((ct.readShort() + 2) - 4); // 定位到公式最後 4 bytes
    byte ptg = ct.readByte();
    if (ptg == 0x19) {
      ptg = ct.readByte();
      if (ptg == 0x10) {
        return true;
      }
    } else if (PtgTypes.isFuncVar(ptg)) {
      ct.skip(1); // argument num
      int funcId = ct.readShort();
      if (funcId == 4) { // SUM
        return true;
      }
    }
    return false;
  }

  /**
   * 跳過常數 ptg 的資料。
   */
  private void skipPtg(FormulaStream ct, byte ptg) {
    // Same payload sizes as the constant branch in parseRefs and shiftRefs; constants not listed
    // carry no payload.
    if (ptg == 0x17) {
      ct.skip(ct.readUnsignedByte());
    } else if (ptg == 0x1C || ptg == 0x1D) {
      ct.skip(1);
    } else if (ptg == 0x1E) {
      ct.skip(2);
    } else if (ptg == 0x1F) {
      ct.skip(8);
    }
  }

  /**
   * 跳過 0x19 ptg 的資料。
   */
  private void skipRefPtg(FormulaStream ct) {
    // Sub-type 0x04 with a short n skips (n + 1) * 2 bytes, so n = 1 skips 4; any other sub-type
    // skips 2.
    if (ct.readByte() == 0x04) {
      ct.skip((ct.readShort() + 1) * 2);
    } else {
      ct.skip(2);
    }
  }

  /**
   * 公式結尾是否為函式 id 344 的 tFuncVar。
   */
  public final boolean isOffsetPtg(byte[] exps) {
    FormulaStream ct = new FormulaStream(doc, exps);
    // Same positioning as isRefPlaceholder: the last four bytes, read as ptg, argument count and
    // function id.
    ct.seek((ct.readShort() + 2) - 4); // 定位到公式最後 4 bytes
    byte ptg = ct.readByte();
    if (PtgTypes.isFuncVar(ptg)) {
      ct.skip(1); // argument num
      int funcId = ct.readShort();
      if (funcId == 344) {
        return true;
      }
    }
    return false;
  }

  /**
   * 以 (row, col) 為基準，將公式中的相對參考 (RefN, AreaN) 轉成一般參考。
   */
  public byte[] shiftRefs(byte[] data, int row, int col) {
    // Walks the tokens only to find relative references and rewrites them through input; the
    // returned array is the stream's buffer after those writes.
    FormulaStream input = new FormulaStream(doc, data);
    int lim = input.readShort() + 2;
    while (input.getPosition() < lim) {
      byte ptg = input.readByte();
      // Operators and separators carry no payload, so only the ptg byte is consumed.
      if (PtgTypes.isOperator(ptg) || PtgTypes.isSeparator(ptg)) {
        continue;
      } else if (PtgTypes.isConstant(ptg)) {
        if (ptg == 0x17) {
          input.skip(input.readUnsignedByte());
        } else if (ptg == 0x1C || ptg == 0x1D) {
          input.skip(1);
        } else if (ptg == 0x1E) {
          input.skip(2);
        } else if (ptg == 0x1F) {
          input.skip(8);
        }
      } else if (ptg == 0x19) {
        byte temp = input.readByte();
        if (temp == 0x04) {
          input.skip((input.readShort() + 1) * 2);
        } else {
          input.skip(2);
        }
      } else if (PtgTypes.isFunc(ptg)) {
        input.skip(2);
      } else if (PtgTypes.isFuncVar(ptg)) {
        // Argument count byte plus two-byte function id.
        input.skip(3);
      } else if (PtgTypes.isRefErr(ptg) || PtgTypes.isRef(ptg)) {
        input.skip(8);
      } else if (PtgTypes.isAreaErr(ptg) || PtgTypes.isArea(ptg)) {
        input.skip(16);
      } else if (PtgTypes.isRef3d(ptg) || PtgTypes.isRef3dErr(ptg)) {
        input.skip(10);
      } else if (PtgTypes.isArea3d(ptg) || PtgTypes.isArea3dErr(ptg)) {
        input.skip(18);
      } else if (PtgTypes.isArray(ptg)) {
        input.skip(7);
      } else if (PtgTypes.isName(ptg)) {
        input.skip(2);
      } else if (PtgTypes.isNameX(ptg)) {
        input.skip(4);
      } else if (PtgTypes.isMemFunc(ptg) || PtgTypes.isMemErr(ptg)) {
        input.skip(2);
      } else if (PtgTypes.isMemArea(ptg)) {
        input.skip(4);
      } else if (PtgTypes.isRefN(ptg)) {
        int referencedRow;
        int referencedCol;
        int row0 = 0, col0 = 0, row1 = 0, col1 = 0;
        referencedRow = row;
        referencedCol = col;
        // The four bytes are assembled by hand in little-endian order so the high byte stays
        // available for the relative check; bytes 03 00 00 80 give 0x80000003 with a high byte of
        // 0x80.
        row0 = input.readByte() & 0xFF;
        row0 |= (input.readByte() & 0xFF) << 8;
        row0 |= (input.readByte() & 0xFF) << 16;
        byte row0High = input.readByte();
        row0 |= (row0High & 0xFF) << 24;

        col0 = input.readByte() & 0xFF;
        col0 |= (input.readByte() & 0xFF) << 8;
        col0 |= (input.readByte() & 0xFF) << 16;
        byte col0High = input.readByte();
        col0 |= (col0High & 0xFF) << 24;
        // Steps back over the eight bytes just read so readRelativeRef reads the same payload
        // again.
        input.skip(-8);

        // 最高 byte 為 0x80 表示相對參考
        if (row0High == (byte) 0x80) {
          row0 = (row0 & 0x7fffffff);
          referencedRow = referencedRow - row0;
        }
        if (col0High == (byte) 0x80) {
          col0 = (col0 & 0x7fffffff);
          referencedCol = referencedCol - col0;
        }

        // With row 10 and stored 0x80000003, referencedRow is 7 and cellRow is 7 + 3 = 10; an
        // absolute stored row of 5 gives 10 + 5 = 15; the column is cut to a signed byte, so a
        // value of 200 adds -56.
        int cellRow = referencedRow + (short) (row0);
        int cellCol = referencedCol + (byte) (col0);

        // Seeded with the masked coordinates, then readRelativeRef reads the payload against base
        // cellRow and cellCol and leaves the stream after the eight bytes.
        CcDocumentRowRange range = new CcDocumentRowRange();
        range.setFirstRow(row0);
        range.setFirstCol(col0);
        range.setLastRow(row0);
        range.setLastCol(col0);
        input.readRelativeRef(range, cellRow, cellCol);
        int startRow = range.getFirstRow();
        int startCol = range.getFirstCol();

        // Backs up over the payload and the ptg byte; each of the three listed codes is replaced
        // by the code 8 lower, and the coordinates are written back with the high bit set for
        // relative fields, ending where the next token starts.
        input.skip(-9);
        if (ptg == 0x2C)
          input.writeByte((byte) 0x24);
        else if (ptg == 0x4C)
          input.writeByte((byte) 0x44);
        else if (ptg == 0x6C)
          input.writeByte((byte) 0x64);
        input.writeInt(range.isFirstRowRelative() ? (startRow | 0x80000000) : startRow);
        input.writeInt(range.isFirstColRelative() ? (startCol | 0x80000000) : startCol);
      } else if (PtgTypes.isAreaN(ptg)) {
        int referencedRow;
        int referencedCol;
        int row0 = 0, col0 = 0, row1 = 0, col1 = 0;
        referencedRow = row;
        referencedCol = col;

        // Fields are read in stored order row0, row1, col0, col1, each kept with its high byte as
        // in the single-cell case.
        row0 = input.readByte() & 0xFF;
        row0 |= (input.readByte() & 0xFF) << 8;
        row0 |= (input.readByte() & 0xFF) << 16;
        byte row0High = input.readByte();
        row0 |= (row0High & 0xFF) << 24;

        row1 = input.readByte() & 0xFF;
        row1 |= (input.readByte() & 0xFF) << 8;
        row1 |= (input.readByte() & 0xFF) << 16;
        byte row1High = input.readByte();
        row1 |= (row1High & 0xFF) << 24;

        col0 = input.readByte() & 0xFF;
        col0 |= (input.readByte() & 0xFF) << 8;
        col0 |= (input.readByte() & 0xFF) << 16;
        byte col0High = input.readByte();
        col0 |= (col0High & 0xFF) << 24;

        col1 = input.readByte() & 0xFF;
        col1 |= (input.readByte() & 0xFF) << 8;
        col1 |= (input.readByte() & 0xFF) << 16;
        byte col1High = input.readByte();
        col1 |= (col1High & 0xFF) << 24;
        // Steps back over the sixteen bytes so readRelativeArea reads the whole payload again.
        input.skip(-16);

        // 最高 byte 為 0x80 表示相對參考
        if (row0High == (byte) 0x80) {
          row0 = (row0 & 0x7fffffff);
          referencedRow = referencedRow - row0;
        }
        if (row1High == (byte) 0x80) {
          row1 = (row1 & 0x7fffffff);
        }
        if (col0High == (byte) 0x80) {
          col0 = (col0 & 0x7fffffff);
          referencedCol = referencedCol - col0;
        }
        if (col1High == (byte) 0x80) {
          col1 = (col1 & 0x7fffffff);
        }

        int cellRow = referencedRow + (short) (row0);
        int cellCol = referencedCol + (byte) (col0);

        CcDocumentRowRange range = new CcDocumentRowRange();
        range.setFirstRow(row0);
        range.setFirstCol(col0);
        range.setLastRow(row1);
        range.setLastCol(col1);
        input.readRelativeArea(range, cellRow, cellCol);
        // Backs up over payload and ptg byte; each listed code is replaced by the code 8 lower,
        // then all four coordinates are rewritten with the high bit set for relative ends.
        input.skip(-17);
        if (ptg == 0x2D)
          input.writeByte((byte) 0x25);
        else if (ptg == 0x4D)
          input.writeByte((byte) 0x45);
        else if (ptg == 0x6D)
          input.writeByte((byte) 0x65);

        int startRow = range.getFirstRow();
        int endRow = range.getLastRow();
        int startCol = range.getFirstCol();
        int endCol = range.getLastCol();
        input.writeInt(range.isFirstRowRelative() ? (startRow | 0x80000000) : startRow);
        input.writeInt(range.isLastRowRelative() ? (endRow | 0x80000000) : endRow);
        input.writeInt(range.isFirstColRelative() ? (startCol | 0x80000000) : startCol);
        input.writeInt(range.isLastColRelative() ? (endCol | 0x80000000) : endCol);
      }
    }
    return input.getBuffer();
  }

}
