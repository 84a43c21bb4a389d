/*
 * Collects, at construction time, the distinct cell-format indexes and font indexes used by a
 * whole workbook, one sheet, or a row range of a sheet. Each index becomes a CssRule built by
 * CellFormatter or FontFormatter. Every constructor runs initSheet and then initFormatter.
 * initFormatter picks the scope, sets partialRange before creating the CellFormatter, collects the
 * styles, and sorts the cell-style keys. writeStyles emits a style block in this order: table
 * separators, @page rules from the page setup, then writeCellStyles. writeCellStyles writes
 * .style0, the font rules, a td default, the cell styles, and an rt rule. .style0 appears only for
 * whole-sheet scopes and rt only for partial ranges.
 */
package com.tf.calc.io.html.write;

import com.tf.calc.io.html.HtmlStyleConstants;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.Row;
import com.tf.ccdoc.RowTable;
import com.tf.ccfilter.HeaderFooterFormatter;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.cctext.TextPosition;
import com.tf.xcom.util.UnitConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HtmlStyleWriter implements HtmlElement, HtmlStyleConstants {

    /**
     * Holds the workbook whose cell-format and font tables are read when the Normal style is
     * written.
     */
    private CalcBook sheet;
    /**
     * Cell-format keys as Short. After construction they are sorted ascending, and that order
     * decides how the cell styles are written.
     */
    private List styleKeys;
    /**
     * Font keys in the order they were discovered. This list is never sorted.
     */
    private List ruleKeys;
    private Map styleMap;
    private Map ruleMap;
    /**
     * True only for the range constructor with a non-null range. It must be set before the
     * CellFormatter is created and before writing, because it gates .style0, the td parent and rt.
     */
    private boolean partialRange;
    
    private CellFormatter formatter;
    /**
     * Created lazily by addRule, on the first font index found.
     */
    private FontFormatter ruleFactory;

    public HtmlStyleWriter(CalcBook sheet) {
        initSheet(sheet);
        initFormatter(sheet, null, null);
    }

    public HtmlStyleWriter(ActiveSheet activeSheet) {
        initSheet(activeSheet.getBook());
        initFormatter(null, activeSheet, null);
    }

    /**
     * A null range makes initFormatter take the whole-sheet branch, so this behaves like the
     * single-sheet constructor.
     */
    public HtmlStyleWriter(ActiveSheet activeSheet, CcDocumentRowRange range) {
        initSheet(activeSheet.getBook());
        initFormatter(null, activeSheet, range);
    }
    
    private void initSheet(CalcBook sheet) {
        this.sheet = sheet;
        styleKeys = new LinkedList();
        ruleKeys = new LinkedList();
        styleMap = new Hashtable();
        ruleMap = new Hashtable();
    }
    
    public CellFormatter getFormatter() {
    	return formatter;
    }

    /**
     * Exactly one branch runs. A workbook scans every sheet over the fixed full range. A sheet
     * with no range is scanned the same way. Otherwise only the given range is scanned and
     * partialRange is set first.
     */
    private void initFormatter(CalcBook workbook,
							   ActiveSheet activeSheet,
							   CcDocumentRowRange range) {
    	if (workbook != null) {
    		formatter = new CellFormatter(sheet, partialRange);
	        for (int i = 0; i < workbook.getSheetCount(); i++) {
                // the whole sheet
                collectStyles(workbook.getSheet(i), new CcDocumentRowRange(0, 0, 65535, 255));
	        }
    	} else if (activeSheet != null && range == null) {
    		formatter = new CellFormatter(sheet, partialRange);
	        collectStyles(activeSheet, new CcDocumentRowRange(0, 0, 65535, 255));
    	} else {
    		partialRange = true;
    		formatter = new CellFormatter(sheet, partialRange);
	        collectStyles(activeSheet, range);
    	}
        // Short is Comparable, so cell styles end up written in ascending format-index order
        // whatever order they were found in.
        Collections.sort(styleKeys);
    }
    
    /**
     * Starts from the later of two rows: the first data row in the range's columns and the range's
     * first row. It then scans down for the first row object with a non-default format and takes
     * the earlier row. Example: data from row 10, range 0..100, row 4 formatted → returns 4.
     */
    private int findFirstRow(ActiveSheet sheet, CcDocumentRowRange range) {
        int firstRow = Math.max(sheet.getFirstRow(range.getFirstColumn(), range.getLastColumn()), range.getFirstRow());
        RowTable table = sheet.getRowTable();
        for (int i = range.getFirstRow(); i <= range.getLastRow(); i++) {
            Row row = table.getRow(i);
            if (row != null) {
	            if(row.getFormatIndex() != 0) {
	                return Math.min(firstRow, i);
	            }
            }
        }
        return firstRow;
    }

    /**
     * Mirror of findFirstRow. Example: data ends at row 40, range 0..100, row 70 formatted →
     * returns 70.
     */
    private int findLastRow(ActiveSheet sheet, CcDocumentRowRange range) {
        int lastRow = Math.min(sheet.getLastRow(range.getFirstColumn(), range.getLastColumn()), range.getLastRow());
        RowTable table = sheet.getRowTable();
        for (int i = range.getLastRow(); i >= range.getFirstRow(); --i) {
            Row row = table.getRow(i);
            if (row != null) {
	            if (row.getFormatIndex() != 0) {
	                return Math.max(lastRow, i);
	            }
            }
        }
        return lastRow;
    }

    private boolean collectStyles(ActiveSheet sheet, CcDocumentRowRange range) {
        int firstRow = findFirstRow(sheet, range);
        int lastRow = findLastRow(sheet, range);

        // Row formats count even for rows without cells. addCellStyle drops index 0 and any
        // repeats.
        for (int i = firstRow; i <= lastRow; i++) {
            addCellStyle(sheet.getRowFormat(i));
        }

        // The column span comes from the sheet's data across the range's rows. The range's own
        // column bounds are not applied to it.
        int firstCol = sheet.getFirstColumn(range.getFirstRow(), range.getLastRow());
        int lastCol = sheet.getLastColumn(range.getFirstRow(), range.getLastRow());

        for (int col = firstCol; col <= lastCol; col++) {

            // A column with neither a column object nor cells is skipped; a column without a
            // column object adds no column style.
            if (sheet.getColumn(col) == null && sheet.getFirstRow(col, col) < 0) {
                continue;
            }

            if (sheet.getColumn(col) != null)
            addCellStyle(sheet.getColumnFormat(col).getStyle());

            firstRow = sheet.getFirstRow(col, col);
            lastRow = sheet.getLastRow(col, col);
            // Clips the column's data rows to the range rows. If the column has no data rows, fRow
            // exceeds lRow and no cells are visited.
            int fRow = Math.max(firstRow, range.getFirstRow());
            int lRow = Math.min(lastRow, range.getLastRow());

            for (int row = fRow; row <= lRow; row++) {
                NumericValue value = sheet.getCell(row, col);
                // Empty cells add no format. Text positions are still checked for every row, and
                // each font index in them becomes a font rule.
                if (value != null && !value.isEmpty()) {
                    addCellStyle(value.getFormatIndex());
                }
                TextPosition[] positions = sheet.getTextPositions(row, col);
                if (positions != null) {
                    for (int i = 0; i < positions.length; i++) {
                        addRule(positions[i].getFontIndex());
                    }
                }
            }

        }

        return true;
    }

    /**
     * Add a cell format index to the style collection. If it is a new one, add to style map, too.
     * If it is an old one, do nothing.
     */
    private void addCellStyle(short index) {
        // Index 0 is never stored. writeCellStyles covers it with .style0 and td, so
        // getCellStyle(0) returns null.
        Short key = new Short(index);
        if (styleMap.get(key) == null) {
            if (index != 0) {
                styleKeys.add(key);
                styleMap.put(key, formatter.createStyle(index));
            }
        }
    }

    /**
     * Add a font format index to the rule collection.
     */
    private void addRule(short index) {
        // Unlike addCellStyle, this does not exclude font index 0.
        Short key = new Short(index);
        if (ruleMap.get(key) == null) {
            if (ruleFactory == null) {
                ruleFactory = new FontFormatter(sheet);
            }
            ruleKeys.add(key);
            ruleMap.put(key, ruleFactory.createStyle(index));
        }
    }

    /**
     * Returns null for any index that was not collected, including 0.
     */
    public CssRule getCellStyle(short index) {
        return (CssRule) styleMap.get(new Short(index));
    }

    public CssRule getRule(short index) {
        return (CssRule) ruleMap.get(new Short(index));
    }

    /**
     * WorkbookWriter looks for type 1 to find the stylesheet element. It then links that element
     * by getFileName under the document base path.
     */
    public int getType() {
        return 1;
    }

    public String getFileName() {
        return "stylesheet.css";
    }

    /**
     * Index and name are fixed for this element, so callers must not use these setters.
     */
    public void setIndex(int i) {
        throw new IllegalStateException("Not support !");
    }

    public void setName(String name) {
        throw new IllegalStateException("Not support !");
    }

    public void writeStyles(Writer writer, ActiveSheet sheet) throws IOException {

        writer.write("<style>\n<!--\ntable\n\t{");
        writer.write("mso-displayed-decimal-separator:");
        writer.write("\"\\.\";\n\t");
        writer.write("mso-displayed-thousand-separator:");
        writer.write("\"\\,\";}\n");
        writePageRules(writer, sheet);
        writeCellStyles(writer);
        writer.write("-->\n</style>\n");
    }

    /**
     * Write rules for the given worksheet
     */
    public void writePageRules(Writer writer, ActiveSheet activeSheet) throws IOException {

        writer.write("@page\n\t{");

        /* header/footer settings */
        String temp = null;
        // The formatter built with 0 supplies mso-header-data, and the one built with 1 supplies
        // mso-footer-data. A null text leaves that property out.
        HeaderFooterFormatter cf = new HeaderFooterFormatter(activeSheet, 0, false);
        temp = cf.getText();
        if (temp != null) {
            writer.write("mso-header-data:");
            writer.write(quoteString(temp) + "\n\t");
        }

        cf = new HeaderFooterFormatter(activeSheet, 1, false);
        temp = cf.getText();
        if (temp != null) {
            writer.write("mso-footer-data:");
            writer.write(quoteString(temp) + "\n\t");
        }

        PageSetup ps = activeSheet.getPageSetup();

        /* page margin settings */
        writer.write("margin:");
        // Margins are written in CSS shorthand order: top, right, bottom, left.
        writer.write(formatInches(ps.getTopMargin()) + ' ');
        writer.write(formatInches(ps.getRightMargin()) + ' ');
        writer.write(formatInches(ps.getBottomMargin()) + ' ');
        writer.write(formatInches(ps.getLeftMargin()) + ";");
        writer.write("\n\tmso-header-margin:");
        writer.write(formatInches(ps.getHeaderMargin()) + ";");
        writer.write("\n\tmso-footer-margin:");
        writer.write(formatInches(ps.getFooterMargin()) + ";");

        /* page orientation settings */
        if (ps.isLandscape()) {
            // Orientation and centering are written only when set, so a portrait, uncentered page
            // adds nothing here.
            writer.write("\n\tmso-page-orientation:");     
    		writer.write("landscape;");
                    }

        /* center on page settings */
        if (ps.isHorizontallyCentered()) {
            writer.write("\n\tmso-horizontal-page-align:");
            writer.write("center;");
        }
        if (ps.isVerticallyCentered()) {
            writer.write("\n\tmso-vertical-page-align:");
            writer.write("center;");
        }

        writer.write("}\n");
    }

    /**
     * Formats the given margin in inches.
     */
    private String formatInches(double d) {
        // Rounds to at most two decimals and strips a leading zero: 0.75 gives ".75in" and 1.5
        // gives "1.5in". Zero formats as "0", does not start with "0.", and stays "0in".
        String temp = new DecimalFormat("0.##").format(UnitConverter.toInches(d));
        if (temp.startsWith("0.")) {
            return temp.substring(1) + "in";
        }
        return temp + "in";
    }

    /**
     * Quote of a complicated string.
     */
    private String quoteString(String s) {
        // Wraps the text in double quotes, writes an embedded quote as \0022 and escapes commas
        // with a backslash. Example: a,"b becomes "a\,\0022b". The callers skip null text, and a
        // null argument would throw here.
        StringBuffer buff = new StringBuffer("\"");
        char c;
        for (int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            if (c == '\"') {
                buff.append("\\0022");
            } else if (c == ',') {
                buff.append("\\,");
            } else {
                buff.append(c);
            }
        }
        return buff.toString() + "\"";
    }

    public void writeRubyStyles(Writer writer, ActiveSheet activeSheet) throws IOException {

        // Format 0 and its font stand for the Normal style. Here the font serves only the rt
        // font-family.
        CcFormatCellFormat format = (CcFormatCellFormat) sheet.getCellFormats().get(0);
        CellFormat font = (CellFormat) sheet.getFonts().get(format.getFontIndex());

        // Same preamble and @page as writeStyles. Instead of the collected cell styles it adds
        // only the ruby and rt rules.
        writer.write("<style>\n<!--\ntable\n\t{");
        writer.write("mso-displayed-decimal-separator:");
        writer.write("\"\\.\";\n\t");
        writer.write("mso-displayed-thousand-separator:");
        writer.write("\"\\,\";}\n");
        writePageRules(writer, activeSheet);
        writer.write("ruby\n\t{");
        writer.write("ruby-align:");
        writer.write("left;}\n");
        writer.write("rt\n\t{");
        writer.write("color:");
        writer.write("windowtext;\n\t");
        writer.write("font-size:");
        writer.write("8.0pt;\n\t");
        writer.write("font-weight:");
        writer.write("400;\n\t");
        writer.write("font-style:");
        writer.write("normal;\n\t");
        writer.write("text-decoration:");
        writer.write("none;\n\t");
        writer.write("font-family:");
        writer.write(formatter.toFontFamily(font));
        writer.write(";\n\t");
        writer.write("mso-font-charset:");
        writer.write("129;\n\t");
        writer.write("mso-char-type:");
        writer.write("none;\n\t");
        writer.write("display:");
        writer.write("none;}\n");
        writer.write("-->\n</style>\n");
    }

    public void writeCellStyles(Writer writer) throws IOException {

        /* get the 'Normal' style. */

        CcFormatCellFormat format = (CcFormatCellFormat) sheet.getCellFormats().get(0);
        CellFormat font = (CellFormat) sheet.getFonts().get(format.getFontIndex());

        writer.write("tr\n\t{");
        writer.write("mso-height-source:");
        writer.write("auto;\n\t");
        writer.write("mso-ruby-visibility:");
        writer.write("none;}\n");
        writer.write("col\n\t{");
        writer.write("mso-width-source:");
        writer.write("auto;\n\t");
        writer.write("mso-ruby-visibility:");
        writer.write("none;}\n");
        writer.write("br\n\t{");
        writer.write("mso-data-placement:");
        writer.write("same-cell;}\n");
        writer.write("ruby\n\t{");
        writer.write("ruby-align:");
        writer.write("left;}\n");

        // Only whole-sheet scopes define .style0. The td rule below references it under the same
        // condition, so a partial range never points at a missing parent.
        if (!partialRange) {
	        writer.write(".style0\n\t{");
	        writer.write("mso-number-format:");
	        writer.write("General;\n\t");
	        writer.write("text-align:");
	        writer.write(formatter.toTextAlign(format.getHorizontalAlignment()));
	        writer.write(";\n\t");
	        writer.write("vertical-align:");
	        writer.write(formatter.toVerticalAlign(format.getVerticalAlignment()));
	        writer.write(";\n\t");
	        writer.write("white-space:");
	        writer.write("nowrap;\n\t");
	        writer.write("mso-rotate:");
	        writer.write("0;\n\t");
	        writer.write("mso-background-source:");
	        writer.write("auto;\n\t");
	        writer.write("mso-pattern:");
	        writer.write("auto;\n\t");
	        writer.write("color:");
	        writer.write(formatter.toCssColor(font.getColor(), "windowtext"));
	        writer.write(";\n\t");
	        writer.write("font-size:");
	        writer.write(CellFormatter.formatSize(font.getSize()));
	        writer.write("pt;\n\t");
	        writer.write("font-weight:");
	        if (font.isBold()) {
	            writer.write("700;\n\t");
	        } else {
	            writer.write("400;\n\t");
	        }
	        writer.write("font-style:");
	        if (font.isItalic()) {
	            writer.write("italic;\n\t");
	        } else {
	            writer.write("normal;\n\t");
	        }
	        writer.write("text-decoration:");
	        writer.write("none;\n\t");
	        writer.write("font-family:");
	        writer.write(font.getName());
	        writer.write(";\n\t");
	        writer.write("mso-font-charset:");
	        writer.write("129;\n\t");
	        writer.write("border:");
	        writer.write("none;\n\t");
	        writer.write("mso-protection:");
	        writer.write("locked visible;\n\t");
	        writer.write("mso-style-name:");
	        writer.write("표준;\n\t");
	        writer.write("mso-style-id:");
	        writer.write("0;}\n");
        }

        // Font rules go before td and the cell styles.
        for (int i = 0; i < ruleKeys.size(); ++i) {
            writer.write(ruleMap.get(ruleKeys.get(i)).toString());
        }

        writer.write("td\n\t{");
        // Tied to the .style0 condition above.
        if (!partialRange) {
            writer.write("mso-style-parent:");
            writer.write("style0;\n\t");
        }
        writer.write("padding-top:");
        writer.write("1px;\n\t");
        writer.write("padding-right:");
        writer.write("1px;\n\t");
        writer.write("padding-left:");
        writer.write("1px;\n\t");
        writer.write("mso-ignore:");
        writer.write("padding;\n\t");
        writer.write("color:");
        writer.write(formatter.toCssColor(font.getColor(), "windowtext"));
        writer.write(";\n\t");
        writer.write("font-size:");
        writer.write(CellFormatter.formatSize(font.getSize()));
        writer.write("pt;\n\t");
        writer.write("font-weight:");
        if (font.isBold()) {
            writer.write("700;\n\t");
        } else {
            writer.write("400;\n\t");
        }
        writer.write("font-style:");
        if (font.isItalic()) {
            writer.write("italic;\n\t");
        } else {
            writer.write("normal;\n\t");
        }
        writer.write("text-decoration:");
        writer.write("none;\n\t");
        writer.write("font-family:");
        writer.write(formatter.toFontFamily(font));
        writer.write(";\n\t");
        writer.write("mso-font-charset:");
        writer.write("129;\n\t");
        writer.write("mso-number-format:");
        writer.write("General;\n\t");
        writer.write("text-align:");
        writer.write(formatter.toTextAlign(format.getHorizontalAlignment()));
        writer.write(";\n\t");
        writer.write("vertical-align:");
        writer.write(formatter.toVerticalAlign(format.getVerticalAlignment()));
        writer.write(";\n\t");
        writer.write("border:");
        writer.write("none;\n\t");
        writer.write("mso-background-source:");
        writer.write("auto;\n\t");
        writer.write("mso-pattern:");
        writer.write("auto;\n\t");
        writer.write("mso-protection:");
        writer.write("locked visible;\n\t");
        writer.write("white-space:");
        writer.write("nowrap;\n\t");
        writer.write("mso-rotate:");
        writer.write("0;}\n");

        // The cell styles come after td, so with equal specificity their properties override the
        // td defaults.
        for (int i = 0; i < styleKeys.size(); ++i) {
            writer.write(styleMap.get(styleKeys.get(i)).toString());
        }

        // In the partial-range case the rt rule ends this output. writeRubyStyles writes its own
        // copy of the rule.
        if (partialRange) {
        	writer.write("rt\n\t{");
	        writer.write("color:");
	        writer.write("windowtext;\n\t");
	        writer.write("font-size:");
	        writer.write("8.0pt;\n\t");
	        writer.write("font-weight:");
	        writer.write("400;\n\t");
	        writer.write("font-style:");
	        writer.write("normal;\n\t");
	        writer.write("text-decoration:");
	        writer.write("none;\n\t");
	        writer.write("font-family:");
	        writer.write(formatter.toFontFamily(font));
	        writer.write(";\n\t");
	        writer.write("mso-font-charset:");
	        writer.write("129;\n\t");
	        writer.write("mso-char-type:");
	        writer.write("none;\n\t");
	        writer.write("display:");
	        writer.write("none;}\n");
        }

    }

    /**
     * Writing to a stream is not supported. The output is produced through writeStyles or
     * writeCellStyles on a Writer.
     */
    public void writeToStream(OutputStream os) throws IOException {
        throw new IOException("Not support !");
    }
}
