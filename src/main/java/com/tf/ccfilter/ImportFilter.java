package com.tf.ccfilter;

import com.tf.ccdoc.CalcBook;

import java.io.IOException;

/**
 * A filter that reads a file into a book: setSource, then importFile, then getBook.
 */
public interface ImportFilter extends Filter {

	/** The id of the file format this filter reads. */
	int getFormatId();

	/** The book the filter fills. */
	CalcBook getDocument();

	void setSource(FileOutputTarget source) throws IOException;

	/** Reads the source into the book; false when nothing could be read. */
	boolean doImport() throws IOException;

	ChainedFilter[] getPreFilters();

	ChainedFilter[] getPostFilters();

	/** Runs the steps before, the import and the steps after. */
	default boolean importFile() throws IOException {
		FileOutputTarget source = getSourceTarget();
		ChainedFilter[] pre = getPreFilters();
		for (int i = 0; pre != null && i < pre.length; i++) {
			pre[i].apply(source);
		}
		boolean done = doImport();
		ChainedFilter[] post = getPostFilters();
		for (int i = 0; post != null && i < post.length; i++) {
			post[i].apply(source);
		}
		return done;
	}

	/** The source given to setSource, when the filter keeps it (for the chained steps). */
	default FileOutputTarget getSourceTarget() {
		return null;
	}

	default CalcBook getBook() {
		return getDocument();
	}
}
