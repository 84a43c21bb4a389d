/*
 * Evaluates tokenised formulas with a stack machine. evaluateTokens reads a length-prefixed token
 * stream, pushes operands such as numbers, strings, references and constant arrays onto a value
 * stack, and applies operators and functions to values popped from it. The public entry points
 * differ only in the sheet and base cell they pass, which resolve sheet-less and relative
 * references. Operators go through applyBinaryOp or applyUnary, which turn references into values
 * and, in array-formula mode, build a result grid cell by cell through elementAt. Functions go
 * through invokeFunction, which converts arguments with collectArgs, while named formulas run in
 * nested evaluators linked through outer so a self-referring name yields an error instead of
 * endless recursion.
 */
package com.tf.calc.formula;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.RangeFormula;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.FunctionInfoTable;
import com.tf.calc.util.FunctionArgs;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.DefinedName;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccdoc.ExternalBook;
import com.tf.ccdoc.ExternalName;
import com.tf.ccdoc.FormulaCell;
import com.tf.ccfilter.ptgs.PtgConstants;
import com.tf.ccfilter.ptgs.PtgType;
import com.tf.ccformula.ErrorValue;
import com.tf.ccformula.FormulaTokenReader;
import com.tf.common.debug.DebugFlags;

import java.io.IOException;

/**
 * Implements PtgConstants and FunctionInfoTable, from which the unqualified PTG_ and ATTR_
 * constants used below are inherited.
 */
public class FormulaEvaluator implements PtgConstants, FunctionInfoTable {

    /**
     * Supplies sheets, defined names, external books and options; the same document is handed to
     * every nested evaluator created for a name.
     */
    private CalcDocument           doc;
    /**
     * Operands and intermediate results; a well-formed formula leaves exactly its result here,
     * which evaluateTokens pops at the end.
     */
    private FormulaStack          valueStack;
    /**
     * Holds functions found through external names until a variable-argument call with index 255
     * pops one and invokes it.
     */
    private FormulaStack          funcStack;
    
    /**
     * Reads the token array of the current evaluation; prepare rewinds it, so a nested shared or
     * array formula reuses the same reader.
     */
    private FormulaTokenReader tokenReader;
    
    /**
     * Read from the document options on every prepare and passed to each number conversion, so
     * conversions follow the workbook's date setting.
     */
    private boolean                    date1904;
    /**
     * Sheet used for references that carry no sheet of their own and for function calls.
     */
    private int                        sheetIndex;
    /**
     * Row and column that relative references are resolved against; evaluateCell sets them from
     * the cell, the other entry points pass zero.
     */
    private int                        baseRow;
    private int                        baseCol;
    private CcDocumentRowRange              arrayRange; // non-null for array formula evaluation
    private FormulaEvaluator           outer;      // evaluator that started this nested name evaluation
    private byte[]                     evaluating; // name formula this nested evaluator was created for

    /**
     * Each evaluator owns its own stacks and reader, which is why names are evaluated in fresh
     * instances rather than by re-entering this one.
     */
    public FormulaEvaluator(CalcDocument doc) {
        this.doc = doc;
        valueStack = new FormulaStack();
        funcStack = new FormulaStack();
        tokenReader = new FormulaTokenReader(doc);
    }
    
    /**
     * Resets all per-evaluation state so one instance can run evaluations one after another;
     * leftover stack entries from an aborted evaluation would otherwise corrupt the next result.
     */
    private void prepare(byte[] tokens, int sheetIndex, int baseRow, int baseCol, CcDocumentRowRange arrayRange, boolean isArray) {
        tokenReader.reset();
        tokenReader.setTokens(tokens);
        date1904 = doc.getOptions().isDate1904();
        this.sheetIndex = sheetIndex;
        this.baseRow = baseRow;
        this.baseCol = baseCol;
        // arrayRange is kept only for array formulas; a non-null arrayRange is what switches
        // operators and functions into cell-by-cell array mode.
        if (isArray) {
            this.arrayRange = arrayRange;
        } else {
            this.arrayRange = null;
        }
        // Both stacks are cleared because an early return or exception can leave values or pending
        // functions behind.
        valueStack.clear();
        funcStack.clear();
    }

    /**
     * Evaluates tokens expected to yield a reference and returns it as a CellRange, or null when
     * the result is not a reference or spans several sheets.
     */
    public final CellRange evaluateRef(byte[] tokens, int sheetIndex) {
        Object obj = evaluateTokens(tokens, sheetIndex, 0, 0, null, false);
        if (obj instanceof CellRange) {
            return (CellRange) obj;
        } else if (obj instanceof CcDocumentRowRange) {
            // DialogHost is tested inside the CcDocumentRowRange branch because it is cast to that
            // type below; a 3-D reference on one sheet replaces the passed sheet index with its
            // own.
            if (obj instanceof DialogHost) {
                DialogHost ref = (DialogHost) obj;
                if (ref.getFirstSheet() == ref.getLastSheet()) {
                    sheetIndex = ref.getFirstSheet();
                } else {
                    return null;
                }
            }
            return new CellRange(sheetIndex, (CcDocumentRowRange) obj);
        } else {
            return null;
        }
    }

    /**
     * Evaluates on sheet 0 with base cell (0, 0) outside array mode.
     */
    public final Object evaluate(byte[] tokens) {
        return evaluateTokens(tokens, 0, 0, 0, null, false);
    }

    /**
     * Uses the cell's own sheet, row and column as the base, so relative tokens in the cell's
     * formula resolve against that cell.
     */
    public final Object evaluateCell(FormulaCell cell) {
        return evaluateTokens(cell.getFormula(), cell.getSheetIndex(), cell.getRow(), cell.getColumn(), null, false);
    }

    /**
     * Like evaluate but on the given sheet; name formulas are evaluated this way, with base cell
     * (0, 0).
     */
    public final Object evaluateAt(byte[] tokens, int sheetIndex) {
        return evaluateTokens(tokens, sheetIndex, 0, 0, null, false);
    }

