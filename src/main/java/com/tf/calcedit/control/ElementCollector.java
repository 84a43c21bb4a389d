package com.tf.calcedit.control;

import java.util.List;

import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Collects the leaf elements (the character runs) of a text document in document order.
 */
public final class ElementCollector {

	private ElementCollector() {
	}

	/** Adds the leaves under element to list, in order. */
	public static void collectLeaves(List<Element> list, Document document, Element element) {
		if (element == null) {
			return;
		}
		if (element.isLeaf()) {
			list.add(element);
			return;
		}
		int n = element.getElementCount();
		for (int i = 0; i < n; i++) {
			collectLeaves(list, document, element.getElement(i));
		}
	}
}
