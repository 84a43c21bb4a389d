/*
 * Formula text is rebuilt in one pass: toFormulaText calls decode, which reads each token with a
 * FormulaTokenReader and dispatches on its opcode to helpers that push, pop or join operand texts.
 * Space attributes are not written at once; they are stored in two counters that prefix and
 * closeSpaces hand to the next piece of text. The constants of array tokens sit after the token
 * stream and are read by moving the reader there and back. Shared and array formulas are decoded
 * by a nested decode call, and each call gives the stack back to the size it found.
 */
package com.tf.calc.formula;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.RangeFormula;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DefinedName;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.ExternSheet;
import com.tf.ccdoc.ExternalBook;
import com.tf.ccdoc.ExternalName;
import com.tf.ccfilter.ptgs.PtgType;
import com.tf.ccformula.ErrorValue;
import com.tf.ccformula.FormulaTokenReader;

import java.math.BigDecimal;

/**
 * Turns formula token bytes back into formula text ("=SUM(A1:B2)*2"). The tokens are read in
 * order and the text of each operand is kept on a stack of FormulaBuffers; an operator or a
 * function replaces its operands by their joined text. Spaces that the formula was typed with
 * (space attributes) are put back. One instance serves one document and is not reentrant.
 */
public class TableTable {

	/**
	 * Indexed by opcode: 3 gives "+" and 17 gives ":". Opcodes 0 to 2 and any opcode past 17 find
	 * null, and decode then returns null.
	 */
	private static final String[] BINARY_OPERATORS = { null, null, null, "+", "-", "*", "/", "^", "&", "<", "<=", "=",
			">=", ">", "<>", " ", ",", ":" };

	private final CalcDocument doc;

	private final FormulaBufferList stack;

	/**
	 * Spaces to put before the next operand or operator; prefix() uses them up.
	 */
	private int pendingSpaces;

	/**
	 * Spaces to put before the next closing parenthesis; closeSpaces() uses them up.
	 */
	private int pendingCloseSpaces;

	public TableTable(CalcDocument doc) {
		this.doc = doc;
		this.stack = new FormulaBufferList(this);
	}

	/** The formula text with its leading "=", or "=#REF!" when the tokens cannot be read. */
	public String toFormulaText(byte[] tokens) {
		// Any failure inside decode comes back as null, so the caller always gets text that starts
		// with "=".
		String text = decode(tokens, 0);
		return "=" + (text == null ? "#REF!" : text);
	}

	/**
	 * The text of a formula that refers to cells, as shown in reference fields ("=Sheet1!$A$1").
	 */
	public String formulaToString(byte[] tokens) {
		if (tokens == null) {
			return "";
		}
		return toFormulaText(tokens);
	}

