/*
 * Holds the counts and data type codes of one data series as plain short fields, each read and
 * written through its own getter and setter, with no checks that tie the counts to the types.
 */
package com.tf.chartview.model.rec;

/**
 * The counts and data types of a data series: how many values, categories and bubble sizes it has.
 * Type 1 is numeric data, 3 is text.
 */
public class SeriesRecord implements Cloneable {

	public static final short TYPE_NUMERIC = 1;
	public static final short TYPE_TEXT = 3;

	/**
	 * All three types start as numeric, and all three counts start at 0 until they are set.
	 */
	private short categoryType = TYPE_NUMERIC;
	private short valueType = TYPE_NUMERIC;
	private short categoryCount;
	private short valueCount;
	private short bubbleType = TYPE_NUMERIC;
	private short bubbleCount;

	public short getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(short categoryType) {
		this.categoryType = categoryType;
	}

	public short getValueType() {
		return valueType;
	}

	public void setValueType(short valueType) {
		this.valueType = valueType;
	}

	public short getCategoryCount() {
		return categoryCount;
	}

	public void setCategoryCount(short categoryCount) {
		this.categoryCount = categoryCount;
	}

	public short getValueCount() {
		return valueCount;
	}

	public void setValueCount(short valueCount) {
		this.valueCount = valueCount;
	}

	public short getBubbleType() {
		return bubbleType;
	}

	public void setBubbleType(short bubbleType) {
		this.bubbleType = bubbleType;
	}

	public short getBubbleCount() {
		return bubbleCount;
	}

	public void setBubbleCount(short bubbleCount) {
		this.bubbleCount = bubbleCount;
	}

	/**
	 * super.clone copies every field, and since all of them are primitive shorts the copy shares
	 * no state with the original.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
