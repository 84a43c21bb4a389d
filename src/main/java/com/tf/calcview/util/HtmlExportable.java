package com.tf.calcview.util;

/**
 * Marks the parts of a book that the HTML export writes.
 */
public interface HtmlExportable {
}
