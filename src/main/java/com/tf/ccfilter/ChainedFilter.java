package com.tf.ccfilter;

import java.io.IOException;

/**
 * A step run before or after an import or export (e.g. unpacking or packing the file).
 */
public interface ChainedFilter {

	void apply(FileOutputTarget target) throws IOException;
}
