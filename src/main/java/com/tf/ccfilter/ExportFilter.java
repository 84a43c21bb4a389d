package com.tf.ccfilter;

import java.io.IOException;

/**
 * A filter that writes a book to a file: export (or setInput) binds the target and opens the
 * output, then write runs the steps before, doExport and the steps after.
 */
public interface ExportFilter extends Filter {

	/** Binds the target; an output that cannot be opened fails here. */
	void setInput(FileOutputTarget target) throws IOException;

	boolean doExport() throws IOException;

	ChainedFilter[] getPreFilters();

	ChainedFilter[] getPostFilters();

	default void export(FileOutputTarget target) throws IOException {
		setInput(target);
	}

	default boolean write(FileOutputTarget target) throws IOException {
		ChainedFilter[] pre = getPreFilters();
		for (int i = 0; pre != null && i < pre.length; i++) {
			pre[i].apply(target);
		}
		boolean done = doExport();
		ChainedFilter[] post = getPostFilters();
		for (int i = 0; post != null && i < post.length; i++) {
			post[i].apply(target);
		}
		return done;
	}
}