    /**
     * Runs the token loop and returns the value left on the stack, an ErrorValue for errors the
     * loop detects, or null when a conversion fails, an I/O error occurs or an unknown
     * fixed-argument function is met.
     */
    public final Object evaluateTokens(byte[] tokens, int sheetIndex, int baseRow, int baseCol, CcDocumentRowRange arrayRange, boolean isArray)
    {
        prepare(tokens, sheetIndex, baseRow, baseCol, arrayRange, isArray);
        
        // The first unsigned 16-bit value is the byte length of the token section; adding the 2
        // prefix bytes gives the position where tokens end.
        int limit = tokenReader.readUShort();
        // i marks where extra data after the tokens begins; array-constant tokens read their
        // values from there and advance i, so several constants are read in sequence.
        int i = limit + 2;
        int mark = i;
        
        try {
            while (tokenReader.getPosition() < mark) {
                byte opcode = tokenReader.readByte();
                
                // Unary operators replace the top of the stack in place; applyUnary decides
                // between scalar and array handling.
                if (opcode == PTG_UMINUS || opcode == PTG_PERCENT) {
                    Object obj = valueStack.pop();
                    valueStack.push(applyUnary(obj, opcode));
                } else if (PtgType.isBinaryOperator(opcode)) {
                    // The right operand was pushed last, so it is popped first.
                    Object obj2 = valueStack.pop();
                    Object obj1 = valueStack.pop();

                    if ((opcode == PTG_ISECT) || (opcode == PTG_UNION)) {
                        // The first operand is normalised to a CellRange on one sheet, then the
                        // second is intersected with or added to it; any failure ends the whole
                        // evaluation with an error instead of pushing one.
                        CellRange range;

                        // first reference
                        if (obj1 instanceof DialogHost) {
                            DialogHost ref = (DialogHost) obj1;
                            if (ref.getFirstSheet() == ref.getLastSheet()) {
                                range = new CellRange(ref.getFirstSheet(), ref);
                            } else {
                                // A multi-sheet 3-D reference cannot take part, so error code 3 is
                                // returned from evaluateTokens at once.
                                return new ErrorValue((byte) 3);
                            }
                        } else if (obj1 instanceof CcDocumentRowRange && !(obj1 instanceof CellRange)) {
                            // A plain reference has no sheet of its own and is placed on the
                            // current sheet; the CellRange exclusion leaves that case to the next
                            // branch.
                            CcDocumentRowRange ref = (CcDocumentRowRange) obj1;
                            range = new CellRange(sheetIndex, ref);
                        } else if (obj1 instanceof CellRange) {
                            // The popped CellRange itself is reused, so the intersection or union
                            // modifies it before it is pushed back.
                            range = (CellRange) obj1;
                        } else if (obj1 instanceof ErrorValue) {
                            return (ErrorValue) obj1;
                        } else {
                            return new ErrorValue((byte) 2);
                        }

                        // second reference
                        if (obj2 instanceof DialogHost) {
                            DialogHost ref = (DialogHost) obj2;
                            // The 3-D operand must lie on exactly the sheet of the first operand;
                            // otherwise error code 2 is returned.
                            if (range.getSheetIndex() == ref.getFirstSheet() && range.getSheetIndex() == ref.getLastSheet()) {

                                if (opcode == PTG_ISECT) {
                                    // Only the last range held by the first operand is checked for
                                    // overlap; no overlap returns error code 0.
                                    if (!range.getRange(range.getRangeCount() - 1).intersects(ref)) {
                                        return new ErrorValue((byte) 0);
                                    }
                                    range.intersectRange(ref);
                                }
                                else {
                                    range.addRange(ref);
                                }
                            } else {
                                return new ErrorValue((byte) 2);
                            }
                        } else if (obj2 instanceof CcDocumentRowRange && !(obj2 instanceof CellRange)) {
                            CcDocumentRowRange ref = (CcDocumentRowRange) obj2;
                            // A plain reference counts as being on the current sheet, so it joins
                            // only when the first operand is also on that sheet.
                            if (sheetIndex == range.getSheetIndex()) {

                                if (opcode == PTG_ISECT) {
                                    if (!range.getRange(range.getRangeCount() - 1).intersects(ref)) {
                                        return new ErrorValue((byte) 0);
                                    }
                                    range.intersectRange(ref);
                                }
                                else {
                                    range.addRange(ref);
                                }
                            } else {
                                return new ErrorValue((byte) 2);
                            }
                        } else if (obj2 instanceof CellRange) {
                            // Two CellRanges are combined range list against range list, again
                            // only when both lie on the same sheet.
                            if (range.getSheetIndex() == ((CellRange) obj2).getSheetIndex()) {
                                if (opcode == PTG_ISECT) {
                                    range.intersectRanges((CellRange) obj2);
                                } else {
                                    range.addRanges((CellRange) obj2);
                                }
                            } else {
                                return new ErrorValue((byte) 2);
                            }
                        } else if (obj2 instanceof ErrorValue) {
                            return (ErrorValue) obj2;
                        } else {
                            return new ErrorValue((byte) 2);
                        }
                        valueStack.push(range);
                    } else if (opcode == PTG_RANGE) { // joins two references on one sheet into a single range
                        // An error on either side yields error code 4 rather than passing the
                        // original error on.
                        if (obj1 instanceof ErrorValue || obj2 instanceof ErrorValue) {
                            valueStack.push(new ErrorValue((byte) 4));
                        } else if (obj1 instanceof DialogHost && obj2 instanceof DialogHost) {
                            DialogHost ref1 = (DialogHost) obj1;
                            DialogHost ref2 = (DialogHost) obj2;
                            // The first reference is stretched to end at the second's top-left
                            // cell; for example, refs starting at row 2 column 1 and row 5 column
                            // 3 become rows 2 to 5, columns 1 to 3.
                            if (ref1.getFirstSheet() == ref2.getFirstSheet())
                            {
                                ref1.setLastRow(ref2.getFirstRow());
                                ref1.setLastColumn(ref2.getFirstColumn());
                                valueStack.push(ref1);
                            }
                        }
                    } else {
                        // All other binary operators, arithmetic, concatenation and comparisons,
                        // go through applyBinaryOp.
                        valueStack.push(applyBinaryOp(obj1, obj2, opcode));
                    }
                } else if (PtgType.isOperand(opcode)) {
                    if (opcode == PTG_MISSARG) {
                        // A FormulaUtils instance marks an omitted argument; collectArgs
                        // recognises it by type and substitutes the function's default.
                        valueStack.push(new FormulaUtils());
                    } else if (opcode == PTG_STR) {
                        // A one-byte character count precedes the text, which is decoded as
                        // little-endian UTF-16 without a byte-order mark.
                        int count = tokenReader.readUByte();
                        String str = tokenReader.readString(count, "UnicodeLittleUnmarked");
                        valueStack.push(str);
                    } else if (opcode == PTG_ERR) {
                        byte errCode = tokenReader.readByte();
                        valueStack.push(ErrorValue.fromCode(errCode));
                    } else if (opcode == PTG_BOOL) {
                        Boolean obj = new Boolean(tokenReader.readBoolean());
                        valueStack.push(obj);
                    } else if (opcode == PTG_INT) {
                        // The integer token is unsigned 16-bit, so it covers 0 to 65535 and is
                        // pushed as a Double like every other number.
                        Double obj = new Double((double) tokenReader.readUShort());
                        valueStack.push(obj);
                    } else if (opcode == PTG_NUM) {
                        Double obj = new Double(tokenReader.readDouble());
                        valueStack.push(obj);
                    }
                } else if (opcode == PTG_ATTR) {
                    // Every attribute token carries a type byte and a 16-bit data word, both
                    // consumed here even for types that need no action.
                    byte attrType = tokenReader.readByte();
                    int attrData = tokenReader.readUShort();
                    if (attrType == ATTR_CHOOSE) {
                        // skip the jump table
                        int jumpBytes = (attrData + 1) * 2;
                        // For example attrData 2 skips 6 bytes, three 2-byte entries; the choice
                        // itself is made later by the function token.
                        tokenReader.skip(jumpBytes);
                    } else if (attrType == ATTR_SUM) {
                        // single-argument call of function 4 on the top of the stack
                        AbstractFunction func = FunctionTable.getFunction(4);
                        // The single popped value goes through collectArgs so it is converted and
                        // count-checked as function 4 expects, and the result replaces it on the
                        // stack.
                        Object[] funcInput = new Object[1];
                        funcInput[0] = valueStack.pop();
                        Object[] funcArgs = collectArgs(func, funcInput, true, arrayRange);
                        valueStack.push(FunctionTable.getFunction(4).evaluate(doc, funcArgs, sheetIndex, baseRow, baseCol));
                    }
                } else if (PtgType.isRef(opcode)) {
                    // References are pushed unresolved; operators and functions decide later
                    // whether they need the cell values or the reference itself.
                    CcDocumentRowRange range = new CcDocumentRowRange();
                    tokenReader.readRef(range);
                    valueStack.push(range);
                } else if (PtgType.isRefN(opcode)) {
                    CcDocumentRowRange range = new CcDocumentRowRange();
                    // Relative references are offset from baseRow and baseCol, so the same tokens
                    // yield different cells for different base cells.
                    tokenReader.readRefN(range, baseRow, baseCol);
                    valueStack.push(range);
                } else if (PtgType.isArea(opcode)) {
                    CcDocumentRowRange range = new CcDocumentRowRange();
                    tokenReader.readArea(range);
                    valueStack.push(range);
                } else if (PtgType.isAreaN(opcode)) {
                    CcDocumentRowRange range = new CcDocumentRowRange();
                    tokenReader.readAreaN(range, baseRow, baseCol);
                    valueStack.push(range);
                } else if (PtgType.isFunction(opcode)) {
                    // A fixed-argument function takes as many stack values as its minimum
                    // parameter count; an unknown index aborts the evaluation with null.
                    int funcIndex = tokenReader.readUShort();
                    AbstractFunction func = FunctionTable.getFunction(funcIndex);
                    if (func != null) {
                        invokeFunction(func, func.getMinParams(), true, arrayRange);
                    } else {
                        return null;
                    }
                } else if (PtgType.isFunctionVar(opcode)) {
                    // Variable-argument calls carry their own argument count before the function
                    // index.
                    int nArgs = tokenReader.readUByte();
                    int index = tokenReader.readUShort();

                    try {
                        // Index 255 means the function came from an external name pushed onto
                        // funcStack; that name is counted in nArgs but lies on funcStack, hence
                        // the decrement.
                        if (index == 255) {
                            AbstractFunction func = (AbstractFunction) funcStack.pop();
                            nArgs--;
                            if (func != null) {
                                invokeFunction(func, nArgs, false, arrayRange);
                            } else {
                                return new ErrorValue((byte) 4);
                            }
                        } else {
                            AbstractFunction func = FunctionTable.getFunction(index);
                            if (func != null) {
                                invokeFunction(func, nArgs, true, arrayRange);
                            } else {
                                return new ErrorValue((byte) 4);
                            }
                        }
                    } catch (CalcErrorValue e) {
                        // Calculation errors pass through unchanged to evaluateTokens, which turns
                        // them into an ErrorValue result.
                        throw e;
                    } catch (Exception e) {
                        // Any other failure, for instance popping more arguments than the stack
                        // holds, is reported as calculation error code 4.
                        throw new CalcErrorValue((byte) 4);
                    }
                } else if (opcode == PTG_PAREN) {
                    /* no op */
                } else if (PtgType.isRef3d(opcode)) {
                    // A 3-D reference names its sheet through an extern-sheet index rather than
                    // directly.
                    DialogHost ref = new com.tf.ccdoc.Range3D();
                    
                    // A true result from readRef3d leads to a lookup in an external book, and the
                    // first cell's stored value is pushed instead of a reference.
                    if (tokenReader.readRef3d(ref)) {
                        int extIndex = ref.getExternSheetIndex();
                        ExternSheet ed = (ExternSheet) doc.getExternSheets().get(extIndex);
                        ExternalBook xbook = doc.getExternBooks().get(ed.getBookIndex());
                        int sheet = ed.getSheetIndex();
                        Object obj = xbook.getCellValue(sheet, ref.getFirstRow(), ref.getFirstColumn());
                        // Integer values from the external book become Double so arithmetic and
                        // comparisons only meet Double numbers.
                        if (obj instanceof Integer) {
                            obj = new Double(((Integer) obj).doubleValue());
                        }
                        valueStack.push(obj);
                    }
                    else {
                        // References to the local workbook are pushed only with a usable first
                        // sheet; a negative sheet or 0xFFFF ends evaluation with error code 3.
                        if (ref.getFirstSheet() >= 0 && ref.getFirstSheet() != 0xFFFF) {
                            valueStack.push(ref);
                        } else {
                            return new ErrorValue((byte) 3);
                        }
                    }
                } else if (PtgType.isArea3d(opcode)) {
                    DialogHost ref = new com.tf.ccdoc.Range3D();
                    
                    // As for single references, a true result fetches the whole block of values
                    // from the external book instead of pushing a reference.
                    if (tokenReader.readArea3d(ref)) {
                        
                        int extIndex = ref.getExternSheetIndex();
                        
                        ExternSheet ed = (ExternSheet) doc.getExternSheets().get(extIndex);
                        ExternalBook xbook = doc.getExternBooks().get(ed.getBookIndex());
                        int sheet = ed.getSheetIndex();

                        Object[][] array = xbook.getCellValues(sheet, ref.getFirstRow(), ref
                                .getLastRow(), ref.getFirstColumn(), ref.getLastColumn());
                        // Same Integer-to-Double normalisation as for single external cells,
                        // applied to every element of the block.
                        for (int i2 = 0; i2 < array.length; i2++) {
                            for (int j2 = 0; j2 < array[i2].length; j2++) {
                                if (array[i2][j2] instanceof Integer)
                                    array[i2][j2] = new Double(
                                            ((Integer) array[i2][j2]).doubleValue());
                            }
                        }

                        valueStack.push(array);
                    } else if (ref.getFirstSheet() >= 0 && ref.getFirstSheet() != 0xFFFF) {
                        valueStack.push(ref);
                    } else {
                        return new ErrorValue((byte) 3);
                    }
                } else if (PtgType.isArray(opcode)) {
                    // Both counts are stored minus one; for example stored bytes 1 and 2 give 2
                    // columns and 3 rows, six values in all.
                    int nCols = 1 + tokenReader.readUByte();
                    int nRows = 1 + tokenReader.readUShort();
                    
                    // The remaining 4 bytes of the token are not used here.
                    tokenReader.skip(4);
                    
                    // The token position is saved because the values live in the extra data after
                    // the token section and the loop must resume after this token.
                    int save = tokenReader.getPosition();
                    
                    // the constant values are stored after the formula tokens
                    tokenReader.setPosition(i);
                    
                    // Three bytes at the start of each value block are skipped before the first
                    // value.
                    tokenReader.skip(3);
                    
                    // Values are filled row by row; a value class not handled below leaves its
                    // element null and reads nothing for it.
                    Object[][] array = new Object[nRows][nCols];

                    for (int row = 0; row < nRows; row++) {
                        for (int col = 0; col < nCols; col++) {
                            // Numbers use 8 bytes; boolean and error values use one byte plus 7
                            // padding bytes so they occupy the same 8-byte slot; strings are
                            // count-prefixed.
                            byte vClass = tokenReader.readByte();

                            if (vClass == 1) {
                                array[row][col] = new Double(tokenReader.readDouble());
                            } else if (vClass == 2) {
                                int count = tokenReader.readUByte();
                                array[row][col] = tokenReader.readString(count, "UnicodeLittleUnmarked");
                            } else if (vClass == 4) {
                                array[row][col] = new Boolean(tokenReader.readBoolean());
                                tokenReader.skip(7);
                            } else if (vClass == 16) {
                                array[row][col] = ErrorValue.fromCode(tokenReader.readByte());
                                tokenReader.skip(7);
                            }
                        }
                    }
                    
                    // Recording where this block ended lets the next array-constant token start
                    // reading its values there.
                    i = tokenReader.getPosition();
                    tokenReader.setPosition(save);
                    
                    valueStack.push(array);
                } else if (PtgType.isName(opcode)) {
                    // The name index is one-based, so index 1 selects name 0 of the document.
                    int nameIndex = tokenReader.readUShort();
                    DefinedName name = null;
                    try {
                        name = doc.getName(nameIndex - 1);
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        // invalid reference
                        valueStack.push(new ErrorValue((byte) 4));
                        // continue skips the rest of this token; the error value stands in for the
                        // name.
                        continue;
                    }
                    
                    if (name != null && name.getFormula() != null) {
                        byte[] token = name.getFormula();
                        // A nested evaluator keeps this evaluator's stacks and reader intact,
                        // since evaluateAt resets all state in prepare.
                        FormulaEvaluator eval = new FormulaEvaluator(doc);
                        eval.outer = this;
                        eval.evaluating = token;
                        // Cycle check by identity: if the name's token array is the one being
                        // evaluated here or by any outer evaluator, error code 4 is pushed instead
                        // of recursing without end.
                        if (tokens == token || isEvaluating(token))
                            valueStack.push(new ErrorValue((byte) 4));
                        else {
                            // The name is evaluated on the current sheet with base cell (0, 0); a
                            // null result, such as from an unknown function, becomes error code 4.
                            Object obj = eval.evaluateAt(token, sheetIndex);
                            if (obj == null)
                                valueStack.push(new ErrorValue((byte) 4));
                            else
                                valueStack.push(obj);
                        }
                    } else {// invalid reference
                        valueStack.push(new ErrorValue((byte) 4));
                    }
                } else if (PtgType.isNameX(opcode)) {
                    // An external name token carries an extern-sheet index and a name index; the
                    // extern sheet leads to the book that owns the name.
                    int extIndex = tokenReader.readUShort();
                    int nameIndex = tokenReader.readUShort();
                    ExternSheet ed = (ExternSheet) doc.getExternSheets().get(extIndex);
                    ExternalBook nb = doc.getExternBooks().get(ed.getBookIndex());
                    
                    // For the workbook itself, the index is used directly and bounds-checked
                    // against the document's name count before evaluating the name like a local
                    // one.
                    if (nb.isInternal() && nameIndex < doc.getNameCount()) {
                        DefinedName name = doc.getName(nameIndex);
                        if (name.getFormula() == null) {
                            valueStack.push(new ErrorValue((byte) 4));
                        } else {
                            byte[] token = name.getFormula();
                            FormulaEvaluator eval = new FormulaEvaluator(doc);
                            eval.outer = this;
                            eval.evaluating = token;
                            if (tokens == token || isEvaluating(token))
                                valueStack.push(new ErrorValue((byte) 4));
                            else {
                                Object obj = eval.evaluateAt(token, sheetIndex);
                                if (obj != null) {
                                    valueStack.push(obj);
                                } else {
                                    valueStack.push(new ErrorValue((byte) 4));
                                }
                            }
                        }
                    } else {
                        // Otherwise the name is treated as a function name; the function found is
                        // parked on funcStack for the following call token with index 255.
                        ExternalName externalName = doc.getExternalName(extIndex, nameIndex);
                        if(externalName != null) {
                            AbstractFunction func = FunctionTable.getFunction(externalName.getName());
                            if(func != null) {
                                funcStack.push(func);
                            } else {
                                return new ErrorValue((byte) 4);
                            }
                        }
                    }
                }
                else if (PtgType.isExp(opcode)) {
                    // The token holds the row and column of the cell whose array or shared formula
                    // this cell uses.
                    int row = tokenReader.readCoordinate();
                    int col = tokenReader.readCoordinate();
                    
                    SheetDocument sheet = (SheetDocument)doc.getSheet(sheetIndex);
                    
                    boolean arrayFormula = true;
                    // Array formulas take precedence; only when none covers that cell is a shared
                    // formula looked up, and arrayFormula records which was found.
                    RangeFormula range = sheet.getArrayFormulas().getAt(row, col);
                    
                    if (range == null) {
                        arrayFormula = false;
                        range = sheet.getSharedFormulas().getAt(row, col);
                    }
                    
                    if (range != null) {
                        // The shared or array tokens replace this cell's tokens entirely; the base
                        // cell is kept so relative references resolve against the current cell.
                        return evaluateTokens(range.getFormula(), sheetIndex, baseRow, baseCol, range.getRange(), arrayFormula);
                    }
                    // Neither kind of formula covers that cell, so error code 3 is returned.
                    return new ErrorValue((byte) 3);
                }
                                
                else if (PtgType.isMemFunc(opcode)) {
                    // Only the 2-byte field is skipped; the tokens that follow are evaluated
                    // normally.
                    tokenReader.skip(2);
                }

                else if (PtgType.isRefV(opcode) || PtgType.isAreaV(opcode) || 
                         PtgType.isRefA(opcode) || PtgType.isAreaA(opcode)) {

                    // these tokens are treated as reference errors
                    return new ErrorValue((byte) 3);
                    
                } else if (PtgType.isSheetJ(opcode)) {
                    // Sheet-jump tokens also end the evaluation with error code 3.
                    return new ErrorValue((byte) 3);
                }
            } // while loop
            // The value on top of the stack is the formula's result.
            return valueStack.pop();
        } catch (IOException e) {
            // A read failure marks the whole document as invalid and the evaluation returns null.
            doc.setValid(false);
        } catch (CalcErrorValue cal) {
            // Calculation errors thrown anywhere in the loop or its helpers end the evaluation
            // with an error value of the same code.
            return new ErrorValue(cal.getCode());
        } catch (Exception exception) {
            // Other exceptions are printed and the evaluation returns null.
            exception.printStackTrace();
            System.err.println(exception);
        }
        return null;
    }

