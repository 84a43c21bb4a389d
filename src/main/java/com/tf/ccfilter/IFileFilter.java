package com.tf.ccfilter;

/**
 * A step run before or after a file writer.
 */
public interface IFileFilter extends ChainedFilter {
}
