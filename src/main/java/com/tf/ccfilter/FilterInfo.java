package com.tf.ccfilter;

/**
 * A step run before or after a save filter.
 */
public interface FilterInfo extends ChainedFilter {
}
