/*
 * Static builders that give each writer a fresh HtmlStyleWriter and ShapeRegistry keyed by sheet
 * index. The plain writer keeps the caller's bounds, and the frame writer covers the whole sheet
 * and pairs it with a WorkbookWriter for the XML header. The frameset writer gets a workbook-wide
 * style writer and header.
 */
package com.tf.calc.io.html.write;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;

public class HtmlWriterFactory {

	public static HtmlWritable createWriter(
	        ActiveSheet book,
	        CcDocumentRowRange bounds,
	        int sheetIndex) {

	    final HtmlStyleWriter styleWriter = new HtmlStyleWriter(book, bounds);
	    final ShapeRegistry spanTable = new ShapeRegistry(sheetIndex);

	    return new HtmlWriter(book, bounds, styleWriter, spanTable, sheetIndex);
	}

	public static HtmlWritable createFrameWriter(
	        CalcBook workbook,
	        ActiveSheet book,
	        int sheetIndex) {

	    final HtmlStyleWriter styleWriter = new HtmlStyleWriter(book);
	    final ShapeRegistry spanTable = new ShapeRegistry(sheetIndex);
	    final WorkbookWriter xmlHeader = new WorkbookWriter(workbook, book);

	    // This constructor fills xmlHeader, which matches the default mode 5 the writer starts in.
	    return new HtmlFrameWriter(workbook, book, xmlHeader, styleWriter, spanTable, sheetIndex);
	}

	public static HtmlWritable createFramesetWriter(
	        CalcBook workbook,
	        int sheetIndex) {

	    final HtmlStyleWriter styleWriter = new HtmlStyleWriter(workbook);
	    final ShapeRegistry spanTable = new ShapeRegistry(sheetIndex);
	    final WorkbookWriter xmlHeader = new WorkbookWriter(workbook);

	    return new HtmlFramesetWriter(workbook, xmlHeader, styleWriter, spanTable, sheetIndex);
	}
}
