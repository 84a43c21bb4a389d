package com.tf.ccdoc;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One run of a header or footer section: plain text or a field (page number, page count, date,
 * time, file name, sheet name), written with one format of the book. In the stored form fields
 * are the codes &amp;P, &amp;N, &amp;D, &amp;T, &amp;F and &amp;A; a literal ampersand is &amp;&amp;.
 */
public class SectionContent {

	public static final int TEXT = 0;
	public static final int PAGE = 1;
	public static final int PAGES = 2;
	public static final int DATE = 3;
	public static final int TIME = 4;
	public static final int FILE = 5;
	public static final int SHEET = 6;

	private static final char[] CODES = { 0, 'P', 'N', 'D', 'T', 'F', 'A' };

	private final int type;
	private final String text;
	private final int formatIndex;

	public SectionContent(String text, int formatIndex) {
		this(TEXT, text, formatIndex);
	}

	public SectionContent(int type, String text, int formatIndex) {
		this.type = type;
		this.text = text == null ? "" : text;
		this.formatIndex = formatIndex;
	}

	/** Creates a field run of the given type. */
	public static SectionContent createField(int type, int formatIndex) {
		return new SectionContent(type, "", formatIndex);
	}

	public int getType() {
		return type;
	}

	public boolean isField() {
		return type != TEXT;
	}

	public String getText() {
		return text;
	}

	public int getFormatIndex() {
		return formatIndex;
	}

	/** Returns the stored form: the text with ampersands doubled, or the field code. */
	public String toCode() {
		if (type == TEXT) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				sb.append(c);
				if (c == '&') {
					sb.append('&');
				}
			}
			return sb.toString();
		}
		return "&" + CODES[type];
	}

	/**
	 * Returns the text of a run. With preview set, fields show sample values as on the first
	 * printed page (page 1 of 1, today's date and time, the active sheet's name); otherwise
	 * fields show their codes.
	 */
	public static String toText(CalcBook book, SectionContent content, boolean preview) {
		if (content == null) {
			return "";
		}
		if (!preview || content.type == TEXT) {
			return content.type == TEXT ? content.text : content.toCode();
		}
		switch (content.type) {
		case PAGE:
		case PAGES:
			return "1";
		case DATE:
			return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
		case TIME:
			return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		case SHEET:
			if (book != null && book.getActiveSheet() != null) {
				return book.getActiveSheet().getName();
			}
			return "";
		default:
			return content.toCode();
		}
	}

	/** Returns the stored form of a whole section. */
	public static String toCode(SectionContent[] section) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; section != null && i < section.length; i++) {
			sb.append(section[i].toCode());
		}
		return sb.toString();
	}

	/**
	 * Parses the stored form of one section into runs written with the given format. Unknown
	 * codes are kept as text; font codes (&amp;"font", &amp;12, &amp;B ...) are skipped.
	 */
	public static SectionContent[] parse(String code, int formatIndex) {
		ArrayList list = new ArrayList();
		if (code == null) {
			return new SectionContent[0];
		}
		StringBuffer text = new StringBuffer();
		int i = 0;
		int n = code.length();
		while (i < n) {
			char c = code.charAt(i);
			if (c != '&' || i + 1 >= n) {
				text.append(c);
				i++;
				continue;
			}
			char d = code.charAt(i + 1);
			int field = fieldOf(d);
			if (d == '&') {
				text.append('&');
				i += 2;
			} else if (field != TEXT) {
				flush(list, text, formatIndex);
				list.add(createField(field, formatIndex));
				i += 2;
			} else if (d == '"') {
				int end = code.indexOf('"', i + 2);
				i = end == -1 ? n : end + 1;
			} else if (Character.isDigit(d)) {
				i++;
				while (i < n && Character.isDigit(code.charAt(i))) {
					i++;
				}
			} else if ("BIUSEXYZG".indexOf(Character.toUpperCase(d)) != -1) {
				i += 2;
			} else {
				text.append(c);
				i++;
			}
		}
		flush(list, text, formatIndex);
		return (SectionContent[]) list.toArray(new SectionContent[list.size()]);
	}

	private static int fieldOf(char code) {
		char u = Character.toUpperCase(code);
		for (int t = 1; t < CODES.length; t++) {
			if (CODES[t] == u) {
				return t;
			}
		}
		return TEXT;
	}

	private static void flush(ArrayList list, StringBuffer text, int formatIndex) {
		if (text.length() > 0) {
			list.add(new SectionContent(text.toString(), formatIndex));
			text.setLength(0);
		}
	}

	public String toString() {
		return toCode();
	}
}
