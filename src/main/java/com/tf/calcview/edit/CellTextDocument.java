package com.tf.calcview.edit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a one-line field that holds cell text to find or replace: at most 255 characters,
 * and line breaks become spaces.
 */
public class CellTextDocument extends PlainDocument {

	public static final int MAX_LENGTH = 255;

	private final int maxLength;

	public CellTextDocument() {
		this(MAX_LENGTH);
	}

	public CellTextDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || str.length() == 0) {
			return;
		}
		String s = str.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
		int room = maxLength - getLength();
		if (room <= 0) {
			return;
		}
		if (s.length() > room) {
			s = s.substring(0, room);
		}
		super.insertString(offs, s, a);
	}
}
