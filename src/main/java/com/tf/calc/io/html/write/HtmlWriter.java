package com.tf.calc.io.html.write;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnFormats;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class HtmlWriter extends HtmlWriterContext implements HtmlWritable {

	/** 대상 book 객체. */
	protected ActiveSheet book;

	/** CSS 파일 writer. */
	protected HtmlStyleWriter styleWriter;

	/** 그림, 차트객체를 관리하기 위한 객체. */
	protected ShapeRegistry spanTable;

	/** HTML 문서 Packaging정보 객체. */
	protected DocumentInfo docInfo;

	/** 영역 목록. */
	private List regions;

	/** 첫번째 컬럼. */
	protected int firstCol;

	/** 마지막 컬럼. */
	protected int lastCol;

	/** 첫번째 로우. */
	protected int firstRow;

	/** 마지막 로우. */
	protected int lastRow;

	/**
	 * 문서BOUND 정보.
	 */
	protected CcDocumentRowRange bounds;

	/** Sheet Index */
	private int sheetIndex = -1;

	/** 출력 상태. */
	private int state = 1;

	/**
	 * HtmlWriter 을 생성하면서 문서의 BOUND정보를 계산한다.
	 */
	protected HtmlWriter(
			ActiveSheet book,
			CcDocumentRowRange bounds,
			HtmlStyleWriter styleWriter,
			ShapeRegistry spanTable,
			int sheetIndex) {

		this.book = book;
		this.styleWriter = styleWriter;
		this.spanTable = spanTable;
		this.sheetIndex = sheetIndex;

		// init runs inside this constructor, so subclass overrides of init and computeBounds run
		// before the subclass constructor has assigned its own fields.
		this.init(bounds);
	}

	/**
	 * 문서의 BOUND정보 계산.
	 *
	 * @param bounds
	 *            기본 BOUND 정보. 대상은 전체 시트의 영역
	 */
	protected void init(CcDocumentRowRange bounds) {

		this.regions = new ArrayList();
		// Shape groups must be collected before computeBounds, because the bounds calculation
		// reads the shape page ranges.
		this.spanTable.collectGroups(this.book, bounds);

		this.computeBounds(bounds);
	}

	/**
	 * 문서의 BOUNDS 계산.
	 *
	 * @param bounds
	 *            기본 BOUNDS 정보
	 */
	protected void computeBounds(CcDocumentRowRange bounds) {
		this.firstRow = bounds.getFirstRow();
		this.lastRow = this.computeLastRow(bounds);

		// firstCol must be assigned before computeLastCol, which passes this.firstCol to
		// findStyleBoundary.
		this.firstCol = bounds.getFirstCol();
		this.lastCol = this.computeLastCol(bounds);

		this.bounds = new CcDocumentRowRange(
				this.firstRow, this.firstCol,
				this.lastRow, this.lastCol);
	}

	/**
	 * 실제 데이타를 표시하기위한 마지막 로우 인덱스를 얻어온다.
	 */
	private int computeLastRow(CcDocumentRowRange range) {
		int lastDataRow = this.book.getLastDataRow(range.getFirstCol(), range.getLastCol());

		if (this.spanTable.getPage(this.book.getName()) != null) {
			lastDataRow = Math.max(lastDataRow, this.spanTable.getPage(this.book.getName()).getLastRow());
		}

		// Shapes can push the last row past the data, but the result is still clipped to the
		// range. For example, data to row 10, a shape to row 40 and a range ending at row 30 give
		// 30.
		return Math.min(lastDataRow, range.getLastRow());
	}

	/**
	 * 실제 데이타를 표시하기위한 마지막 컬럼 인덱스를 얻어온다.
	 */
	private int computeLastCol(CcDocumentRowRange range) {
		int lastDataCol = this.book.getLastDataCol(range.getFirstRow(), range.getLastRow());

		if (this.spanTable.getPage(this.book.getName()) != null) {
			lastDataCol = Math.max(lastDataCol, this.spanTable.getPage(this.book.getName()).getLastCol());
		}

		lastDataCol = Math.min(lastDataCol, range.getLastCol());

		// 마지막 컬럼까지 데이타가 있으면 컬럼 스타일의 경계로 대신한다.
		if (lastDataCol == 255) {
			lastDataCol = this.findStyleBoundary(this.firstCol, range.getLastCol());
		}

		return lastDataCol;
	}

	/**
	 * 스타일의 경계를 찾는다.
	 * 
	 * @param pStartColumn
	 * @param pEndColumn
	 * @return 마지막으로 스타일이 바뀌기 직전의 컬럼, 없으면 -1
	 */
	protected int findStyleBoundary(int pStartColumn, int pEndColumn) {

		ColumnFormats theStyles = this.book.getColumnFormats();
		short prevStyle = 0;
		int styleBound = -1;

		// Example: styles 0,0,3,3,5 over columns 0 to 4 change at columns 2 and 4, which returns
		// 3. If every column has style 0, the result is -1. A non-zero style at the start column
		// gives pStartColumn - 1.
		for (int ii = pStartColumn; ii <= pEndColumn; ii++) {

			final short currentStyle = theStyles.getStyleIndex(ii);

			if (currentStyle != prevStyle) {
				prevStyle = currentStyle;
				styleBound = ii - 1;
			}
		}

		return styleBound;
	}

	/**
	 * 문서를 출력한다.
	 * 
	 * @param docInfo
	 *            출력 정보
	 */
	public void writeDocument(DocumentInfo docInfo) throws IOException {

		try {
			this.docInfo = docInfo;

			// Shapes are written before the document. The state moves through 2, 3 and 4 and
			// reaches 4 even if the file list fails.
			if (this.getFormat() == 5) {

				this.spanTable.writeAll(this.book.getBook(), docInfo);

				this.state = 2;
				docInfo.write(this);

				this.state = 3;
				try {
					// Any failure while writing the file list is dropped, so the main document
					// output still counts as complete.
					docInfo.writeFileList(docInfo);
				} catch (Exception e) {
				}

				this.state = 4;
			} else {
				docInfo.write(this);
			}

		} finally {
			// docInfo is only set while a write is running. Outside writeDocument, getDocInfo
			// returns null.
			this.docInfo = null;
		}
	}

	public void writeHtml(Writer pWriter) throws IOException {
		this.writeHtmlElement(pWriter, 0);
	}

	public void writeStream(OutputStream pOutputStream) throws IOException {
		throw new IOException("not support !");
	}

	/**
	 * Writes &lt;html&gt; and &lt;/html&gt; elements with whatever the
	 * subclasses produce between those two.
	 */
	protected void writeHtmlElement(Writer w, int indent) throws IOException {

		w.write("<html  xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n\t");
		w.write(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n\t xmlns=\"http://www.w3.org/TR/REC-html40\">\n");

		this.writeHead(w, indent + 1);
		this.writeBody(w, indent + 1);

		w.write("</html>");
	}

	/**
	 * Writes &lt;head&gt; and &lt;/head&gt; elements. Can be overriden by
	 * subclasses to customise (possibly by adding custom CSS).
	 */
	protected void writeHead(Writer w, int indent) throws IOException {

		w.write("<head>\n");
		w.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
		w.write("<meta name=ProgId content=Excel.Sheet>\n");

		this.writeStyles(w, indent);

		w.write("</head>\n");
	}

	/**
	 * Writes the styles of the book.
	 */
	protected void writeStyles(Writer w, int indent) throws IOException {

		try {
			this.styleWriter.writeStyles(w, this.book);

		} catch (IOException ioe) {
			// An IOException from the style writer is passed on to the caller, so the document
			// is not reported complete without its styles.
			throw ioe;
		}
	}

	/**
	 * Writes &lt;body&gt; and &lt;/body&gt; elements and their content.
	 */
	protected void writeBody(Writer w, int indent) throws IOException {

		w.write("<body link=blue vlink=purple");

		// Style index 0 leaves the body tag without a class attribute.
		if (this.book.getBodyStyleIndex() != 0) {
			w.write(" class=");
			w.write(this.styleWriter.getCellStyle(this.book.getBodyStyleIndex()).getName());
		}

		w.write(">\n");

		this.writeSheetContent(w, indent + 1);

		w.write("</body>\n");
	}

	/**
	 * Writes the main content of the sheet.
	 * The "indent" is the indent for the &lt;table&gt; tag.
	 */
	protected void writeSheetContent(Writer w, int indent) throws IOException {

		TableWriter tw = null;

		// HtmlFrameWriter passes true here instead.
		tw = new TableWriter(this, false);
		tw.writeTable(w, indent);
	}

	/**
	 * Fixed at 5, so writeDocument always takes the packaged path, and setFormat cannot change it.
	 */
	public int getFormat() {
		return 5;
	}

	public String getName() {
		throw new IllegalStateException("Not support !");
	}

	/**
	 * Adds a region to the list
	 * 
	 * @param range
	 *            the cell region
	 */
	void addRegion(CcDocumentRowRange range) {
		this.regions.add(range);
	}

	/**
	 * The region list
	 * 
	 * @return the region list
	 */
	List getRegions() {
		return this.regions;
	}

	/**
	 * The current workbook
	 * 
	 * @return the current workbook
	 */
	ActiveSheet getBook() {
		return this.book;
	}

	/**
	 * The current span table
	 * 
	 * @return the current span table
	 */
	ShapeRegistry getSpanTable() {
		return this.spanTable;
	}

	/**
	 * The current style writer
	 * 
	 * @return the current style writer
	 */
	HtmlStyleWriter getStyleWriter() {
		return this.styleWriter;
	}

	/**
	 * The first row
	 * 
	 * @return the current first row
	 */
	int getFirstRow() {
		return this.firstRow;
	}

	/**
	 * The first column
	 * 
	 * @return the current first column
	 */
	int getFirstCol() {
		return this.firstCol;
	}

	/**
	 * The last row
	 * 
	 * @return the current last row
	 */
	int getLastRow() {
		return this.lastRow;
	}

	/**
	 * The last column
	 * 
	 * @return the current last column
	 */
	int getLastCol() {
		return this.lastCol;
	}

	int getRowCount() {
		return this.book.getRowCount();
	}

	int getStyleCount() {
		return this.book.getColumnFormats().getCount();
	}

	short getFlags() {
		return 0;
	}

	/**
	 * The current document info
	 * 
	 * @return the current document info
	 */
	DocumentInfo getDocInfo() {
		return this.docInfo;
	}

	public void setFormat(int pOutputFormat) {
		throw new IllegalStateException("Not support !");
	}

	public void setTitle(String s) {
		throw new IllegalStateException("Not support !");
	}

	/**
	 * The current bounds
	 * 
	 * @return the current bounds
	 */
	public CcDocumentRowRange getBounds() {
		return this.bounds;
	}

	public int getDefaultFormat() {
		return 4;
	}

	public int getType() {
		return 0;
	}

	public int getState() {
		return this.state;
	}

	public int getSheetIndex() {
		return this.sheetIndex;
	}
}
