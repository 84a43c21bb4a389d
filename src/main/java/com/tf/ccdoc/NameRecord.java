package com.tf.ccdoc;

/**
 * A name of the workbook name table: the name text, its formula tokens, its option flags and
 * its scope. The scope is a one-based sheet number; 0 means the whole workbook.
 */
public class NameRecord implements NameDefinition {

	/** Option flag: the name is hidden from the user. */
	public static final short OPTION_HIDDEN = 0x0001;
	/** Option flag: the name is a function (macro) name. */
	public static final short OPTION_FUNCTION = 0x0002;
	/** Option flag: the name is a command macro. */
	public static final short OPTION_COMMAND = 0x0004;
	/** Option flag: the name is a built-in name such as Print_Area. */
	public static final short OPTION_BUILTIN = 0x0020;

	/** Plain name without formula. */
	public static final int TYPE_EMPTY = 0;
	/** Name that refers to cells or a formula. */
	public static final int TYPE_REFERENCE = 1;
	/** Function or macro name. */
	public static final int TYPE_FUNCTION = 2;

	private String name;
	private byte[] formula;
	private short options;
	private int scope;
	private int functionIndex = -1;

	public NameRecord(String name, byte[] formula, short options) {
		this.name = name;
		this.formula = formula;
		this.options = options;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getFormula() {
		return formula;
	}

	public void setFormula(byte[] formula) {
		this.formula = formula;
	}

	public byte[] getFormulaData() {
		return getFormula();
	}

	public short getOptions() {
		return options;
	}

	/** Sets the option flags of the name (hidden, function, macro, ...). */
	public void setFlags(int flags) {
		setOptions((short) flags);
	}

	public void setOptions(short options) {
		this.options = options;
	}

	/** Returns the one-based sheet number the name belongs to, 0 for a workbook name. */
	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	/** Same as {@link #getScope()}. */
	public int getSheetNumber() {
		return getScope();
	}

	public void setSheetNumber(int sheetNumber) {
		setScope(sheetNumber);
	}

	/** Same as {@link #getScope()}. */
	public int getSheetIndex() {
		return getScope();
	}

	public boolean isHidden() {
		return (options & OPTION_HIDDEN) != 0;
	}

	public void setHidden(boolean hidden) {
		options = (short) (hidden ? options | OPTION_HIDDEN : options & ~OPTION_HIDDEN);
	}

	public boolean isMacro() {
		return (options & (OPTION_FUNCTION | OPTION_COMMAND)) != 0 || functionIndex != -1;
	}

	public boolean isBuiltIn() {
		return (options & OPTION_BUILTIN) != 0;
	}

	/** Marks the name as an add-in function with the given function table index. */
	public void setFunctionIndex(int functionIndex) {
		this.functionIndex = functionIndex;
		if (functionIndex != -1) {
			options |= OPTION_FUNCTION;
		}
	}

	public int getFunctionIndex() {
		return functionIndex;
	}

	/**
	 * Returns {@link #TYPE_FUNCTION} for function and macro names, {@link #TYPE_EMPTY} for names
	 * without a formula and {@link #TYPE_REFERENCE} for all others.
	 */
	public int getType() {
		if (isMacro()) {
			return TYPE_FUNCTION;
		}
		return formula == null ? TYPE_EMPTY : TYPE_REFERENCE;
	}

	public String toString() {
		return name;
	}
}
