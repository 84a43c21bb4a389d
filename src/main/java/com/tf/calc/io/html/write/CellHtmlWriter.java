/*
 * Turns one sheet cell into what an HTML table cell needs: its displayed text, its measured width,
 * the last column its text spills into, an escaped HTML body and the x: attributes that carry the
 * raw value or formula. Each constructor, setCell or setPosition call runs loadCell, which fills
 * the fields in a fixed order because later steps read earlier results. Text and width come first,
 * then the spill decision and end column, then the raw value, fit index and HTML, and last the
 * attributes. Non-formula strings go through buildRichHtml with per-run fonts; all other values go
 * through buildPlainHtml.
 */
package com.tf.calc.io.html.write;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.formula.FormulaScanner;
import com.tf.calc.formula.FormulaShifter;
import com.tf.calc.io.html.HtmlStyleConstants;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnWidthTable;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.cctext.TextPosition;
import com.tf.xcom.ccutil.NumericValue;

import java.awt.FontMetrics;

public class CellHtmlWriter implements HtmlStyleConstants {

    /**
     * Bounds handed to FormulaShifter when formulas are re-based: rows 0 to 65535 and columns 0 to
     * 255, in the same argument order used for the export range in formatValue.
     */
    private static final CcDocumentRowRange maxBounds = new CcDocumentRowRange(0, 0, 65535, 255);

    /**
     * Supplies the sheet, the export bounds, the span table and the style writer; every
     * computation reads through it.
     */
    HtmlWriterContext context;
    /**
     * Copy of the array-formula range, set by formatValue only when the cell is the top-left cell
     * of an array formula; buildAttributes reads it to emit x:arrayrange.
     */
    private CcDocumentRowRange arrayRange;
    /**
     * Value as written into attributes: formula text, number string, error or boolean string, or
     * the string with a leading apostrophe when quote-prefixed.
     */
    private String rawValue;
    private String text;
    /**
     * HTML body for the cell, already escaped and wrapped in format tags.
     */
    private String displayText;
    /**
     * Width of the displayed text summed from font metrics, or the column width for an empty cell;
     * findWrapEnd compares column widths against it.
     */
    private int textWidth;
    /**
     * Holds a column index: the last column the text reaches, which is the cell's own column
     * unless wrapped is true.
     */
    private int lastRow;
    private String attributes;
    /**
     * True when canWrap allows the text to run on into the following columns.
     */
    private boolean wrapped;
    /**
     * Index of the last character that fits in columns col..lastRow; buildRichHtml hides
     * everything after it. Empty cells store -1.
     */
    private int splitIndex;

    public CellHtmlWriter(HtmlWriterContext context) {
        this.context = context;
    }

    public CellHtmlWriter(HtmlWriterContext context, NumericValue value, int row, int col) {
        this(context);
        loadCell(value, row, col);
    }

    /**
     * Loads only what depends on the sheet position; the value-derived fields are all set to empty
     * strings because no value is passed.
     */
    public void setPosition(int row, int col) {
        loadCell(null, row, col);
    }

    public void setCell(NumericValue value, int row, int col) {
        loadCell(value, row, col);
    }

    /**
     * The order matters: measureWidth reads text, findWrapEnd reads textWidth, findFitIndex reads
     * wrapped and lastRow, and buildAttributes compares displayText with rawValue.
     */
    private void loadCell(NumericValue value, int row, int col) {
        this.text = buildText(row, col);
        this.textWidth = measureWidth(row, col);
        this.wrapped = canWrap(row, col);
        if (this.wrapped) {
            this.lastRow = findWrapEnd(row, col);
        } else {
            // Without spilling, the text ends in its own column.
            this.lastRow = col;
        }
        // Null, empty and blank values all produce empty strings, so buildAttributes and the HTML
        // builders are never reached for them.
        if (value == null || value.isEmpty() || value.isBlank()) {
            this.rawValue = "";
            this.splitIndex = -1;
            this.displayText = "";
            this.attributes = "";
        } else {
            this.rawValue = formatValue(value);
            // Plain strings may span several columns and carry rich-text runs, so they take the
            // rich path; formulas returning strings take the plain one.
            if (!value.isFormula() && value.isString()) {
                this.splitIndex = findFitIndex(row, col);
                this.displayText = buildRichHtml(value, row, col);
            } else {
                this.displayText = buildPlainHtml(value, row, col);
            }
            this.attributes = buildAttributes(value, row, col);
        }
    }

