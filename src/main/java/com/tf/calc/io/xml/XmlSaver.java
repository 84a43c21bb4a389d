/*
 * Saves a CalcBook as spreadsheet XML. setInput2 must run first: it stores the target, takes its
 * book and opens an output stream for its file path. save then writes an XML declaration and the
 * Workbook tree through WorkbookWriter as UTF-8 and closes the stream. For save type 0 it also
 * records "int FilterID" as 1 in the document's properties.
 */
package com.tf.calc.io.xml;

import com.tf.calc.io.xml.xmldoc.WorkbookWriter;
import com.tf.calc.io.xml.xmldoc.XmlWriter;
import com.tf.ccdoc.CalcBook;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.ccfilter.FilterInfo;
import com.tf.ccfilter.SaveFilter;
import com.tf.common.debug.DebugFlags;
import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * The XmlSaver class is a filter saving Workbooks in XML format.
 */
public class XmlSaver implements SaveFilter {
	
	private CalcBook book;
	private OutputStream outputStream;
	private FileOutputTarget input;

	// /////////////////////////////////////////////////////////////////////////////
	// Write methods
	// /////////////////////////////////////////////////////////////////////////////
	
	private void writeDocument(OutputStream os) throws IOException {
		long start = System.currentTimeMillis();
		long end = 0;		
		
		if (DebugFlags.DEBUG) {
			System.out.println(">> XML Document save start... : ");
		}
		
		XmlWriter sax = new XmlWriter(new BufferedWriter(new OutputStreamWriter(os, "UTF-8")));
		// The stream is closed even when writing throws; the exception still reaches save, so the
		// FilterID property is then not set.
		try {
			writeWorkbook(sax);
			sax.begin();
			sax.finish();
		} finally {
			os.close();
		}
		
		end = System.currentTimeMillis();
		if (DebugFlags.DEBUG) {
			System.out.println(">> XML Document save end.. ( " + (end - start) + " ms )");
		}
	}
	

	private void writeWorkbook(XmlWriter sax) throws IOException {
		// The declaration is written before any element; WorkbookWriter then starts at an empty
		// indent and nests each level one space deeper.
		sax.write("<?xml version='1.0'?>\n");
		
		String indent = "";
		WorkbookWriter.write(sax, indent, book);
	}
	
	public boolean save() throws IOException {
		// check some preconditions
		if (book == null) {
			throw new IllegalStateException("[XmlSaver] book has not been set. please call setInput() first");
		} else if (outputStream == null) {
			throw new IllegalStateException("[XmlSaver] output stream has not been set. plase call setOutputStream() first.");
		}
		
		writeDocument(outputStream);

		if (input.getSaveType() == 0) {
			input.getDocument().getProperties().put("int FilterID", 1);
		}
	
		return true;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// SaveFilter methods (getter & setter)
	// /////////////////////////////////////////////////////////////////////////////
	
	public FilterInfo[] getInputFilters() {
		return null;
	}

	public FilterInfo[] getOutputFilters() {
		return null;
	}
		
	/**
	 * The stream is opened here and closed by writeDocument, so it serves one save.
	 */
	public void setInput2(FileOutputTarget input) throws IOException {
		this.input = input;
		this.book = input.getBook();
		this.outputStream = XFUtil.getOutputStream(new XFile(input.getFilePath()));
	}
}
