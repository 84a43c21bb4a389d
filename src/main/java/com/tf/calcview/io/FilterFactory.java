package com.tf.calcview.io;

import com.tf.ccfilter.Filter;

/**
 * Creates the import or export filter of a filter id. The application keeps one factory of each
 * kind as the services "importFilterFactory" and "exportFilterFactory". The result is the kind of
 * filter the caller expects (an ImportFilter from the import factory, an ExportFilter from the
 * export factory); an unknown id throws IllegalArgumentException.
 */
public interface FilterFactory {

	<T extends Filter> T createFilter(int filterId);
}
