/*
 * Keeps the calc's user settings in static fields for the whole application run and copies them to
 * and from a Profile. load() takes the profile from CalcSettingsManager and calls each private
 * sync method with LOAD_ACTION, and each one copies one section of the profile into the fields
 * through the setters. save() calls the same methods with SAVE_ACTION in the same order and then
 * flushes. save() uses the prefs reference that load() stored, so it works only after a load()
 * that found a profile. The recent file and function helpers keep their arrays ordered with the
 * most recent entry first.
 */
package com.tf.calc;

import com.tf.calcview.CalcViewRegistry;
import com.tf.common.filesystem.util.FileSystemUtil;
import com.tf.common.util.DialogUtils;
import com.tf.common.util.Profile;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Preserves the user's setting values while the application is running.
 */
public final class CalcPreferences {
    
    /**
     * Length of recentFiles and the number of FileNames1..FileNames9 keys that are read and
     * written; it is also the default for maxRecentFiles.
     */
    public static final int MAX_FILE_NAMES = 9;
    public static final int UNSET = -1;
    public static final int LOAD_MODE = 0;
    /**
     * SAVE_MODE is also the default value of memo, both here and when the options tab is loaded.
     */
    public static final int SAVE_MODE = 1;
    public static final int VALUE_TWO = 2;
    
    /**
     * Length of recentFunctions; DEFAULT_FUNCTION_NAMES holds exactly this many names, one default
     * for each slot.
     */
    private static final int MAX_FUNCTION_NAMES = 10;
    private static final String[] DEFAULT_FUNCTION_NAMES = {
        "SUM" , "AVERAGE", "IF", "HYPERLINK", "COUNT", "MAX", "SIN", "SUMIF", "PMT", "STDEV"};
    
    /**
     * Set by load() from CalcSettingsManager; null until then, or when the manager has no profile.
     */
    private static Profile prefs;
    
    /**
     * Selects the direction of every sync method; any other value makes a sync method do nothing.
     */
    private static final int LOAD_ACTION = 0;
    private static final int SAVE_ACTION = 1;
    
    /** section names (keys) of the properties */
    private static final String TOOLBAR_SECTION         = "ToolBar"; //$NON-NLS-1$
    private static final String FRAME_INFO_SECTION      = "FrameInfo";//$NON-NLS-1$
    private static final String RECENT_FILES_SECTION    = "RecentFiles";//$NON-NLS-1$
    private static final String RECENT_FUNCTIONS_SECTION= "RecentFunctions";//$NON-NLS-1$
    private static final String OPTION_TAB_SECTION      = "OptionTab";//$NON-NLS-1$
    /**
     * Used as a key inside the CustomList section, which syncCustomList names with
     * CUSTOM_LIST_KEY.
     */
    private static final String CUSTOM_LIST_COUNT_KEY   = "CustomListCount";//$NON-NLS-1$
    
    /** common */
    
    private static final String FRAME_X_KEY             = "X";//$NON-NLS-1$
    private static final String FRAME_Y_KEY             = "Y";//$NON-NLS-1$
    private static final String FRAME_W_KEY             = "W";//$NON-NLS-1$
    private static final String FRAME_H_KEY             = "H";//$NON-NLS-1$
    private static final String MAXIMIZED_MODE_KEY      = "MaximizedMode";//$NON-NLS-1$
    
