package com.tf.ccdoc;

import com.tf.xcom.ccutil.NumericValue;

/**
 * A cell object stored in a sheet row. Formula evaluation may hand a cell around as a value; its
 * value (getValue) is then used.
 */
public abstract class Cell extends NumericValue {
}
