package com.tf.common.i18n;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Locale;

/**
 * Character codes in the code page of the suite's locale (the code page that text files and the
 * CODE function use): Korean MS949, Japanese MS932, Simplified Chinese GBK, Traditional Chinese
 * Big5, otherwise windows-1252. The system property "tfcalc.encoding" names another one.
 */
public final class CharCodes {

	public static final String PROPERTY = "tfcalc.encoding";

	private CharCodes() {
	}

	/** Returns the name of the default encoding. */
	public static String getDefaultEncoding() {
		String name = System.getProperty(PROPERTY);
		if (name != null && name.length() > 0 && Charset.isSupported(name)) {
			return name;
		}
		name = encodingFor(LocaleManager.getLocale());
		return Charset.isSupported(name) ? name : "ISO-8859-1";
	}

	/**
	 * Returns the code of the first character of the text in the default encoding: the byte value
	 * for a one-byte character, the two bytes as one number for a double-byte character, and -1 when
	 * the text is empty or the character has no code there.
	 */
	public static int getCharCode(String text) {
		if (text == null || text.length() == 0) {
			return -1;
		}
		int len = Character.isHighSurrogate(text.charAt(0)) && text.length() > 1 ? 2 : 1;
		CharsetEncoder encoder = Charset.forName(getDefaultEncoding()).newEncoder();
		encoder.onMalformedInput(CodingErrorAction.REPORT);
		encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		ByteBuffer bytes;
		try {
			bytes = encoder.encode(CharBuffer.wrap(text, 0, len));
		} catch (CharacterCodingException e) {
			return -1;
		}
		int n = bytes.remaining();
		if (n == 1) {
			return bytes.get() & 0xFF;
		}
		if (n == 2) {
			return ((bytes.get() & 0xFF) << 8) | (bytes.get() & 0xFF);
		}
		return -1;
	}

	private static String encodingFor(Locale locale) {
		String lang = locale.getLanguage();
		if ("ko".equals(lang)) {
			return "MS949";
		}
		if ("ja".equals(lang)) {
			return "MS932";
		}
		if ("zh".equals(lang)) {
			String country = locale.getCountry();
			if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
				return "Big5";
			}
			return "GBK";
		}
		return "windows-1252";
	}
}
