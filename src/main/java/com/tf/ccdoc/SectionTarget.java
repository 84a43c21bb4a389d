/*
 * Holds the three sections of a header or footer as run arrays and converts them to and from the
 * stored code form. setText splits a code string at &L, &C and &R, hands each piece to
 * SectionContent.parse and appends the runs to the chosen section. getText writes the non-empty
 * sections back in left, center, right order. The plain, Section and Content accessors all read or
 * write the same three fields. toString builds a preview through SectionContent.toText using the
 * book.
 */
package com.tf.ccdoc;

/**
 * A header or footer: a left, a center and a right section, each a list of runs (null or empty
 * when the section is blank).
 */
public class SectionTarget {

	/**
	 * The book passed to SectionContent.toText for previews and carried over by copy.
	 */
	private final CalcBook book;
	private SectionContent[] left;
	private SectionContent[] center;
	private SectionContent[] right;

	public SectionTarget(CalcBook book) {
		this.book = book;
	}

	public CalcBook getBook() {
		return book;
	}

	public SectionContent[] getLeft() {
		return left;
	}

	public SectionContent[] getCenter() {
		return center;
	}

	public SectionContent[] getRight() {
		return right;
	}

	public void setLeft(SectionContent[] left) {
		this.left = left;
	}

	public void setCenter(SectionContent[] center) {
		this.center = center;
	}

	public void setRight(SectionContent[] right) {
		this.right = right;
	}

	public SectionContent[] getLeftSection() {
		return left;
	}

	public SectionContent[] getCenterSection() {
		return center;
	}

	public SectionContent[] getRightSection() {
		return right;
	}

	public void setLeftSection(SectionContent[] left) {
		this.left = left;
	}

	public void setCenterSection(SectionContent[] center) {
		this.center = center;
	}

	public void setRightSection(SectionContent[] right) {
		this.right = right;
	}

	public SectionContent[] getLeftContent() {
		return left;
	}

	public SectionContent[] getCenterContent() {
		return center;
	}

	public SectionContent[] getRightContent() {
		return right;
	}

	public boolean isEmpty() {
		return isEmpty(left) && isEmpty(center) && isEmpty(right);
	}

	private static boolean isEmpty(SectionContent[] s) {
		return s == null || s.length == 0;
	}

	/**
	 * Sets all three sections from the stored form, e.g. "&amp;LPage &amp;P&amp;C&amp;A". Text
	 * before any section code goes to the center section.
	 */
	public void setText(String code, int formatIndex) {
		// All sections are cleared first so that a null code, or one lacking a section, leaves
		// that section empty rather than keeping earlier runs.
		left = null;
		center = null;
		right = null;
		if (code == null) {
			return;
		}
		// Starts at 1 (center) so text before the first section code lands in center; 0, 1 and 2
		// stand for left, center and right.
		int which = 1;
		int start = 0;
		int i = 0;
		while (i < code.length()) {
			char c = code.charAt(i);
			// Any other two-character code such as &P or && is skipped whole, so its second
			// character is never read as a section letter; a lone & at the very end stays as text.
			// Trace "&LPage &P&C&A": &L flushes an empty piece, "Page &P" goes to left at &C, and
			// "&A" goes to center after the loop.
			if (c == '&' && i + 1 < code.length()) {
				char d = Character.toUpperCase(code.charAt(i + 1));
				if (d == 'L' || d == 'C' || d == 'R') {
					put(which, code.substring(start, i), formatIndex);
					which = d == 'L' ? 0 : d == 'C' ? 1 : 2;
					i += 2;
					start = i;
					continue;
				}
				i += 2;
				continue;
			}
			i++;
		}
		put(which, code.substring(start), formatIndex);
	}

	private void put(int which, String part, int formatIndex) {
		// Empty pieces, such as the one before a leading section code, add nothing.
		if (part.length() == 0) {
			return;
		}
		SectionContent[] runs = SectionContent.parse(part, formatIndex);
		SectionContent[] old = which == 0 ? left : which == 1 ? center : right;
		// A section code that appears twice, as in "&Lx&Ly", appends the second piece's runs after
		// the first's instead of replacing them.
		if (old != null) {
			SectionContent[] joined = new SectionContent[old.length + runs.length];
			System.arraycopy(old, 0, joined, 0, old.length);
			System.arraycopy(runs, 0, joined, old.length, runs.length);
			runs = joined;
		}
		if (which == 0) {
			left = runs;
		} else if (which == 1) {
			center = runs;
		} else {
			right = runs;
		}
	}

	/** Returns the stored form of all three sections. */
	public String getText() {
		// Sections are always written in L, C, R order, so a code like "&Rb&La" comes back as
		// "&La&Rb".
		StringBuffer sb = new StringBuffer();
		if (!isEmpty(left)) {
			sb.append("&L").append(SectionContent.toCode(left));
		}
		if (!isEmpty(center)) {
			sb.append("&C").append(SectionContent.toCode(center));
		}
		if (!isEmpty(right)) {
			sb.append("&R").append(SectionContent.toCode(right));
		}
		return sb.toString();
	}

	/**
	 * The copy shares the three arrays; the setters replace whole arrays, so setting a section on
	 * one target leaves the other unchanged.
	 */
	public SectionTarget copy() {
		SectionTarget t = new SectionTarget(book);
		t.left = left;
		t.center = center;
		t.right = right;
		return t;
	}

	/** The preview text of the non-empty sections, separated by commas (as shown in lists). */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		append(sb, left);
		append(sb, center);
		append(sb, right);
		// "(none)" is returned when all three sections are empty.
		return sb.length() == 0 ? "(none)" : sb.toString();
	}

	private void append(StringBuffer sb, SectionContent[] s) {
		if (isEmpty(s)) {
			return;
		}
		// The separator goes only between non-empty sections, never before the first.
		if (sb.length() > 0) {
			sb.append(", ");
		}
		for (int i = 0; i < s.length; i++) {
			sb.append(SectionContent.toText(book, s[i], true));
		}
	}
}