	/**
	 * The text of the tokens without "=", or null when they cannot be read. Recursive calls (array
	 * and shared formulas) save and restore the stack.
	 */
	private String decode(byte[] tokens, int depth) {
		// The first two bytes hold the length, so fewer cannot be read; depth stops nested shared
		// or array formulas after eight levels.
		if (tokens == null || tokens.length < 2 || depth > 8) {
			return null;
		}
		FormulaTokenReader reader = new FormulaTokenReader(doc);
		reader.reset();
		reader.setTokens(tokens);
		// Operands below this size belong to an outer decode, and the finally block pops back to
		// it.
		int base = stack.size();
		pendingSpaces = 0;
		pendingCloseSpaces = 0;
		try {
			// The length counts only the token stream, so tokens end at limit + 2 and array
			// constants start there; for the bytes from SlaveFormula.create, limit 5 gives mark 7.
			int limit = reader.readUShort();
			int mark = limit + 2;
			int constants = mark;
			while (reader.getPosition() < mark) {
				byte opcode = reader.readByte();
				if (opcode == 18 || opcode == 19) {
					// Unary plus (18) and minus (19) go before their operand; percent (20) goes
					// after it.
					push(prefix() + (opcode == 18 ? "+" : "-") + pop());
				} else if (opcode == 20) {
					push(pop() + prefix() + "%");
				} else if (PtgType.isBinaryOperator(opcode)) {
					// The right operand was pushed last, so it is popped first: "A1", "2" and
					// opcode 5 give "A1*2".
					String right = pop();
					String left = pop();
					String op = opcode >= 0 && opcode < BINARY_OPERATORS.length ? BINARY_OPERATORS[opcode] : null;
					if (op == null) {
						return null;
					}
					push(left + prefix() + op + right);
				} else if (opcode == 21) {
					String inner = pop();
					push(prefix() + "(" + inner + closeSpaces() + ")");
				} else if (opcode == 22) {
					// An operand with no text beyond any pending spaces.
					push(prefix());
				} else if (opcode == 23) {
					// The length is counted in characters, read as UTF-16 low byte first.
					int count = reader.readUByte();
					push(prefix() + quote(reader.readString(count, "UnicodeLittleUnmarked")));
				} else if (opcode == 28) {
					push(prefix() + errorText(reader.readByte()));
				} else if (opcode == 29) {
					push(prefix() + (reader.readBoolean() ? "TRUE" : "FALSE"));
				} else if (opcode == 30) {
					// An unsigned 16-bit integer constant.
					push(prefix() + reader.readUShort());
				} else if (opcode == 31) {
					push(prefix() + numberText(reader.readDouble()));
				} else if (opcode == 25) {
					// Attributes push nothing, except the SUM attribute handled in readAttribute.
					readAttribute(reader);
				} else if (PtgType.isRef(opcode)) {
					CcDocumentRowRange range = new CcDocumentRowRange();
					reader.readRef(range);
					push(prefix() + range.toRefString(false, 0, 0));
				} else if (PtgType.isRefN(opcode)) {
					CcDocumentRowRange range = new CcDocumentRowRange();
					// The relative forms are read against row 0 and column 0.
					reader.readRefN(range, 0, 0);
					push(prefix() + range.toRefString(false, 0, 0));
				} else if (PtgType.isArea(opcode)) {
					CcDocumentRowRange range = new CcDocumentRowRange();
					reader.readArea(range);
					push(prefix() + range.toRefString(false, 0, 0));
				} else if (PtgType.isAreaN(opcode)) {
					CcDocumentRowRange range = new CcDocumentRowRange();
					reader.readAreaN(range, 0, 0);
					push(prefix() + range.toRefString(false, 0, 0));
				} else if (PtgType.isFunction(opcode)) {
					int index = reader.readUShort();
					int count = fixedArgumentCount(index);
					if (count < 0) {
						return null;
					}
					pushCall(functionName(index), count);
				} else if (PtgType.isFunctionVar(opcode)) {
					int count = reader.readUByte();
					int index = reader.readUShort();
					// With function number 255 the callee is an operand pushed before the
					// arguments, so count includes it: a count of 3 pops two arguments and then
					// the callee.
					if (index == 255) {
						String[] args = popArguments(count - 1);
						String callee = pop();
						push(callee + "(" + join(args) + closeSpaces() + ")");
					} else {
						pushCall(functionName(index), count);
					}
				} else if (PtgType.isRef3d(opcode)) {
					DialogHost ref = new DialogHost();
					boolean external = reader.readRef3d(ref);
					push(prefix() + sheetPrefix(ref, external) + ref.toRefString(false, 0, 0));
				} else if (PtgType.isArea3d(opcode)) {
					DialogHost ref = new DialogHost();
					boolean external = reader.readArea3d(ref);
					push(prefix() + sheetPrefix(ref, external) + ref.toRefString(false, 0, 0));
				} else if (PtgType.isArray(opcode)) {
					// Both sizes are stored less one.
					int cols = 1 + reader.readUByte();
					int rows = 1 + reader.readUShort();
					reader.skip(4);
					int save = reader.getPosition();
					// The values are taken from the constant area; constants then moves past them,
					// so a second array token reads the next block, and the reader returns to
					// save.
					reader.setPosition(constants);
					reader.skip(3);
					StringBuffer sb = new StringBuffer("{");
					for (int r = 0; r < rows; r++) {
						if (r > 0) {
							sb.append(';');
						}
						for (int c = 0; c < cols; c++) {
							if (c > 0) {
								sb.append(',');
							}
							sb.append(readConstant(reader));
						}
					}
					sb.append('}');
					constants = reader.getPosition();
					reader.setPosition(save);
					push(prefix() + sb.toString());
				} else if (PtgType.isName(opcode)) {
					int nameIndex = reader.readUShort();
					// The token holds a 1-based name index; doc.getName takes a 0-based one.
					push(prefix() + definedName(nameIndex - 1));
				} else if (PtgType.isNameX(opcode)) {
					int extIndex = reader.readUShort();
					int nameIndex = reader.readUShort();
					readExternalName(extIndex, nameIndex);
				} else if (PtgType.isExp(opcode)) {
					int row = reader.readCoordinate();
					int col = reader.readCoordinate();
					// The whole formula is the top-left cell's, so any later tokens are not read.
					String text = anchorFormula(row, col, depth);
					if (text == null) {
						return null;
					}
					return text;
				} else if (PtgType.isMemFunc(opcode)) {
					// Only two bytes are skipped; the tokens after it are read as usual.
					reader.skip(2);
				} else {
					// references that were deleted, and tokens this reader does not know
					push(prefix() + "#REF!");
					// Reading stops here, and the "#REF!" is joined with what is already on the
					// stack.
					break;
				}
			}
			if (stack.size() <= base) {
				return null;
			}
			// Operands left over are joined in order with no separator.
			while (stack.size() > base + 1) {
				String last = pop();
				String before = pop();
				push(before + last);
			}
			return pop();
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every return and exception, so nested calls leave the outer stack intact.
			while (stack.size() > base) {
				stack.pop();
			}
		}
	}

