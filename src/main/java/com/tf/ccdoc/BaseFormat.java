/*
 * Holds the header data of a row or column in three shorts: a size, a style index and an options
 * word whose low bits are flags and whose bits 8 to 10 hold the outline level. Several accessor
 * pairs are aliases for the same field: size and width, style and style index, options and flags.
 * All flag changes go through setBit, which keeps the other bits of options.
 */
package com.tf.ccdoc;

/**
 * Header data of a row or column: size (height or width in twips), cell style index and option bits
 * (hidden, custom size, collapsed, outline level).
 */
public class BaseFormat implements Cloneable {

	public static final short HIDDEN = 0x0001;
	public static final short CUSTOM_SIZE = 0x0002;
	public static final short COLLAPSED = 0x0004;
	/**
	 * Covers bits 8 to 10, so the outline level ranges from 0 to 7.
	 */
	public static final short OUTLINE_MASK = 0x0700;
	public static final int OUTLINE_SHIFT = 8;

	protected short size;
	protected short style;
	protected short options;

	public BaseFormat() {
	}

	public BaseFormat(short size, short style, short options) {
		this.size = size;
		this.style = style;
		this.options = options;
	}

	public short getSize() {
		return size;
	}

	public void setSize(short size) {
		this.size = size;
	}

	/**
	 * Reads the same field as getSize.
	 */
	public short getWidth() {
		return size;
	}

	public void setWidth(short width) {
		this.size = width;
	}

	public short getStyle() {
		return style;
	}

	public void setStyle(short style) {
		this.style = style;
	}

	public short getStyleIndex() {
		return style;
	}

	public void setStyleIndex(short style) {
		this.style = style;
	}

	public short getOptions() {
		return options;
	}

	public void setOptions(short options) {
		this.options = options;
	}

	public short getFlags() {
		return options;
	}

	public void setFlags(short flags) {
		this.options = flags;
	}

	public boolean isHidden() {
		return (options & HIDDEN) != 0;
	}

	public void setHidden(boolean hidden) {
		setBit(HIDDEN, hidden);
	}

	public boolean isFixed() {
		return (options & CUSTOM_SIZE) != 0;
	}

	public void setFixed(boolean fixed) {
		setBit(CUSTOM_SIZE, fixed);
	}

	public boolean isCollapsed() {
		return (options & COLLAPSED) != 0;
	}

	public void setCollapsed(boolean collapsed) {
		setBit(COLLAPSED, collapsed);
	}

	public int getOutlineLevel() {
		return (options & OUTLINE_MASK) >> OUTLINE_SHIFT;
	}

	public void setOutlineLevel(int level) {
		// Clamps the level to 0..7, shifts it into bits 8 to 10 and keeps the other bits. For
		// example, level 9 becomes 7, which is stored as 0x0700.
		options = (short) ((options & ~OUTLINE_MASK) | ((Math.max(0, Math.min(7, level)) << OUTLINE_SHIFT) & OUTLINE_MASK));
	}

	public int getLevel() {
		return getOutlineLevel();
	}

	public void copyFrom(BaseFormat f) {
		size = f.size;
		style = f.style;
		options = f.options;
	}

	protected final void setBit(short bit, boolean on) {
		// The int result of the mask is cast back to short.
		options = (short) (on ? (options | bit) : (options & ~bit));
	}

	public Object clone() {
		try {
			// All fields are primitives, so the clone shares no state with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
