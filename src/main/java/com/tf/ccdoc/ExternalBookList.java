package com.tf.ccdoc;

import com.tf.xcom.ccutil.ObjectList;

/**
 * The link table of a book. Adding a book equal to one already listed returns the index of the
 * listed one, so every linked book appears once. It is also the book's supporting-book list, so
 * token streams and the link table share one index space.
 */
public class ExternalBookList extends ObjectList {

	public int add(ExternalBook book) {
		int i = indexOf(book);
		if (i != -1) {
			return i;
		}
		super.add(book);
		return size() - 1;
	}

	public ExternalBook get(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException(index + " of " + size());
		}
		return (ExternalBook) super.get(index);
	}

	public ExternalBook getItem(int index) {
		return get(index);
	}

	/** The index of a listed book equal to book, or -1. */
	public int indexOf(ExternalBook book) {
		for (int i = 0; i < size(); i++) {
			if (book == null ? super.get(i) == null : book.equals(super.get(i))) {
				return i;
			}
		}
		return -1;
	}
}
