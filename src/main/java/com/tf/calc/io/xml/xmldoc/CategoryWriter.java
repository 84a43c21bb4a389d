package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Write out a <Category> element holding the given text.
 */
public class CategoryWriter  implements XmlElementWriter {
	static public void writeCategory(XmlWriter xmlWriter, String prefix, String categoryName) {
		// The category text is passed on as given, with no escaping here.
		xmlWriter.writeTextElement(prefix, "Category", null, categoryName);
	}
}
