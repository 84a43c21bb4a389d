package com.tf.calcview.io.xml;

/**
 * Marks a writer of one element of the XML spreadsheet format. Each writer has static write
 * methods that take the XML writer, the indent and the model part the element stands for, and
 * write the element with its attributes and children.
 */
public interface XmlElementWriter {
}
