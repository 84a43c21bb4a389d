/*
 * Declares an empty public class with no fields or methods.
 */
package com.tf.calc.formula;

public class FormulaUtils {
}
