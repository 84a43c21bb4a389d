package com.tf.ccfilter;

import java.io.IOException;

/**
 * Base of the text writers: maps the export calls onto initialize and execute. delimiter is the
 * field separator that decides when a field needs quotes.
 */
public abstract class AbstractFileWriter implements IFileWriter {

	protected String delimiter = FilterConstants.DEFAULT_SEPARATOR;

	protected AbstractFileWriter() {
	}

	protected AbstractFileWriter(String delimiter) {
		if (delimiter != null) {
			this.delimiter = delimiter;
		}
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void setInput(FileOutputTarget target) throws IOException {
		initialize(target);
	}

	public boolean doExport() throws IOException {
		return execute();
	}
}
