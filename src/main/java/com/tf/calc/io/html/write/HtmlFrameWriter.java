/*
 * Renders one worksheet as an HTML page in one of two modes: mode 5 writes a page with the
 * workbook XML header, and any other mode writes a frame page that links back to a main file and
 * drives a parent tab strip. The superclass constructor calls the overridden init. That init
 * builds the merge scanner, has the shape registry collect groups, and then runs the overridden
 * computeBounds, which narrows the fixed full-sheet range to the rows and columns that hold data,
 * styles or shapes. Output then follows the superclass path of html, head, styles and body. Here
 * writeStyles, writeLinks and writeSheetContent branch on mode.
 */
package com.tf.calc.io.html.write;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellRow;
import com.tf.xcom.ccutil.NumericValue;

import java.io.IOException;
import java.io.Writer;

public class HtmlFrameWriter extends HtmlWriter {

	protected String sheetName;

	private CalcBook workbook;

	/**
	 * Assigned in init while the superclass constructor is still running; this only sticks because
	 * the field has no initializer, since an initializer would run after super() returns and
	 * overwrite it.
	 */
	private CellHtmlWriter mergeScanner;

	private WorkbookWriter xmlHeader;
	private TabStripFormat tabStripFormat;

	/**
	 * Mode 5 reads xmlHeader and any other value reads tabStripFormat, and each constructor fills
	 * only one of them. A writer built with the TabStripFormat constructor must therefore get a
	 * non-5 value through setFormat before it writes.
	 */
	private int mode;

	protected HtmlFrameWriter(CalcBook pWorkbook,
			ActiveSheet pSheet,
			WorkbookWriter pXmlHeader,
			HtmlStyleWriter pStyleWriter,
			ShapeRegistry pSpanTable,
			int pSheetIndex) {

		// The starting range is the whole sheet, rows 0 to 65535 and columns 0 to 255, and
		// computeBounds narrows it.
		super(pSheet,
				new CcDocumentRowRange(0, 0,
						65535,
						255),
				pStyleWriter, pSpanTable, pSheetIndex);

		this.workbook = pWorkbook;
		this.xmlHeader = pXmlHeader;

		this.mode = 5;
	}

	protected HtmlFrameWriter(CalcBook pWorkbook,
			ActiveSheet pSheet,
			TabStripFormat pTabStyle,
			HtmlStyleWriter pStyleWriter,
			ShapeRegistry pSpanTable,
			int pSheetIndex) {

		super(pSheet,
				new CcDocumentRowRange(0, 0,
						65535,
						255),
				pStyleWriter, pSpanTable, pSheetIndex);

		this.workbook = pWorkbook;
		this.tabStripFormat = pTabStyle;

		this.mode = 5;
	}

	/**
	 * @see com.tf.calc.io.html.write.HtmlWriter#init(com.tf.ccdoc.CcDocumentRowRange)
	 */
	protected void init(CcDocumentRowRange pBounds) {
		this.mergeScanner = new CellHtmlWriter(this);

		super.init(pBounds);
	}

	/**
	 * Computes the first row, last row, first column and last column.
	 */
	protected void computeBounds(CcDocumentRowRange b) {

		this.firstRow = this.computeFirstRowFromTabs(b);
		this.lastRow = this.computeLastRowFromTabs(b);

		// A sheet with no data rows returns -1 as its last row, which would leave an empty range,
		// so it is raised to 0 and one row is still written.
		if ( (this.firstRow == 0) && (this.lastRow == -1)) {
			this.lastRow = 0;
		}

		// Columns must come after rows, because computeLastColFromTabs reads firstCol, firstRow
		// and lastRow.
		this.firstCol = this.computeFirstColFromTabs(b);
		this.lastCol = this.computeLastColFromTabs(b);
	}

	/**
	 * Tab 문서의 첫번째 로우를 찾는다.
	 * 
	 * @param pBound
	 *            CcDocumentRowRange
	 */
	private int computeFirstRowFromTabs(CcDocumentRowRange pBound) {
		int retval = pBound.getFirstRow();

		// If the shape registry has a page for this sheet name, the range grows to cover it; for
		// example, a bound first row of 0 and a page first row of 3 gives 0.
		if (this.spanTable.getPage(this.book.getName()) != null) {
			retval = Math.min(pBound.getFirstRow(), this.spanTable.getPage(
					this.book.getName()).getFirstRow());
		}

		return retval;
	}

