/*
 * Stores a book's view options as plain fields with getters and setters; nothing here checks or
 * combines them.
 */
package com.tf.ccdoc;

/**
 * View options of a book: how objects are shown, sheet tabs, scroll bars and display modes.
 */
public class ViewSettings {

	/**
	 * The three values that setObjectDisplayMode is expected to receive; the setter stores
	 * whatever short it is given without checking it against these.
	 */
	public static final short OBJECTS_SHOW = 0;
	public static final short OBJECTS_PLACEHOLDERS = 1;
	public static final short OBJECTS_HIDE = 2;

	/**
	 * By default objects are shown, tabs and both scroll bars are visible, and high contrast and
	 * dark mode are off.
	 */
	private short objectDisplayMode = OBJECTS_SHOW;
	private boolean sheetTabsVisible = true;
	private boolean horizontalScrollBarVisible = true;
	private boolean verticalScrollBarVisible = true;
	private boolean highContrast;
	private boolean darkMode;

	public short getObjectDisplayMode() {
		return objectDisplayMode;
	}

	public void setObjectDisplayMode(short mode) {
		objectDisplayMode = mode;
	}

	/**
	 * Alias of getObjectDisplayMode; both return the same field.
	 */
	public short getDisplayMode() {
		return objectDisplayMode;
	}

	public boolean isSheetTabsVisible() {
		return sheetTabsVisible;
	}

	public void setSheetTabsVisible(boolean on) {
		sheetTabsVisible = on;
	}

	public boolean isHorizontalScrollBarVisible() {
		return horizontalScrollBarVisible;
	}

	public void setHorizontalScrollBarVisible(boolean on) {
		horizontalScrollBarVisible = on;
	}

	public boolean isVerticalScrollBarVisible() {
		return verticalScrollBarVisible;
	}

	public void setVerticalScrollBarVisible(boolean on) {
		verticalScrollBarVisible = on;
	}

	public boolean isHighContrast() {
		return highContrast;
	}

	public void setHighContrast(boolean on) {
		highContrast = on;
	}

	public boolean isDarkMode() {
		return darkMode;
	}

	public void setDarkMode(boolean on) {
		darkMode = on;
	}
}
