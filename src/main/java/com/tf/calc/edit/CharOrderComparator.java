package com.tf.calc.edit;

import com.tf.common.debug.DebugFlags;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * A comparator using character order.
 */
public class CharOrderComparator implements Comparator {
	/**
	 * Single shared instance: the locale passed on the first getInstance call fixes the order
	 * table and collator for every later caller, and later locale arguments are ignored.
	 */
	private static CharOrderComparator instance = null;
	private int[] charOrder;
	private Collator collator;
	private boolean charOrderOnly;

	/**
	 * Convenience method.
	 *
	 * @return The instance of the comparator.
	 */
	public static final CharOrderComparator getInstance() {
		// Uses English only when no instance exists yet; otherwise the existing instance is
		// returned whatever its locale.
		return getInstance(Locale.ENGLISH);
	}


	/**
	 * @param locale the locale used when the instance is first created
	 * @return The instance of the comparator.
	 */
	public static final synchronized CharOrderComparator getInstance(Locale locale) {
		if (instance == null) {
			instance = new CharOrderComparator(locale);
		}
		return instance;
	}


	/**
	 * Loads the character order table for the locale.
	 **/
	private CharOrderComparator(Locale locale) {
		collator = Collator.getInstance(locale);

		// load char order table
		StringBuffer buf = new StringBuffer("CharOrder");
		// Only these exact locale strings pick a localized table; "ko" alone or "zh_HK" falls back
		// to the English table.
		String loc = locale.toString();
		if (loc.equals("ko_KR")) {
			buf.append("_ko");
		} else if (loc.equals("ja_JP")) {
			buf.append("_ja");
		} else if (loc.equals("zh_CN")) {
			buf.append("_zh_CN");
		} else if (loc.equals("zh_TW")) {
			buf.append("_zh_TW");
		} else { // default is english
			buf.append("_en");
		}
		buf.append(".txt");
		
		// If the resource cannot be read, the exception is swallowed here, and charOrder stays
		// null when the failure comes before the allocation below.
		Reader r = null;
		try {
			InputStream is = CharOrderComparator.class.getResourceAsStream("/com/tf/calc/resources/" + buf.toString()); 
			r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			// Indexed by UTF-16 char value, so 65536 entries cover every char. Each char gets its
			// 1-based position in the file, chars not listed stay 0 and sort first, and a repeated
			// char keeps its last position.
			charOrder = new int[65536];
			int loc2 = 1;
			int ch = 0;

			while ((ch = r.read()) > -1) {
				charOrder[ch] = loc2;
				++loc2;
			}
		} catch (Exception ex) {
			if (DebugFlags.enabled) {
				ex.printStackTrace();
			}
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		charOrderOnly = false;
	}


	/**
	 * Orders numbers, strings and booleans; strings are ordered by their
	 * first character first.
	 *
	 * @param o1 the first object
	 * @param o2 the second object
	 */
	public int compare(Object o1, Object o2) {
		// NaN or equal values fall through to the final return 0.
		if ((o1 instanceof Number) && (o2 instanceof Number)) {
			if (((Number) o1).doubleValue() < ((Number) o2).doubleValue()) {
				return -1;
			} else if (((Number) o1).doubleValue() > ((Number) o2).doubleValue()) {
				return 1;
			}
		} else if ((o1 instanceof String) && (o2 instanceof String)) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			// An empty string sorts before any non-empty one.
			if (s1.length() == 0 && s2.length() == 0) {
				return 0;
			} else if ((s1.length() != 0) && (s2.length() == 0)) {
				return 1;
			} else if ((s1.length() == 0) && (s2.length() != 0)) {
				return -1;
			}

			// The table and ligature rules look only at the first char; ties go to the collator on
			// the whole string.
			char c1 = s1.charAt(0);
			char c2 = s2.charAt(0);
			
			if (charOrderOnly) {
				if (charOrder[c1] > charOrder[c2]) {
					return 1;
				} else if (charOrder[c1] < charOrder[c2]) {
					return -1;
				}
				return collator.compare(s1, s2);
			} else {
				// Upper-casing before collating keeps case from separating otherwise equal
				// letters.
				boolean a1 = isSortableLetter(c1);
				boolean a2 = isSortableLetter(c2);
				if (a1 && a2) {
					int rslt = compareLigatures(c1, c2);
					if (rslt == 0) {
						return collator.compare(s1.toUpperCase(), s2.toUpperCase());
					}
					return rslt;
				}
				// When only one first char is a sortable letter, the table position decides.
				if (charOrder[c1] > charOrder[c2]) {
					return 1;
				} else if (charOrder[c1] < charOrder[c2]) {
					return -1;
				}
				return collator.compare(s1.toUpperCase(), s2.toUpperCase());
			}
		} else if ((o1 instanceof Double) && (o2 instanceof String)) {
			return -1;
		} else if ((o1 instanceof String) && (o2 instanceof Double)) {
			return 1;
		} else if ((o1 instanceof Boolean) && (o2 instanceof Boolean)) {
			// false sorts before true.
			if (!((Boolean) o1).booleanValue() && ((Boolean) o2).booleanValue()) {
				return -1;
			} else if (((Boolean) o1).booleanValue() && !((Boolean) o2).booleanValue()) {
				return 1;
			}
		} else if (o1 instanceof Boolean) {
			// A Boolean sorts after any non-Boolean value.
			return 1;
		} else if (o2 instanceof Boolean) {
			return -1;
		}

		// All other pairs, including null, compare equal.
		return 0;
	}