    /**
     * Picks the raw form by value kind in this order: error, formula, boolean, number, string; any
     * other kind yields two spaces.
     */
    private String formatValue(NumericValue value) {
        if (value.isError()) {
            return value.getValueString();
        } else if (value.isFormula()) {
            CalcCell cell = (CalcCell) value;
            SheetDocument sheet = (SheetDocument) context.getBook();
            CalcDocument doc = (CalcDocument) sheet.getDocument();
            // A non-null entry means the cell lies inside an array formula; its bytes are taken
            // from the shared formula rather than the cell.
            FlaggedRangeFormula flagged = (FlaggedRangeFormula) sheet.getArrayFormulas().getAt(cell.getRow(), cell.getColumn());
            byte[] bytes = null;
            if (flagged != null) {
                // Cells other than the top-left one of the array just repeat their displayed text,
                // so the formula is emitted only once.
                if (cell.getRow() != flagged.getRange().getFirstRow() || cell.getColumn() != flagged.getRange().getFirstColumn()) {
                    return text;
                }
                this.arrayRange = (CcDocumentRowRange) flagged.getRange().clone();
                bytes = flagged.getFormula();
            } else {
                bytes = value.getFormulaBytes();
            }
            CcDocumentRowRange range = new CcDocumentRowRange(context.getFirstRow(), context.getFirstCol(), context.getLastRow(), context.getLastCol());
            // Only formulas whose tokens pass validation for the export range are re-based; any
            // other formula falls back to its displayed text.
            if (FormulaScanner.validatePtgs(doc, bytes, sheet.getSheetIndex(), range)) {
                // The shifter works on a copy, so the bytes held by the cell or the array formula
                // are not handed to it.
                byte[] copy = new byte[bytes.length];
                System.arraycopy(bytes, 0, copy, 0, bytes.length);
                range = new CcDocumentRowRange(context.getFirstRow(), context.getFirstCol(), context.getLastRow(), context.getLastCol());
                bytes = FormulaShifter.adjustFormulaForRange(sheet.getDocument(), copy, sheet.getSheetIndex(), sheet.getSheetIndex(), range, sheet.getSheetIndex(), maxBounds);
                return ((CalcDocument) context.getBook().getDocument()).getFormulaManager().getFormatter().format(bytes);
            } else {
                return text;
            }
        } else if (value.isBoolean()) {
            return value.getValueString();
        } else if (value.isNumber()) {
            // String concatenation gives Java's double form, e.g. 3.0 becomes "3.0", not the
            // sheet's formatted text.
            return "" + value.getNumber();
        } else if (value.isString()) {
            CcFormatCellFormat format = context.getBook().getFormat(value.getFormatIndex());
            String str = value.getString();

            // A quote-prefixed string gets a leading apostrophe, e.g. 007 becomes '007;
            // buildAttributes then writes it as x:str.
            if (format.isQuotePrefix()) {
                //text format
                str = '\'' + str;
            }
            return str;
        } else {
            return "  ";
        }
    }

