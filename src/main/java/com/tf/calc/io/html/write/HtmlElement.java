package com.tf.calc.io.html.write;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * One part of an HTML export: the style sheet, a sheet or chart page, the tab strip, the frameset
 * or a whole single-file document. The kind tells them apart: 1 style sheet, 2 image, 3 sheet
 * page, 4 chart page, 5 frameset, 6 tab strip (0 a stand-alone document).
 * <p>
 * The writers name several of these members differently (getType or getKind, getName or
 * getFileName, setTitle or setName, setStartIndex or setFormat); each pair falls back on the
 * other, so every part overrides at least one member of each pair.
 */
public interface HtmlElement {

	default int getType() {
		return getKind();
	}

	default int getKind() {
		return getType();
	}

	/** The file name of the part (relative to the folder it is written to). */
	default String getFileName() {
		return getName();
	}

	default String getName() {
		return getFileName();
	}

	default void setName(String name) {
		throw new IllegalStateException("Not support !");
	}

	default void setTitle(String title) {
		setName(title);
	}

	/** Sets the output format (5 stand-alone document, 3 sheet page, 4 chart page of a frameset). */
	default void setFormat(int format) {
		throw new IllegalStateException("Not support !");
	}

	default void setStartIndex(int index) {
		setFormat(index);
	}

	/** Writes the text of the part. */
	default void writeTo(Writer writer) throws IOException {
		throw new IOException("Not support !");
	}

	default void writeToStream(OutputStream stream) throws IOException {
		throw new IOException("Not support !");
	}

	/** The font rule of a font index, or null. */
	default CssRule getRule(short index) {
		return null;
	}

	default CssRule getFontClass(short index) {
		return getRule(index);
	}

	/** The rows of sheet cells the part writes, for progress reports (0 for parts without cells). */
	default int getExportedRows() {
		return 0;
	}

	/** The columns of sheet cells the part writes (0 for parts without cells). */
	default int getExportedColumns() {
		return 0;
	}

	/** Writes the part (and what belongs to it) to the output described by info. */
	default void writeDocument(DocumentInfo info) throws IOException {
		info.writePart(this);
	}

	default void write(DocumentInfo info) throws IOException {
		writeDocument(info);
	}
}
