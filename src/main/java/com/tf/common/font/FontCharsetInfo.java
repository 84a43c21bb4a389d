/*
 * Classifies a font name by script and caches the result by name. scriptOf tries three tests in
 * order: an exact face in FACES, then Hangul or kana letters in the name, then a script tag as a
 * separate word. get trims the name, computes the result under the cache lock and reuses it
 * afterward. The FACES table is also read elsewhere in the package to map names between their
 * English and native forms.
 */
package com.tf.common.font;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The script (character set) a font is made for, found from its name: the usual Korean, Japanese
 * and Chinese faces under their English and native names, names with Hangul or kana in them, and
 * names that end in a KR/JP/SC/TC/HK tag.
 */
public final class FontCharsetInfo {

	/**
	 * Script codes; OTHER means none of the tests matched.
	 */
	public static final int OTHER = 0;
	public static final int KOREAN = 1;
	public static final int JAPANESE = 2;
	public static final int SIMPLIFIED_CHINESE = 3;
	public static final int TRADITIONAL_CHINESE = 4;

	/** English name, native name, script. */
	static final Object[][] FACES = {
		{ "Gulim", "\uad74\ub9bc", KOREAN },
		{ "GulimChe", "\uad74\ub9bc\uccb4", KOREAN },
		{ "Dotum", "\ub3cb\uc6c0", KOREAN },
		{ "DotumChe", "\ub3cb\uc6c0\uccb4", KOREAN },
		{ "Batang", "\ubc14\ud0d5", KOREAN },
		{ "BatangChe", "\ubc14\ud0d5\uccb4", KOREAN },
		{ "Gungsuh", "\uad81\uc11c", KOREAN },
		{ "Malgun Gothic", "\ub9d1\uc740 \uace0\ub515", KOREAN },
		{ "MS Gothic", "\uff2d\uff33 \u30b4\u30b7\u30c3\u30af", JAPANESE },
		{ "MS PGothic", "\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af", JAPANESE },
		{ "MS Mincho", "\uff2d\uff33 \u660e\u671d", JAPANESE },
		{ "MS PMincho", "\uff2d\uff33 \uff30\u660e\u671d", JAPANESE },
		{ "Meiryo", "\u30e1\u30a4\u30ea\u30aa", JAPANESE },
		{ "SimSun", "\u5b8b\u4f53", SIMPLIFIED_CHINESE },
		{ "NSimSun", "\u65b0\u5b8b\u4f53", SIMPLIFIED_CHINESE },
		{ "SimHei", "\u9ed1\u4f53", SIMPLIFIED_CHINESE },
		{ "KaiTi", "\u6977\u4f53", SIMPLIFIED_CHINESE },
		{ "Microsoft YaHei", "\u5fae\u8f6f\u96c5\u9ed1", SIMPLIFIED_CHINESE },
		{ "PMingLiU", "\u65b0\u7d30\u660e\u9ad4", TRADITIONAL_CHINESE },
		{ "MingLiU", "\u7d30\u660e\u9ad4", TRADITIONAL_CHINESE },
		{ "DFKai-SB", "\u6a19\u6977\u9ad4", TRADITIONAL_CHINESE },
		{ "Microsoft JhengHei", "\u5fae\u8edf\u6b63\u9ed1\u9ad4", TRADITIONAL_CHINESE },
	};

	/**
	 * Shared by all threads and guarded by synchronizing on itself; each distinct trimmed name
	 * adds an entry, and entries are never removed.
	 */
	private static final Map<String, FontCharsetInfo> cache = new HashMap<String, FontCharsetInfo>();

	private final int script;

	private FontCharsetInfo(int script) {
		this.script = script;
	}

	/** Returns the information for the font name (never null). */
	public static FontCharsetInfo get(String fontName) {
		// A null name becomes the empty key and is classified OTHER. " Gulim" and "Gulim" share
		// one entry, but "gulim" gets its own entry because keys are case-sensitive.
		String key = fontName == null ? "" : fontName.trim();
		// The result is computed inside the lock, so each key is classified only once.
		synchronized (cache) {
			FontCharsetInfo info = cache.get(key);
			if (info == null) {
				info = new FontCharsetInfo(scriptOf(key));
				cache.put(key, info);
			}
			return info;
		}
	}

	public boolean isKorean() {
		return script == KOREAN;
	}

	public boolean isJapanese() {
		return script == JAPANESE;
	}

	public boolean isSimplifiedChinese() {
		return script == SIMPLIFIED_CHINESE;
	}

	public boolean isTraditionalChinese() {
		return script == TRADITIONAL_CHINESE;
	}

	private static int scriptOf(String name) {
		for (int i = 0; i < FACES.length; i++) {
			// English names match regardless of case; native names must match exactly.
			if (name.equalsIgnoreCase((String) FACES[i][0]) || name.equals(FACES[i][1])) {
				return ((Integer) FACES[i][2]).intValue();
			}
		}
		// The first Hangul or kana character decides the result. Han ideographs are not tested, so
		// a name made only of them falls through to the tag tests.
		for (int i = 0; i < name.length(); i++) {
			Character.UnicodeBlock b = Character.UnicodeBlock.of(name.charAt(i));
			if (b == Character.UnicodeBlock.HANGUL_SYLLABLES || b == Character.UnicodeBlock.HANGUL_JAMO
					|| b == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO) {
				return KOREAN;
			}
			if (b == Character.UnicodeBlock.HIRAGANA || b == Character.UnicodeBlock.KATAKANA) {
				return JAPANESE;
			}
		}
		// Padding with spaces and turning hyphens into spaces makes the tags whole-word matches:
		// "Sans-KR" becomes " SANS KR ", which contains " KR ", while "KRONA" does not match.
		String upper = " " + name.toUpperCase(Locale.ROOT).replace('-', ' ') + " ";
		// Tags are tested in order Korean, Japanese, simplified Chinese, traditional Chinese, so a
		// name with two tags gets the first one found.
		if (upper.indexOf(" KR ") >= 0 || upper.indexOf(" KOREAN ") >= 0) {
			return KOREAN;
		}
		if (upper.indexOf(" JP ") >= 0 || upper.indexOf(" JAPANESE ") >= 0) {
			return JAPANESE;
		}
		if (upper.indexOf(" SC ") >= 0 || upper.indexOf(" GB ") >= 0) {
			return SIMPLIFIED_CHINESE;
		}
		if (upper.indexOf(" TC ") >= 0 || upper.indexOf(" HK ") >= 0) {
			return TRADITIONAL_CHINESE;
		}
		return OTHER;
	}
}
