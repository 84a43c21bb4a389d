/*
 * Loads the calc UI's localized strings once, at class initialization, from the
 * com.tf.calc.resources.Resource bundle for LocaleManager's locale, and keeps them in static
 * fields. Plain getters return those fields as loaded. Indexed getters return "" when their array
 * is null or the index is too large. A few lookups read the bundle on every call. The message
 * helpers pair getMessage with the active CalcViewFrame from CalcViewRegistry to show MessageBox
 * dialogs.
 */
package com.tf.calc.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.ResourceUtils;
import com.tf.common.control.MessageBox;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.LocaleResourceBundle;
import com.tf.common.util.Platform;

public class UiResources {
	/**
	 * Assigned first in loadResources; every later bundle read, including createCommentMenuItems
	 * and getResourceString, depends on it.
	 */
	private static LocaleResourceBundle resourceManager;
	
	private static String[] dataTypeItems;

	private static String[] sortOrderItems;

	private static String[] strings;

	private static String[] lineStyleItems;

	private static String[] colorItems;

	private static String sortOptionComboData;

	private static String[] userDefinedListItems;

	private static String newUserDefinedList;

	private static String[] headerFooterStrings;

	private static String[] conditionDialogStrings;

	private static String[] conditionPanelStrings;

	private static String[] strings3;

	private static String[] strings4;

	private static String[] strings5;

	private static String[] strings6;

	private static String cellNameError;

	private static String cellMergeError;

	private static String inputBoxError;

	private static String resizeOnFreezeError;

	private static String otherSheetReferenceError;

	private static String[] functionListStrings;

	private static String[] standardToolTips;

	private static String[] formattingToolTips;

	private static String[] formulaToolTips;

	private static String[] longDescriptions;

	private static String[] longDescriptionsFormula;

	private static String[] menuItemStrings;

	private static String[] messageStrings;

	private static String[][] tableStrings;
	
	private static String[] findReplaceData;

	static String[][] stringTable;
	
	private static String[] printOptionNames;
	
	private static String[][] cellTableStrings;
	
	private static String singleCellPrintWarning;
	
	private static String moveOrCopyData;
	
	private static String[] functionInfoData;
	
	private static String[] popupMenuItems;
	
	private static String[] horizontalAlignItems;
	
	private static String[] verticalAlignItems;
	
	private static String[] directionItems;
	
	private static String chartObjectName;
	

	private static String pictureObjectName;

	private static String[] imageFilters;
	
	private static String[] commentMenuItems;

	private static String[] alternativeItemStrings;

	private static String timeFormat;
	
	public static final int FLAG_0 = 0;

	public static final int FLAG_1 = 1;

	public static final int FLAG_3 = 3;

	public static final int FLAG_5 = 5;
	
	
	static {
		// Runs once per class loading: loadResources is private and called nowhere else, so a
		// later locale change in LocaleManager does not refresh these strings.
		loadResources();
	}