    /**
     * Sizes the result grid for array evaluation: each dimension takes the smallest extent above 1
     * among the relevant arguments, and a 1 leaves it unchanged.
     */
    private Object[][] resultArraySize(int[] types, Object[] args) {
        int rows = 1;
        int cols = 1;
        // With types null, as for operators, every argument counts; otherwise only those whose
        // parameter class is 1, or all when the single class is 4.
        for (int i = 0; i < args.length; i++)
            if (types == null
                || i < types.length
                && types[i] == 1
                || types.length == 1
                && types[0] == 4)
            {
                if (args[i] instanceof CcDocumentRowRange) {
                    CcDocumentRowRange ref = (CcDocumentRowRange) args[i];
                    // For example a 3-row range then a 5-row array give rows = 3, and a 3x1 range
                    // with a 1x4 array give a 3x4 grid.
                    if (ref.getRowCount() > 1)
                        rows = rows != 1 ? Math.min(rows, ref.getRowCount()) : ref
                            .getRowCount();
                    if (ref.getColumnCount() > 1)
                        cols = cols != 1 ? Math.min(cols, ref.getColumnCount()) : ref
                            .getColumnCount();
                } else if (args[i] instanceof Object[][]) {
                    Object[][] m = (Object[][]) args[i];
                    // Arrays are measured by their first row, so they must have at least one row.
                    if (m.length > 1)
                        rows = rows != 1 ? Math.min(rows, m.length) : m.length;
                    if (m[0].length > 1)
                        cols = cols != 1 ? Math.min(cols, m[0].length) : m[0].length;
                } else if (args[i] instanceof double[][]) {
                    double[][] m = (double[][]) args[i];
                    if (m.length > 1)
                        rows = rows != 1 ? Math.min(rows, m.length) : m.length;
                    if (m[0].length > 1)
                        cols = cols != 1 ? Math.min(cols, m[0].length) : m[0].length;
                }
            }
        // With no multi-cell argument the grid is 1x1.
        return new Object[rows][cols];
    }

