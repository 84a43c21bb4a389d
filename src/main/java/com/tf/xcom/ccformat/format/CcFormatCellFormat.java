package com.tf.xcom.ccformat.format;

/**
 * The full format of a cell (an extended format record): font and number format indexes,
 * alignment, indent, rotation, text direction, borders, fill, protection and the merge, quote
 * prefix and flagged marks.
 * <p>
 * Alignment and direction are kept in the packed form the callers compare with: horizontal
 * alignment is a code 0..7 shifted left by 23 (0 general, 1 left, 2 center, 3 right, 4 fill,
 * 5 justify, 6 center across selection, 7 distributed), vertical alignment a code 0..4 shifted
 * left by 19 (0 top, 1 center, 2 bottom, 3 justify, 4 distributed) and the text direction a code
 * shifted left by 28 (0 context, 1 right-to-left, 2 left-to-right).
 * <p>
 * Colours are palette indexes: 0..55 the workbook palette, 56 the automatic foreground (window
 * text) and 57 the automatic background (window). Border styles are pattern-plus-weight codes (see
 * BorderLineRenderer: 0 none, 1 thin, 2 medium, 3 thick, 10 double, 17 dotted, ...). The fill
 * pattern is 0 (none), 1 (solid, drawn in the background colour) or a pattern code drawn with the
 * pattern colour over the background colour. The diagonal type is 1 (down), 2 (up) or 3 (both).
 */
public class CcFormatCellFormat implements Cloneable {

	public static final int H_SHIFT = 23;
	public static final int H_MASK = 7 << H_SHIFT;
	public static final int V_SHIFT = 19;
	public static final int V_MASK = 7 << V_SHIFT;
	public static final int DIR_SHIFT = 28;
	public static final int DIR_MASK = 3 << DIR_SHIFT;

	public static final int ALIGN_GENERAL = 0;
	public static final int ALIGN_LEFT = 1 << H_SHIFT;
	public static final int ALIGN_CENTER = 2 << H_SHIFT;
	public static final int ALIGN_RIGHT = 3 << H_SHIFT;
	public static final int ALIGN_FILL = 4 << H_SHIFT;
	public static final int ALIGN_JUSTIFY = 5 << H_SHIFT;
	public static final int ALIGN_CENTER_ACROSS = 6 << H_SHIFT;
	public static final int ALIGN_DISTRIBUTED = 7 << H_SHIFT;

	public static final int VALIGN_TOP = 0;
	public static final int VALIGN_CENTER = 1 << V_SHIFT;
	public static final int VALIGN_BOTTOM = 2 << V_SHIFT;
	public static final int VALIGN_JUSTIFY = 3 << V_SHIFT;
	public static final int VALIGN_DISTRIBUTED = 4 << V_SHIFT;

	public static final int DIRECTION_CONTEXT = 0;
	public static final int DIRECTION_RTL = 1 << DIR_SHIFT;
	public static final int DIRECTION_LTR = 2 << DIR_SHIFT;

	public static final byte COLOR_AUTO_FOREGROUND = 56;
	public static final byte COLOR_AUTO_BACKGROUND = 57;

	private static final CcFormatCellFormat DEFAULT = createDefault();

	private short fontIndex;
	private short formatIndex;
	private short parentIndex;
	private int horizontal;
	private int vertical = VALIGN_BOTTOM;
	private int direction;
	private int rotation;
	private int indent;
	private byte orientation;
	private boolean wrapText;
	private boolean shrinkToFit;
	private boolean locked = true;
	private boolean hidden;
	private boolean merged;
	private boolean quotePrefix;
	private boolean flagged;

	private byte leftStyle;
	private byte rightStyle;
	private byte topStyle;
	private byte bottomStyle;
	private byte diagonalStyle;
	private byte leftColor = COLOR_AUTO_FOREGROUND;
	private byte rightColor = COLOR_AUTO_FOREGROUND;
	private byte topColor = COLOR_AUTO_FOREGROUND;
	private byte bottomColor = COLOR_AUTO_FOREGROUND;
	private byte diagonalColor = COLOR_AUTO_FOREGROUND;
	private byte diagonalType;

	private byte fillPattern;
	private byte patternColor = COLOR_AUTO_FOREGROUND;
	private byte backgroundColor = COLOR_AUTO_BACKGROUND;

	public CcFormatCellFormat() {
	}

