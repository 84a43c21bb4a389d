package com.tf.calc.io.xml.xmldoc;

/**
 * Placeholder class; writes no elements.
 */
public class ReservedXmlWriter {

}