	private static void loadResources() {
		// All loads share one try block, so if one lookup throws, the stack trace is printed and
		// every field assigned after it stays null; the indexed getters answer that with "".
		try {
			resourceManager = LocaleResourceBundle.getBundle("com.tf.calc.resources.Resource", LocaleManager.getLocale(),
					UiResources.class.getClassLoader());
			
			menuItemStrings = ResourceUtils.getStringArray(resourceManager, "IDSM_MENU_ITEM_", 109);
			
			sortOptionComboData = ResourceUtils.getString(resourceManager, "IDSM_SORTOPTIONDLG_COMBOBOX_DATA");

			userDefinedListItems = ResourceUtils.getStringList(resourceManager, "IDSM_userDefinedListItemStrings");

			newUserDefinedList = ResourceUtils.getString(resourceManager, "IDSM_newUserDefinedList");

			headerFooterStrings = ResourceUtils.getStringArray(resourceManager, "IDSM_HEADERFOOTERDLG_DATA_", 6);

			conditionDialogStrings = ResourceUtils.getStringArray(resourceManager, "IDSM_CONDITIONDLG_DATA_", 5);

			conditionPanelStrings = ResourceUtils.getStringArray(resourceManager, "IDSM_CONDITIONPANEL_DATA_", 16);

			cellNameError = ResourceUtils.getString(resourceManager, "IDSM_cellNameError");

			cellMergeError = ResourceUtils.getString(resourceManager, "IDSM_cellMergeError");
			
			inputBoxError = ResourceUtils.getString(resourceManager, "IDSM_inputBoxError");
			
			resizeOnFreezeError = ResourceUtils.getString(resourceManager, "IDSM_resizeOnFreezeError");

			otherSheetReferenceError = ResourceUtils.getString(resourceManager, "IDSM_otherSheetReferenceError");

			singleCellPrintWarning = ResourceUtils.getString(resourceManager, "IDSM_singleCellPrintAreaWarning");
			
			
			functionListStrings = ResourceUtils.getStringArray(resourceManager, "IDSM_functionListString", 12);
			
			standardToolTips = ResourceUtils.getStringArray(resourceManager, "IDSM_toolTips_standard", 25);
			
			formattingToolTips = ResourceUtils.getStringArray(resourceManager, "IDSM_toolTips_formatting", 42);
			
			formulaToolTips = ResourceUtils.getStringArray(resourceManager, "IDSM_toolTips_formula", 5);
			
			longDescriptions = ResourceUtils.getStringArray(resourceManager, "IDSM_LONG_DESCRIPTION_", 146);
			
			longDescriptionsFormula = ResourceUtils.getStringArray(resourceManager, "IDSM_LONG_DESCRIPTION_formula", 4);
			
			
			popupMenuItems = ResourceUtils.getStringArray(resourceManager, "IDSM_MENU_ITEM_POPUP_", 42);
			
			messageStrings = ResourceUtils.getStringArray(resourceManager, "IDSM_messageString", 71);
			
			findReplaceData = ResourceUtils.getStringArray(resourceManager, "IDSM_FINDREPLACEDLG_DATA_", 4);
			
			moveOrCopyData = ResourceUtils.getString(resourceManager, "IDSM_MOVEORCOPDLG_DATA");
			
			functionInfoData = ResourceUtils.getStringArray(resourceManager, "IDSM_FUNC_INFO_DATA_", 2);
			
			
			
			horizontalAlignItems = ResourceUtils.getStringArray(resourceManager, "IDSM_FORMATCELL_ALIGNMENT_HALIGN", 7);
			
			verticalAlignItems = ResourceUtils.getStringArray(resourceManager, "IDSM_FORMATCELL_ALIGNMENT_VALIGN", 4);
			
			directionItems = ResourceUtils.getStringArray(resourceManager, "IDSM_FORMATCELL_ALIGNMENT_DIRECTION", 3);
			
			// The filters come from a single bundle string that ResourceUtils.splitString breaks
			// into an array.
			imageFilters = ResourceUtils.splitString(ResourceUtils.getString(resourceManager, "IDSM_IMAGE_FILTER"));
			
			// Must run after the bundle is assigned above, because createCommentMenuItems reads
			// resourceManager directly.
			commentMenuItems = createCommentMenuItems();
			
			chartObjectName = ResourceUtils.getString(resourceManager, "IDSM_CHART_OBJECT_NAME");
			
			pictureObjectName = ResourceUtils.getString(resourceManager, "IDSM_PICTURE_OBJECT_NAME");
			
			alternativeItemStrings = ResourceUtils.getStringArray(resourceManager, "IDSM_ALTERNATIVE_ITEM_", 4);
			
			timeFormat = ResourceUtils.getString(resourceManager, "IDSM_TIME_FORMAT");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String getTimeFormat() {
		return timeFormat;
	}
	
	/**
	 * Array getters hand out the stored array itself, so a caller that writes into it changes the
	 * text every later caller sees.
	 */
	public static String[] getHorizontalAlignItems() {
		return horizontalAlignItems;
	}
	
	public static String[] getVerticalAlignItems() {
		return verticalAlignItems;
	}
	
	public static String[] getDirectionItems() {
		return directionItems;
	}
	
	public static String[] getFunctionInfoData() {
		return functionInfoData;
	}
	
	public static String getMoveOrCopyData() {
		return moveOrCopyData;
	}
	
	public static String[] getFindReplaceData() {
		return findReplaceData;
	}
	
	public static String[][] getPrintOptionTable() {
		return new String[][] {
				{printOptionNames[0], String.valueOf(3), String.valueOf(83), null},
				{printOptionNames[1], String.valueOf(5), String.valueOf(76), null}
		};
	}

	public static String[] getFunctionListStrings() {
		return functionListStrings;
	}
	
	/**
	 * Looked up in the bundle on each call instead of being cached at load time.
	 */
	public static String getHelpText() {
		return ResourceUtils.getString(resourceManager, "help");
	}

	public static String[] getDataTypeItems() {
		return dataTypeItems;
	}

	public static String[] getSortOrderItems() {
		return sortOrderItems;
	}

	public static String[] getStrings() {
		return strings;
	}

	public static String[] getLineStyleItems() {
		return lineStyleItems;
	}

	public static String[] getColorItems() {
		return colorItems;
	}

	public static String getSortOptionComboData() {
		return sortOptionComboData;
	}

	public static String getCellNameError() {
		return cellNameError;
	}

	public static String getCellMergeError() {
		return cellMergeError;
	}
	
	public static String getInputBoxError() {
		return inputBoxError;
	}

	public static String getOtherSheetReferenceError() {
		return otherSheetReferenceError;
	}

	public static String[] getUserDefinedListItems() {
		return userDefinedListItems;
	}

	public static String getNewUserDefinedList() {
		return newUserDefinedList;
	}

	public static String[] getHeaderFooterStrings() {
		return headerFooterStrings;
	}

	public static String[] getConditionDialogStrings() {
		return conditionDialogStrings;
	}

	public static String[] getConditionPanelStrings() {
		return conditionPanelStrings;
	}

	public static String[] getStrings3() {
		return strings3;
	}

	public static String[] getStrings4() {
		return strings4;
	}

	public static String[] getStrings5() {
		return strings5;
	}

	public static String[] getStrings6() {
		return strings6;
	}

	public static String[][] getTableStrings() {
		return tableStrings;
	}
	
	public static final String getSingleCellPrintWarning() {
		return singleCellPrintWarning;
	}
	
	public static final String getResizeOnFreezeError() {
		return resizeOnFreezeError;
	}

	/**
	 * Only upper bounds are checked; a negative row or column still indexes the array. With two
	 * rows, getTableText(2, 0) returns "".
	 */
	public static String getTableText(int row, int column) {
		if (cellTableStrings == null || row >= cellTableStrings.length
				|| column >= cellTableStrings[row].length) {
			return "";
		}
		
		return cellTableStrings[row][column];
	}

	/**
	 * An index equal to or past the array length, or an unloaded array, gives "" instead of an
	 * exception; every indexed getter below uses this same guard.
	 */
	public static String getStandardToolTip(int index) {
		if (standardToolTips == null || index >= standardToolTips.length) {
			return "";
		}

		return standardToolTips[index];
	}

	public static String getFormattingToolTip(int index) {
		if (formattingToolTips == null || index >= formattingToolTips.length) {
			return "";
		}
		return formattingToolTips[index];
	}

	public static String getFormulaToolTip(int index) {
		if (formulaToolTips == null || index >= formulaToolTips.length) {
			return "";
		}
		return formulaToolTips[index];
	}

	/**
	 * The bounds check runs before the platform branch, so the delegate only sees in-range
	 * indexes; where platform menu text is used, index 11 gives null instead of text.
	 */
	public static String getLongDescription(int index) {
		if (longDescriptions == null || index >= longDescriptions.length) {
			return "";
		}
		if (Platform.usesPlatformMenuText()) {
			return getLocalizedLongDescription(index);
		}
		return longDescriptions[index];
	}

	public static String getLongDescriptionFormula(int index) {
		if (longDescriptionsFormula == null || index >= longDescriptionsFormula.length) {
			return "";
		}
		return longDescriptionsFormula[index];
	}

	/**
	 * Has no null or bounds check of its own when called directly; index 11 returns null whatever
	 * was loaded.
	 */
	public static String getLocalizedLongDescription(int index) {
		if (index == 11) {
			return null;
		}

		return longDescriptions[index];
	}

	/**
	 * Where platform menu text is used, the result goes through ResourceUtils.toPlatformText via
	 * getLocalizedMenuItem.
	 */
	public static String getMenuItem(int index) {
		if (menuItemStrings == null || index >= menuItemStrings.length) {
			return "";
		}
		if (Platform.usesPlatformMenuText()) {
			return getLocalizedMenuItem(index);
		}

		return menuItemStrings[index];
	}

	private static String getLocalizedMenuItem(int index) {
		String text = "";
		// Index 13 is converted from "" instead of its loaded text; every other index converts
		// menuItemStrings[index].
		if (index == 13) {
			text = "";
		} else {
			text = menuItemStrings[index];
		}
		
		return ResourceUtils.toPlatformText(text);
	}

	public static String getPopupMenuItem(int index) {
		if (popupMenuItems == null || index >= popupMenuItems.length) {
			return "";
		}
		return popupMenuItems[index];
	}
	
	public static String getAlternativeItem(int index) {
		if (alternativeItemStrings == null || index >= alternativeItemStrings.length) {
			return "";
		}
		// Works like getMenuItem's platform branch, but with no index singled out.
		if (Platform.usesPlatformMenuText()) {
			return ResourceUtils.toPlatformText(alternativeItemStrings[index]);
		}
		
		return alternativeItemStrings[index];
	}
	
	public static String getChartObjectName() {
		return chartObjectName;
	}

	
	public static String getPictureObjectName() {
		return pictureObjectName;
	}

	public static String[] getImageFilters(){
		return imageFilters;
	}
	
	public static String getMessage(int index) {
		if (messageStrings == null || index >= messageStrings.length) {
			return "";
		}
		return messageStrings[index];
	}
	
	/**
	 * Reads the four comment menu labels with the bundle's own getString in a fixed order (edit,
	 * delete, show, hide), which getCommentMenuItem's indexes follow.
	 */
	private static String[] createCommentMenuItems() {
		String[] commentMenuItems = new String[4];

		commentMenuItems[0] = resourceManager.getString("ID_MENU_EDIT_COMMENT");
		commentMenuItems[1] = resourceManager.getString("ID_MENU_DELETE_COMMENT");
		commentMenuItems[2] = resourceManager.getString("ID_MENU_SHOW_COMMENT");
		commentMenuItems[3] = resourceManager.getString("ID_MENU_HIDE_COMMENT");
		
		return commentMenuItems;
	}
	
	/**
	 * Unguarded: only indexes 0 to 3 are valid, and any other index, or an array left null by a
	 * failed load, throws.
	 */
	public static String getCommentMenuItem(int index){
		return commentMenuItems[index];
	}
	
	/**
	 * Needs an active frame, since the book view and application name are read from it without a
	 * null check, unlike showError.
	 */
	public static void showMessage(int mesId) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		
		MessageBox.showMessage(frame.getBookView(),
				UiResources.getMessage(mesId),
				frame.getApplicationName(),
				2);
	}
	
	public static boolean confirmMessage(int mesId) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		
		// The result is true only when MessageBox.showConfirm returns 0; the same active-frame
		// requirement as showMessage applies.
		int result = MessageBox.showConfirm(frame.getBookView(),
				UiResources.getMessage(mesId),
				frame.getApplicationName(),
				0);
		
		return (result == 0);
	}
	
