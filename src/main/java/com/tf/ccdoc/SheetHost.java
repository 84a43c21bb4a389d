package com.tf.ccdoc;

/**
 * Marks a class that works on the sheets of a book: documents, edits, views and helpers that shift or
 * update cell references.
 */
public interface SheetHost {
}
