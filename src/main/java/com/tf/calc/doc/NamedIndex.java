/*
 * Pairs a name with an integer index in two public fields.
 */
package com.tf.calc.doc;

public class NamedIndex {
    public String name;
    public int index;
}