	public static String getResourceString(String key) {
		// Goes straight to the bundle with no fallback, so it depends on resourceManager having
		// loaded.
		return resourceManager.getString(key);
	}

	/** Same as getMessage: the message of the given index. */
	public static String getString(int index) {
		return getMessage(index);
	}

	/**
	 * Shows the message of the given index as an error box over the active frame's book view.
	 */
	public static void showError(int mesId) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		// Without an active frame the message is still shown, through showErrorMessage with a null
		// parent and no application title.
		if (frame == null) {
			MessageBox.showErrorMessage(null, UiResources.getMessage(mesId));
			return;
		}
		MessageBox.showMessage(frame.getBookView(),
				UiResources.getMessage(mesId),
				frame.getApplicationName(),
				0);
	}

	/** Same as confirmMessage. */
	public static boolean confirm(int mesId) {
		return confirmMessage(mesId);
	}

	/**
	 * The text for a formula parse error code. The bundle may hold a text of its own for the code
	 * (IDSM_parseError + code); without one, the general formula error message (20) is used.
	 */
	public static String getParseErrorMessage(int code) {
		// A bundle that failed to load skips the lookup. For example, code 7 looks up
		// IDSM_parseError7 and, if that key is missing, falls back to message 20, which passes
		// through getMessage's bounds guard.
		if (resourceManager != null) {
			String text = ResourceUtils.getString(resourceManager, "IDSM_parseError" + code, null);
			if (text != null) {
				return text;
			}
		}
		return getMessage(20);
	}

	/**
	 * Returns the same field as getCellNameError; the next two getters likewise return the fields
	 * of getCellMergeError and getInputBoxError.
	 */
	public static String getInvalidNameMessage() {
		return cellNameError;
	}

	public static String getInvalidMergedCellMessage() {
		return cellMergeError;
	}

	public static String getInvalidValueMessage() {
		return inputBoxError;
	}

	/** The built-in fill lists, each one a comma separated list of items. */
	public static String[] getDefaultLists() {
		// Returns the same array object as getUserDefinedListItems.
		return userDefinedListItems;
	}

	public static String getNewListLabel() {
		return newUserDefinedList;
	}

	/** The first entry of the sort order combo box (the normal order). */
	public static String getDefaultOrderText() {
		// Returns the whole IDSM_SORTOPTIONDLG_COMBOBOX_DATA string as loaded, the same value as
		// getSortOptionComboData.
		return sortOptionComboData;
	}

	/**
	 * This and the next getter return the same arrays as getHorizontalAlignItems and
	 * getVerticalAlignItems.
	 */
	public static String[] getHorizontalAlignNames() {
		return horizontalAlignItems;
	}

	public static String[] getVerticalAlignNames() {
		return verticalAlignItems;
	}
}