    /** keys of properties */
    private static final String FILE_NAMES_KEY          = "FileNames";//$NON-NLS-1$
    private static final String FUNCTION_NAMES_KEY      = "FunctionNames";//$NON-NLS-1$
    private static final String FULL_SCREEN_MODE_KEY    = "FullScreenMode";//$NON-NLS-1$
    private static final String STANDARD_KEY            = "Standard";//$NON-NLS-1$
    private static final String FORMATTING_KEY          = "Formatting";//$NON-NLS-1$
    private static final String FORMULA_KEY             = "Formula";//$NON-NLS-1$
    private static final String STATUS_BAR_KEY          = "StatusBar";//$NON-NLS-1$
    private static final String DRAWING_KEY             = "Drawing";//$NON-NLS-1$
    private static final String STANDARD_IN_FULL_KEY    = "StandardInFull";//$NON-NLS-1$
    private static final String FORMATTING_IN_FULL_KEY  = "FormattingInFull";//$NON-NLS-1$
    private static final String FORMULA_IN_FULL_KEY     = "FormulaInFull";//$NON-NLS-1$
    private static final String STATUS_BAR_IN_FULL_KEY  = "StatusBarInFull";//$NON-NLS-1$
    private static final String DRAWING_IN_FULL_KEY     = "DrawingInFull";//$NON-NLS-1$
    private static final String STATUS_BAR_POPUP_ID_KEY = "StatusBarPopupId";//$NON-NLS-1$
    private static final String MEMO_KEY                = "Memo";//$NON-NLS-1$
    /**
     * Existing profiles store the value under this exact text; if it changes, load falls back to
     * the default directory.
     */
    private static final String DEF_FILE_LOCATION_KEY   = "DefFileLoacation"; //$NON-NLS-1$
    private static final String AUTO_SAVE_INTERVAL_KEY  = "AutoSaveRegularInterval"; //$NON-NLS-1$;
    private static final String ENABLE_AUTO_RECOVER_KEY = "EnableAutoRecover"; //$NON-NLS-1$;
    private static final String USE_REGULAR_AUTO_SAVE_KEY   = "UseRegularAutoSave"; //$NON-NLS-1$;
    private static final String SHEETS_IN_NEW_BOOK_KEY  = "SheetsInNewBook"; //$NON-NLS-1$;
    private static final String MAX_RECENT_FILES_COUNT_KEY  = "MaxRecentFilesCnt"; //$NON-NLS-1$;
    private static final String CUSTOM_LIST_KEY         = "CustomList";//$NON-NLS-1$
    
    // variables which synchronize with property files
    
    private static int frameX                           = 0;
    private static int frameY                           = 0;
    private static int frameWidth                       = 0;
    private static int frameHeight                      = 0;
    /**
     * Taken once, when the class is initialized; no code here updates it later.
     */
    private static Rectangle screenBounds               = DialogUtils.getScreenBounds();
    
    private static boolean standardToolBar              = true;
    private static boolean formattingToolBar            = true;
    private static boolean formulaToolBar               = true;
    private static boolean drawingToolBar               = true;
    private static boolean statusBarToolBar             = true;
    
    private static boolean fullScreenMode               = false;
    private static boolean standardInFull               = false;
    private static boolean formattingInFull             = false;
    private static boolean formulaInFull                = false;
    private static boolean drawingInFull                = false;
    private static boolean statusBarInFull              = false;
    
    private static boolean maximized                    = false;
    private static boolean fullScreenFrame              = false;
    
    private static boolean useRegularAutoSave           = true;
    private static boolean enableAutoRecover            = true;
    
    private static int sheetsInNewBook                  = 3;
    private static int recentFileCount                  = 0;
    /**
     * addRecentFile indexes recentFiles up to maxRecentFiles - 1, so the value is expected to be
     * between 1 and MAX_FILE_NAMES.
     */
    private static int maxRecentFiles                   = MAX_FILE_NAMES;
    private static int autoSaveInterval                 = 10;
    
    /**
     * Also used as the load default in syncToolBars, so the two values must agree.
     */
    private static int statusBarPopupId                 = 6; // StatusBar's popup menu composition 
    
    /**
     * Stored as a byte; syncOptionTab casts the profile value to byte when it loads it.
     */
    private static byte memo                            = (byte) SAVE_MODE;
    private static String defaultFileLocation           = null;
    
    /** An array which holds recent file names. */
    public static String[] recentFiles             = new String[MAX_FILE_NAMES];
    /** An array which holds recent function names(We support a default function set). */
    public static String[] recentFunctions         = new String[MAX_FUNCTION_NAMES];
    /** an additional item to be used for validation */
    public static ArrayList customList                 = new ArrayList();
    
    /**
     * Loads or saves the recent file list.
     * @param action How to deal with the file list.
     */
    private static void syncRecentFiles(int action) {
        int k;
        String sKey;
        switch (action) {
            // Reads FileNames1, FileNames2, ... and stops at the first key that has no value. For
            // example, if keys 1 to 3 exist and key 4 does not, recentFiles[3] is left null, k is
            // 3 and the count becomes 3; if all nine exist, the count is 9.
            case LOAD_ACTION:
                for (k=0; k<MAX_FILE_NAMES; k++) {
                    sKey = FILE_NAMES_KEY + (k + 1);
                    recentFiles[k] = prefs.getString(RECENT_FILES_SECTION, sKey);
                    if (recentFiles[k] == null) {
                        break;
                    }
                }
                setRecentFileCount(k);
                break;
                
            case SAVE_ACTION:
                for (k=0; k<MAX_FILE_NAMES; k++) {
                    sKey = FILE_NAMES_KEY + (k + 1);
                    
                    // Writes only the first min(count, maxRecentFiles) names. For example, with
                    // count 5 and a maximum of 4, FileNames1..4 get names and FileNames5..9 are
                    // set to "", so no names are left over from a longer earlier list.
                    if ((k < getRecentFileCount()) && (k < getMaxRecentFiles())) { 
                        prefs.setValue(RECENT_FILES_SECTION, sKey, recentFiles[k]);
                    } else { // Empties remaining items.
                        prefs.setValue(RECENT_FILES_SECTION, sKey, "");
                    }
                }
                break;
        }
    }
    