	/**
	 * Tab 문서의 마지막 로우를 찾는다.
	 * 
	 * @param pBound
	 *            CcDocumentRowRange
	 */
	private int computeLastRowFromTabs(CcDocumentRowRange pBound) {
		// Takes the last data row within the bound's columns, caps it at the bound's last row, and
		// then raises it to the shape page's last row; for example, data ending at row 40 and
		// shapes ending at row 52 gives 52.
		int retval = this.book.getLastDataRow(pBound.getFirstCol(), pBound.getLastCol());
		retval = Math.min(retval, pBound.getLastRow());

		if (this.spanTable.getPage(this.book.getName()) != null) {
			retval = Math.max(retval, this.spanTable.getPage(this.book.getName())
					.getLastRow());
		}

		return retval;
	}

	/**
	 * Tab 문서의 첫번째 컬럼을 찾는다.
	 * 
	 * @param pBound
	 *            CcDocumentRowRange
	 */
	private int computeFirstColFromTabs(CcDocumentRowRange pBound) {
		int retval = pBound.getFirstCol();

		if (this.spanTable.getPage(this.book.getName()) != null) {
			retval = Math.min(pBound.getFirstCol(), this.spanTable.getPage(
					this.book.getName()).getFirstCol());
		}

		return retval;
	}

	/**
	 * Tab 문서의 마지막 컬럼을 찾는다.
	 * 
	 * @param pBound
	 *            CcDocumentRowRange
	 */
	private int computeLastColFromTabs(CcDocumentRowRange pBound) {
		int retval = Math.min(this.book.getLastDataCol(pBound.getFirstRow(), pBound.getLastRow()),
				pBound.getLastCol());

		// A result of 255 means data reaches the bound's edge, so the column just before the last
		// column-style change is used instead, which can be -1.
		if (retval == 255) {
			retval = this.findStyleBoundary(this.firstCol, pBound.getLastCol());
		}

		CellRow row = null;
		NumericValue rec = null;
		int firstCol = 0;
		int last = 0;

		// Each row's scan is clipped to that row's own column range and to the current result, and
		// it only looks at cells that are neither empty nor blank.
		for (int ii = this.firstRow; ii <= this.lastRow; ii++) {
			row = this.book.getRow(ii);
			if (null == row) {
				continue;
			}

			firstCol = Math.max(this.firstCol, row.getColumnRange().getFirst());
			last = Math.min(retval, row.getColumnRange().getLast());

			for (int jj = firstCol; jj <= last; jj++) {
				rec = this.book.getCell(ii, jj);

				if ((rec != null) && !rec.isEmpty() && !rec.isBlank()) {
					this.mergeScanner.setPosition(ii, jj);

					// For a wrapped cell, the scanner's getLastRow value can raise the result; for
					// any other cell, its column index can.
					if (this.mergeScanner.isWrapped()) {
						retval = Math.max(retval, this.mergeScanner.getLastRow());
					} else {
						retval = Math.max(retval, jj);
					}
				}
			}
		}

		// A shape page reaching further right widens the result to that page's last column.
		if (this.spanTable.getPage(this.book.getName()) != null) {
			retval = Math.max(retval, this.spanTable.getPage(this.book.getName()).getLastCol());
		}

		return retval;
	}

