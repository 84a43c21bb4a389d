package com.tf.ccdoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The predefined header and footer choices offered for a sheet. The last entry is left empty for a
 * custom header or footer.
 */
public class StyleFactory {

	private static final String[] CODES = {
		"",
		"&CPage &P",
		"&CPage &P of &N",
		"&C&A",
		"&C&F",
		"&C&A&RPage &P",
		"&C&F&RPage &P",
		"&C&A&R&F",
		"&LConfidential&C&D&RPage &P",
	};

	private final List items = new ArrayList();
	private final Locale locale;

	public StyleFactory(Locale locale, CalcBook book) {
		this.locale = locale;
		for (int i = 0; i < CODES.length; i++) {
			SectionTarget t = new SectionTarget(book);
			t.setText(CODES[i], 0);
			items.add(t);
		}
		items.add(new SectionTarget(book));
	}

	public Locale getLocale() {
		return locale;
	}

	public int size() {
		return items.size();
	}

	public SectionTarget get(int index) {
		return (SectionTarget) items.get(index);
	}
}