    /**
     * Loads or saves the recently used functions list.
     * @param action How to deal with the function list.
     */
    private static void syncRecentFunctions(int action) {
        int k;
        String sKey;
        switch (action) {
            // Fills each missing key with the default for the same position, so after a load all
            // ten slots are non-null. For example, if only FunctionNames1="ROUND" is stored, the
            // list becomes ROUND, AVERAGE, IF, ..., and SUM is absent.
            case LOAD_ACTION:
                for (k=0; k < MAX_FUNCTION_NAMES; k++) {
                    sKey = FUNCTION_NAMES_KEY + (k + 1);
                    recentFunctions[k] = prefs.getString(RECENT_FUNCTIONS_SECTION, sKey);
                    if (recentFunctions[k] == null) {
                        recentFunctions[k] = DEFAULT_FUNCTION_NAMES[k];
                    }
                }
                break;
                
            case SAVE_ACTION:
                for (k=0; k < MAX_FUNCTION_NAMES; k++) {
                    sKey = FUNCTION_NAMES_KEY + (k + 1);
                    // A null slot is saved as its positional default, so the next load gets the
                    // same list that load itself would have built.
                    if (recentFunctions[k] != null) {
                        prefs.setValue(RECENT_FUNCTIONS_SECTION, sKey, recentFunctions[k]);
                    } else { // Stores the default for a missing item.
                        prefs.setValue(RECENT_FUNCTIONS_SECTION, sKey, DEFAULT_FUNCTION_NAMES[k]);
                    }
                    
                }
                break;
        }
    }
    
    private static void syncCustomList(int action) {
        int k;
        String sKey;
        switch (action) {
            case LOAD_ACTION:
                // The list is cleared first so that a repeated load (onProfileChanged calls load
                // again) replaces the entries instead of adding to them; addCustomItem also drops
                // duplicates.
                customList.clear();
                int count = prefs.getInt(CUSTOM_LIST_KEY, CUSTOM_LIST_COUNT_KEY);
                for (k=0; k<count; k++) {
                    sKey = CUSTOM_LIST_KEY + (k + 1);
                    String value = prefs.getString(CUSTOM_LIST_KEY, sKey);
                    
                    if (value != null) {
                        addCustomItem(value);
                    }
                }
                break;
                
            case SAVE_ACTION:
                // The count is written before the items; keys left from a longer earlier list stay
                // in the profile but lie past the count, so load ignores them.
                count = customList.size();
                prefs.setValue(CUSTOM_LIST_KEY, CUSTOM_LIST_COUNT_KEY, count);
                
                for (k=0; k<count; k++) {
                    String value = (String) customList.get(k);
                    sKey = CUSTOM_LIST_KEY + (k + 1);
                    prefs.setValue(CUSTOM_LIST_KEY, sKey, value);
                }
                break;
        }
    }
    
    /**
     * Adds a new custom item.
     * @param item New custom item.
     */
    public static final void addCustomItem(String item) {
        // A duplicate, as found by equals, is ignored, so the list keeps the order in which items
        // were first added.
        if (customList.contains(item) == false) {
            customList.add(item);
        }
    }
    
    /**
     * Clears the custom item list.
     */
    public static final void clearCustomList() {
        customList.clear();
    }
    
    /**
     * Retrieves the custom item list.
     * @return The custom item list.
     */
    public static final String[] getCustomList() {
        // Returns a new array; changing it does not change customList.
        int count = customList.size();
        String[] result = new String[count];
        
        for (int k=0; k<result.length; k++) {
            result[k] = (String) customList.get(k);
        }
        
        return result;
    }
    