    /**
     * Takes element (r, c) of each operand, broadcasting single rows, columns or cells, and
     * combines the pair with applyBinary.
     */
    private final Object applyBinaryAt(Object obj1, Object obj2, byte op, int r, int c)
        throws CalcErrorValue {
        try {
            return applyBinary(elementAt(obj1, r, c), elementAt(obj2, r, c), op);
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Applies a binary operator to two stack values, cell by cell in array-formula mode, otherwise
     * after resolving references to values.
     */
    private final Object applyBinaryOp(Object obj1, Object obj2, byte op) throws CalcErrorValue {
        try {
            if (arrayRange != null) {
                // The grid size comes from both operands, so a 3x1 and a 1x3 operand yield a 3x3
                // result.
                Object[][] array = resultArraySize(null, new Object[] { obj1, obj2 });
                for (int i = 0; i < array.length; i++)
                    for (int j = 0; j < array[0].length; j++)
                        array[i][j] = applyBinaryAt(obj1, obj2, op, i, j);
                return array;
            } else {
                // A null operand, such as the result of an earlier unknown operator, makes the
                // whole result null.
                if (obj1 == null || obj2 == null)
                    return null;
    
                // Single-cell references become their values; a multi-cell reference outside array
                // mode throws error code 2.
                obj1 = resolveValue(obj1);
                obj2 = resolveValue(obj2);
                if (obj1 instanceof Object[][])
                    if (obj2 instanceof Object[][])
                        return applyBinaryArrays((Object[][]) obj1, (Object[][]) obj2, op);
                    else
                        return applyBinaryArrayScalar((Object[][]) obj1, obj2, op);
                else if (obj2 instanceof Object[][])
                    return applyBinaryScalarArray(obj1, (Object[][]) obj2, op);
                else
                    return applyBinary(obj1, obj2, op);
            }
        } catch (CalcErrorValue e) {
            throw e;
        }
    }

    /**
     * Returns the element at (row, col) of an operand for array evaluation, with single cells and
     * 1x1 arrays broadcast to every position and scalars returned unchanged.
     */
    private Object elementAt(Object obj, int row, int col)
        throws CalcErrorValue {
        if (obj instanceof DialogHost) {
            DialogHost ref = (DialogHost) obj;
            if (ref.isSingleCell()) {
                // A blank single cell yields null, which applyBinary treats as 0, the empty string
                // or the blank type.
                if (doc.getSheet(ref.getFirstSheet()).isBlank(ref.getFirstRow(),
                                                              ref.getFirstColumn()))
                    return null;
                return FunctionArgs.referenceValue(doc, ref);
            } else {
                return refElementAt(ref.getFirstSheet(), (CcDocumentRowRange) obj, row,
                                    col);
            }
        } else if (obj instanceof CcDocumentRowRange) {
            CcDocumentRowRange ref = (CcDocumentRowRange) obj;
            if (ref.isSingleCell()) {
                if (doc.getSheet(sheetIndex).isBlank(ref.getFirstRow(),
                                                     ref.getFirstColumn()))
                    return null;
                return FunctionArgs.rangeValue(doc, sheetIndex,
                                                             (CcDocumentRowRange) obj);
            } else {
                return refElementAt(sheetIndex, (CcDocumentRowRange) obj, row,
                                    col);
            }
        } else if (obj instanceof Object[][]) {
            Object[][] array = (Object[][]) obj;
            // A 1x1 array's only element is dereferenced and returned for every position.
            if (array.length == 1 && array[0].length == 1) {
                return FunctionArgs.dereference(doc, array[0][0]);
            } else {
                return arrayElementAt((Object[][]) obj, row, col);
            }
        } else if (obj instanceof double[][]) {
            double[][] array = (double[][]) obj;
            if (array.length == 1 && array[0].length == 1) {
                return new Double(array[0][0]);
            } else {
                return doubleArrayElementAt((double[][]) obj, row, col);
            }
        } else {
            // Scalars such as numbers, strings and errors are the same at every position.
            return obj;
        }
    }

    /**
     * Reduces an operand to a plain value for scalar evaluation; multi-cell references cannot be
     * reduced and raise error code 2.
     */
    private Object resolveValue(Object obj) throws CalcErrorValue {
        if (obj instanceof DialogHost) {
            DialogHost ref = (DialogHost) obj;
            if (ref.isSingleCell()) {
                ActiveSheet s = doc.getSheet(ref.getFirstSheet());
                if (s == null)
                    return null; // no such sheet
                if (s.isBlank(ref.getFirstRow(), ref.getFirstColumn()))
                    return null;
                return FunctionArgs.referenceValue(doc, ref);
            } else {
                // A 3-D reference over several cells is rejected here rather than treated as an
                // array.
                throw new CalcErrorValue((byte) 2);
            }
        } else if (obj instanceof CcDocumentRowRange) {
            CcDocumentRowRange ref = (CcDocumentRowRange) obj;
            if (ref.isSingleCell()) {
                if (doc.getSheet(sheetIndex).isBlank(ref.getFirstRow(),
                                                     ref.getFirstColumn()))
                    return null;
                return FunctionArgs.rangeValue(doc, sheetIndex,
                                                             (CcDocumentRowRange) obj);
            } else {
                throw new CalcErrorValue((byte) 2);
            }
        } else if (obj instanceof double[][]) {
            return FunctionArgs.toObjectArray((double[][]) obj);
        } else {
            return obj;
        }
    }

    /**
     * Picks an array element with broadcasting: a single column repeats across columns, a single
     * row repeats down rows, anything out of range raises error code 6.
     */
    private Object arrayElementAt(Object[][] array, int row, int col)
        throws CalcErrorValue {
        int rows = array.length;
        int cols = array[0].length;
        // For example a 3x1 array at (2, 5) gives array[2][0], while at (3, 0) it falls through
        // and raises error code 6.
        if (cols == 1 && row < rows)
            return array[row % rows][0];
        if (rows == 1 && col < cols)
            return array[0][col % cols];
        if (col < cols && row < rows)
            return array[row][col];
        throw new CalcErrorValue((byte) 6);
    }

    /**
     * Same broadcasting rules as arrayElementAt, with each element boxed as a Double.
     */
    private Double doubleArrayElementAt(double[][] array, int row,
                                        int col) throws CalcErrorValue {
        int rows = array.length;
        int cols = array[0].length;
        if (cols == 1 && row < rows)
            return new Double(array[row % rows][0]);
        if (rows == 1 && col < cols)
            return new Double(array[0][col % cols]);
        if (col < cols && row < rows)
            return new Double(array[row][col]);
        throw new CalcErrorValue((byte) 6);
    }

    /**
     * Maps a grid position to a cell of the reference by offsetting from its top-left corner,
     * broadcasting single rows and columns.
     */
    private Object refElementAt(int sheetIndex, CcDocumentRowRange ref,
                                int row, int col) throws CalcErrorValue {
        // For example a one-row reference on row 5, columns 2 to 4, at position (3, 1) gives c = 3
        // and reads cell (5, 3) because the row is broadcast.
        int r = ref.getFirstRow() + row;
        int c = ref.getFirstColumn() + col;
        if (ref.getRowCount() == 1 && ref.containsColumn(c))
            return FunctionArgs.cellValueAt(doc, sheetIndex,
                                                          ref.getFirstRow(), c);
        if (ref.getColumnCount() == 1 && ref.containsRow(r))
            return FunctionArgs.cellValueAt(doc, sheetIndex, r,
                                                          ref.getFirstColumn());
        if (ref.contains(r, c))
            return FunctionArgs.cellValueAt(doc, sheetIndex, r, c);
        throw new CalcErrorValue((byte) 6);
    }

    /**
     * Combines two arrays element by element over their overlap and extends the result to the
     * larger size of each dimension.
     */
    private final Object[][] applyBinaryArrays(Object[][] obj1, Object[][] obj2, byte op) {

        // The overlap uses the smaller sizes, the result the larger; a 1x3 with a 4x3 operand
        // gives overlap 1x3 and result 4x3.
        int rows1 = Math.min(obj1.length, obj2.length);
        int cols1 = Math.min(obj1[0].length, obj2[0].length);
        int rows2 = Math.max(obj1.length, obj2.length);
        int cols2 = Math.max(obj1[0].length, obj2[0].length);

        Object[][] ret = new Object[rows2][cols2];

        for (int i = 0; i < rows1; i++) {
            for (int j = 0; j < cols1; j++) {
                ret[i][j] = applyBinary(obj1[i][j], obj2[i][j], op);
            }
        }

        // When one operand has a single row, it is repeated against each extra row of the other;
        // in the 1x3 and 4x3 example rows 1 to 3 use obj1[0][j].
        if (rows1 == 1) {
            if (obj1.length == 1) {
                for (int i = rows1; i < rows2; i++) {
                    for (int j = 0; j < cols1; j++) {
                        ret[i][j] = applyBinary(obj1[0][j], obj2[i][j], op);
                    }
                }
            } else {
                for (int i = rows1; i < rows2; i++) {
                    for (int j = 0; j < cols1; j++) {
                        ret[i][j] = applyBinary(obj1[i][j], obj2[0][j], op);
                    }
                }
            }
        } else {
            // If neither operand has a single row the extra rows cannot be matched, so their cells
            // get error code 6; a 2x3 with a 4x3 operand fills rows 2 and 3 this way.
            for (int i = rows1; i < rows2; i++) {
                for (int j = 0; j < cols1; j++) {
                    ret[i][j] = new ErrorValue((byte) 6);
                }
            }
        }

        // Columns follow the same rule: a single-column operand is repeated across extra columns,
        // otherwise the extra columns get error code 6.
        if (cols1 == 1) {
            if (obj1[0].length == 1) {
                for (int i = 0; i < rows1; i++) {
                    for (int j = cols1; j < cols2; j++) {
                        ret[i][j] = applyBinary(obj1[i][0], obj2[i][j], op);
                    }
                }
            } else {
                for (int i = 0; i < rows1; i++) {
                    for (int j = cols1; j < cols2; j++) {
                        ret[i][j] = applyBinary(obj1[i][j], obj2[i][0], op);
                    }
                }
            }
        } else {
            for (int i = 0; i < rows1; i++) {
                for (int j = cols1; j < cols2; j++) {
                    ret[i][j] = new ErrorValue((byte) 6);
                }
            }
        }

        return ret;
    }

    /**
     * Applies the scalar as the right operand to each element, so the result has the array's shape
     * and operand order is kept for subtraction, division and comparison.
     */
    private final Object[][] applyBinaryArrayScalar(Object[][] obj1, Object obj2,
        byte op)
    {
        int rows = obj1.length;
        int cols = obj1[0].length;

        Object[][] ret = new Object[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                ret[i][j] = applyBinary(obj1[i][j], obj2, op);
            }
        }
        return ret;
    }

    /**
     * The scalar is the left operand here; each result cell is obj1 combined with the matching
     * element of obj2.
     */
    private final Object[][] applyBinaryScalarArray(Object obj1,
                                                    Object[][] obj2, byte op) {
        int rows = obj2.length;
        int cols = obj2[0].length;
        Object[][] ret = new Object[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                ret[i][j] = applyBinary(obj1, obj2[i][j], op);
            }
        }
        return ret;
    }
    