	private void readAttribute(FormulaTokenReader reader) throws Exception {
		byte attrType = reader.readByte();
		// Kind 4 counts spaces before a closing parenthesis; every other kind is added to the
		// spaces before the next token.
		if (attrType == 0x40) {
			byte kind = reader.readByte();
			int count = reader.readUByte();
			if (kind == 4) {
				pendingCloseSpaces += count;
			} else {
				pendingSpaces += count;
			}
			return;
		}
		int data = reader.readUShort();
		if (attrType == 4) {
			// The jump table holds data + 1 two-byte entries; data 2 skips 6 bytes.
			int jumpBytes = (data + 1) * 2;
			reader.skip(jumpBytes);
		} else if (attrType == 16) {
			// Wraps the operand on top of the stack in a SUM call.
			push("SUM(" + pop() + ")");
		}
	}

	private void readExternalName(int extIndex, int nameIndex) {
		ExternSheet sheet = (ExternSheet) doc.getExternSheets().get(extIndex);
		ExternalBook book = doc.getExternBooks().get(sheet.getBookIndex());
		if (book.isInternal() && nameIndex < doc.getNameCount()) {
			push(prefix() + definedName(nameIndex));
			return;
		}
		ExternalName name = doc.getExternalName(extIndex, nameIndex);
		// the name is an operand, or the function of the next call with function number 255
		push(prefix() + (name == null ? "" : name.getName()));
	}

	private String definedName(int index) {
		DefinedName name = doc.getName(index);
		return name == null ? "#NAME?" : name.getName();
	}

	/** The formula of the array or shared formula whose top-left cell is (row, col). */
	private String anchorFormula(int row, int col, int depth) {
		// Array formulas are searched before shared ones; only an array formula gets the "{=...}"
		// braces.
		SheetDocument sheet = (SheetDocument) doc.getSheet(doc.getActiveSheetIndex());
		RangeFormula range = sheet.getArrayFormulas().getAt(row, col);
		boolean array = range != null;
		if (range == null) {
			range = sheet.getSharedFormulas().getAt(row, col);
		}
		if (range == null) {
			return null;
		}
		String text = decode(range.getFormula(), depth + 1);
		if (text == null) {
			return null;
		}
		return array ? "{=" + text + "}" : text;
	}

	private String sheetPrefix(DialogHost ref, boolean external) {
		if (external) {
			ExternSheet link = (ExternSheet) doc.getExternSheets().get(ref.getExternSheetIndex());
			ExternalBook book = doc.getExternBooks().get(link.getBookIndex());
			String[] names = book.getSheetNames();
			int index = link.getSheetIndex();
			String sheetName = names != null && index >= 0 && index < names.length ? names[index] : "";
			String bookName = book.getBookRef() == null ? "" : book.getBookRef().getFileName();
			// The sheet is always quoted, with each single quote doubled, so O'Neil becomes
			// 'O''Neil'.
			return "'[" + bookName + "]" + sheetName.replace("'", "''") + "'!";
		}
		String first = sheetName(ref.getFirstSheet());
		// A span of sheets reads "Sheet1:Sheet3"; quoting is left to DialogHost.quoteSheetName.
		String span = ref.getLastSheet() == ref.getFirstSheet() ? first : first + ":" + sheetName(ref.getLastSheet());
		return DialogHost.quoteSheetName(span) + "!";
	}

	private String sheetName(int index) {
		if (index < 0 || index >= doc.getSheetCount()) {
			// The caller adds "!", so a lost sheet reads "#REF!".
			return "#REF";
		}
		return doc.getSheet(index).getSheetName();
	}