    /**
     * Reads or saves the toolbar configurations.
     * @param action How to deal with the toolbar configurations.
     */
    private static void syncToolBars(int action) {
        switch (action) {
        case LOAD_ACTION:
            // When a key is absent, the ordinary toolbars default to visible and every full-screen
            // variant defaults to hidden.
            setStandardToolBar(prefs.getValue(TOOLBAR_SECTION, STANDARD_KEY, true));
            setFormattingToolBar(prefs.getValue(TOOLBAR_SECTION, FORMATTING_KEY, true));
            setFormulaToolBar(prefs.getValue(TOOLBAR_SECTION, FORMULA_KEY, true));
            setDrawingToolBar(prefs.getValue(TOOLBAR_SECTION, DRAWING_KEY, true));
            setStatusBarToolBar(prefs.getValue(TOOLBAR_SECTION, STATUS_BAR_KEY, true));
            setFullScreenMode(prefs.getValue(TOOLBAR_SECTION, FULL_SCREEN_MODE_KEY, false));
            setStandardInFull(prefs.getValue(TOOLBAR_SECTION, STANDARD_IN_FULL_KEY, false));
            setFormattingInFull(prefs.getValue(TOOLBAR_SECTION, FORMATTING_IN_FULL_KEY, false));
            setFormulaInFull(prefs.getValue(TOOLBAR_SECTION, FORMULA_IN_FULL_KEY, false));
            setDrawingInFull(prefs.getValue(TOOLBAR_SECTION, DRAWING_IN_FULL_KEY, false));
            setStatusBarInFull(prefs.getValue(TOOLBAR_SECTION, STATUS_BAR_IN_FULL_KEY, false));
            setStatusBarPopupId(prefs.getValue(TOOLBAR_SECTION, STATUS_BAR_POPUP_ID_KEY, 6));
            break;
           
        case SAVE_ACTION:
            prefs.setValue(TOOLBAR_SECTION, STANDARD_KEY, isStandardToolBar());
            prefs.setValue(TOOLBAR_SECTION, FORMATTING_KEY, isFormattingToolBar());
            prefs.setValue(TOOLBAR_SECTION, FORMULA_KEY, isFormulaToolBar());
            prefs.setValue(TOOLBAR_SECTION, DRAWING_KEY, isDrawingToolBar());
            prefs.setValue(TOOLBAR_SECTION, STATUS_BAR_KEY, isStatusBarToolBar());
            prefs.setValue(TOOLBAR_SECTION, FULL_SCREEN_MODE_KEY, isFullScreenMode());
            prefs.setValue(TOOLBAR_SECTION, STANDARD_IN_FULL_KEY, isStandardInFull());
            prefs.setValue(TOOLBAR_SECTION, FORMATTING_IN_FULL_KEY, isFormattingInFull());
            prefs.setValue(TOOLBAR_SECTION, FORMULA_IN_FULL_KEY, isFormulaInFull());
            prefs.setValue(TOOLBAR_SECTION, DRAWING_IN_FULL_KEY, isDrawingInFull());
            prefs.setValue(TOOLBAR_SECTION, STATUS_BAR_IN_FULL_KEY, isStatusBarInFull());
            prefs.setValue(TOOLBAR_SECTION, STATUS_BAR_POPUP_ID_KEY, getStatusBarPopupId());
            break;
        }
    }
    
