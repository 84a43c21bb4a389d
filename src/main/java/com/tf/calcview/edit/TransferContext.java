package com.tf.calcview.edit;

/**
 * Named values that describe a transfer: "bookView", "book", "sheet", "ranges", "shape".
 */
public interface TransferContext {

	Object get(String key);
}
