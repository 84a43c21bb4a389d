package com.tf.calc.io.html.write;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * The page of a chart sheet in a frameset export: the frame page of the sheet (links, tab script,
 * sheet XML) whose body shows the sheet's charts as pictures.
 */
public class ChartHtmlWriter extends HtmlFrameWriter {

	public ChartHtmlWriter(CalcBook workbook, ActiveSheet sheet, TabStripFormat tabStyle,
			HtmlStyleWriter styleWriter, ShapeRegistry shapes, int sheetIndex) {
		super(workbook, sheet, tabStyle, styleWriter, shapes, sheetIndex);
		setFormat(4);
	}

	/** Writes the pictures of the sheet one below the other. */
	protected void writeSheetContent(Writer w, int indent) throws IOException {
		List images = this.spanTable.listShapes(this.book.getSheetIndex());
		DocumentInfo info = getDocInfo();
		for (int i = 0; i < images.size(); i++) {
			ChartImage image = (ChartImage) images.get(i);
			w.write("<div><img width=" + image.getImageWidth() + " height=" + image.getImageHeight());
			if (info != null) {
				w.write(" src=\"" + info.getImageUrl(image) + "\"");
			}
			w.write("></div>\n");
		}
	}
}
