package com.tf.ccfilter;

/**
 * Common type of the import and export filters that the filter factories create.
 */
public interface Filter {
}
