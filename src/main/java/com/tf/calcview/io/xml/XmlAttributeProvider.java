package com.tf.calcview.io.xml;

/**
 * Marks an element writer that builds the attributes of its element from the model (an array of
 * attributes in which unused slots stay null and are skipped).
 */
public interface XmlAttributeProvider {
}