    /**
     * Loads or saves the frame informations.
     * @param action How to deal with the frame information.
     */
    private static void syncFrameInfo(int action) {
        switch (action) {
            case LOAD_ACTION:
                // A missing position or size loads as -1, the same value as UNSET, and a missing
                // maximized flag loads as true.
                setFrameX(prefs.getValue(FRAME_INFO_SECTION, FRAME_X_KEY, -1));
                setFrameY(prefs.getValue(FRAME_INFO_SECTION, FRAME_Y_KEY, -1));
                setFrameWidth(prefs.getValue(FRAME_INFO_SECTION, FRAME_W_KEY, -1));
                setFrameHeight(prefs.getValue(FRAME_INFO_SECTION, FRAME_H_KEY, -1));
                setMaximized(prefs.getValue(FRAME_INFO_SECTION, MAXIMIZED_MODE_KEY, true));
                break;
                
            case SAVE_ACTION:
                prefs.setValue(FRAME_INFO_SECTION, FRAME_X_KEY, getFrameX());
                prefs.setValue(FRAME_INFO_SECTION, FRAME_Y_KEY, getFrameY());
                prefs.setValue(FRAME_INFO_SECTION, FRAME_W_KEY, getFrameWidth());
                prefs.setValue(FRAME_INFO_SECTION, FRAME_H_KEY, getFrameHeight());
                // Position and size are already written. With no active frame (at exit the frames
                // are gone) the state of the frame last moved or resized is stored.
                Component frame = (Component) CalcViewRegistry.getActiveFrame();
                if (frame == null) {
                    prefs.setValue(FRAME_INFO_SECTION, MAXIMIZED_MODE_KEY, isMaximized());
                    return;
                }
                
                // Counts as maximized only when the frame is maximized both horizontally and
                // vertically; a frame that is not a JFrame is saved as not maximized.
                boolean isMaximized = false;
                if (frame instanceof JFrame) {
                    isMaximized = (((JFrame)frame).getExtendedState() == JFrame.MAXIMIZED_BOTH);
                }
                // Keeps the field in step, so a later save made with no active frame writes this
                // same state.
                setMaximized(isMaximized);
                prefs.setValue(FRAME_INFO_SECTION, MAXIMIZED_MODE_KEY, isMaximized);
                break;
        }    
    }
    
    /**
     * Loads or saves the values in the options tab.
     */
    private static void syncOptionTab(int action) {
        switch (action) {
            case LOAD_ACTION:
                // When no location is stored, FileSystemUtil.getDefaultDirectory() is used.
                setDefaultFileLocation(prefs.getValue(OPTION_TAB_SECTION, DEF_FILE_LOCATION_KEY, FileSystemUtil.getDefaultDirectory()));
                setEnableAutoRecover(prefs.getValue(OPTION_TAB_SECTION, ENABLE_AUTO_RECOVER_KEY, true));
                setUseRegularAutoSave(prefs.getValue(OPTION_TAB_SECTION, USE_REGULAR_AUTO_SAVE_KEY, true));
                setAutoSaveInterval(prefs.getValue(OPTION_TAB_SECTION, AUTO_SAVE_INTERVAL_KEY, 10));
                setSheetsInNewBook(prefs.getValue(OPTION_TAB_SECTION, SHEETS_IN_NEW_BOOK_KEY, 3));
                setMaxRecentFiles(prefs.getValue(OPTION_TAB_SECTION, MAX_RECENT_FILES_COUNT_KEY, MAX_FILE_NAMES));
                setMemo((byte) prefs.getValue(OPTION_TAB_SECTION, MEMO_KEY, SAVE_MODE));
                break;
           
            case SAVE_ACTION:
                prefs.setValue(OPTION_TAB_SECTION, DEF_FILE_LOCATION_KEY, getDefaultFileLocation());
                prefs.setValue(OPTION_TAB_SECTION, ENABLE_AUTO_RECOVER_KEY, isEnableAutoRecover());
                prefs.setValue(OPTION_TAB_SECTION, USE_REGULAR_AUTO_SAVE_KEY, isRegularAutoSave());
                prefs.setValue(OPTION_TAB_SECTION, AUTO_SAVE_INTERVAL_KEY, getAutoSaveInterval());
                prefs.setValue(OPTION_TAB_SECTION, SHEETS_IN_NEW_BOOK_KEY, getSheetsInNewBook());
                prefs.setValue(OPTION_TAB_SECTION, MAX_RECENT_FILES_COUNT_KEY, getMaxRecentFiles());
                prefs.setValue(OPTION_TAB_SECTION, MEMO_KEY, getMemo());
                break;
        }
    }
    
    /**
     * This method append the specified file to the one of recent files.
     */
    public static void addRecentFile(String filePathname) {
        // A name that DialogUtils.isEmpty reports as empty leaves the list unchanged.
        if (DialogUtils.isEmpty(filePathname)) return;
        
        // If the name is already listed, it is first removed by shifting the later entries left by
        // one and lowering the count. For example, with [A,B,C], count 3 and a maximum of 9,
        // adding B gives [A,C,...] and a count of 2; then the shift and insert below give [B,A,C]
        // with a count of 3.
        for (int i=0; i<getRecentFileCount(); i++ ) {
            if (filePathname.compareTo(recentFiles[i]) == 0) {
                if (i + 1 < maxRecentFiles) {
                    for (int j=i; j<maxRecentFiles - 1; j++ ) {
                        recentFiles[j] = recentFiles[j + 1];
                    }
                }
                setRecentFileCount(getRecentFileCount() - 1);
                recentFiles[maxRecentFiles - 1] = "";
                break;
            }
        }
        // System.arraycopy copies overlapping ranges as if through a temporary array, so this
        // moves the entries right by one; the entry at index maxRecentFiles - 1 is lost.
        System.arraycopy(recentFiles, 0, recentFiles, 1, maxRecentFiles - 1);
        recentFiles[0] = filePathname;
        // The count grows by one but never goes above maxRecentFiles.
        if (getRecentFileCount() < maxRecentFiles) {
            setRecentFileCount(getRecentFileCount() + 1);
        }
    }
    
