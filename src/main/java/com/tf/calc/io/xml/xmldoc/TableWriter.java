/*
 * Writes a sheet's Table element: the attributes give default sizes and expanded extents, then
 * Column children and then Row children follow. Both child writers walk the sheet, merge
 * neighbouring entries with the same format and style into one element with a span, and skip runs
 * that hold only default settings. Indexes read from the sheet are zero-based; those passed to
 * ColumnWriter and RowWriter are one-based.
 */
package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.BaseFormat;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnFormat;
import com.tf.ccdoc.ColumnFormats;
import com.tf.ccdoc.ExtendedFormat;
import com.tf.ccdoc.RowRangeList;
import com.tf.xcom.util.UnitConverter;

/**
 * TableWriter
 */
 public class TableWriter implements XmlElementWriter, XmlAttributeProvider {

	public static void writeTable(XmlWriter xmlWriter, String indent, ActiveSheet activeSheet) {

		String tag = "Table";

		XmlAttribute[] fields = buildTableAttributes(activeSheet);
		xmlWriter.startElement(indent, tag, fields, true, true);

		writeColumns(xmlWriter, indent + " ", activeSheet);

		writeRows(xmlWriter, indent + " ", activeSheet);

		xmlWriter.endElement(indent, tag, true);

	}

	private static XmlAttribute[] buildTableAttributes(ActiveSheet activeSheet) {

		// Nine slots by position; any slot not assigned stays null.
		XmlAttribute[] fields = new XmlAttribute[9];


		// Default Column Width
		// Default : 48 (points)
		double columnWidth = UnitConverter.toPoints((short) UnitConverter.getColumnWidthTwips(activeSheet.getColumnFormats().getDefaultWidth()));

		// The width is written only when it differs from 48 points, as is the row height below
		// when it differs from 12.75.
		if (columnWidth != 48.0)
			fields[0] = new XmlAttribute("ss:DefaultColumnWidth", String.valueOf(columnWidth));


		// Default Row Height
		// Default : 12.75
		double rowHeight = UnitConverter.toPoints(activeSheet.getDefaultRowHeight());
		
		if (rowHeight != 12.75)
			fields[1] = new XmlAttribute("ss:DefaultRowHeight", String.valueOf(rowHeight));

		// Counts are one-based: a last column index of 9 gives 10, capped at 256 columns and at
		// 65536 rows.
		int extendedCol = activeSheet.getLastColumn() + 1;
		if (extendedCol > 256) {
			extendedCol = 256;
		}
		int extendedRow = activeSheet.getLastRow() + 1;
		if (extendedRow > 65536) {
			extendedRow = 65536;
		}
		
		// Row ranges are applied after the caps, so a range ending at column index 14 raises a
		// count of 10 to 15.
		RowRangeList rowRanges = activeSheet.getRowRanges();
		if (rowRanges != null) {
			for (int i = 0; i < rowRanges.size(); i++) {
				CcDocumentRowRange sheetRange = rowRanges.get(i);
				if (extendedCol < sheetRange.getEndColumn() + 1) {
					extendedCol = sheetRange.getEndColumn() + 1;
				}
				if (extendedRow < sheetRange.getEndRow() + 1) {
					extendedRow = sheetRange.getEndRow() + 1;
				}
			}
		}
		
		fields[2] = new XmlAttribute("ss:ExpandedColumnCount", String.valueOf(extendedCol));

		fields[3] = new XmlAttribute("ss:ExpandedRowCount", String.valueOf(extendedRow));

		int sheetStyleID = activeSheet.getDefaultStyleId();

		// Style 0 adds no StyleID; any other id n is written as "sn".
		if (sheetStyleID != 0)
			fields[6] = new XmlAttribute("ss:StyleID", "s" + sheetStyleID);


		fields[7] = new XmlAttribute("x:FullColumns", "1");
		fields[8] = new XmlAttribute("x:FullRows", "1");

		return fields;

	}

	private static void writeColumns(XmlWriter xmlWriter, String indent, ActiveSheet activeSheet) {

		ColumnFormats columnFormats = activeSheet.getColumnFormats();

		// one-based index of the last written column, 0 if none
		int lastWritten = 0;
		int ei;

		com.tf.ccdoc.ColumnInfo columnFormat = null;
		ColumnFormat matchingColumn = null;

		// Columns beyond index 255 are not visited.
		int sx = columnFormats.getFirstColumn();
		int ex = columnFormats.getLastColumn();
		if (ex > 255) {
			ex = 255;
		}
		boolean hasGap;
		for (int i = sx; i <= ex; i++) {

			columnFormat = columnFormats.getColumn(i);

			if (columnFormat != null) {

				ei = i;

				// Extends the run while the next column exists, passes isSameFormat and has the
				// same style index; the first mismatch or missing column ends it.
				for (int j = i + 1; j <= ex; j++) {

					matchingColumn = columnFormats.getColumn(j);

					if (matchingColumn != null && isSameFormat(columnFormat, matchingColumn)
							&& columnFormat.getStyleIndex() == columnFormats.getColumn(j).getStyleIndex()) {
						ei++;
					} else {
						break;
					}

				}
				
				// don't save the column format if it is default.
				if (columnFormat.getStyleIndex() == activeSheet.getColumnFormats().getDefaultStyle()
							&& !columnFormat.isHidden() && columnFormat.getOutlineLevel() == 0) {
					i = ei;
					continue;
				}

				// hasGap is false only when this column's one-based index equals lastWritten plus
				// one; with nothing written yet, only index 0 gives 1 - 0 = 1.
				hasGap = (i + 1 - lastWritten) != 1;

				// For a run over zero-based columns 2 to 4, this writes index 3 with span 2.
				ColumnWriter.writeColumn(xmlWriter, indent, activeSheet, i + 1, ei - i, columnFormat, hasGap);

				lastWritten = i + 1;

				// Jumping to the run's end lets the loop's increment resume at the first column
				// after the run.
				i = ei;

			}

		}

	}

	private static void writeRows(XmlWriter xmlWriter, String indent, ActiveSheet activeSheet) {

		// one-based index of the last written row, 0 if none
		int lastWritten = 0;
		int ei;

		CellRow rowFormat = null;
		CellRow matchingRow = null;
    
		boolean hasGap;
  
		int sy = activeSheet.getFirstRow();

		int ey = activeSheet.getLastRow();
		if (ey > 65535) {
			ey = 65535;
		}

		for (int i = sy; i <= ey; i++) {

			rowFormat = activeSheet.getRow(i);

			if (rowFormat != null) {

				ei = i;

				// Rows join a run only when neither row holds cells, the next row is formatted,
				// and both format and style index match, so any row with cells stands alone.
				for (int j = i + 1; j <= ey; j++) {

					matchingRow = activeSheet.getRow(j);

					if (matchingRow != null && matchingRow.isFormatted() && isSameFormat(rowFormat.getFormat(), matchingRow.getFormat())
							&& rowFormat.getCells().size() == 0 && matchingRow.getCells().size() == 0
							&& rowFormat.getFormat().getStyleIndex() == matchingRow.getFormat().getStyleIndex()) {
						ei++;
					} else {
						break;
					}

				}
				
				// don't save the row if it is default.
				if (!(rowFormat.getCells().size() > 0 || rowFormat.getFormat().getOutlineLevel() != 0 
						|| rowFormat.getFormat().getWidth() != ActiveSheet.DEFAULT_ROW_HEIGHT
						|| rowFormat.getFormat().isHidden())) {
					i = ei;
					continue;
				}

				// A skipped run leaves lastWritten unchanged, so the next written row reports a
				// gap.
				hasGap = (i + 1 - lastWritten) != 1;

				RowWriter.writeRow(xmlWriter, indent, activeSheet, i + 1, ei - i, rowFormat, hasGap);

				lastWritten = i + 1;

				i = ei;
			}
		}
	}
	
	private static boolean isSameFormat(BaseFormat f1, BaseFormat f2) {
		boolean same = false;
		// Two formats match when outline level, level, width, hidden flag and collapsed flag all
		// agree.
		if (f1.getOutlineLevel() == f2.getOutlineLevel() && f1.getLevel() == f2.getLevel()
				&& f1.getWidth() == f2.getWidth() && f1.isHidden() == f2.isHidden()
				&& f1.isCollapsed() == f2.isCollapsed()) {
			same = true;
		}
		
		if (f1 instanceof ExtendedFormat && f2 instanceof ExtendedFormat) {
			ExtendedFormat ef1 = (ExtendedFormat) f1;
			ExtendedFormat ef2 = (ExtendedFormat) f2;
			if (ef1.getLevel() != ef2.getLevel()) {
				same = false;
			}
		}
		return same;
	}
}
