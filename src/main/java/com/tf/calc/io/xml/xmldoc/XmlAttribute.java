package com.tf.calc.io.xml.xmldoc;

/**
 * A name/value pair written by XmlWriter.startElement as name="value".
 * The value is written as given, so callers escape it where needed.
 */
public class XmlAttribute {

	private String name;
	private String value;

	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		return name + "=\"" + value + "\"";
	}
}