    private String buildText(int row, int col) {
        ActiveSheet sheet = context.getBook();
        NumericValue value = sheet.getCell(row, col);
        if (value == null || value.isEmpty() || value.isBlank()) {
            return "";
        }
        char[] chars = sheet.getFormattedChars(row, col);
        short width = (short) sheet.getColumnWidths().getWidth(col);
        StringBuffer sb = new StringBuffer();
        if (chars != null) {
            String str = new String(chars);
            FontMetrics metrics = sheet.getFont(sheet.getCellFormat(row, col)).getFontMetrics();
            int swidth = metrics.stringWidth(str);
            // Each fill space is counted as two space widths when checking against the column
            // width.
            float maxPadding = metrics.charWidth(' ') * 2;
            int count = 0;
            for (int i = 0; i < chars.length; i++) {
                // A marker is followed by a flag character; the loop's own increment then also
                // skips the character after the flag, so every handled sequence consumes at least
                // three characters.
                if (chars[i] == '\uffff') {
                    //flag
                    i++;
                    // Marker, '_' and the next character become a single space, counted toward the
                    // padding.
                    if (chars[i] == '_') {
                        i++;
                        sb.append(' ');
                        count++;
                    } else if (chars[i] == 'c') {
                        // Marker, 'c' and the two characters after it are dropped entirely.
                        i += 2;
                    } else if (chars[i] == '*') {
                        i++;
                        // Fills with spaces until the estimate passes the column width; with width
                        // 100, string width 60, padding 10 and count 0, five spaces are added (60,
                        // 70, 80, 90, 100 all pass).
                        while (swidth + maxPadding * count <= width) {
                            sb.append(' ');
                            count++;
                        }
                    }
                } else {
                    sb.append(chars[i]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sums per-character widths of the built text, switching font metrics whenever the rich-text
     * run changes, so mixed fonts are measured with their own widths.
     */
    private int measureWidth(int row, int col) {
        //measure width
        ActiveSheet sheet = context.getBook();
        NumericValue value = sheet.getCell(row, col);
        if (value == null || value.isEmpty() || value.isBlank()) {
            //empty cell: use the column width
            return sheet.getColumnWidths().getWidth(col);
        }
        CalcBook doc = sheet.getDocument();
        char[] chars = text.toCharArray();
        TextPosition[] positions = sheet.getTextRuns(row, col);
        short txtFmt = sheet.getCellFormat(row, col).getFontIndex();
        short prevFmt = txtFmt;
        CellFormat format = (CellFormat) doc.getFontList().getFont(txtFmt);
        FontMetrics metrics = format.getFontMetrics();
        int width = 0;
        for (int charIdx = 0; charIdx < chars.length; charIdx++) {
            char ch = chars[charIdx];
            // Metrics are reloaded only when the run's font index changes, not for every
            // character.
            txtFmt = fontIndexAt(charIdx, txtFmt, positions);
            if (txtFmt != prevFmt) {
                format = (CellFormat) doc.getFontList().getFont(txtFmt);
                metrics = format.getFontMetrics();
                prevFmt = txtFmt;
            }
            width += metrics.charWidth(ch);
        }
        CcFormatCellFormat poiFormat = sheet.getCellFormat(row, col);
        // Each indent level adds the converted width of 18.0 units.
        if (poiFormat.getIndent() > 0) {
            width += com.tf.xcom.util.UnitConverter.convert(18.0, true) * poiFormat.getIndent();
        }
        return width;
    }

    /**
     * Tells findWrapEnd whether text may run across this column: only a blank cell with no left or
     * diagonal border whose borders, fill, colours and alignment match the column to its left
     * qualifies.
     */
    private boolean isContinuation(int row, int col) {
        ActiveSheet sheet = context.getBook();
        NumericValue value = sheet.getCell(row, col);
        // A blank cell has formatting but no value; anything holding a value stops the spill.
        if (!value.isBlank()) {
            return false;
        }
        CcFormatCellFormat prev = sheet.getCellFormat(row, col - 1);
        CcFormatCellFormat curr = sheet.getCellFormat(row, col);
        if (curr.getLeftBorder() != 0 || curr.getDiagonalBorder() != 0) {
            return false;
        }
        if (curr.getTopBorder() != prev.getTopBorder() || curr.getBottomBorder() != prev.getBottomBorder()) {
            return false;
        }
        if (curr.getFillPattern() != prev.getFillPattern()) {
            return false;
        }

        //the format must match the one of the previous column
        if (curr.getForegroundColor() != prev.getForegroundColor() || curr.getBackgroundColor() != prev.getBackgroundColor()) {
            return false;
        }
        if (curr.getVerticalAlignment() != prev.getVerticalAlignment() || curr.getHorizontalAlignment() != prev.getHorizontalAlignment()) {
            return false;
        }
        return true;
    }

    /**
     * Allows spilling only for string values with orientation 0 or 8388608, neither wrap-text nor
     * shrink-to-fit, no right or diagonal border, and no entry in the span table.
     */
    private boolean canWrap(int row, int col) {
        //must be a text value
        ActiveSheet sheet = context.getBook();
        NumericValue value = sheet.getCell(row, col);
        if (!(value.isString())) {
            return false;
        }

        CcFormatCellFormat fmt = sheet.getCellFormat(row, col);
        if (fmt.getOrientation() != 0 && fmt.getOrientation() != 8388608) {
            return false;
        }

        if (fmt.isWrapText() || fmt.isShrinkToFit()) {
            return false;
        }

        if (fmt.getRightBorder() != 0 || fmt.getDiagonalBorder() != 0) {
            return false;
        }

        //must not be part of a span
        if (context.getSpanTable().find(sheet.getSheetIndex(), row, col) != null) {
            return false;
        }

        return true;
    }

    /**
     * Walks right from the cell's column, adding column widths until they exceed the text width;
     * e.g. text width 150 with 64-wide columns c, c+1, c+2 (both empty) returns c+2, since 192 >
     * 150.
     */
    private int findWrapEnd(int row, int col) {
        //find the cell where text wrapping ends
        int endRow = col;
        int totalWidth = 0;
        ActiveSheet sheet = context.getBook();
        ColumnWidthTable columns = sheet.getColumnWidths();
        findEnd: while (true) {
            totalWidth += columns.getWidth(endRow);
            // Column 255 is the last column of maxBounds, so the walk never passes it.
            if (totalWidth > textWidth || endRow >= 255) {
                break findEnd;
            }
            CcFormatCellFormat format = sheet.getCellFormat(row, endRow);
            NumericValue next = sheet.getCell(row, endRow + 1);
            // A right border on the current column or a following cell that holds something other
            // than a continuation ends the spill at the current column.
            if (format.getRightBorder() != 0 || next != null && !next.isEmpty() && !isContinuation(row, endRow + 1)) {
                break findEnd;
            }
            endRow++;
        }
        return endRow;
    }

    /**
     * Builds the x: attributes that keep the raw value next to the displayed HTML; displayText and
     * rawValue must already be set.
     */
    private String buildAttributes(NumericValue value, int row, int col) {
        if (value == null || value.isEmpty() || value.isBlank()) {
            return "";
        }
        String attr = "";
        if (value.isError()) {
            // Errors carry their displayed HTML text as the x:err value.
            attr = " x:err=\"" + this.displayText + "\"";
        } else if (value.isFormula()) {
            boolean indirect = false;
            // When the shown text equals the raw text, the formula string itself is being
            // displayed, so no x:fmla is written.
            if (this.displayText.equals(this.rawValue)) {
                indirect = true;
            }
            // For these two type codes the cell's numeric result is written as x:num alongside the
            // formula.
            if (value.getType() == 0x21 || value.getType() == 0x11) {
                CalcCell cell = (CalcCell) value;
                if (indirect == false) {
                    String num = " x:num=\"" + cell.getNumber() + "\"";
                    if (this.arrayRange != null) {
                        CcDocumentRowRange range = new CcDocumentRowRange();
                        // The array range is clipped to the export bounds and shifted so the
                        // export's first row and column become 0.
                        range.set(this.arrayRange, context.getBounds());
                        range.offset(-context.getFirstRow(), -context.getFirstCol());
                        num += " x:arrayrange=\"" + CcDocumentRowRange.toReferenceString(range, false, range.getFirstRow(), range.getFirstColumn()) + "\"";
                    }
                    attr = num + " x:fmla=\"" + escapeAttribute(this.rawValue) + "\"";
                } else {
                    attr = " x:num";
                }
            } else {
                if (indirect == false) {
                    if (this.arrayRange != null) {
                        CcDocumentRowRange range = new CcDocumentRowRange();
                        range.set(this.arrayRange, context.getBounds());
                        // Here the clipped range is moved to start at row 0, column 0 instead of
                        // being offset by the export origin.
                        range.moveTo(0, 0);
                        attr += " x:arrayrange=\"" + CcDocumentRowRange.toReferenceString(range, false, range.getFirstRow(), range.getFirstColumn()) + "\"";
                    }

                    attr += " x:fmla=\"" + escapeAttribute(this.rawValue) + "\"";
                }
            }
        } else if (value.isBoolean()) {
            attr = " x:bool=\"" + this.rawValue + "\"";
        } else if (value.isNumber()) {
            // A bare x:num marks that the shown text already equals the raw number; otherwise the
            // raw number is given explicitly.
            if (this.displayText.equals(this.rawValue)) {
                attr = " x:num";
            } else {
                attr = " x:num=\"" + this.rawValue + "\"";
            }
        } else if (value.isString() && this.rawValue != null && this.rawValue.startsWith("'")) {
            // Only apostrophe-prefixed strings get x:str; other strings carry no attribute.
            attr = " x:str=\"" + escapeAttribute(this.rawValue) + "\"";
        }
        return attr;
    }

    /**
     * Escapes the four markup characters and newlines for use inside a double-quoted attribute;
     * e.g. a"b becomes a&quot;b. Null is returned as null.
     */
    private String escapeAttribute(String attr) {
        if (attr == null) {
            return attr;
        }
        StringBuffer sb = new StringBuffer();
        char[] chars = attr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (chars[i]) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '\"':
                    sb.append("&quot;");
                    break;
                // Newlines become &#10; so they are kept inside a quoted attribute value.
                case '\n':
                    sb.append("&#10;");
                    break;
                default:
                    sb.append(chars[i]);
            }
        }
        return sb.toString();
    }

    private int findFitIndex(int row, int col) {
        ActiveSheet sheet = context.getBook();
        String text = this.text;

        if (!wrapped) {
            // Without spilling, every character counts as fitting.
            return text.length() - 1;
        }
        CalcBook doc = sheet.getDocument();
        char[] chars = text.toCharArray();
        TextPosition[] positions = sheet.getTextRuns(row, col);
        short txtFmt = sheet.getCellFormat(row, col).getFontIndex();

        short prevFmt = txtFmt;
        CellFormat format = (CellFormat) doc.getFontList().getFont(txtFmt);
        FontMetrics metrics = format.getFontMetrics();
        int width = 0;
        int charIdx = 0;
        // The available width is the sum of the cell's column through the last spill column.
        int maxWidth = sumColumnWidths(col, lastRow);
        for (; charIdx < chars.length; charIdx++) {
            char ch = chars[charIdx];
            txtFmt = fontIndexAt(charIdx, txtFmt, positions);
            if (txtFmt != prevFmt) {
                format = (CellFormat) doc.getFontList().getFont(txtFmt);
                metrics = format.getFontMetrics();
                prevFmt = txtFmt;
            }
            width += metrics.charWidth(ch);
            if (width > maxWidth) {
                break;
            }
        }
        // Returns the index of the last character that fit; e.g. limit 100 with 30-wide characters
        // breaks at index 3 (120 > 100) and returns 2. If nothing overflows it returns the last
        // index; if the first character overflows it returns -1.
        return charIdx - 1;
    }

    /**
     * Inclusive on both ends; start greater than end gives 0.
     */
    private int sumColumnWidths(int start, int end) {
        ActiveSheet sheet = context.getBook();
        ColumnWidthTable columns = sheet.getColumnWidths();
        int width = 0;
        for (int i = start; i <= end; i++) {
            width += columns.getWidth(i);
        }
        return width;
    }

    // font index of the text run that contains the given character
    private short fontIndexAt(int charIdx, short txtFmt, TextPosition[] positions) {
        // Takes the last run whose start is at or before the character, which assumes runs are in
        // ascending start order.
        if (positions != null && positions.length > 0) {
            int pos = -1;
            // E.g. runs starting at 0 (font 5) and 4 (font 7): index 2 stops at run 1 and takes
            // run 0, font 5; index 6 passes both and takes font 7.
            for (short i = 0; i < positions.length; i++) {
                if (charIdx < positions[i].getStart()) {
                    pos = i - 1;
                    break;
                }
                pos = i;
            }
            // A character before the first run keeps the index passed in, which callers set to the
            // previously used font.
            if (pos > -1) {
                return positions[pos].getFontIndex();
            }
        }
        return txtFmt;
    }

    /**
     * Writes numbers, booleans, errors and formula results as one escaped string in the cell's
     * font, replacing text that does not fit by # characters or truncating numbers at the fitting
     * digits.
     */
    private String buildPlainHtml(NumericValue value, int row, int col) {
        ActiveSheet sheet = context.getBook();
        if (value == null || value.isEmpty()) {
            //empty cell check
            return "";
        }
        if (!value.isFormula() && value.isString()) {
            // Non-formula strings must go through buildRichHtml; reaching here with one is a
            // caller error.
            throw new IllegalStateException();
        }

        boolean cut = false;
        String str = text;
        StringBuffer sb = new StringBuffer();
        StringBuffer cut_sb = null;
        // Only a number is cut to its columns (or its merged area), as the sheet shows it; other
        // values keep their whole text.
        CcDocumentRowRange merged = sheet.getMergeIndex().findRange(row, col);
        // Non-numbers are checked against their own text width; numbers against the cell's column
        // through the merged area's last column, or through lastRow when not merged.
        int maxWidth = !value.isNumber() ? textWidth
                : sumColumnWidths(col, merged != null ? merged.getLastCol() : lastRow);
        CcFormatCellFormat poiFormat = sheet.getCellFormat(row, col);
        CellFormat format = (CellFormat) sheet.getDocument().getFontList().getFont(poiFormat.getFontIndex());
        FontMetrics metrics = format.getFontMetrics();
        char[] chars = str.toCharArray();
        // cut stays true only when the whole text fits within maxWidth.
        cut = true;
        int width = 0;
        int charIdx = 0;
        for (charIdx = 0; charIdx < chars.length; charIdx++) {
            char ch = chars[charIdx];
            width += metrics.charWidth(ch);
            if (width > maxWidth) {
                cut = false;
                break;
            }
        }

        // Fitting text is kept whole. Otherwise a non-number, or a number whose '.' lies after the
        // fitting part, becomes one # per fitting character; e.g. 12345.6 fitting four characters
        // becomes ####.
        if (cut) {
            cut_sb = new StringBuffer(str);
        } else if (!value.isNumber() || str.indexOf('.') > charIdx - 1) {
            //a value that does not fit is shown as #
            cut_sb = new StringBuffer();
            for (int i = 0; i <= charIdx - 1; i++) {
                cut_sb.append("#");
            }
        } else {
            // A number whose point is within reach keeps the fitting characters; e.g. 3.14159
            // fitting four gives 3.14, and a point that would end the kept part is dropped.
            if (str.indexOf('.') == charIdx - 1) {
                cut_sb = new StringBuffer(str.substring(0, charIdx - 1));
            } else {
                cut_sb = new StringBuffer(str.substring(0, charIdx));
            }
        }
        // Font effects are applied to the whole value since plain values have a single font.
        if (format.isStrikeout()) {
            sb.append("<s>");
        }
        if (format.isSuperscript()) {
            sb.append("<sup>");
        }
        if (format.isSubscript()) {
            sb.append("<sub>");
        }
        for (int i = 0; i < cut_sb.length(); i++) {
            char ch = cut_sb.charAt(i);
            switch (ch) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '\"':
                    sb.append("&quot;");
                    break;
                default:
                    // Characters 0x82 through 0xff and 0x2122 are written as numeric entities,
                    // e.g. 0xe9 becomes &#233;.
                    if (ch >= 0x82 && ch <= 0xff || ch == 0x2122) {
                        sb.append("&#" + ((int) ch) + ";");
                    } else {
                        sb.append(ch);
                    }
                    break;
            }
        }
        if (format.isStrikeout()) {
            sb.append("</s>");
        }
        if (format.isSuperscript()) {
            sb.append("</sup>");
        }
        if (format.isSubscript()) {
            sb.append("</sub>");
        }
        return sb.toString();
    }

    /**
     * Writes a string cell as HTML run by run, switching font classes and effect tags at each
     * rich-text run, collapsing space runs into mso-spacerun spans and hiding characters past
     * splitIndex in a display:none span. An empty text gives two spaces.
     */
    private String buildRichHtml(NumericValue value, int row, int col) {
        String str = this.text;
        if (str == null || str.length() == 0) {
            return "  ";
        }

        int splitIdx = this.splitIndex;
        ActiveSheet sheet = context.getBook();
        TextPosition[] positions = sheet.getTextRuns(row, col);

        StringBuffer sb = new StringBuffer();

        int leadingSpaceCount = 0;
        int consecutiveSpaces = 0;
        // Set when the text starts with a space, so the first space run is written entirely as
        // non-breaking spaces.
        leadingSpaceCount = (str.charAt(0) == ' ') ? 1 : 0;
        short txtFmt = sheet.getFormat(sheet.getFormatIndex(row, col)).getFontIndex();
        // -1 marks the first iteration, so the first run closes nothing.
        short prevFmt = -1;
        CellFormat format = (CellFormat) sheet.getDocument().getFontList().getFont(txtFmt);
        CellFormat prevFormat = format;

        // Counts runs started when the cell has rich-text runs; the first run writes no font tag,
        // and from the third on the previous font tag is closed before a new one opens.
        int fontsOpen = 0;

        for (int i = 0; i < str.length(); i++) {

            char ch = str.charAt(i);
            //output head of font tag

            txtFmt = fontIndexAt(i, txtFmt, positions);

            if (txtFmt != prevFmt) {
                // if not first iteration of loop, keep the previous font; then grab new font
                if (prevFmt > -1) {
                    prevFormat = format;
                }
                format = (CellFormat) sheet.getDocument().getFontList().getFont(txtFmt);
                // output any padding spaces
                if (consecutiveSpaces > 0) {

                    // Pending spaces before a font change are flushed as non-breaking spaces with
                    // one plain space last, e.g. three spaces become &nbsp;&nbsp; and a space.
                    for (int _i = 1; _i <= consecutiveSpaces; _i++) {
                        if (_i == consecutiveSpaces) {
                            sb.append(' ');
                        } else {
                            sb.append("&nbsp;");
                        }
                    }
                    consecutiveSpaces = 0;
                }
                // if not first iteration of loop, close last font tags
                if (prevFmt > 0 && fontsOpen > 0) {
                    if (prevFormat.isStrikeout()) {
                        sb.append("</s>");
                    }
                    if (prevFormat.isSuperscript()) {
                        sb.append("</sup>");
                    }
                    if (prevFormat.isSubscript()) {
                        sb.append("</sub>");
                    }
                }

                // With at most one font tag open at a time, a tag exists to close only once two
                // runs have started.
                if (fontsOpen > 1) {
                    sb.append("</font>");
                }

                //open a font tag for the new run
                if (fontsOpen > 0) {
                    sb.append("<font class=\"");
                    sb.append(context.getStyleWriter().getFontClass(txtFmt).getName());

                    sb.append("\">");
                }
                //open format tags unless this is the default font
                if (txtFmt > 0) {
                    if (format.isStrikeout()) {
                        sb.append("<s>");
                    }
                    if (format.isSuperscript()) {
                        sb.append("<sup>");
                    }
                    if (format.isSubscript()) {
                        sb.append("<sub>");
                    }
                }
                // Plain cells without runs keep fontsOpen at 0, so they never receive font tags.
                if (positions != null) {
                    //the cell has rich text runs
                    fontsOpen++;
                }
                //set previous font index to current in case it changes next iteration
                prevFmt = txtFmt;
            }
            // Pending spaces are written when a non-space follows or when the hidden part starts;
            // e.g. "a   b" writes a spacerun span with two &nbsp; and a space before b. Spaces
            // still pending when the loop ends are not written.
            if (ch != ' ' && consecutiveSpaces > 0 || i == splitIdx + 1 && splitIdx != str.length() - 1 && consecutiveSpaces > 0) {
                //not a space, or we're at the split point, current consecutive space count > 0

                if (leadingSpaceCount == 0 && consecutiveSpaces == 1) {
                    // A single inner space needs no span.
                    sb.append(" ");
                } else {
                    String mso = "mso-spacerun:";
                    sb.append("<span style='");
                    sb.append(mso);
                    sb.append("yes'>");
                    // A leading run is written entirely as &nbsp;. Later runs end with one plain
                    // space.
                    if (leadingSpaceCount == 1) {
                        for (int space = 1; space <= consecutiveSpaces; space++) {
                            sb.append("&nbsp;");
                        }
                        leadingSpaceCount = 0;
                    } else {
                        for (int space = 1; space < consecutiveSpaces; space++) {
                        sb.append("&nbsp;");
                    }
                        sb.append(" ");
                    }
                    sb.append("</span>");
                }
                consecutiveSpaces = 0;
            }
            // Everything after the last fitting character goes into a hidden span; e.g. "Hello
            // world" with splitIdx 4 hides " world". No span opens when the whole text fits.
            if (i == splitIdx + 1 && splitIdx != str.length() - 1) {
                sb.append("<span style='");
                sb.append("display:");
                sb.append("none'>");
            }
            switch (ch) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '\"':
                    sb.append("&quot;");
                    break;
                case ' ':
                    // Spaces are only counted here and written later, so the whole run can be
                    // emitted at once.
                    consecutiveSpaces++;
                    break;
                case '\n':
                    // Newlines inside the text become line breaks.
                    sb.append("<br>");
                    break;

                default:
                    if (ch >= 0x82 && ch <= 0xff || ch == 0x2122) {
                        //high-bit chars
                        sb.append("&#" + ((int) ch) + ";");
                    } else {
                        sb.append(ch);
                    }
                    break;
            }
        }
        //end-format
        if (format.isStrikeout()) {
            // Closes the effect tags of the last run's font.
            sb.append("</s>");
        }
        if (format.isSuperscript()) {
            sb.append("</sup>");
        }
        if (format.isSubscript()) {
            sb.append("</sub>");
        }
        //end split
        if (splitIdx != str.length() - 1) {
            // Closes the hidden span, opened under the same condition of a split before the last
            // character.
            sb.append("</span>");
        }

        // Closes the font tag left open by the last run that opened one.
        if (fontsOpen > 1) {
            sb.append("</font>");
        }
        return sb.toString();
    }

    public String getText() {
        return text;
    }

    public String getAttributes() {
        return attributes;
    }

    /**
     * Returns a column index: the last column the text spills into.
     */
    public int getLastRow() {
        return lastRow;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public String getRawValue() {
        return rawValue;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * Measured text width, or the column width for an empty cell.
     */
    public int getTextWidth() {
        return textWidth;
    }

}
