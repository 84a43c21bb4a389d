package com.tf.ccfilter.ptgs;

/**
 * Token ids for classes that read and rebuild token streams (same values as PtgConstants).
 */
public interface PtgCodes extends PtgConstants {
}