	private Object readConstant(FormulaTokenReader reader) throws Exception {
		byte kind = reader.readByte();
		// Logical and error values take eight bytes after the kind byte, hence the skip of 7; a
		// kind not listed reads nothing and gives "".
		if (kind == 1) {
			return numberText(reader.readDouble());
		} else if (kind == 2) {
			int count = reader.readUByte();
			return quote(reader.readString(count, "UnicodeLittleUnmarked"));
		} else if (kind == 4) {
			boolean b = reader.readBoolean();
			reader.skip(7);
			return b ? "TRUE" : "FALSE";
		} else if (kind == 16) {
			byte code = reader.readByte();
			reader.skip(7);
			return errorText(code);
		}
		return "";
	}

	private void pushCall(String name, int count) {
		String[] args = popArguments(count);
		push(prefix() + name + "(" + join(args) + closeSpaces() + ")");
	}

	private String[] popArguments(int count) {
		if (count < 0) {
			count = 0;
		}
		String[] args = new String[count];
		// Popped in reverse, so args[0] is the first argument.
		for (int i = count - 1; i >= 0; i--) {
			args[i] = pop();
		}
		return args;
	}

	private static String join(String[] args) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(args[i]);
		}
		return sb.toString();
	}

	/** The name of a built-in function; the local name for the currency text function. */
	private static String functionName(int index) {
		String name = FunctionTable.getFunctionName(index);
		if (name == null) {
			// The exception is caught in decode, which then returns null.
			throw new IllegalStateException("function " + index);
		}
		if (index == 13 && !"DOLLAR".equals(FunctionTable.localDollarName)) {
			return FunctionTable.localDollarName;
		}
		return name;
	}

	/** The argument count of a function written without one (fixed argument count), or -1. */
	private static int fixedArgumentCount(int index) {
		// Functions with no count in their token take it from the function's minimum parameters,
		// or from the table; -1 makes decode return null.
		AbstractFunction function = FunctionTable.getFunctionName(index) == null ? null : FunctionTable.getFunction(index);
		if (function != null) {
			return function.getMinParams();
		}
		return FunctionTable.getMinArgs(index);
	}

	private String prefix() {
		if (pendingSpaces == 0) {
			return "";
		}
		String s = spaces(pendingSpaces);
		pendingSpaces = 0;
		return s;
	}

	private String closeSpaces() {
		if (pendingCloseSpaces == 0) {
			return "";
		}
		String s = spaces(pendingCloseSpaces);
		pendingCloseSpaces = 0;
		return s;
	}

	private static String spaces(int count) {
		StringBuffer sb = new StringBuffer(count);
		for (int i = 0; i < count; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	private static String quote(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				// A quote inside the text is doubled: He said "hi" gives "He said ""hi""".
				sb.append('"');
			}
			sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String errorText(byte code) {
		// The mask reads the byte as unsigned, 0 to 255.
		return ErrorValue.getText(code & 0xFF);
	}

	/** A number as typed: no trailing zeros, an exponent only for very large or small values. */
	static String numberText(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return "#NUM!";
		}
		// Whole numbers below 1e15 print with no decimals, so 3.0 gives "3" and -0.0 gives "0".
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return Long.toString((long) d);
		}
		double abs = Math.abs(d);
		if (abs >= 1e-9 && abs < 1e15) {
			// 1e-5 gives "0.00001" rather than "1.0E-5".
			return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		}
		String s = Double.toString(d);
		int e = s.indexOf('E');
		if (e < 0) {
			return s;
		}
		// Outside that range 1e20 gives "1.0E20" from Java, then mantissa "1" and "1E+20"; 1.5e-10
		// gives "1.5E-10".
		String mantissa = s.substring(0, e);
		if (mantissa.endsWith(".0")) {
			mantissa = mantissa.substring(0, mantissa.length() - 2);
		}
		String exponent = s.substring(e + 1);
		String sign = "+";
		if (exponent.startsWith("-")) {
			sign = "-";
			exponent = exponent.substring(1);
		}
		if (exponent.length() < 2) {
			exponent = "0" + exponent;
		}
		return mantissa + "E" + sign + exponent;
	}

	private void push(String text) {
		stack.push(new FormulaBuffer(this, text.toCharArray()));
	}

	private String pop() {
		FormulaBuffer buffer = stack.pop();
		// A null from the list counts as a missing operand; decode catches the exception and
		// returns null.
		if (buffer == null) {
			throw new IllegalStateException("operand missing");
		}
		StringBuffer sb = new StringBuffer(buffer.getLength());
		for (int i = 0; i < buffer.getChunkCount(); i++) {
			sb.append(buffer.getChunk(i));
		}
		return sb.toString();
	}
}
