package com.tf.ccdoc;

import java.util.ArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * Moves a header or footer section between its runs and the styled document of an edit box.
 * Fields appear in the document as the token texts the dialog inserts (tokenTexts[i] stands for
 * field type i + 1: page, pages, date, time, file, sheet). Each run's format index travels as
 * the character attribute {@link #FORMAT_INDEX}.
 */
public class SectionConverter {

	/** Character attribute key holding the format index of a run (an Integer). */
	public static final Object FORMAT_INDEX = new Object() {
		public String toString() {
			return "sectionFormatIndex";
		}
	};

	private final StyledDocument document;
	private final String[] tokenTexts;
	private final CalcBook book;

	public SectionConverter(StyledDocument document, String[] tokenTexts, CalcBook book) {
		this.document = document;
		this.tokenTexts = tokenTexts == null ? new String[0] : tokenTexts;
		this.book = book;
	}

	public CalcBook getBook() {
		return book;
	}

	/** Replaces the document's text with the given runs. Null runs leave the document empty. */
	public void importContents(SectionContent[] contents) {
		try {
			// runs start from the attributes the box already has, so its font is kept
			SimpleAttributeSet start = new SimpleAttributeSet(document.getCharacterElement(0).getAttributes());
			start.removeAttribute(FORMAT_INDEX);
			document.remove(0, document.getLength());
			if (contents == null) {
				return;
			}
			for (int i = 0; i < contents.length; i++) {
				SectionContent c = contents[i];
				SimpleAttributeSet set = new SimpleAttributeSet(start);
				set.addAttribute(FORMAT_INDEX, Integer.valueOf(c.getFormatIndex()));
				document.insertString(document.getLength(), displayText(c), set);
			}
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private String displayText(SectionContent c) {
		if (c.getType() == SectionContent.TEXT) {
			return c.getText();
		}
		int t = c.getType() - 1;
		if (t >= 0 && t < tokenTexts.length && tokenTexts[t] != null) {
			return tokenTexts[t];
		}
		return c.toCode();
	}

	/** Reads the document back into runs; token texts become fields. Returns an empty array for an empty document. */
	public SectionContent[] exportContents() {
		ArrayList list = new ArrayList();
		int length = document.getLength();
		int pos = 0;
		try {
			while (pos < length) {
				Element el = document.getCharacterElement(pos);
				int end = Math.min(el.getEndOffset(), length);
				if (end <= pos) {
					break;
				}
				String text = document.getText(pos, end - pos);
				Object idx = el.getAttributes().getAttribute(FORMAT_INDEX);
				int format = idx instanceof Integer ? ((Integer) idx).intValue() : 0;
				split(list, text, format);
				pos = end;
			}
		} catch (BadLocationException e) {
			throw new IllegalStateException(e.getMessage());
		}
		return (SectionContent[]) list.toArray(new SectionContent[list.size()]);
	}

	private void split(ArrayList list, String text, int format) {
		int i = 0;
		StringBuffer plain = new StringBuffer();
		while (i < text.length()) {
			int token = tokenAt(text, i);
			if (token == -1) {
				char c = text.charAt(i++);
				if (c != '\n' && c != '\r') {
					plain.append(c);
				}
				continue;
			}
			addText(list, plain, format);
			list.add(SectionContent.createField(token + 1, format));
			i += tokenTexts[token].length();
		}
		addText(list, plain, format);
	}

	private int tokenAt(String text, int i) {
		int best = -1;
		for (int t = 0; t < tokenTexts.length; t++) {
			String tok = tokenTexts[t];
			if (tok != null && tok.length() > 0 && text.startsWith(tok, i)
					&& (best == -1 || tok.length() > tokenTexts[best].length())) {
				best = t;
			}
		}
		return best;
	}

	private static void addText(ArrayList list, StringBuffer plain, int format) {
		if (plain.length() == 0) {
			return;
		}
		if (!list.isEmpty()) {
			SectionContent last = (SectionContent) list.get(list.size() - 1);
			if (!last.isField() && last.getFormatIndex() == format) {
				list.set(list.size() - 1, new SectionContent(last.getText() + plain, format));
				plain.setLength(0);
				return;
			}
		}
		list.add(new SectionContent(plain.toString(), format));
		plain.setLength(0);
	}
}
