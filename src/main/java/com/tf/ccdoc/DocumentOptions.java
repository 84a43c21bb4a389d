package com.tf.ccdoc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * All options of a book (view, calculation, international) in one object, as the options dialog
 * hands it to its pages.
 */
public class DocumentOptions extends BookOptions {

	private Locale locale = Locale.getDefault();
	private boolean formatType;

	public DocumentOptions() {
	}

	/** The locale that typed numbers and dates of the book are read in. */
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale == null ? Locale.getDefault() : locale;
	}

	/** Whether the book's locale is another language than English. */
	public boolean isLocalized() {
		String lang = locale.getLanguage();
		return lang.length() > 0 && !"en".equals(lang);
	}

	/** Whether dates in the book's locale are written year first (year, month, day). */
	public boolean isDateYDM() {
		DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		if (f instanceof SimpleDateFormat) {
			String p = ((SimpleDateFormat) f).toPattern().trim();
			return p.length() > 0 && Character.toLowerCase(p.charAt(0)) == 'y';
		}
		return false;
	}

	/** Whether text functions format numbers in the book's own number format style. */
	public boolean isFormatType() {
		return formatType;
	}

	public void setFormatType(boolean on) {
		formatType = on;
	}

	/** Takes the user's document preferences (a null set leaves the options as they are). */
	public void applyPreferences(DocumentOptions preferences) {
		if (preferences != null) {
			copyFrom(preferences);
		}
	}

	public void copyFrom(DocumentOptions o) {
		setObjectDisplayMode(o.getObjectDisplayMode());
		setSheetTabsVisible(o.isSheetTabsVisible());
		setHorizontalScrollBarVisible(o.isHorizontalScrollBarVisible());
		setVerticalScrollBarVisible(o.isVerticalScrollBarVisible());
		setHighContrast(o.isHighContrast());
		setDarkMode(o.isDarkMode());
		setCalcMode(o.getCalcMode());
		setRecalculate(o.isRecalculate());
		setDate1904(o.isDate1904());
		setUseSystemSeparators(o.isUseSystemSeparators());
		setDecimalSeparator(o.getDecimalSeparator());
		setThousandsSeparator(o.getThousandsSeparator());
		setReadingDirection(o.getReadingDirection());
		setPaperResize(o.isPaperResize());
		setLocale(o.getLocale());
		setFormatType(o.isFormatType());
	}
}
