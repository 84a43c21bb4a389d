package com.tf.ccfilter;

/**
 * Ids of the import and export filters and defaults of the text filters.
 */
public interface FilterConstants {

	/** Field separator of comma separated text. */
	String DEFAULT_SEPARATOR = ",";

	int EXPORT_BIFF = 0;
	int EXPORT_XML = 1;
	int EXPORT_CSV = 2;
	int EXPORT_TEXT = 3;
	int EXPORT_HTML = 4;
	int EXPORT_BIFF_OLD = 5;

	int IMPORT_BIFF = 2;
	int IMPORT_HTML = 3;
	int IMPORT_XML = 4;
	int IMPORT_CSV = 7;
	int IMPORT_TEXT = 8;
}
