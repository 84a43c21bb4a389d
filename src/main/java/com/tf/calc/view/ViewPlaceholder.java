/*
 * Declares an empty public class with no fields or methods.
 */
package com.tf.calc.view;

public class ViewPlaceholder {
}