    /**
     * Combines two scalar values; conversion failures come back as an ErrorValue instead of being
     * thrown, so array results can hold per-cell errors.
     */
    private final Object applyBinary(Object operand1, Object operand2,
                                     byte operator)
    {
        try {
            
            if (PtgType.isArithmetic(operator)) {
                double a1, a2;
                // A blank operand counts as 0 in arithmetic.
                if (operand1 == null) {
                    a1 = 0;
                }
                else {
                    a1 = FunctionArgs.toNumber(date1904, false, operand1);
                }
                
                if (operand2 == null) {
                    a2 = 0;
                }
                else {
                    a2 = FunctionArgs.toNumber(date1904, false, operand2);
                }
    
                double result;
    
                if (operator == PTG_ADD) {
                    result = a1 + a2;
                } else if (operator == PTG_SUB) {
                    result = a1 - a2;
                } else if (operator == PTG_MUL) {
                    result = a1 * a2;
                } else if (operator == PTG_DIV) {
                    // Division by exactly zero gives error code 1 before any division is done.
                    if (a2 == 0.0) {
                        return new ErrorValue((byte) 1);
                    } else {
                        result = a1 / a2;
                    }
                } else if (operator == PTG_POWER) {
                    result = Math.pow(a1, a2);
                } else {
                    return null;
                }
    
                // An infinite result, for example from overflow in pow or multiplication, or a NaN
                // result, such as a negative base with a fractional exponent, becomes error code 5.
                if (Double.isInfinite(result) || Double.isNaN(result)) {
                    return new ErrorValue((byte) 5);
                }
                // The result is rounded by the view utility before it is boxed.
                result = com.tf.calcview.util.ViewUtils.roundResult(result);
                return new Double(result);
            } else if (operator == PTG_CONCAT) {
                String a1, a2;
                
                // A blank operand counts as the empty string in concatenation.
                if (operand1 == null) {
                    a1 = "";
                }
                else {
                    a1 = FunctionArgs.toText(false, operand1);
                }
                
                if (operand2 == null) {
                    a2 = "";
                }
                else {
                    a2 = FunctionArgs.toText(false, operand2);
                }
                
                String result = new StringBuffer().append(a1)
                    .append(a2).toString();
                return result;
            } else if(!PtgType.isComparison(operator)) {
                return null;
            }
    
            // Comparisons first classify each operand: 0 blank, 1 number, 2 string, 3 boolean; an
            // error operand is rethrown with its own code and caught below.
            boolean operatorResult = true;
            boolean promotedZero = true;
            int type1 = typeCode(operand1);
            int type2 = typeCode(operand2);
            if(type1 == type2) {
                if (type1 == 1) {
                    operatorResult = compareNumbers(operator, ((Number) operand1).doubleValue(), ((Number) operand2).doubleValue());
                } else if (type1 == 2) {
                    operatorResult = compareStrings(operator, (String) operand1, (String) operand2);
                } else if (type1 == 3) {
                    operatorResult = compareBooleans(operator, ((Boolean) operand1).booleanValue(), ((Boolean) operand2).booleanValue());
                } else if (type1 == 0) {
                    // Two blanks compare as 0 against 0, so they are equal.
                    operatorResult = compareNumbers(operator, 0, 0);
                }
            } else {
                // With mixed types, a blank equals a zero number, an empty string or false because
                // coerceOperand turns those into the blank type.
                if(type1 == 0) {
                    type2 = coerceOperand(type2, operand2);                    
                } else if(type2 == 0) {
                    type1 = coerceOperand(type1, operand1);
                }
                // Otherwise the type codes themselves are compared, ordering blank before numbers,
                // numbers before strings and strings before booleans; "abc" > 5 is true.
                operatorResult = compareNumbers(operator, type1, type2);
            }
    
            return new Boolean(operatorResult);
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getCode());
        }
    }
    
    /**
     * Returns 0, the blank type, for a zero number, an empty string or false, and the unchanged
     * type for any other value.
     */
    private int coerceOperand(int type, Object operand2) {
        if (type == 1 && ((Number) operand2).doubleValue() == 0) {
            type = 0;
        } else if (type == 2 && operand2.equals("")) {
            type = 0;
        } else if (type == 3 && !(Boolean) operand2) {
            type = 0;
        }
        return type;
    }

    private boolean compareNumbers(byte operator, double a1, double a2) {
        switch (operator) {
            case PTG_LT:
                return (a1 < a2);
            case PTG_LE:
                return (a1 <= a2);
            case PTG_EQ:
                return (a1 == a2);
            case PTG_GE:
                return (a1 >= a2);
            case PTG_GT:
                return (a1 > a2);
            case PTG_NE:
                return (a1 != a2);
            default:
                // An operator that is not a comparison yields true.
                return true;
        }
    }

    private boolean compareStrings(byte operator, String a1, String a2) {
        // String.compareToIgnoreCase ignores letter case, so the ordering is case-insensitive.
        switch (operator) {
            case PTG_LT:
                return a1.compareToIgnoreCase(a2) < 0;
            case PTG_LE:
                return a1.compareToIgnoreCase(a2) <= 0;
            case PTG_EQ:
                return a1.compareToIgnoreCase(a2) == 0;
            case PTG_GE:
                return a1.compareToIgnoreCase(a2) >= 0;
            case PTG_GT:
                return a1.compareToIgnoreCase(a2) > 0;
            case PTG_NE:
                return a1.compareToIgnoreCase(a2) != 0;
            default:
                return true;
        }
    }

    /**
     * Walks the chain of outer evaluators comparing token arrays by identity, so only the very
     * same array object counts as already being evaluated.
     */
    private boolean isEvaluating(byte[] token) {
        for (FormulaEvaluator e = this; e != null; e = e.outer) {
            if (e.evaluating == token)
                return true;
        }
        return false;
    }

    /**
     * Booleans are compared as the numbers boolToDouble maps them to.
     */
    private boolean compareBooleans(byte operator, boolean b1, boolean b2) {
        double a1 = FunctionArgs.boolToDouble(b1);
        double a2 = FunctionArgs.boolToDouble(b2);
        return compareNumbers(operator, a1, a2);
    }

    /**
     * Error values are rethrown so a comparison with an error yields that error; other objects
     * such as references or arrays raise error code 2.
     */
    private int typeCode(Object obj) throws CalcErrorValue {
        if (obj == null) {
            return 0;
        } else if (obj instanceof Number) {
            return 1;
        } else if (obj instanceof String) {
            return 2;
        } else if (obj instanceof Boolean) {
            return 3;
        } else if (obj instanceof ErrorValue) {
            throw new CalcErrorValue(((ErrorValue) obj).getCode());
        } else {
            throw new CalcErrorValue((byte) 2);
        }
    }

    /**
     * Applies negation or percent to one stack value, cell by cell in array mode; outside it a
     * value resolving to more than one element raises error code 2.
     */
    private final Object applyUnary(Object obj, byte operator)
        throws CalcErrorValue {
        if (arrayRange != null) {
            Object[][] array = resultArraySize(null, new Object[] { obj });
            for (int i = 0; i < array.length; i++)
                for (int j = 0; j < array[0].length; j++)
                    array[i][j] = negateOrPercent(elementAt(obj, i, j), operator);
            return array;
        } else {
            // A 3-D reference is read from its own first sheet, a plain reference from the current
            // sheet.
            if (obj instanceof DialogHost) {
                DialogHost ref = (DialogHost) obj;
                obj = FunctionArgs.rangeValue(doc, ref.getFirstSheet(),
                                                            (CcDocumentRowRange) obj);
            } else if (obj instanceof CcDocumentRowRange) {
                obj = FunctionArgs.rangeValue(doc, sheetIndex,
                                                            (CcDocumentRowRange) obj);
            } else if (obj instanceof double[][]) {
                obj = FunctionArgs.toObjectArray((double[][]) obj);
            }
    
            // A 1x1 array is unwrapped to its only element; larger arrays are rejected.
            if (obj instanceof Object[][]) {
                Object[][] array = (Object[][]) obj;
                if (array.length == 1 && array[0].length == 1)
                    return negateOrPercent(array[0][0], operator);
                else
                    throw new CalcErrorValue((byte) 2);
            } else {
                return negateOrPercent(obj, operator);
            }
        }
    }

    /**
     * Converts the value to a number and negates it or divides it by 100; for example 50 with
     * percent gives 0.5, and a failed conversion returns an ErrorValue.
     */
    private final Object negateOrPercent(Object obj, byte operator) {
        try {
            if (operator == PTG_UMINUS) {
                double num = FunctionArgs.toNumber(date1904, false, obj);
                return new Double(-num);
            } else if (operator == PTG_PERCENT) {
                double num = FunctionArgs.toNumber(date1904, false, obj);
                return new Double(num * 0.01);
            } else {
                return null;
            }
        } catch (CalcErrorValue e) {
            return new ErrorValue(e.getCode());
        }
    }

    /**
     * Pops nArgs arguments, converts them with collectArgs and pushes the function's result;
     * needArgs selects which count check collectArgs applies.
     */
    private void invokeFunction(AbstractFunction function, int nArgs,
                                boolean needArgs, CcDocumentRowRange arrayRange)
        throws CalcErrorValue {
        try {
            Object[] args = new Object[nArgs];
            // Popping from the last slot backwards puts the first pushed argument at index 0.
            for (int i = args.length - 1; i >= 0; i--)
                args[i] = valueStack.pop();
    
            Object obj;
    
            // In array mode a function for which isVolatile() returns true is called once per grid
            // cell, each call with that cell's elements of the argument values.
            if (arrayRange != null && function.isVolatile()) {
                int[] types = function.getParamClasses();
                Object[][] result = resultArraySize(types, args);
                for (int i = 0; i < result.length; i++)
                    for (int j = 0; j < result[0].length; j++) {
                        // A fresh argument list is built for each cell so one cell's elements do
                        // not leak into the next call.
                        Object[] copy = new Object[args.length];
                        // Once an argument counts as an array, every later argument of the same
                        // cell is also taken element by element.
                        boolean array = false;
                        for (int k = 0; k < copy.length; k++) {
                            if (isArrayArg(types, args, k))
                                array = true;
                            try {
                                // Arguments of parameter class 1, all arguments when the single
                                // class is 4, and those after an array argument are reduced to
                                // their element at (i, j); others pass unchanged.
                                if ((k < types.length && types[k] == 1)
                                    || (types.length == 1 && types[0] == 4)
                                    || array)
                                    copy[k] = elementAt(args[k], i, j);
                                else
                                    copy[k] = args[k];
                            } catch (CalcErrorValue err) {
                                // An element lookup error after an array argument stops filling
                                // this cell's copy, leaving the remaining entries null; otherwise
                                // the error propagates.
                                if (array)
                                    break;
                                else
                                    throw err;
                            }
                        }
                        // The per-cell arguments are converted and the function is evaluated for
                        // this cell only.
                        Object[] funcArgs = collectArgs(function, copy, needArgs, arrayRange);
                        result[i][j] = function.evaluate(doc, funcArgs, sheetIndex, baseRow, baseCol);
                    }
    
                valueStack.push(result);
            } else {
                // Outside array mode a single call receives the whole arguments, and collectArgs
                // gets no array range.
                Object[] funcArgs = collectArgs(function, args, needArgs, null);
                obj = function.evaluate(doc, funcArgs, sheetIndex, baseRow, baseCol);
                valueStack.push(obj);
            }
        } catch (CalcErrorValue ex) {
            if(DebugFlags.enabled) ex.printStackTrace();
            // A calculation error becomes an error value on the stack, so evaluation continues
            // with the error as the function's result.
            valueStack.push(new ErrorValue(ex.getCode()));
        }
    }

    /**
     * Tells whether argument i holds several values for a class-1 parameter; the last argument
     * never counts.
     */
    private boolean isArrayArg(int[] types, Object[] args, int i) {
        if (i >= args.length - 1)
            return false;

        int type;
        // Positions at or past the last declared parameter class reuse that last class.
        if (i >= types.length - 1)
            type = types[types.length - 1];
        else
            type = types[i];
        if (type == 1
            && (args[i] instanceof CcDocumentRowRange
                && !((CcDocumentRowRange) args[i]).isSingleCell() || args[i] instanceof Object[][]
                && (((Object[][]) args[i]).length > 1 || ((Object[][]) args[i])[0].length > 1)))
            return true;
        else
            return false;

    }

    /**
     * Converts raw stack values into the forms the function expects, driven by the argument type
     * codes at origPos, and checks the argument count.
     */
    private Object[] collectArgs(AbstractFunction function, Object[] args,
                                 boolean needArgs, CcDocumentRowRange arrayRange) throws CalcErrorValue {
        int count = 0;
        try {
            int origPos = 0;
            int pos = args.length;
            Object[] newArgs = new Object[pos];
            int origCount = args.length;
            Object[] array;
    
            while (count < origCount) {
                // origPos walks the function's type list and count walks the arguments; they
                // differ once a type consumes two arguments.
                byte code = function.getArgType(origPos);
                // number is true for parameters whose default type is 1 and for every position at
                // or after the minimum parameter count.
                boolean number = (function.getDefaultParamType(count) == 1) || (function.getMinParams() <= count);
    
                if (code == 0) {
                    newArgs[count] = FunctionArgs.evaluateNumber(doc, sheetIndex, baseRow,
                                                                     baseCol, args[count], number, function.getDefaultValue(count),
                                                                     arrayRange);
                    count++;
                }
                else if(code == 23) {
                    newArgs[count] = FunctionArgs.evaluateNumberAlt(doc, sheetIndex, baseRow, baseCol, args[count], number, function.getDefaultValue(count), arrayRange);
                    count++;
                }
                else if(code == 24) {
                    newArgs[count] = FunctionArgs.evaluateNumberChecked(doc, sheetIndex, baseRow, baseCol, args[count], number, function.getDefaultValue(count), arrayRange);
                    count++;
                }
                else if (code == 1) {
                    newArgs[count] = FunctionArgs.evaluateBooleanObject(doc, sheetIndex,
                                                                          baseRow, baseCol, args[count], number, function
                            .getDefaultValue(count));
                    count++;
                }
                else if (code == 4) {
                    // An omitted argument takes the function's default when number is set; a
                    // default equal to ERROR_VALUE_SECOND is thrown instead of used.
                    if (args[count] instanceof FormulaUtils) {
                        if (number) {
                            Object o = function.getDefaultValue(count);
                            if (o == AbstractFunction.ERROR_VALUE_SECOND) {
                                throw AbstractFunction.ERROR_VALUE_SECOND;
                            }
                            
                            newArgs[count] = function.getDefaultValue(count);
                        } else {
                            // An omitted argument where number is false raises ERROR_VALUE_FIRST.
                            throw AbstractFunction.ERROR_VALUE_FIRST;
                        }
                    } else {
                        newArgs[count] = args[count];
                    }
                    count++;
                }
                else if (code == 3) {
                    newArgs[count] = FunctionArgs.evaluateText(doc, sheetIndex, baseRow, baseCol,
                                                                 args[count], number, function.getDefaultValue(count));
                    count++;
                }
                else if (code == 20) {
                    if (args[count] instanceof FormulaUtils) {
                        if (number) {
                            Object o = function.getDefaultValue(count);
                            if (o == AbstractFunction.ERROR_VALUE_SECOND) {
                                throw AbstractFunction.ERROR_VALUE_SECOND;
                            }
                            
                            newArgs[count] = function.getDefaultValue(count);
                        } else {
                            throw AbstractFunction.ERROR_VALUE_FIRST;
                        }
                    }
                    else {
                        newArgs[count] = args[count];
                    }
                    count++;
                }
                else if (code == 15) {
                    newArgs[count] = FunctionArgs.toMatrix(doc, sheetIndex, args[count], number, function.getDefaultValue(count));
                    count++;
                }
                else if (code == 16) {
                    newArgs[count] = FunctionArgs.toObjectMatrix(doc, sheetIndex, args[count], number, function.getDefaultValue(count));
                    count++;
                }
                else if (code == 22) {
                    newArgs[count] = FunctionArgs.toValueMatrix(doc, sheetIndex, args[count]);
                    count++;
                }
                else if (code == 7) {
                    newArgs[count] = FunctionArgs.toDoubleListStrict(doc, sheetIndex, args[count], number,function.getDefaultValue(count));
                    count++;
                }
                else if (code == 25) {
                    newArgs[count] = FunctionArgs.toDoubleListChecked(doc, sheetIndex, args[count], number,function.getDefaultValue(count));
                    count++;
                }
                else if (code == 9) {
                    // Two consecutive arguments are paired into two arrays that fill two slots,
                    // while origPos advances by one.
                    double pair[][] = FunctionArgs.pairDoubles(doc, sheetIndex, args[count], args[count + 1], number, function.getDefaultValue(count));
                    newArgs[count] = pair[0];
                    count++;
                    newArgs[count] = pair[1];
                    count++;
                }
                else if (code == 10) {
                    // Codes 10, 11, 12, 13, 17, 18 and 6 gather every remaining argument into one
                    // slot and stop the walk, so the result is then shorter than the input.
                    newArgs[count] = FunctionArgs.collectDoubles(doc, sheetIndex, args, count,
                                                                   args.length - 1, true, function);
                    count++;
                    break;
                }
                else if (code == 11) {
                    newArgs[count] = FunctionArgs.collectDoubles(doc, sheetIndex, args, count,
                                                                   args.length - 1, false, function);
                    count++;
                    break;
                }
                else if (code == 12) {
                    newArgs[count] = FunctionArgs.copyArgs(doc, sheetIndex, args, count, args.length - 1,
                                                                      function);
                    count++;
                    break;
                }
                else if (code == 13) {
                    newArgs[count] = FunctionArgs.collectBooleans(doc, sheetIndex, args, count,
                                                                    args.length - 1, function);
                    count++;
                    break;
                }
                else if (code == 17) {
                    newArgs[count] = FunctionArgs.toMatrices(doc, sheetIndex, args, count, args.length - 1, function);
                    count++;
                    break;
                }
                else if (code == 18) {
                    newArgs[count] = FunctionArgs.collectStrings(doc, sheetIndex, args, count,
                                                                   args.length - 1, function);
                    count++;
                    break;
                }
                else if (code == 19) {
                    newArgs[count] = FunctionArgs.evaluateOrPass(doc, sheetIndex, baseRow, baseCol,
                                                                   args[count], function.getDefaultValue(count),
                                                                   arrayRange);
                    count++;
                }
                else if (code == 2) {
                    newArgs[count] = FunctionArgs.evaluateOrValue(doc, sheetIndex, baseRow, baseCol,
                                                                    args[count], number, function.getDefaultValue(count));
                    count++;
                }
                else if (code == 5) {
                    newArgs[count] = FunctionArgs.toReference(args[count], number,
                                                                 function.getDefaultValue(count));
                    count++;
                }
                else if (code == 6) {
                    newArgs[count] = FunctionArgs.toReferences(args, count, args.length - 1, function);
                    count++;
                    break; // no more arguments allowed
                }
                // Reached by every code that does not break out, so the next argument uses the
                // next type code.
                origPos++;
            }
    
            // verify argument count
            if (needArgs) {
                // The count check uses the original number of arguments; with needArgs a count
                // outside the allowed range raises ERROR_VALUE_SECOND.
                if ((function.getMinParams() > pos) || (function.getMaxParams() < pos))
                    throw AbstractFunction.ERROR_VALUE_SECOND;
            } else {
                if (function.getMinParams() > pos)
                    throw AbstractFunction.ERROR_VALUE_FIRST;
                if (function.getMaxParams() < pos)
                    throw AbstractFunction.ERROR_VALUE_SECOND;
            }
    
            // For example five arguments where the second has code 10 give count 2 against pos 5,
            // so a two-element copy is returned.
            if (pos == count) {
                return newArgs;
            } else {
                array = new Object[count];
                System.arraycopy(newArgs, 0, array, 0, count);
    
                return array;
            }
        } catch (CalcErrorValue he) {
            // If an argument handled so far is itself an error value, its code is rethrown in
            // place of the conversion error.
            for (int i = 0; i <= count && i < args.length; i++)
                if (args[i] instanceof ErrorValue) {
                    throw new CalcErrorValue(((ErrorValue) args[i]).getCode());
                }
    
            throw he;
        } catch (Exception e) {
    		// Any other exception during conversion is reported as ERROR_VALUE_SECOND.
    		throw AbstractFunction.ERROR_VALUE_SECOND;
        }
    }
}
