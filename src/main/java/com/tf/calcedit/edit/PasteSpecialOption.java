package com.tf.calcedit.edit;

/**
 * The choices of a paste special: what to paste (paste type 0 all, 2 formulas, 3 values,
 * 4 formats, 5 comments, 7 all except borders, 8 column widths, 9 formulas and number formats,
 * 10 values and number formats), the operation applied to the destination values (11 none, 12 add,
 * 13 subtract, 14 multiply, 15 divide), skip blanks and transpose. DEFAULT pastes everything.
 */
public class PasteSpecialOption implements Cloneable {

	public static final PasteSpecialOption DEFAULT = new PasteSpecialOption();

	private int pasteType;

	private int operation = 11;

	private boolean transpose;

	private boolean skipBlanks;

	public PasteSpecialOption() {
	}

	public int getPasteType() {
		return pasteType;
	}

	public void setPasteType(int type) {
		pasteType = type;
	}

	public int getType() {
		return pasteType;
	}

	public void setType(int type) {
		pasteType = type;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperationType(int operation) {
		this.operation = operation;
	}

	/** The operator put between the destination and the pasted value: "+", "-", "*", "/", or "". */
	public String getOperatorText() {
		switch (operation) {
		case 12:
			return "+";
		case 13:
			return "-";
		case 14:
			return "*";
		case 15:
			return "/";
		default:
			return "";
		}
	}

	public boolean isTranspose() {
		return transpose;
	}

	public void setTranspose(boolean transpose) {
		this.transpose = transpose;
	}

	public boolean isSkipBlanks() {
		return skipBlanks;
	}

	public void setSkipBlanks(boolean skipBlanks) {
		this.skipBlanks = skipBlanks;
	}

	/** Sets what to paste (a paste type). */
	public void setOption(int type) {
		pasteType = type;
	}

	/** A copy of these choices, to hand to a repeated paste. */
	public PasteSpecialOption getOption() {
		try {
			return (PasteSpecialOption) clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
