package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes nothing for an element that is not applicable.
 */
public class EmptyWriter implements XmlElementWriter, XmlAttributeProvider {
	// Write-out nothing and ignore the element name.
	static public void writeNothing(XmlWriter xmlWriter, String prefix, String name) {
	}
}