	/**
	 * Determines if the named char is a sortable letter
	 *
	 * @param ch the char to examine
	 * @return whether the char is a sortable letter
	 */
	private static boolean isSortableLetter(char ch) {
		// Accepts A-Z and a-z, plus the listed special letters.
		if (
				(ch >= 'A' && ch <= 'Z') || 
				(ch >= 'a' && ch <= 'z') || 
				ch == 'Æ' ||
				ch == 'æ' || 
				ch == 'ð' ||
				ch == 'Ð' ||
				ch == 'Œ' ||
				ch == 'œ' ||
				ch == 'ß' ||
				ch == 'Þ' ||
				ch == 'þ') {
			return true;
		}
		return false;
	}
	
	
	/**
	 * compares letter-pairs that have special ligatures.
	 * ß, æ, ð, œ and þ all have special ideographs,
	 * which makes sorting them rationally somewhat tricky.
	 *
	 * @param a a char to compare
	 * @param b a char to compare
	 * @return 0 if letter-pairs are identical; 1 if a sorts later; -1 if b sorts later.
	 */
	private static int compareLigatures(char a, char b) {
		int rslt = 0;

		char ua = a;
		char ub = b;

		// Folds case so each special letter has one form: Æ, Ð, Œ to lower case, þ to Þ; then
		// ASCII capitals get +32, e.g. 'T' becomes 't'.
		if (ua == 'Æ')
			ua = 'æ';
		if (ub == 'Æ')
			ub = 'æ';
		
		if (ua == 'Ð')
			ua = 'ð';
		if (ub == 'Ð')
			ub = 'ð';
		
		if (ua == 'Œ')
			ua = 'œ';
		if (ub == 'Œ')
			ub = 'œ';
		
		if (ua == 'þ')
			ua = 'Þ';
		if (ub == 'þ')
			ub = 'Þ';
		
		// lowercase all capitals to get them out of the way:
		ua = ((ua >= 'A') && (ua <= 'Z')) ? (char) (ua + 32) : ua;
		ub = ((ub >= 'A') && (ub <= 'Z')) ? (char) (ub + 32) : ub;
		
		// Places Þ between t and u, ß between s and t, æ between a and b, ð between d and e, œ
		// between o and p. Example: ('ß','T') gives -1, and a letter against itself gives 0.
		switch (ua) {
			// special letters
			case 'Þ':
				if ((ub >= 'a') && (ub <= 't') || ub == 'æ' || ub == 'ð' || ub == 'œ' || ub == 'ß') {
					rslt = 1;
				} else if ((ub >= 'u') && (ub <= 'z')) {
					rslt = -1;
				}
				break;
			case 'ß':
				if (((ub >= 'a') && (ub <= 's')) || ub == 'æ' || ub == 'ð' || ub == 'œ') {
					rslt = 1;
				} else if (((ub >= 't') && (ub <= 'z')) || ub == 'Þ') {
					rslt = -1;
				}
				break;
			case 'æ':
				if (ub == 'a') {
					rslt = 1;
				} else if (((ub >= 'b') && (ub <= 'z')) || ub == 'ð' || ub == 'œ' || ub == 'ß' || ub == 'Þ') {
					rslt = -1;
				}
				break;
			case 'ð':
				if (((ub >= 'a')  && (ub <= 'd')) || ub == 'æ') {
					rslt = 1;
				} else if (((ub >= 'e') && (ub <= 'z')) || ub == 'œ' || ub == 'ß' || ub == 'Þ') {
					rslt = -1;
				}
				break;
			case 'œ':
				if (((ub >= 'a') && (ub <= 'o')) || ub == 'æ' || ub == 'ð') {
					rslt = 1;
				} else if (((ub >= 'p') && (ub <= 'z')) || ub == 'ß' || ub == 'Þ') {
					rslt = -1;
				}
				break;
			default:
				// Mirror of the cases above, with the special letter in b.
				switch (ub) {
					case 'Þ':
						rslt = (ua >= 'u') ? 1 : -1;
						break;
					case 'ß':
						rslt = (ua >= 't') ? 1 : -1;
						break;
					case 'æ':
						rslt = (ua >= 'b') ? 1 : -1;
						break;
					case 'ð':
						rslt = (ua >= 'e') ? 1 : -1;
						break;
					case 'œ':
						rslt = (ua >= 'p') ? 1 : -1;
						break;
					default:
						if (ua > ub) {
							rslt = 1;
						} else if (ua < ub) {
							rslt = -1;
						} else {
							rslt = 0;
						}
						break;
				}
				break;
		}
		return rslt;
	}


	public boolean getCharOrderOnly() {
		return this.charOrderOnly;
	}


	/**
	 * Changes the shared instance, so every user of getInstance sees it.
	 */
	public void setCharOrderOnly(boolean value) {
		this.charOrderOnly = value;
	}
}
