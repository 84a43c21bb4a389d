/*
 * Holds a named range read from XML until XmlReader adds it to the book once reading ends.
 */
package com.tf.calc.io.xml;

class PendingName {
	
	int sheetIndex;
	String name;
	String refersTo;
	boolean hidden;
	
	PendingName(int sheetIndex, String name, String refersTo, boolean hidden) {
		this.sheetIndex = sheetIndex;
		this.name = name;
		this.refersTo = refersTo;
		this.hidden = hidden;
	}
}