	/**
	 * Builds a format from every field. protection holds bit 0 locked and bit 1 hidden; the
	 * locked and hidden arguments win over it.
	 */
	public CcFormatCellFormat(int fontIndex, int formatIndex, int protection, int parentIndex,
			int horizontalAlign, int verticalAlign, int rotation, int indent, int textDirection,
			int borderLeft, int borderRight, int borderTop, int borderBottom,
			int leftColor, int rightColor, int topColor, int bottomColor,
			int diagonalColor, int diagonalStyle, int diagonalFlags,
			int fillPattern, int patternColor, int backgroundColor,
			boolean wrapText, boolean shrinkToFit, boolean locked, boolean hidden) {
		this.fontIndex = (short) fontIndex;
		this.formatIndex = (short) formatIndex;
		this.parentIndex = (short) parentIndex;
		this.locked = (protection & 1) != 0;
		this.hidden = (protection & 2) != 0;
		setHorizontalAlign(horizontalAlign);
		setVerticalAlign(verticalAlign);
		this.rotation = rotation;
		this.indent = indent;
		setTextDirection(textDirection);
		this.leftStyle = (byte) borderLeft;
		this.rightStyle = (byte) borderRight;
		this.topStyle = (byte) borderTop;
		this.bottomStyle = (byte) borderBottom;
		this.leftColor = (byte) leftColor;
		this.rightColor = (byte) rightColor;
		this.topColor = (byte) topColor;
		this.bottomColor = (byte) bottomColor;
		this.diagonalColor = (byte) diagonalColor;
		this.diagonalStyle = (byte) diagonalStyle;
		this.diagonalType = (byte) diagonalFlags;
		this.fillPattern = (byte) fillPattern;
		this.patternColor = (byte) patternColor;
		this.backgroundColor = (byte) backgroundColor;
		this.wrapText = wrapText;
		this.shrinkToFit = shrinkToFit;
		this.locked = locked;
		this.hidden = hidden;
	}

	/** A new format with the default settings: general alignment, no borders, no fill, locked. */
	public static CcFormatCellFormat createDefault() {
		return new CcFormatCellFormat();
	}

	/** The shared default format. It must not be modified. */
	public static CcFormatCellFormat getDefault() {
		return DEFAULT;
	}

