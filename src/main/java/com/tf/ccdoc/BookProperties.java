package com.tf.ccdoc;

/**
 * The properties of a book: its summary properties plus the book-wide window and calculation
 * settings that file writers store.
 */
public class BookProperties extends SummaryInfo {

	private boolean horizontalScrollBarVisible = true;
	private boolean verticalScrollBarVisible = true;
	private boolean workbookTabsVisible = true;
	private boolean precisionAsDisplayed;
	private boolean date1904;
	private boolean r1c1RefMode;
	private String userName;

	private final java.util.Map values = new java.util.HashMap();

	/** A named property of the book kept for the filters (for example "int FilterID", the last save filter). */
	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	/** Before a save: records the current user as the one who saved the book last. */
	public void markUpdated() {
		put("String LastAuthor", getUserName());
	}

	/** The name of the user editing the book; the system user until one is set. */
	public String getUserName() {
		return userName != null ? userName : com.tf.common.manager.UserInfoManager.getInstance().getUserName();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** The comments property. */
	public String getDescription() {
		return getComments();
	}

	public void setDescription(String description) {
		setComments(description);
	}

	public boolean isHorizontalScrollBarVisible() {
		return horizontalScrollBarVisible;
	}

	public void setHorizontalScrollBarVisible(boolean visible) {
		this.horizontalScrollBarVisible = visible;
	}

	public boolean isVerticalScrollBarVisible() {
		return verticalScrollBarVisible;
	}

	public void setVerticalScrollBarVisible(boolean visible) {
		this.verticalScrollBarVisible = visible;
	}

	public boolean isWorkbookTabsVisible() {
		return workbookTabsVisible;
	}

	public void setWorkbookTabsVisible(boolean visible) {
		this.workbookTabsVisible = visible;
	}

	public boolean isPrecisionAsDisplayed() {
		return precisionAsDisplayed;
	}

	public void setPrecisionAsDisplayed(boolean precisionAsDisplayed) {
		this.precisionAsDisplayed = precisionAsDisplayed;
	}

	public boolean isDate1904() {
		return date1904;
	}

	public void setDate1904(boolean date1904) {
		this.date1904 = date1904;
	}

	public boolean isR1C1RefMode() {
		return r1c1RefMode;
	}

	public void setR1C1RefMode(boolean r1c1) {
		this.r1c1RefMode = r1c1;
	}
}
