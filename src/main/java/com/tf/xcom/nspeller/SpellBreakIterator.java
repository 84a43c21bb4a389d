package com.tf.xcom.nspeller;

import java.text.BreakIterator;
import java.util.Locale;

import com.tf.common.i18n.LocaleManager;

/**
 * Splits a text into words and the runs between them. next() returns the inner boundaries in
 * order and DONE at the end of the text, so the pieces are text[0..b1], text[b1..b2], ...,
 * text[bn..end]. A word keeps its inner apostrophes ("don't").
 */
public class SpellBreakIterator {

	public static final int DONE = BreakIterator.DONE;

	private final BreakIterator words;
	private int length;

	private SpellBreakIterator(Locale locale) {
		words = BreakIterator.getWordInstance(locale != null ? locale : Locale.getDefault());
		words.setText("");
	}

	/** A new iterator for the current locale. */
	public static SpellBreakIterator getInstance() {
		return new SpellBreakIterator(LocaleManager.getCurrentLocale());
	}

	public void setText(String text) {
		String t = text != null ? text : "";
		length = t.length();
		words.setText(t);
		words.first();
	}

	/** The next boundary inside the text, or DONE. */
	public int next() {
		int b = words.next();
		if (b == BreakIterator.DONE || b >= length) {
			return DONE;
		}
		return b;
	}
}
