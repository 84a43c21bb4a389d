/*
 * Maps the save-style methods onto ExportFilter: setInput forwards to setInput2 and doExport to
 * save, so the inherited write runs the input filters, then save, then the output filters.
 */
package com.tf.ccfilter;

import java.io.IOException;

/**
 * An export filter in save terms: setInput2 binds the target, save writes.
 */
public interface SaveFilter extends ExportFilter {

	void setInput2(FileOutputTarget target) throws IOException;

	boolean save() throws IOException;

	FilterInfo[] getInputFilters();

	FilterInfo[] getOutputFilters();

	default void setInput(FileOutputTarget target) throws IOException {
		setInput2(target);
	}

	default boolean doExport() throws IOException {
		return save();
	}

	default ChainedFilter[] getPreFilters() {
		return getInputFilters();
	}

	default ChainedFilter[] getPostFilters() {
		return getOutputFilters();
	}
}