	public CcFormatCellFormat copy() {
		return (CcFormatCellFormat) clone();
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	// ---- indexes

	public short getFontIndex() {
		return fontIndex;
	}

	public void setFontIndex(int index) {
		fontIndex = (short) index;
	}

	public short getFormatIndex() {
		return formatIndex;
	}

	public void setFormatIndex(int index) {
		formatIndex = (short) index;
	}

	public short getNumberFormatId() {
		return formatIndex;
	}

	/** Same as the format index: the number format of the cell. */
	public short getNumberFormat() {
		return formatIndex;
	}

	public void setNumberFormat(int index) {
		formatIndex = (short) index;
	}

	public short getParentIndex() {
		return parentIndex;
	}

	public void setParentIndex(int index) {
		parentIndex = (short) index;
	}

	// ---- alignment

	/** Packed horizontal alignment (code << 23). */
	public int getHorizontalAlignment() {
		return horizontal;
	}

	public int getHorizontalAlign() {
		return horizontal;
	}

	/** The horizontal alignment as used to mark the natural alignment of a value type. */
	public int getFormatType() {
		return horizontal;
	}

	public void setFormatType(int align) {
		setHorizontalAlign(align);
	}

	/** Takes a packed value (code << 23) or a plain code 0..7. */
	public void setHorizontalAlign(int align) {
		if (align > 0 && align < 8) {
			align <<= H_SHIFT;
		}
		horizontal = align & H_MASK;
	}

	/** Packed vertical alignment (code << 19). */
	public int getVerticalAlignment() {
		return vertical;
	}

	public int getVerticalAlign() {
		return vertical;
	}

	/** Takes a packed value (code << 19) or a plain code 1..4. */
	public void setVerticalAlign(int align) {
		if (align > 0 && align < 8) {
			align <<= V_SHIFT;
		}
		vertical = align & V_MASK;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = Math.max(0, Math.min(15, indent));
	}

	public void setIndentation(int indent) {
		setIndent(indent);
	}

	public void setCharIndentCount(int indent) {
		setIndent(indent);
	}

	/** Text rotation in degrees, -90 to 90. */
	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/** 0 for horizontal text, 1 for vertically stacked text. */
	public byte getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = (byte) orientation;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public void setWrapText(boolean wrap) {
		wrapText = wrap;
	}

	public boolean isShrinkToFit() {
		return shrinkToFit;
	}

	public void setShrinkToFit(boolean shrink) {
		shrinkToFit = shrink;
	}

	// ---- direction

	/** Packed direction (code << 28): 0 context, DIRECTION_RTL or DIRECTION_LTR. */
	public int getDirection() {
		return direction;
	}

	/** Direction code: 0 context, 1 right-to-left, 2 left-to-right. */
	public byte getTextDirection() {
		return (byte) (direction >>> DIR_SHIFT);
	}

	/** Same as the text direction code. */
	public byte getReadingOrder() {
		return getTextDirection();
	}

	/** Takes a code 0..2 or a packed value. */
	public void setTextDirection(int dir) {
		if (dir > 0 && dir < 4) {
			dir <<= DIR_SHIFT;
		}
		direction = dir & DIR_MASK;
	}

	public void setDirectionFlags(int flags) {
		setTextDirection(flags);
	}

	/** Sets the direction flag bits: the code shifted left by 12 (4096 right-to-left, 8192 left-to-right). */
	public void setFlag(int flag) {
		setTextDirection((flag >>> 12) & 3);
	}

	// ---- protection

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setCellLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** Bit 0 locked, bit 1 hidden. */
	public byte getProtection() {
		return (byte) ((locked ? 1 : 0) | (hidden ? 2 : 0));
	}

	// ---- marks

	public boolean isMerged() {
		return merged;
	}

	public boolean isMergeCell() {
		return merged;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}

	public boolean isQuotePrefix() {
		return quotePrefix;
	}

	public void setQuotePrefix(boolean quotePrefix) {
		this.quotePrefix = quotePrefix;
	}

	/**
	 * Whether the cell refuses changes while the view shows a protected sheet (see
	 * ViewModes.isDoubleDisplay): a locked cell.
	 */
	public boolean isDoubleDisplay() {
		return isLocked();
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	// ---- borders

	public byte getLeftBorder() {
		return leftStyle;
	}

	public byte getLeftBorderStyle() {
		return leftStyle;
	}

	public byte getBorderLeft() {
		return leftStyle;
	}

	public void setLeftBorderStyle(byte style) {
		leftStyle = style;
	}

	public byte getRightBorder() {
		return rightStyle;
	}

	public byte getRightBorderStyle() {
		return rightStyle;
	}

	public byte getBorderRight() {
		return rightStyle;
	}

	public void setRightBorderStyle(byte style) {
		rightStyle = style;
	}

	public byte getTopBorder() {
		return topStyle;
	}

	public byte getTopBorderStyle() {
		return topStyle;
	}

	public byte getBorderTop() {
		return topStyle;
	}

	public void setTopBorderStyle(byte style) {
		topStyle = style;
	}

	public byte getBottomBorder() {
		return bottomStyle;
	}

	public byte getBottomBorderStyle() {
		return bottomStyle;
	}

	public byte getBorderBottom() {
		return bottomStyle;
	}

	public void setBottomBorderStyle(byte style) {
		bottomStyle = style;
	}

	public byte getDiagonalBorder() {
		return diagonalStyle;
	}

	public byte getDiagonalStyle() {
		return diagonalStyle;
	}

	public void setDiagonalBorderStyle(byte style) {
		diagonalStyle = style;
	}

	public byte getLeftBorderColor() {
		return leftColor;
	}

	public byte getBorderLeftColor() {
		return leftColor;
	}

	public void setLeftBorderColor(byte color) {
		leftColor = color;
	}

	public byte getRightBorderColor() {
		return rightColor;
	}

	public byte getBorderRightColor() {
		return rightColor;
	}

	public void setRightBorderColor(byte color) {
		rightColor = color;
	}

	public byte getTopBorderColor() {
		return topColor;
	}

	public byte getBorderTopColor() {
		return topColor;
	}

	public void setTopBorderColor(byte color) {
		topColor = color;
	}

	public byte getBottomBorderColor() {
		return bottomColor;
	}

	public byte getBorderBottomColor() {
		return bottomColor;
	}

	public void setBottomBorderColor(byte color) {
		bottomColor = color;
	}

	public byte getDiagonalBorderColor() {
		return diagonalColor;
	}

	public byte getDiagonalColor() {
		return diagonalColor;
	}

	public void setDiagonalBorderColor(byte color) {
		diagonalColor = color;
	}

	/** 0 none, 1 down (top-left to bottom-right), 2 up (bottom-left to top-right), 3 both. */
	public byte getDiagonalType() {
		return diagonalType;
	}

	public byte getDiagonalDirection() {
		return diagonalType;
	}

	public byte getDiagonalFlags() {
		return diagonalType;
	}

	public void setDiagonalType(byte type) {
		diagonalType = type;
	}

	/** Sets the four side and the diagonal borders at once. */
	public void setBorders(byte left, byte right, byte top, byte bottom,
			byte leftColor, byte rightColor, byte topColor, byte bottomColor,
			byte diagonal, byte diagonalColor, byte diagonalType) {
		this.leftStyle = left;
		this.rightStyle = right;
		this.topStyle = top;
		this.bottomStyle = bottom;
		this.leftColor = leftColor;
		this.rightColor = rightColor;
		this.topColor = topColor;
		this.bottomColor = bottomColor;
		this.diagonalStyle = diagonal;
		this.diagonalColor = diagonalColor;
		this.diagonalType = diagonalType;
	}

	// ---- fill

	public byte getFillPattern() {
		return fillPattern;
	}

	public byte getPattern() {
		return fillPattern;
	}

	public void setFillPattern(byte pattern) {
		fillPattern = pattern;
	}

	public void setPattern(byte pattern) {
		fillPattern = pattern;
	}

	/** The colour of the pattern (the fill foreground). */
	public byte getPatternColor() {
		return patternColor;
	}

	public byte getForegroundColor() {
		return patternColor;
	}

	public byte getFillForeground() {
		return patternColor;
	}

	public void setPatternColor(byte color) {
		patternColor = color;
	}

	public void setFillForeground(byte color) {
		patternColor = color;
	}

	/** The cell colour behind the pattern (the fill background); a solid fill shows it. */
	public byte getBackgroundColor() {
		return backgroundColor;
	}

	public byte getFillBackground() {
		return backgroundColor;
	}

	public byte getFillColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(byte color) {
		backgroundColor = color;
	}

	public void setFillBackground(byte color) {
		backgroundColor = color;
	}

	// ---- comparison

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof CcFormatCellFormat)) {
			return false;
		}
		CcFormatCellFormat f = (CcFormatCellFormat) o;
		return fontIndex == f.fontIndex && formatIndex == f.formatIndex && parentIndex == f.parentIndex
				&& horizontal == f.horizontal && vertical == f.vertical && direction == f.direction
				&& rotation == f.rotation && indent == f.indent && orientation == f.orientation
				&& wrapText == f.wrapText && shrinkToFit == f.shrinkToFit && locked == f.locked
				&& hidden == f.hidden && merged == f.merged && quotePrefix == f.quotePrefix
				&& flagged == f.flagged && leftStyle == f.leftStyle && rightStyle == f.rightStyle
				&& topStyle == f.topStyle && bottomStyle == f.bottomStyle
				&& diagonalStyle == f.diagonalStyle && leftColor == f.leftColor
				&& rightColor == f.rightColor && topColor == f.topColor && bottomColor == f.bottomColor
				&& diagonalColor == f.diagonalColor && diagonalType == f.diagonalType
				&& fillPattern == f.fillPattern && patternColor == f.patternColor
				&& backgroundColor == f.backgroundColor;
	}

	public int hashCode() {
		int h = fontIndex;
		h = h * 31 + formatIndex;
		h = h * 31 + (horizontal | vertical | direction);
		h = h * 31 + rotation * 17 + indent;
		h = h * 31 + (wrapText ? 1 : 0) + (shrinkToFit ? 2 : 0) + (locked ? 4 : 0) + (hidden ? 8 : 0)
				+ (merged ? 16 : 0) + (quotePrefix ? 32 : 0) + (flagged ? 64 : 0);
		h = h * 31 + ((leftStyle << 24) | (rightStyle << 16) | (topStyle << 8) | bottomStyle);
		h = h * 31 + ((leftColor << 24) | (rightColor << 16) | (topColor << 8) | bottomColor);
		h = h * 31 + ((diagonalStyle << 16) | (diagonalColor << 8) | diagonalType);
		h = h * 31 + ((fillPattern << 16) | (patternColor << 8) | (backgroundColor & 0xff));
		return h;
	}
}
