/*
 * Declares an empty public class with no fields or methods.
 */
package com.tf.calc.io.html.write;

public class ReservedStub
{

}