    /**
     * This method append the specified function to the one of recently used function.
     */
    public static void addRecentFunction(String functionName) {
        // Copies the old order, because recentFunctions is overwritten while it is rebuilt; equals
        // is called on every slot, so it relies on non-null slots as load leaves them.
        String[] strList = new String[MAX_FUNCTION_NAMES]; 
        System.arraycopy(recentFunctions, 0, strList, 0, MAX_FUNCTION_NAMES);
        int i = 0;
        for (; i < strList.length; i++) {
            if (strList[i].equals(functionName) == true) break;
        }
        // A name already listed moves to the front and the others keep their order. For example,
        // adding IF to [SUM,AVERAGE,IF,...] gives [IF,SUM,AVERAGE,HYPERLINK,...].
        if (i < strList.length) {
            int k = 0;
            recentFunctions[k++] = strList[i];
            for (int j = 0; j < strList.length; j++) {
                if (j != i) recentFunctions[k++] = strList[j];
            }
        } else {
            // A new name goes in front and the first nine old names follow it, so the tenth is
            // dropped; for example, adding ROUND to the defaults drops STDEV.
            recentFunctions[0] = functionName;
            System.arraycopy(strList, 0, recentFunctions, 1, 9);
        }
    }

    
    /**
     * Loads the profile and stores the setting values which are read from the file.
     */
    public static void load() {
        // The reference is replaced on each call, so a reload after a profile change reads the new
        // profile.
        prefs = CalcSettingsManager.getProfile();
        // When there is no profile, every field keeps its current or initial value.
        if (prefs == null) return;  // no profile has been set up
        syncRecentFiles(LOAD_ACTION);
        syncOptionTab(LOAD_ACTION);
        syncToolBars(LOAD_ACTION);
        syncFrameInfo(LOAD_ACTION);
        syncCustomList(LOAD_ACTION);
        syncRecentFunctions(LOAD_ACTION);
    }
    
    /**
     * Saves the current setting values to the profile.
     */
    static void save() {
        syncRecentFiles(SAVE_ACTION);
        syncOptionTab(SAVE_ACTION);
        syncToolBars(SAVE_ACTION);
        syncFrameInfo(SAVE_ACTION);
        syncCustomList(SAVE_ACTION);
        syncRecentFunctions(SAVE_ACTION);
        // Flushes once, after every section has been written.
        prefs.flush();    // Flushes the profile.
    }

    
    /**
     * Checks the calc's full-screen state.
     */
    public static boolean isFullScreen() {
        // Reports fullScreenFrame, which is separate from fullScreenMode; only fullScreenMode is
        // written to the profile.
        return isFullScreenFrame();
    }
    
    /**
     * Sets the full-screen state.
     */
    public static void setFullScreen(boolean fullscreen){
        setFullScreenFrame(fullscreen);
    }
    
    /**
     * Returns Auto-save Regular state
     */
    public static final boolean isRegularAutoSaveEnabled(){
        return isRegularAutoSave();
    }

    /**
     * Returns Auto Recover enabled state
     */
    public static final boolean isAutoRecoverEnabled(){
        return isEnableAutoRecover();
    }

    
    public static void setStatusBarPopupId(int value){
        statusBarPopupId = value;
    }
    
    public static int getStatusBarPopupId(){
        return statusBarPopupId;
    }
    
    public static void setFrameX(int value) {
        CalcPreferences.frameX = value;
    }
    
    public static int getFrameX() {
        return frameX;
    }
    
    public static void setFrameY(int value) {
        CalcPreferences.frameY = value;
    }
    
    public static int getFrameY() {
        return frameY;
    }
    
    public static void setFrameWidth(int value) {
        CalcPreferences.frameWidth = value;
    }
    
    public static int getFrameWidth() {
        return frameWidth;
    }
    
