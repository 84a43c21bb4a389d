/*
 * Compiles a parsed formula tree into token bytes. The visitor walks the tree in postfix order,
 * writing each operand before its operator into a main buffer, while array constants also put
 * their cell values into a second buffer that toBytes appends behind a two-byte length of the main
 * part. Reference text is parsed against baseRow and baseCol into two reused scratch ranges. Sheet
 * prefixes, external books and names are looked up in the workbook, which can gain name, external
 * book and extern sheet entries along the way. Both buffers and lastIndex keep accumulating until
 * reset, so a caller compiling several formulas resets between them.
 */
package com.tf.calc.formula.parser;

import com.tf.ccdoc.BookRef;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccdoc.ExternalBook;
import com.tf.ccdoc.ExternalBookList;
import com.tf.ccdoc.NameRecord;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.io.IOException;

/**
 * Translates a parsed formula tree into a byte sequence using the same
 * structure as stored in Excel workbooks.
 */
public class FormulaCompiler implements com.tf.calc.formula.parser.Visitor,
                                        com.tf.ccfilter.ptgs.PtgConstants {
  /**
   * Receives the token stream in the order it is visited; toBytes puts it first, behind its
   * two-byte length.
   */
  private com.tf.ccformula.FormulaBuffer mainBuffer; 
  /**
   * Receives only the constant cell values of array blocks, which toBytes appends after the whole
   * main stream rather than inline.
   */
  private com.tf.ccformula.FormulaBuffer arrayBuffer;

  private com.tf.calc.doc.CalcDocument workbook;
  /**
   * Holds -1 until a reference or known function is compiled, then a cell format index or a
   * function subtype code; getLastIndex reports the -1 state as 0.
   */
  private short lastIndex = -1;

  /**
   * Scratch range overwritten by every reference parse, including the trial parse that visit runs
   * on each expression token, so its contents are only meaningful right after the parse that
   * filled it.
   */
  private transient CcDocumentRowRange areaRef = new CcDocumentRowRange(
                                                                      0,
                                                                      0,
                                                                      0,
                                                                      0);

  /**
   * Second scratch reference, used by the range and intersect encoders, which also set its sheet
   * bounds from the sheet prefix.
   */
  private transient DialogHost ref3d = new DialogHost(
                                                      0,
                                                      0,
                                                      0);

  private boolean forceNameRef = false;

  private boolean strictMode = false;
  /**
   * Base cell passed to every reference parse together with baseCol, giving relative references
   * their origin.
   */
  private int baseRow = 0;
  private int baseCol = 0;
  
  /**
   * When this equals MODE_ALT, names that cannot be found are added to the workbook instead of
   * being written with a missing index.
   */
  private int parseMode = com.tf.calc.formula.FormulaParser.MODE_DEFAULT;
  
  /**
   * Selects between 3D references carrying the active sheet and plain references when writing
   * parsed ranges.
   */
  private boolean arrayFormula;
  
  
  public FormulaCompiler(com.tf.calc.doc.CalcDocument wb) {
    workbook = wb;      
    // Both buffers are bound to the same workbook so their writes resolve against it.
    mainBuffer = new com.tf.ccformula.FormulaBuffer(wb); 
    arrayBuffer = new com.tf.ccformula.FormulaBuffer(wb);
  }

  /**
   * Sets the workbook used to resolve sheets and names.
   */
  public final void setWorkbook(com.tf.calc.doc.CalcDocument wb) {
    workbook = wb;

    // The buffers are re-bound here so they keep pointing at the same workbook as the compiler.
    mainBuffer.setDocument(wb);
    arrayBuffer.setDocument(wb);
  }

  public final short getLastIndex() {
    // Clamps the initial -1 to 0, so a result of 0 can mean either no update or an index of 0.
    return (short) Math.max(0, lastIndex);
  }

  public final void reset() {
    // Without this the next formula's tokens would be appended after the previous one's.
    lastIndex = -1;
    mainBuffer.reset();
    arrayBuffer.reset();
  }
  
  public byte[] toBytes() {
    byte[] buffer;
    int mainLength = mainBuffer.length();
    int arrayLength = arrayBuffer.length();

    // Layout is a two-byte little-endian main length, the main tokens, then any array data; for a
    // main length of 300 the first bytes are 44 and 1 (300 = 1 * 256 + 44).
    buffer = new byte[2 + mainLength + arrayLength];

    buffer[0] = (byte) mainLength;
    buffer[1] = (byte) (mainLength >> 8);
    System.arraycopy(mainBuffer.getBytes(), 0, buffer, 2,
        mainLength);

    // Formulas without array constants get no trailing data, so the result is exactly 2 +
    // mainLength bytes.
    if (arrayLength != 0) {
      System.arraycopy(arrayBuffer.getBytes(), 0, buffer, 2
          + mainLength, arrayLength);
    }
    return buffer;
  }

  public Object visit(com.tf.calc.formula.parser.SimpleParseNode tree, Object dummy) {
    // Root node just forwards to its children so their tokens are written in order.
    return tree.acceptChildren(this, dummy);
  }

  public Object visit(com.tf.calc.formula.parser.ExpressionToken tkn, Object dummy) {
    byte type = (byte) tkn.getType();

    // Tried first because it also works out what kind of operand the token is; a simple reference
    // or a two-part cell range is fully written here and nothing else runs.
    if (encodeBinaryRef(areaRef, tkn)) {
      return dummy;
    }

    // Only a type 26 token is handled here; any other type returns false and falls through.
    if (encodeRangeExpr(ref3d, tkn)) {
      return dummy;
    }

    // Only a type 59 token with four children is handled here.
    if (encodeIntersect(ref3d, tkn)) {
      return dummy;
    }

    // array constants are written as one block
    if (com.tf.ccfilter.ptgs.PtgTypes.isArrayType(type)) {
      // Spaces are written before the block because an array constant produces one token and has
      // no separate operator step.
      encodeRowOffset(tkn.getLeadingSpaces());
      encodeArrayBlock(tkn);
      return dummy;
    }

    // Children go first so their operand tokens precede this node's operator byte, giving postfix
    // order.
    Object ret = tkn.acceptChildren(this, dummy);

    // Type 0 marks a pure grouping node that contributes its children but no byte of its own.
    if (type != 0) {
      encodeRowOffset(tkn.getLeadingSpaces());
      mainBuffer.writeByte(type);
    }

    return ret;
  }

  private void updateAreaIndex(CcDocumentRowRange areaRef) {
    // Looks up the cell on the active sheet at the first row and column of the range and keeps its
    // format index.
    int index = workbook.getActiveSheetIndex();
    lastIndex = workbook.getSheet(index).getCell(areaRef.getFirstRow(),
        areaRef.getFirstCol()).getFormatIndex();
  }

  private void updateRefIndex(DialogHost ref) {
    // Unlike updateAreaIndex, the sheet comes from the reference's own first sheet rather than the
    // active sheet.
    int index = ref.getFirstSheet();
    lastIndex = workbook.getSheet(index).getCell(ref.getFirstRow(),
        ref.getFirstCol()).getFormatIndex();
  }

  public Object visit(com.tf.calc.formula.parser.FuncPtg fnc, Object dummy) {
    // Only function-type tokens are encoded here; for others just the children are visited.
    boolean isFuncVar =  com.tf.ccfilter.ptgs.PtgTypes.isFunctionType((byte) fnc.getType());

    if (isFuncVar) {
      // For a function missing from the function table, a name token is written before the
      // arguments so it precedes them in the stream.
      encodeNameRef(fnc);
    }

    Object ret = fnc.acceptChildren(this, dummy);

    if (isFuncVar) {
      // Leading spaces use flag 0 and trailing spaces flag 4 inside the attribute token; both are
      // written after the arguments and before the call token.
      encodeAttrSkip((byte) 0, fnc.getLeadingSpaces());
      encodeAttrSkip((byte) 4, fnc.getTrailingSpaces());
      encodeFuncPtg(fnc);
      updateFuncIndex(fnc);
    }
    return ret;
  }

  private void updateFuncIndex(com.tf.calc.formula.parser.FuncPtg fnc) {
    String funcName = fnc.getValue();
    com.tf.calc.func.AbstractFunction func = com.tf.calc.formula.FunctionTable
        .getFunction(funcName);

    // A name the function table does not know leaves lastIndex unchanged.
    if (func == null) {
      return;
    }

    // Function index 4 also leaves lastIndex unchanged; any other known function sets it to its
    // subtype code or to 0.
    if (com.tf.calc.formula.FunctionTable
        .indexOf(funcName) != 4) {
      if (func instanceof com.tf.calc.func.AbstractSubtypedFunction) {
        lastIndex = (short) ((com.tf.calc.func.AbstractSubtypedFunction) func)
            .getSubTypeCode();
      } else {
        lastIndex = 0;
      }
    }
  }

  private void encodeNameRef(com.tf.calc.formula.parser.ParseToken token) {
    String funcName = ((com.tf.calc.formula.parser.FuncPtg) token).getValue();

    int functionIndex = com.tf.calc.formula.FunctionTable
        .indexOf(funcName);

    // A local name without a table index is given index 13, so it does not take the
    // unknown-function path below.
    if (functionIndex == -1
        && com.tf.calc.formula.FunctionTable.isLocalName(funcName)) {
      functionIndex = 13;
    }

    // Only functions without an index need a name token; indexed functions write nothing here.
    if (functionIndex == -1) {
      int nameIndex = -1;
      com.tf.calc.func.AbstractFunction aFunc = com.tf.calc.formula.FunctionTable
          .getFunction(funcName);
      // With no function object at all, the name is resolved as a workbook name, which is created
      // with empty content if absent.
      if (aFunc == null) {
        nameIndex = workbook.findName(funcName);
        if (nameIndex == -1) {
          nameIndex = workbook
              .addNameRecord(funcName, null, 0, (short) 0);
        }
        mainBuffer
            .writeByte(PTG_NAME);
        // the written name index is 1-based
        mainBuffer.writeShort(
            (short) (nameIndex + 1));
      } else {
        // A function object exists but has no table index, so it is written as a name in an add-in
        // book.
        nameIndex = workbook.getNameTable()
            .indexOf(funcName);

        {
          // A new add-in book entry is added on each such call; its index becomes the extern
          // sheet's book index.
          ExternalBook sheet = new ExternalBook();
          sheet.setAddIn(true);
          int index = workbook.getExternalBooks().add(
              sheet);

          // Both sheet bounds are 65534 for the add-in reference, the same pair encodeNameIndex
          // uses for a self-referencing book.
          ExternSheet preSheetRowRange = new ExternSheet(
              index,
              65534,
              65534);

          int refIndex = workbook.getExternSheets()
              .add(preSheetRowRange);

          // add a name record if none exists.
          if (nameIndex == -1) {
            byte[] ptgs = { 0, 0 };
            
            // A newly created name record stores the name upper-cased, with a two-byte zero
            // placeholder as its content.
            funcName = funcName.toUpperCase();
            
            nameIndex = workbook.getNameTable().add(
                new NameRecord(funcName, ptgs,
                    (short) 0));

            NameRecord nr = workbook.getNameTable().get(nameIndex);
            nr.setFunctionIndex(functionIndex);
          }

          mainBuffer
              .writeByte(PTG_NAMEX);
          // Unlike the plain name token above, the name index here is written as is, without
          // adding 1.
          mainBuffer.writeShort((short) refIndex);
          mainBuffer.writeShort((short) nameIndex);
        }
      }
    }
  }

  private void encodeFuncPtg(com.tf.calc.formula.parser.ParseToken token) {
    com.tf.calc.formula.parser.FuncPtg fnc = (com.tf.calc.formula.parser.FuncPtg) token;
    byte numberOfArgs = (byte) fnc.childCount();
    String funcName = fnc.getValue();
    com.tf.calc.func.AbstractFunction function = com.tf.calc.formula.FunctionTable.getFunction(funcName);
    // Index -1 means the function table does not know the name.
    short functionIndex = (short) com.tf.calc.formula.FunctionTable.indexOf(funcName);
    
    if (functionIndex == -1
            && com.tf.calc.formula.FunctionTable.isLocalName(funcName)) {
      functionIndex = 13;
    }

    // For a valid index, special forms write their own token type and index, with no argument
    // count.
    if (com.tf.calc.formula.FunctionTable.isValidIndex(functionIndex)) {
      if (function.isSpecialForm()) { // special form
        byte typeOfPtg = (byte) token.getType();
        
        mainBuffer.writeByte(typeOfPtg);
        mainBuffer.writeShort(functionIndex);
      } else { // general function
        byte typeOfPtg = (byte) token.getType();
        byte code;
        
        // The byte written here depends on the token type: 33 gives 34, 97 gives 98 and anything
        // else 66; the argument count and index follow.
        if (typeOfPtg == 33) {
          code = 34;
        } else if (typeOfPtg == 97) {
          code = 98;
        } else {
          code = 66;
        }
        
        mainBuffer.writeByte(code);
        mainBuffer.writeByte(numberOfArgs);
        mainBuffer.writeShort(functionIndex);
      }
    } else { // function index not found
        byte typeOfPtg = (byte) token.getType();
        byte code;
        
        if (typeOfPtg == 33) {
          code = 34;
        } else if (typeOfPtg == 97) {
          code = 98;
        } else {
          code = 66;
        }
        
        mainBuffer.writeByte(code);
        // With no valid index, the count is one more than the arguments, matching the name token
        // written before the arguments, and the bytes 0xFF and 0x00 fill the index.
        mainBuffer.writeByte((byte)(numberOfArgs+1));
        mainBuffer.writeByte((byte) -1);
        mainBuffer.writeByte((byte)0x00);
    }
  }

  private void encodeArrayBlock(com.tf.calc.formula.parser.ParseToken token) {
    byte typeOfPtg = (byte) token.getType();
    // Rows are the children of the array token and columns those of the first row; every row must
    // have at least as many cells, or getChild fails. For {1,2;3,4} both last indexes are 1.
    int lastRowIdx = token.childCount() - 1;
    int lastColIdx = token.getChild(0).childCount()
        - 1;

    mainBuffer.writeByte(typeOfPtg);
    mainBuffer.writeByte((byte) lastColIdx);
    // The main token carries the dimensions followed by four padding bytes; the dimensions are
    // repeated at the start of this block's array data.
    mainBuffer.writeShort((short) lastRowIdx);

    arrayBuffer.writeByte((byte) lastColIdx);
    arrayBuffer.writeShort((short) lastRowIdx);
    mainBuffer.pad(4);

    // Cells go row by row into the array buffer, each behind a one-byte kind flag.
    for (int row = 0; row <= lastRowIdx; row++) {
      com.tf.calc.formula.parser.ParseToken rowToken = (com.tf.calc.formula.parser.ParseToken) token
          .getChild(row);
      for (int col = 0; col <= lastColIdx; col++) {
        com.tf.calc.formula.parser.ParseToken colToken = (com.tf.calc.formula.parser.ParseToken) rowToken
            .getChild(col);
        int colType = colToken.getType();
        // A number (type 31) gets flag 1 and an eight-byte double; a string (type 23) gets flag 2
        // and its UTF-16LE text.
        if (colType == 31) {
          arrayBuffer.writeByte((byte) 1);
          arrayBuffer.writeDouble(((NumberPtg) colToken).getValue());
        } else if (colType == 23) {
          arrayBuffer.writeByte((byte) 2);
          arrayBuffer.writeString(
              ((StringPtg) colToken).getValue(),
              "UnicodeLittleUnmarked");
        } else if (colType == 29) {
          arrayBuffer.writeByte((byte) 4);
          arrayBuffer.writeByte(
              (byte) ((AttrPtg) colToken).getValue());
          arrayBuffer.pad(7);
        } else if (colType == 28) {
          arrayBuffer.writeByte((byte) 16);
          arrayBuffer.writeByte(
              (byte) ((AttrPtg) colToken).getValue());
          arrayBuffer.pad(7);
        }
      }
    }
  }

  private boolean encodeRangeExpr(DialogHost ref,
      com.tf.calc.formula.parser.ParseToken token) {
    byte type = (byte) token.getType();

    if (type != 26) {
      return false;
    }
    
    // The first child is the sheet prefix and only fills in sheet bounds on ref; a prefix that
    // cannot be resolved fails with code 30.
    if (!encodeRefOperand(ref, (com.tf.calc.formula.parser.ParseToken) token.getChild(0))) {
      throw new FormulaParseException(30);
    }

    com.tf.calc.formula.parser.ParseToken rightToken = (com.tf.calc.formula.parser.ParseToken) token.getChild(1);
    
    try {
      // The range after the sheet prefix is parsed into ref; negative results pick the special
      // encodings below.
      byte correctTypeOfRef = resolveOperandType(ref, rightToken);
      
      if (correctTypeOfRef == -3) {
        // A reference that does not parse is treated as a name; the sheet number passed on is one
        // more than the first sheet index.
        encodeNameIndex((StringPtg) rightToken, ref.getFirstSheet() + 1);
        return true;
      } else if (correctTypeOfRef == -2) {
        // Two separate cell parts each get their own 3D reference, wrapped in a memory-function
        // token of length 0x000D and closed with a range operator.
        StringPtg leftRC = (StringPtg) rightToken.getChild(0);
        StringPtg rightRC = (StringPtg) rightToken.getChild(1);
        
        mainBuffer.writeByte((byte)(PTG_MEMFUNC+com.tf.ccfilter.ptgs.PtgTypes.getTypeClass((byte)leftRC.getType()))); 
        mainBuffer.writeShort((short)0x000D);
        
        try {
          CcDocumentRowRange.parse(ref, baseRow, baseCol, leftRC.getValue(), strictMode);
          mainBuffer.writeRef3d((byte) 0, ref);
          updateAreaIndex((CcDocumentRowRange)ref);
        } catch (Exception e) {
          // A part that fails to parse is retyped to 35 and written as a name reference instead.
          leftRC.setType(35);
          encodeNameRefDefault(leftRC);
        }
        
        try {
          CcDocumentRowRange.parse(ref, baseRow, baseCol, rightRC.getValue(), strictMode);
          mainBuffer.writeRef3d((byte) 0, ref);
          updateAreaIndex((CcDocumentRowRange)ref);
        } catch (Exception e) {
          rightRC.setType(35);
          encodeNameRefDefault(rightRC);
        }
        
        mainBuffer.writeByte(PTG_RANGE); 
        return true;
      } else if (correctTypeOfRef == -1) {
        throw new FormulaParseException(30);
      }
      
      encodeRowOffset(token.getLeadingSpaces());
      // ref3d is the same object passed in as ref from visit, so this writes the range just
      // parsed.
      mainBuffer.writeRef3d(correctTypeOfRef, ref3d);

      updateRefIndex(ref3d);
    } catch (NumberFormatException nfe) {
      // A number format failure while parsing falls back to a sheet-scoped name for the right
      // operand.
      encodeNameRefAt((com.tf.calc.formula.parser.StringPtg) rightToken, ref.getFirstSheet() + 1);
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  private boolean encodeIntersect(DialogHost ref,
      com.tf.calc.formula.parser.ParseToken token) {
    if (token.getType() != 59) {
      return false;
    }

    encodeRowOffset(token.getLeadingSpaces());

    com.tf.calc.formula.parser.ParseToken aToken = (com.tf.calc.formula.parser.ParseToken) token
        .getChild(0);
    // Children are sheet prefix, reference, sheet prefix, reference; both prefixes must name the
    // same sheet.
    if (!encodeRefOperand(ref, aToken)) {
      throw new FormulaParseException(30);
    }

    // Saves the first prefix's sheet, since the second prefix overwrites the sheet bounds on ref.
    int tmp = ref.getFirstSheet();

    com.tf.calc.formula.parser.ParseToken bfTkn = (com.tf.calc.formula.parser.ParseToken) token
        .getChild(1);
    try {
      encodeRowOffset(aToken.getLeadingSpaces());
      CcDocumentRowRange.parse(ref, baseRow, baseCol, bfTkn.toString(), strictMode);
      mainBuffer.writeRef3d((byte) 0, ref);
      updateAreaIndex((CcDocumentRowRange)ref);
    } catch (NumberFormatException nfe) {
      throw new FormulaParseException(30);
    }

    aToken = (com.tf.calc.formula.parser.ParseToken) token.getChild(2);
    if (!encodeRefOperand(ref, aToken)) {
      throw new FormulaParseException(30);
    }

    // The second prefix must end on the saved sheet; otherwise the formula is rejected with code
    // 30.
    if (ref.getLastSheet() != tmp) {
      throw new FormulaParseException(30);
    } else {
      ref.setFirstSheet(tmp);
    }

    bfTkn = (com.tf.calc.formula.parser.ParseToken) token.getChild(3);

    try {
      encodeRowOffset(aToken.getLeadingSpaces());
      CcDocumentRowRange.parse(ref, baseRow, baseCol, bfTkn.toString(), strictMode);
      mainBuffer.writeRef3d((byte) 0, ref);
      updateAreaIndex((CcDocumentRowRange)ref);
      // The two 3D references written above are joined by a single range operator.
      mainBuffer.writeByte(PTG_RANGE);
      return true;
    } catch (NumberFormatException nfe) {
      throw new FormulaParseException(30);
    } catch (Exception e) {
      return false;
    }
  }

  private boolean encodeRefOperand(DialogHost ref,
      com.tf.calc.formula.parser.ParseToken token) {
    // Resolves a sheet prefix into sheet bounds on ref, or an extern sheet index for another
    // workbook.
    if (com.tf.ccfilter.ptgs.PtgTypes.isReferenceType((byte) token.getType())) {
      String s = ((StringPtg) token).getValue();
      
      // a path separator means the reference points into another workbook
      if (s.indexOf("\\") != -1) {
        
        // strip the quotes, then split the bracketed book part from the cell address
        s = s.substring(1, s.length() - 1);
        String bookName = s.substring(0, s.indexOf("]") + 1);
        String cellAddr =  s.substring(s.indexOf("]") + 1);
        
        BookRef wref = ExternalBook.parseBookRef(bookName);
        ExternalBook sheet = new ExternalBook();
        sheet.setBookRef(wref);
        
        int index = -1;
        int sheetIndex = -1;
        
        ExternalBookList sheets = workbook.getExternalBooks();
        
        // If the returned index is the last slot, the book is treated as newly added and opened to
        // read its sheet names; otherwise the existing entry answers the lookup.
        if ((sheetIndex = sheets.add(sheet)) == sheets.size() - 1) {
          try {
            CalcBook openedBook = sheet.open();
            sheet.setSheetNames(openedBook.getSheetNames());
            index = openedBook.indexOfSheet(cellAddr);
          } catch (IOException e1) {
            com.tf.calc.CalcWindow calcWin = (com.tf.calc.CalcWindow) com.tf.calcview.CalcViewContext.getActiveFrame();
            
            String message = com.tf.calc.ui.UiResources.getMessage(64);
            MessageBox.showMessage((Component)calcWin, message, calcWin.getApplicationName(), 1);
          }
        } else {
          index = sheets.get(sheetIndex).indexOfSheet(cellAddr);
        }
        
        ExternSheet ar = new ExternSheet(sheetIndex, index, index);
        ref.setExternSheetIndex(workbook.getExternSheets().add(ar));
        
        return true;
      }
      
      char[] chars = s.toCharArray();
      int start = 0;
      int end = chars.length;

      int idx = -1;

      // A leading quote means the first and last characters are both quotes and are skipped; the
      // string must not be empty.
      if (com.tf.xcom.ccutil.CharUtils.matches(chars[0], '\'')) {
        start++;
        end--;
      }

      // Only the first colon is used; 'Sheet1:Sheet3' yields a start of Sheet1 and an end of
      // Sheet3.
      for (int i = start; i < end; i++) {
        if (com.tf.xcom.ccutil.CharUtils.matches(chars[i], ':')) {
          idx = i;
          break;
        }
      }

      int index1 = -1;
      int index2 = -1;
      String sheetName = null;
      
      if (idx == -1) {
        sheetName = new String(chars, start, end - start); 
        // if there is no colon, 
        // the start sheet is the end sheet too. 
        index1 = index2 = workbook
            .getSheetIndex(sheetName);
      } else {
        String s1 = new String(chars, start, idx
            - start);
        String s2 = new String(chars, idx + 1, end
            - (idx + 1));

        index1 = workbook
            .getSheetIndex(s1); // start sheet index
        index2 = workbook.getSheetIndex(s2); // end sheet index
      }

      // an unknown sheet name is accepted only when it is the name of the workbook itself
      if (index1 == -1 || index2 == -1) {
        String basicBookName = com.tf.calcview.util.ViewUtils.getFileName(
            com.tf.calcview.CalcViewContext.getActiveFrame().getBookView().getBookDocument()
                .getProperty("String Path", null)).toUpperCase();
        // Comparison with the file name ignores case and applies only without a colon, leaving
        // both sheet indexes -1.
        if (sheetName != null && basicBookName.equals(sheetName.toUpperCase())) {
          index2 = -1;
          index1 = -1;
        } else {
          throw new FormulaParseException(30);
        }
      }
      
      ref.setFirstSheet(index1);
      ref.setLastSheet(index2);

      return (true);
    }

    return true;
  }

  /**
   * Determines the operand type
   * 
   * @param token
   *            the operand token
   * @return a byte constant representing the semantic validity of token.
   */
  private byte resolveOperandType(
                                   CcDocumentRowRange ref,
                                   com.tf.calc.formula.parser.ParseToken token) {
    // Results are a type class of zero or more on success, -1 for an invalid operand, -2 for a
    // range that must be split into two references, and -3 for a name.
    int type = (byte) token.getType();

    if (com.tf.ccfilter.ptgs.PtgTypes.isReferenceType((byte) type)) {
      StringPtg str = (StringPtg) token;
      byte strType = (byte) str.getType();

      if (!com.tf.ccfilter.ptgs.PtgTypes.isReferenceType(strType)) {
        return -1;
      }

      try {
        // Parsing fills ref as a side effect, which callers read right after a successful result.
        CcDocumentRowRange.parse(ref, baseRow, baseCol, str.getValue(), strictMode);
      } catch (Exception e) {
        if (token instanceof StringPtg) {
          return -3;
        }
        return -1;
      }
      return com.tf.ccfilter.ptgs.PtgTypes.getTypeClass((byte) type);
    } else if (type == 17 || com.tf.ccfilter.ptgs.PtgTypes.isRangeOperator((byte) type)) {
      com.tf.calc.formula.parser.ParseToken leftToken = (com.tf.calc.formula.parser.ParseToken) token
          .getChild(0);
      com.tf.calc.formula.parser.ParseToken rightToken = (com.tf.calc.formula.parser.ParseToken) token
          .getChild(1);
      int leftType = leftToken.getType();
      int rightType = rightToken.getType();
      
      if (leftType == 31) {
        if (rightType == 31) {
          NumberPtg number1 = (NumberPtg)leftToken;
          NumberPtg number2 = (NumberPtg)rightToken;
          double num1 = number1.getValue();
          double num2 = number2.getValue();
          // Two numbers form a row range such as 3:5, accepted only if the first is a whole number
          // from 0 to 65535.
          if (isSmallInt(num1)) { // row offsets
            CcDocumentRowRange.setRows(ref, (int) num1, (int) num2);
          } else {
            return -1;
          }
        } else if (com.tf.ccfilter.ptgs.PtgTypes.isReferenceType((byte) rightType)) {
          NumberPtg number = (NumberPtg)leftToken;
          
          // A fractional number such as 2.5 cannot form the range directly, so -2 sends it to the
          // split encoding.
          if ((number.getValue() % 1.0) != 0) { // to 2D 
            return -2;
          }
          
          StringPtg str = (StringPtg)rightToken;
          try {
            // A whole number is passed as its integer text, so 5.0 becomes "5".
            CcDocumentRowRange.parseRange(ref, baseRow, baseCol, (int)number.getValue() + "", 
                                          str.getValue(),
                                          strictMode);
          } catch (NumberFormatException nfe) {
            return -2;
          }
          
        } else {
          return -1;
        }
      } else if (com.tf.ccfilter.ptgs.PtgTypes.isReferenceType((byte) leftType)) {
        if (com.tf.ccfilter.ptgs.PtgTypes.isReferenceType((byte) rightType)) {
          StringPtg leftStr = (StringPtg)leftToken;
          StringPtg rightStr = (StringPtg)rightToken;
          
          try {
            CcDocumentRowRange.parseRange(ref, 
                                          baseRow, baseCol, 
                                          leftStr.getValue(), rightStr.getValue(), 
                                          strictMode);
          } catch (NumberFormatException nfe) {
            return -2;
          }
        } else if (rightType == 31) {
          StringPtg str = (StringPtg)leftToken;
          NumberPtg num = (NumberPtg)rightToken;
          
          if ((num.getValue() % 1.0) != 0) { // to 2D 
            return -2;
          }
          
          try {
            CcDocumentRowRange.parseRange(ref, baseRow, baseCol, str.getValue(), 
                                          (int)num.getValue() + "", 
                                          strictMode);
          } catch (NumberFormatException nfe) {
            return -2;
          }
        } else {
          return -1;
        }
      } else {
        return -1;
      }

      return com.tf.ccfilter.ptgs.PtgTypes.getTypeClass((byte) rightType);
    } else {
      return -1;
    }
  }

  private boolean encodeBinaryRef(CcDocumentRowRange ref,
      com.tf.calc.formula.parser.ParseToken token) {
    // Runs on every expression token visited, so areaRef may be overwritten even when this returns
    // false.
    byte correctTypeOfRef = resolveOperandType(ref, token);

    // Each side is parsed and written separately inside a memory-function token of length 0x000B,
    // then a range operator is written.
    if (correctTypeOfRef == -2) {
      StringPtg leftRC = (StringPtg)token.getChild(0);
      StringPtg rightRC = (StringPtg)token.getChild(1);
      
      encodeRowOffset(token.getLeadingSpaces());
      mainBuffer.writeByte((byte)(PTG_MEMFUNC+com.tf.ccfilter.ptgs.PtgTypes.getTypeClass((byte)leftRC.getType())));
      mainBuffer.writeShort((short)0x000B);
      
      try {
        CcDocumentRowRange.parse(areaRef, baseRow, baseCol, leftRC.getValue(), strictMode);
        // Array formulas write 3D references carrying the active sheet; other formulas write plain
        // references.
        if (arrayFormula) {
          mainBuffer.writeRef3d((byte)0, toRef3d(areaRef));
        } else {
          mainBuffer.writeRef((byte)0, areaRef);
        }
          
        updateAreaIndex(areaRef);
      } catch (Exception e) {
        leftRC.setType(35);
        encodeNameRefDefault(leftRC);
      }
      
      try {
        CcDocumentRowRange.parse(ref, baseRow, baseCol, rightRC.getValue(), strictMode);
        if (arrayFormula) {
          mainBuffer.writeRef3d((byte)0, toRef3d(areaRef));
        } else {
          mainBuffer.writeRef((byte)0, areaRef);
        }
        updateAreaIndex(areaRef);
      } catch (Exception e) {
        rightRC.setType(35);
        encodeNameRefDefault(rightRC);
      }
      
      mainBuffer.writeByte(PTG_RANGE);
      return true;
    } else if (correctTypeOfRef > -1) {
      encodeRowOffset(token.getLeadingSpaces());
      if (arrayFormula) {
        mainBuffer.writeRef3d(correctTypeOfRef, toRef3d(areaRef));
      } else {
        mainBuffer.writeRef(correctTypeOfRef, areaRef);
      }
      updateAreaIndex(areaRef);
      return true;
    }
    return false;
  }

  private DialogHost toRef3d(CcDocumentRowRange r) {
    // The sheet is always the active one; the range bounds are taken from r.
    return new DialogHost(workbook.getActiveSheetIndex(), r.getFirstRow(), r.getFirstCol(), r.getLastRow(), r.getLastCol());
  }
  
  public Object visit(StringPtg tStr, Object dummy) {
    // Children first, then spaces, then this token, matching the postfix order of the other
    // visitors; types other than reference and text write nothing.
    Object ret = tStr.acceptChildren(this, dummy);

    encodeRowOffset(tStr.getLeadingSpaces());

    byte type = (byte) tStr.getType();
    if (com.tf.ccfilter.ptgs.PtgTypes.isReferenceType(type)) {
      encodeStringRef(tStr);
    } else if (type == PTG_STR) {
      encodeUnicodeText(tStr);
    }

    return ret;
  }

  private void encodeUnicodeText(StringPtg tStr) {
    mainBuffer.writeByte(PTG_STR);
    // Text is written as UTF-16LE without a byte order mark.
    mainBuffer.writeString(tStr.getValue(), "UnicodeLittleUnmarked");
  }

  private void encodeStringRef(StringPtg tStr) {
    String refStr = tStr.getValue();
    // The type class of the token is kept so the reference or fallback name token carries it.
    byte saveType = com.tf.ccfilter.ptgs.PtgTypes.getTypeClass((byte) tStr.getType());
    try {
      CcDocumentRowRange.parse(areaRef, baseRow, baseCol, refStr, strictMode);
      if (arrayFormula) {
        mainBuffer.writeRef3d(saveType, toRef3d(areaRef));
      } else {
        mainBuffer.writeRef(saveType, areaRef);
      }
      updateAreaIndex(areaRef);
    } catch (NumberFormatException e) {
      encodeNameRefDefault(tStr);
    }
  }

  private void encodeNameIndex(StringPtg tStr, int sheet) {
    // Looks in the given sheet's scope first, then in workbook scope (sheet 0).
    int nameRecordIndex = workbook.indexOfName(tStr.getValue(), sheet);
    if (nameRecordIndex == -1 && sheet != 0) {
      nameRecordIndex = workbook.indexOfName(tStr.getValue(), 0);
    }
    // Outside MODE_ALT a missing name keeps index -1, which is written as is.
    if (nameRecordIndex == -1) {
      if (parseMode == com.tf.calc.formula.FormulaParser.MODE_ALT) {
        nameRecordIndex = workbook.addNameRecord(tStr.getValue(), null, sheet, (short)0);
      }
    }

    ExternalBook sheetRecord = new ExternalBook();
    // A self-referencing book entry and an extern sheet with bounds 65534 are added on each call.
    sheetRecord.setSelfReference(true);
    int refIndex = workbook.getExternalBooks().add(sheetRecord);

    ExternSheet refRecord = new ExternSheet(
        refIndex, 65534,
        65534);
    int refRecordIndex = workbook.getExternSheets().add(refRecord);

    mainBuffer.writeByte((byte) (PTG_NAMEX+com.tf.ccfilter.ptgs.PtgTypes.getTypeClass((byte) tStr.getType())));
    mainBuffer.writeShort((short) refRecordIndex);
    mainBuffer.writeShort((short) nameRecordIndex);
  }

  private void encodeNameRefAt(StringPtg tStr, int sheet) {
    encodeExternRef(tStr, findNameIndex(tStr.getValue(), sheet),
        sheet);
  }

  private void encodeNameRefDefault(StringPtg ref) {
    // Sheet scopes are one-based here, so with active sheet 2 the lookup tries scope 3, then 0.
    encodeExternRef(ref, findNameIndex(ref.getValue(), workbook.getActiveSheetIndex()+1), 0);
  }

  private int findNameIndex(String name, int sheet) {
    int index = workbook.indexOfName(name, sheet);
    if (index == -1 && sheet != 0) {
      index = workbook.indexOfName(name, 0);
    }
    return index;
  }

  private void encodeExternRef(StringPtg tStr, int index, int sheet) {
    if (index == -1) {
      if (parseMode == com.tf.calc.formula.FormulaParser.MODE_ALT) {
        // unknown name: add a name record for it
        index = workbook.addNameRecord(tStr.getValue(), null, sheet, (short)0);
      }
    }

    mainBuffer.writeByte((byte) (PTG_NAME+com.tf.ccfilter.ptgs.PtgTypes.getTypeClass((byte) tStr.getType())));
    // Name indexes are written one-based; a name still missing outside MODE_ALT is written as 0.
    mainBuffer.writeShort((short) (index + 1));
  }

  public Object visit(NumberPtg tNum, Object dummy) {
    Object ret = tNum.acceptChildren(this, dummy);
    byte type = (byte) tNum.getType();

    encodeRowOffset(tNum.getLeadingSpaces());

    // Only plain numbers are written; other number token types produce no bytes here.
    if (type == PTG_NUM) {
      double num = tNum.getValue();
      // Whole numbers from 0 to 65535 take the short integer token, all others an eight-byte
      // double; 7.0 becomes an integer, 7.5 or -1 a double.
      if (this.isSmallInt(num)) {
        mainBuffer.writeByte(PTG_INT);
        mainBuffer.writeShort((short) num);
      } else {
        mainBuffer.writeByte(PTG_NUM);
        mainBuffer.writeDouble(num);
      }
    }

    return ret;
  }

  void encodeRowOffset(int rowOffset) {
    encodeAttrSkip((byte) 0, rowOffset);
  }

  void encodeAttrSkip(byte bitFlag, int skipNum) {
    // Zero or negative counts write nothing; otherwise four bytes are written, and the count is
    // cast to one byte, so only its low eight bits remain.
    if (skipNum > 0) {
      mainBuffer
          .writeByte(PTG_ATTR);
      mainBuffer.writeByte(ATTR_SPACE);
      mainBuffer.writeByte(bitFlag);
      mainBuffer.writeByte((byte) skipNum);
    }
  }

  public Object visit(AttrPtg attr, Object dummy) {
    Object ret = attr.acceptChildren(this, dummy);
    byte type = (byte) attr.getType();

    // Booleans and error values each write their token type followed by a one-byte value.
    if (type == PTG_BOOL) {
      encodeRowOffset(attr.getLeadingSpaces());
      mainBuffer.writeByte(PTG_BOOL);
      mainBuffer.writeByte((byte) attr.getValue());
    } else if (type == PTG_ERR) {
      encodeRowOffset(attr.getLeadingSpaces());
      mainBuffer.writeByte(PTG_ERR);
      mainBuffer.writeByte((byte) attr.getValue());
    } else if (type == PTG_PAREN) {
      // Parentheses write only their spacing and the paren token; their contents were already
      // written as children.
      encodeAttrSpace(attr);
    }
    return ret;
  }

  private void encodeAttrSpace(AttrPtg tmp) {
    byte preSpace = tmp.getLeadingSpaces();
    // For a paren token the value holds the trailing space count, while the leading count comes
    // from the token itself.
    byte postSpace = (byte) tmp.getValue();

    if(preSpace != 0) {
      // Spaces before the paren use flag 2 and spaces after it flag 4, and both come before the
      // paren byte.
      encodeAttrSkip((byte) 2, preSpace);
    }
    if (postSpace != 0) {
      encodeAttrSkip((byte) 4, postSpace);
    }

    mainBuffer.writeByte(PTG_PAREN);
  }

  protected final boolean isSmallInt(double num) {
    // True only for whole numbers from 0 to 65535: 65535.0 passes, while 65536.0 and 3.5 fail.
    return num >= 0.0 && num < 65536
        && num == (long) num;
  }

  public boolean isStrictMode() {
    return strictMode;
    
  }
  
  public void setStrictMode(boolean b) {
    // Passed to every reference parse, where it decides how references are parsed.
    strictMode = b;
  }

  
  public int getBaseRow() {
    return baseRow;
  }
  
  public void setBaseRow(int r) {
    baseRow = r;
  }
  
  public int getBaseCol() {
    return baseCol;
  }
  
  public void setBaseCol(int c) {
    baseCol = c;
  }
  
  public void setForceNameRef(boolean b) {   
    forceNameRef = b;
  }
  
  public void setParseMode(int mode) {
    // MODE_ALT makes encodeNameIndex and encodeExternRef create name records for unknown names.
    parseMode = mode;
  }
  
  public void setArrayFormula(boolean arrayFormula) {
    // Must be set before visiting, since each reference is written as 3D or plain at the moment it
    // is encoded.
    this.arrayFormula = arrayFormula;
  }
}
