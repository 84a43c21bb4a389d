package com.tf.ccfilter;

import java.io.IOException;

/**
 * An export filter in writer terms: initialize binds the target, execute writes.
 */
public interface IFileWriter extends ExportFilter {

	void initialize(FileOutputTarget target) throws IOException;

	boolean execute() throws IOException;

	IFileFilter[] getPreFilters();

	IFileFilter[] getPostFilters();
}