    public static void setFrameHeight(int value) {
        CalcPreferences.frameHeight = value;
    }
    
    public static int getFrameHeight() {
        return frameHeight;
    }
    
    public static Rectangle getScreenBounds() {
        return screenBounds;
    }
    
    public static void setStandardToolBar(boolean value) {
        CalcPreferences.standardToolBar = value;
    }
    
    public static boolean isStandardToolBar() {
        return standardToolBar;
    }
    
    public static void setFormattingToolBar(boolean value) {
        CalcPreferences.formattingToolBar = value;
    }
    
    public static boolean isFormattingToolBar() {
        return formattingToolBar;
    }
    
    public static void setFormulaToolBar(boolean value) {
        CalcPreferences.formulaToolBar = value;
    }
    
    public static boolean isFormulaToolBar() {
        return formulaToolBar;
    }
    
    public static void setDrawingToolBar(boolean value) {
        CalcPreferences.drawingToolBar = value;
    }
    
    public static boolean isDrawingToolBar() {
        return drawingToolBar;
    }
    
    public static void setStatusBarToolBar(boolean value) {
        CalcPreferences.statusBarToolBar = value;
    }
    
    public static boolean isStatusBarToolBar() {
        return statusBarToolBar;
    }
    
    public static void setFullScreenMode(boolean value) {
        CalcPreferences.fullScreenMode = value;
    }
    
    public static boolean isFullScreenMode() {
        return fullScreenMode;
    }
    
    public static void setMaximized(boolean value) {
        CalcPreferences.maximized = value;
    }
    
    public static boolean isMaximized() {
        return maximized;
    }
    
    public static void setFullScreenFrame(boolean value) {
        CalcPreferences.fullScreenFrame = value;
    }
    
    public static boolean isFullScreenFrame() {
        return fullScreenFrame;
    }
    
    public static void setUseRegularAutoSave(boolean value) {
        CalcPreferences.useRegularAutoSave = value;
    }
    
    public static boolean isRegularAutoSave() {
        return useRegularAutoSave;
    }
    
    /**
     * Returns the value that was just assigned.
     */
    public static boolean setEnableAutoRecover(boolean value) {
        return CalcPreferences.enableAutoRecover = value;
    }
    
    public static boolean isEnableAutoRecover() {
        return enableAutoRecover;
    }
    
    public static void setSheetsInNewBook(int value) {
        CalcPreferences.sheetsInNewBook = value;
    }
    
    public static int getSheetsInNewBook() {
        return sheetsInNewBook;
    }
    
    /**
     * The value is not checked against maxRecentFiles or the array length; addRecentFile keeps it
     * in range itself.
     */
    public static void setRecentFileCount(int value) {
        CalcPreferences.recentFileCount = value;
    }
    
    public static int getRecentFileCount() {
        return recentFileCount;
    }
    
    public static void setMaxRecentFiles(int value) {
        CalcPreferences.maxRecentFiles = value;
    }
    
    public static int getMaxRecentFiles() {
        return maxRecentFiles;
    }
    
    public static void setAutoSaveInterval(int value) {
        // The value is stored as given; load uses 10 when the profile has none.
        CalcPreferences.autoSaveInterval = value;
    }
    
    public static int getAutoSaveInterval() {
        return autoSaveInterval;
    }
    
    public static void setMemo(byte value) {
        memo = value;
    }
    
    public static byte getMemo() {
        return memo;
    }
    
    public static void setDefaultFileLocation(String value) {
        defaultFileLocation = value;
    }
    
    public static String getDefaultFileLocation() {
        return defaultFileLocation;
    }

    public static boolean isStatusBarInFull() {
        return statusBarInFull;
    }
    
    public static void setStatusBarInFull(boolean value) {
        statusBarInFull = value;
    }
    
    public static boolean isDrawingInFull() {
        return drawingInFull;
    }
    
    public static void setDrawingInFull(boolean value) {
        drawingInFull = value;
    }

    public static boolean isFormattingInFull() {
        return formattingInFull;
    }
    
    public static void setFormattingInFull(boolean value) {
        formattingInFull = value;
    }
    
    public static boolean isFormulaInFull() {
        return formulaInFull;
    }
    
    public static void setFormulaInFull(boolean value) {
        formulaInFull = value;
    }
    
    public static boolean isStandardInFull() {
        return standardInFull;
    }
    
    public static void setStandardInFull(boolean value) {
        standardInFull = value;
    }
}
