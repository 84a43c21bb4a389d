package com.tf.chartview.model.rec;

/**
 * Links one part of a data series (its name, values, categories or bubble sizes) to its data:
 * a formula referring to worksheet cells, literal data kept in the chart's data sheet, or the
 * default (categories 1, 2, 3, ...).
 */
public class LinkRecord implements Cloneable {

	/** No data of its own: categories are numbered 1, 2, 3, ... */
	public static final byte REF_DEFAULT = 0;
	/** Literal data kept in the chart's data sheet. */
	public static final byte REF_LITERAL = 1;
	/** A formula referring to worksheet cells. */
	public static final byte REF_WORKSHEET = 2;

	public static final byte LINK_NAME = 0;
	public static final byte LINK_VALUES = 1;
	public static final byte LINK_CATEGORIES = 2;
	public static final byte LINK_BUBBLES = 3;

	private byte linkId;
	private byte referenceType;
	private short formatIndex;
	private short formulaLength;
	private byte[] formula;

	public LinkRecord() {
		this(LINK_VALUES);
	}

	public LinkRecord(byte linkId) {
		this.linkId = linkId;
		this.referenceType = linkId == LINK_CATEGORIES ? REF_DEFAULT : REF_LITERAL;
	}

	public byte getLinkId() {
		return linkId;
	}

	public void setLinkId(byte linkId) {
		this.linkId = linkId;
	}

	public byte getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(byte referenceType) {
		this.referenceType = referenceType;
	}

	public short getFormatIndex() {
		return formatIndex;
	}

	public void setFormatIndex(short formatIndex) {
		this.formatIndex = formatIndex;
	}

	public short getFormulaLength() {
		return formulaLength;
	}

	public void setFormulaLength(short formulaLength) {
		this.formulaLength = formulaLength;
	}

	/** The formula tokens, or null when the link has no formula. The array is shared, not copied. */
	public byte[] getFormula() {
		return formula;
	}

	public void setFormula(byte[] formula) {
		this.formula = formula;
	}

	public boolean hasFormula() {
		return formula != null;
	}

	// the same data seen as a formula record of the series

	public byte[] getBytes() {
		return formula;
	}

	public void setBytes(byte[] bytes) {
		this.formula = bytes;
	}

	public short getLength() {
		return formulaLength;
	}

	public void setLength(short length) {
		this.formulaLength = length;
	}

	public Object clone() {
		try {
			LinkRecord r = (LinkRecord) super.clone();
			if (formula != null) {
				r.formula = formula.clone();
			}
			return r;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
