/*
 * Writes one sheet's cell range as an HTML table: one col element for each run of similar columns,
 * then the rows. init reads the row and column bounds from the shared HtmlWriterContext and builds
 * the RowWriter list once, so writeTable depends on the constructor having run. In grouped mode,
 * consecutive empty rows with equal style and height collapse into one spanned row, while the
 * first row is always written on its own. isUniformLevel reports whether the columns carry no
 * style other than the context's flags value, and each RowWriter receives that result.
 */
package com.tf.calc.io.html.write;

import com.tf.calc.io.html.HtmlStyleConstants;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.ColumnInfo;
import com.tf.ccdoc.ColumnInfoTable;
import com.tf.xcom.util.UnitConverter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class TableWriter implements HtmlStyleConstants {

    HtmlWriterContext config;
    /**
     * Width of the column range taken from the column info table; it is used as the width
     * attribute and, converted to points, in the style.
     */
    int tableWidth;
    /**
     * When true, rows after the first may be merged into spanned rows; the first row is always
     * built and written ungrouped.
     */
    boolean grouped;
    List rows;

    TableWriter(HtmlWriterContext config, boolean grouped) {
        this.config = config;
        this.grouped = grouped;
        init();
    }

    private void init() {
        rows = new ArrayList();
        ActiveSheet sheet = config.getBook();
        tableWidth = sheet.getColumnInfoTable().getRangeWidth(config.getFirstCol(), config.getLastCol());

        boolean uniformLevel = isUniformLevel(config.getFirstCol(), config.getLastCol());
        int startRow = config.getFirstRow();

        int endRow;

        // A positive value from getSheetIndex caps the last row written; for example, a last row
        // of 50 with a value of 20 stops at row 20.
        if (config.getSheetIndex() > 0) {
            endRow = Math.min(config.getLastRow(), config.getSheetIndex());
        } else {
            endRow = config.getLastRow();
        }
        
        // an empty sheet gets a single placeholder row
        if (startRow > endRow ||
        	(endRow == 0 && sheet.getRow(0) == null && uniformLevel && config.getSpanTable().count() == 0)) {
            rows.add(new RowWriter(config, -1, false, uniformLevel));
            return;
        }

        for (int r = startRow; r <= endRow; r++) {
            if (r == startRow) {
                rows.add(new RowWriter(config, r, false, uniformLevel));
            } else {
                rows.add(new RowWriter(config, r, grouped, uniformLevel));
            }
        }
    }

    /**
     * Writes each run of adjacent columns as one col element. A run ends when column info switches
     * between present and absent, or when style index or options differ, and the run takes the
     * width of its first column. For example, columns 0 to 2 with no info followed by a styled
     * column 3 give span 3 and then a single col.
     */
    private void writeColumns(Writer w, int indent) throws IOException {
        int colCount = 0;
        ColumnInfoTable info = config.getBook().getColumnInfoTable();
        int startCol = config.getFirstCol();
        int endCol = config.getLastCol();

        // An inverted range still emits one col of default width, so the table keeps a column
        // definition.
        if( startCol > endCol ) {
            writeCol(w, indent, (short) 0, info.getDefaultWidth(), colCount, info);
            return;
        }
        short defaultLevel = 0;

        ColumnInfo prevCol = null;
        ColumnInfo currCol;
        // create column groups
        for (int c = startCol; c <= endCol; c++) {

            currCol = info.getColumnInfo(c);
            if (c == startCol) {
                prevCol = currCol;
                defaultLevel = info.getColumnWidth(c);
                colCount = 1;
            } else if (currCol == null) {
                if (prevCol == null) {
                    colCount++;
                } else {
                    writeCol(w, indent, prevCol.getStyleIndex(), defaultLevel, colCount, info);
                    defaultLevel = info.getColumnWidth(c);
                    prevCol = currCol;
                    colCount = 1;
                }
            } else if (prevCol == null) {
                writeCol(w, indent, (short) 0, defaultLevel, colCount, info);
                defaultLevel = info.getColumnWidth(c);
                prevCol = currCol;
                colCount = 1;
            } else {
                if (prevCol.getStyleIndex() == currCol.getStyleIndex() &&  prevCol.getOptions() ==currCol.getOptions()) {
                    colCount++;
                } else {
                    writeCol(w, indent, prevCol.getStyleIndex(), defaultLevel, colCount, info);
                    defaultLevel = info.getColumnWidth(c);
                    prevCol = currCol;
                    colCount = 1;
                }
            }
        }

        // write last group
        if (prevCol == null) {
            // A trailing run without column info uses the table's default width rather than the
            // width read for its first column.
            writeCol(w, indent, (short) 0, info.getDefaultWidth(), colCount, info);
        } else {
            writeCol(w, indent, prevCol.getStyleIndex(), defaultLevel, colCount, info);
        }
    }

    /**
     * level is a style index, and 0 means no class attribute; defaultLevel is the width written as
     * is, and count becomes a span only when it is above 1.
     */
    private void writeCol(Writer w, int indent,
            short level, int defaultLevel, int count,
            ColumnInfoTable info) throws IOException {
        HtmlStyleWriter stylewriter = config.getStyleWriter();
        w.write("<col");
        if (level != 0) {
            CssRule st = stylewriter.getCellStyle(level);
            w.write(" class=" + st.getName());
        }
        w.write(" width=" + defaultLevel);
        if (count > 1) { // columns of equal width in a row
            w.write(" span=" + count);
        }
        w.write(" style='");
        // Widths other than the default are marked user-set, and a width of 0 also hides the
        // column; the alt width is the value times 28.445, truncated, so 64 gives 1820.
        if (defaultLevel != info.getDefaultWidth()) {
            if (defaultLevel == 0) {
                w.write("display:none;");
            }
            w.write("mso-width-source:userset;");
            w.write("mso-width-alt:" + (int) (defaultLevel * 28.445) + ";");
        }
        // A point width is written only for positive widths, so a hidden column has no width
        // property.
        if (defaultLevel > 0) {
            w.write("width:" + UnitConverter.toPoints(defaultLevel, true) + "pt");
        }
        w.write("'>\n");
    }

    void writeTable(Writer w, int indent) throws IOException {
        w.write("<table x:str border=0 cellpadding=0 cellspacing=0 width=" + tableWidth);
        // Fixed layout with collapsed borders lets the col widths, not the cell contents, decide
        // the column sizes.
        w.write(" style='border-collapse:collapse;table-layout:fixed;width:");
        w.write("" + UnitConverter.toPoints(tableWidth, true));
        w.write("pt'>\n");

        // Columns are written before rows, since col elements precede the rows inside the table.
        writeColumns(w, indent + 1);
        writeRows(w, indent + 1);
    
        w.write("</table>\n");
    }

    private void writeRows(Writer w, int indent) throws IOException {
        if (grouped) {
            writeGroupedRows(w, indent);
        } else {
            writePlainRows(w, indent);
        }
    }

    /**
     * Only the first row is written with the first flag set.
     */
    private void writePlainRows(Writer w, int indent) throws IOException {
        for (int i = 0; i < rows.size(); i++) {
            ((RowWriter) rows.get(i)).writeRow(w, indent + 1, i == 0);
        }

    }

    /**
     * Empty rows after the first are held in group while they share style index and height with
     * the group's first row and follow it without a gap. For example, empty rows 5, 6 and 7 of
     * height 17 become one spanned row of length 3 and height 51. A non-empty row or a mismatch
     * writes the pending group first.
     */
    private void writeGroupedRows(Writer w, int indent) throws IOException {
        int groupLength = 0;
        int groupedHeight = 0;
        RowWriter group = null;

        for (int i = 0; i < rows.size(); i++) {
            RowWriter rw = (RowWriter) rows.get(i);
            if (i == 0) {
                rw.writeRow(w, indent + 1, true);
            } else if (rw.isEmptyRow()) {
                if (groupLength == 0) {
                    group = rw;
                    groupedHeight = group.getHeight();
                    groupLength++;
                } else if (rw.getStyleIndex() == group.getStyleIndex() &&
                        rw.getHeight() == group.getHeight() &&
                        rw.getRow() == group.getRow() + groupLength) {
                    // Adds the group's height, which equals this row's height because of the check
                    // above.
                    groupedHeight += group.getHeight();
                    groupLength++;
                } else {
                    group.writeSpannedRow(w, indent + 1, groupLength, groupedHeight);
                    group = rw;
                    groupedHeight = group.getHeight();
                    groupLength = 1;
                }
            } else {
                if (group != null) {
                    if (groupLength > 0) {
                        group.writeSpannedRow(w, indent + 1, groupLength, groupedHeight);
                        group = null;
                        groupLength = 0;
                    }
                }
                rw.writeRow(w, indent + 1, false);
            }
        }
        // Writes a group that is still pending after the last row.
        if (group != null) {
            group.writeSpannedRow(w, indent + 1, groupLength, groupedHeight);
        }
    }

    /**
     * True when every column in s..e that has column info carries the style index given by
     * config.getFlags(); columns without info are ignored, and an empty range gives true.
     */
    boolean isUniformLevel(int s, int e) {
        ColumnInfoTable info = config.getBook().getColumnInfoTable();
        for (int i = s; i <= e; i++) {
            ColumnInfo ci = info.getColumnInfo(i);
            if (ci != null && ci.getStyleIndex() != config.getFlags()) {
                return false;
            }
        }
        return true;
    }
}
