package com.tf.calcview.action;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws the pages of a Printable into a PDF document, one PDF page of the page format's size
 * (points, orientation applied) per printed page, until the Printable reports no such page.
 */
class PdfPageWriter {

	private PdfPageWriter() {
	}

	/**
	 * Writes the pages to the stream and closes it.
	 *
	 * @param textAsShapes draw text as outlines (any script) rather than as PDF text in the
	 *        standard fonts (Latin-1 only, but selectable)
	 * @return the number of pages written
	 */
	static int write(Printable printable, PageFormat pf, OutputStream out, String title, boolean textAsShapes)
			throws PrinterException, IOException {
		float w = (float) pf.getWidth();
		float h = (float) pf.getHeight();
		Document doc = new Document(new Rectangle(w, h), 0, 0, 0, 0);
		int pages = 0;
		boolean done = false;
		try {
			PdfWriter writer = PdfWriter.getInstance(doc, out);
			if (title != null) {
				doc.addTitle(title);
			}
			doc.open();
			PdfContentByte cb = writer.getDirectContent();
			while (true) {
				Graphics2D g = textAsShapes ? cb.createGraphicsShapes(w, h) : cb.createGraphics(w, h);
				int result = printable.print(g, pf, pages);
				g.dispose();
				if (result != Printable.PAGE_EXISTS) {
					// drop what the probe put on the page so no empty page is added
					cb.reset(false);
					break;
				}
				pages++;
				doc.newPage();
			}
			if (pages == 0) {
				writer.setPageEmpty(false);
			}
			done = true;
		} catch (DocumentException ex) {
			throw new IOException(ex.getMessage(), ex);
		} finally {
			try {
				if (doc.isOpen()) {
					doc.close();
				}
			} catch (RuntimeException ex) {
				if (done) {
					throw new IOException(ex.getMessage(), ex);
				}
				// an earlier failure is being reported
			} finally {
				out.close();
			}
		}
		return pages;
	}
}