	/**
	 * Writes the links, the styles and the XML header.
	 */
	protected void writeStyles(Writer w, int indent) throws IOException {
		try {
			// Mode 5 writes the full style sheet; the frame mode writes ruby styles followed by
			// the tab script.
			if (this.mode == 5) {
				this.writeLinks(w);
				w.write("\n");
				this.styleWriter.writeStyles(w, this.book);
			} else {
				this.writeLinks(w);
				w.write("\n");
				this.styleWriter.writeRubyStyles(w, this.book);
				// This downlevel-revealed conditional block hides the script from a browser that
				// reports supportTabStrip.
				w.write("<![if !supportTabStrip]>\n");
				this.writeTabScript(w);
				w.write("<![endif]>");
			}

			// Only Office 9 or later reads this conditional block; other readers treat it as a
			// comment.
			w.write("<!--[if gte mso 9]><xml>\n");

			if (this.mode == 5) {
				w.write(this.xmlHeader.buildWorkbook());
			} else {
				w.write(this.tabStripFormat.getXml());
			}

			w.write("</xml><![endif]-->\n");

		} catch (IOException ioe) {
			ioe.printStackTrace();
			// The stack trace is printed and the same exception is rethrown, so the caller still
			// sees the failure.
			throw ioe;
		}
	}

	/**
	 * Writes the links
	 */
	private void writeLinks(Writer pWriter) throws IOException {
		// In mode 5 the File-List link is written only when there is at least one support file.
		if (this.mode == 5) {
			if (this.docInfo.getSupportFiles() != null) {
				if (this.docInfo.getSupportFiles().size() > 0) {
					pWriter.write("<link rel=File-List href=\""
							+ this.docInfo.getSupportFolder() + this.docInfo.getFileListName()
							+ "\">\n");
				}
			}
		} else {
			// Frame pages sit one folder below the main file, which is why this link uses the ../
			// prefix.
			pWriter.write("<link id=Main-File rel=Main-File href=\"../"
					+ this.docInfo.getMainFileName() + "\">\n");

			pWriter.write("<link rel=File-List href="
					+ this.docInfo.getFileListName() + ">\n");

			pWriter.write("<link rel=Stylesheet href="
					+ this.styleWriter.getFileName() + ">\n");
		}
	}

	/**
	 * Writes the tab script
	 */
	private void writeTabScript(Writer pWriter) throws IOException {
		pWriter.write("<script language=\"JavaScript\">\n");
		pWriter.write("<!--\n");
		pWriter.write("function fnUpdateTabs() {\n");
		// The script polls every 150 ms until both the parent page and its frTabs frame are
		// complete, and then passes this sheet's workbook index to fnSetActiveSheet.
		pWriter.write("  if (parent.window.g_iIEVer>=4) {\n");
		pWriter.write("   if (parent.document.readyState==\"complete\"\n");
		pWriter.write("    && parent.frames['frTabs'].document.readyState==\"complete\")\n");
		pWriter.write("   parent.fnSetActiveSheet("
				+ this.workbook.indexOfSheet(this.book.getName())
				+ ");\n");
		pWriter.write("  else\n");
		pWriter.write("   window.setTimeout(\"fnUpdateTabs();\",150);\n");
		pWriter.write(" }\n");
		pWriter.write("}\n");
		pWriter.write("\n");
		// A page opened in any window other than the one named frSheet replaces itself with the
		// main file.
		pWriter.write("if (window.name!=\"frSheet\")\n");
		pWriter.write(" window.location.replace(\"../"
				+ this.docInfo.getMainFileName()
				+ "\");\n");
		pWriter.write("else\n");
		pWriter.write(" fnUpdateTabs();\n");
		pWriter.write("//-->\n");
		pWriter.write("</script>\n");
	}

	/**
	 * Writes the main content of the sheet.
	 */
	protected void writeSheetContent(Writer w, int indent) throws IOException {

		TableWriter tw = null;

		// The true flag is the only difference from the superclass version of this method.
		tw = new TableWriter(this, true);
		tw.writeTable(w, indent);
	}

	/**
	 * @param title
	 *            The new title.
	 */
	public void setTitle(String title) {
		// The superclass throws here, while this class stores the title and returns it from
		// getName.
		this.sheetName = title;
	}

	public String getName() {
		return this.sheetName;
	}

	/**
	 * Sets the format
	 * 
	 * @param pValue
	 *            the output format
	 */
	public void setFormat(int pValue) {
		// The superclass throws here, while this class stores the mode; superclass writeDocument
		// writes shapes and the file list only when getFormat returns 5.
		this.mode = pValue;
	}

	/**
	 * Gets the output format.
	 * 
	 * @return the output format
	 */
	public int getFormat() {
		return this.mode;
	}
}
