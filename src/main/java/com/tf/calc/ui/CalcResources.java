/*
 * Holds the calc module's images, icons and custom cursors in static fields. The static
 * initializer loads the formula bar button icons and the border type icons as soon as the class is
 * initialized. The cursors and the remaining images are built on their first request and then
 * returned from their cached fields. Every resource is found by a path relative to an anchor
 * class. loadClass resolves that class by name, and it is cached in one of three class fields.
 */
package com.tf.calc.ui;

import com.tf.calcview.ui.ViewResources;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.Icon;

import com.tf.common.swing.IconLoader;
import com.tf.common.util.DialogUtils;

/**
 * All members are static, so callers use the class directly and never hold an instance.
 */
public class CalcResources extends ViewResources {
    private static Image xlsIcon;
    
	private static Image calcIcon;

	private static Image sheetDnDCopyImage;

	private static Image sheetDnDMoveImage;

	private static Image sheetDnDInvalidImage;

	/**
	 * These slots stay null until loadBorderTypeIcons fills them in order, one icon file per slot.
	 */
	public static Icon[] borderTypeIcons = new Icon[12];

	public static Icon[] formulaCancelIcons;

	public static Icon[] formulaEnterIcons;
	
	public static Icon[] functionWizardIcons;

	/**
	 * Anchor classes for resource lookups, each resolved by name on first need and then reused:
	 * cachedCalcClass serves the static initializer, cachedUiClass the cursors and cachedViewClass
	 * the images.
	 */
	private static Class cachedCalcClass;
    private static Class cachedUiClass;
	private static Class cachedViewClass;

	/**
	 * load toolbar and border type icons
	 */
	static {
	    Class clazz;
	    // The anchor class is resolved before any icon is loaded, because every loader below takes
	    // it as the base for its relative path.
	    if (cachedCalcClass == null) {
	        cachedCalcClass = clazz = loadClass("com.tf.calc.Calc");
	    } else {
	        clazz = cachedCalcClass;
	    }
		final String cancelPath = "com/tf/calc/images/calc_FormulaCancelbtn_16.gif";
		final String enterPath = "com/tf/calc/images/calc_FormulaEnterbtn_16.gif";
		final String functionPath = "com/tf/calc/images/calc_FunctionWizard_16.gif";
		// All three formula bar icon sets are requested at the same 16 pixel size.
		int toolbarIconSize = 16;

		formulaCancelIcons = IconLoader.loadIcons(cancelPath, toolbarIconSize, clazz);
		formulaEnterIcons = IconLoader.loadIcons(enterPath, toolbarIconSize, clazz);
		functionWizardIcons = IconLoader.loadIcons(functionPath, toolbarIconSize, clazz);
		
		// Border icons are loaded eagerly here with the same anchor class, so borderTypeIcons is
		// filled before any caller can read it.
		loadBorderTypeIcons(clazz);
	}

	/**
	 * Private so that nothing outside the class can create an instance.
	 */
	private CalcResources() {
		super();
	}

	private static void loadBorderTypeIcons(Class clazz) {
	    // Loads only while the array exists and its first slot is still empty, so a second call
	    // does nothing once the first icon is in place.
	    if (borderTypeIcons != null && borderTypeIcons[0] == null) {
    		final String path = "com/tf/calc/images/calc_BorderType";
    		StringBuffer stringBuffer = new StringBuffer();
    		for (int i = 0; i < borderTypeIcons.length; i++) {
    			// The buffer is reset to the base path on each pass before the number is appended,
    			// e.g. i = 0 gives calc_BorderType1.png and i = 11 gives calc_BorderType12.png.
    			stringBuffer.replace(0, stringBuffer.length(), path);

    			stringBuffer.append(i + 1);
    			stringBuffer.append(".png");
    			borderTypeIcons[i] = IconLoader.loadIcon(stringBuffer.toString(), clazz);
    		}
	    }
	}

    /**
     * Each cursor getter below builds its cursor on the first call from a GIF found relative to
     * this class, and returns the same cached Cursor on later calls.
     */
    private static Cursor unhideColumnCursor = null;
    
    public static Cursor getUnhideColumnCursor() {
        if (unhideColumnCursor == null) {
            final String path = "com/tf/calc/images/calc_unhide_c.gif";
            Class clazz = cachedUiClass == null ? (cachedUiClass = loadClass("com.tf.calc.ui.CalcResources")) : cachedUiClass;
            Image image = DialogUtils.loadImage(clazz, path);
            Toolkit tk = Toolkit.getDefaultToolkit();
            // The column cursors put the hotspot at (10, 7), while the row cursors below use (7,
            // 10).
            unhideColumnCursor = tk.createCustomCursor(image, new Point(10, 7), "UnhideColCursor");
        }
        return unhideColumnCursor;
    }
    
    private static Cursor deleteColumnCursor = null;
    
    public static Cursor getDeleteColumnCursor() {
        if (deleteColumnCursor == null) {
            final String path = "com/tf/calc/images/calc_delete_c.gif";
            Class clazz = cachedUiClass == null ? (cachedUiClass = loadClass("com.tf.calc.ui.CalcResources")) : cachedUiClass;
            Image image = DialogUtils.loadImage(clazz, path);
            Toolkit tk = Toolkit.getDefaultToolkit();
            deleteColumnCursor = tk.createCustomCursor(image, new Point(10, 7), "DeleteColCursor");
        }
        return deleteColumnCursor;
    }
    
    private static Cursor deleteRowCursor = null;
    
    public static Cursor getDeleteRowCursor() {
        if (deleteRowCursor == null) {
            final String path = "com/tf/calc/images/calc_delete_r.gif";
            Class clazz = cachedUiClass == null ? (cachedUiClass = loadClass("com.tf.calc.ui.CalcResources")) : cachedUiClass;
            Image image = DialogUtils.loadImage(clazz, path);
            Toolkit tk = Toolkit.getDefaultToolkit();
            // The row cursor swaps the hotspot coordinates of the column cursors.
            deleteRowCursor = tk.createCustomCursor(image, new Point(7, 10), "DeleteRowCursor");
        }
        return deleteRowCursor;
    }
    
    private static Cursor resizeColumnCursor = null;
    
    public static Cursor getResizeColumnCursor() {
        if (resizeColumnCursor == null) {
            final String path = "com/tf/calc/images/calc_resize_c.gif";
            Class clazz = cachedUiClass == null ? (cachedUiClass = loadClass("com.tf.calc.ui.CalcResources")) : cachedUiClass;
            Image image = DialogUtils.loadImage(clazz, path);
            Toolkit tk = Toolkit.getDefaultToolkit();
            resizeColumnCursor = tk.createCustomCursor(image, new Point(10, 7), "ResizeColCursor");
        }
        return resizeColumnCursor;
    }
    
    private static Cursor resizeRowCursor = null;
    
    public static Cursor getResizeRowCursor() {
        if (resizeRowCursor == null) {
            final String path = "com/tf/calc/images/calc_resize_r.gif";
            Class clazz = cachedUiClass == null ? (cachedUiClass = loadClass("com.tf.calc.ui.CalcResources")) : cachedUiClass;
            Image image = DialogUtils.loadImage(clazz, path);
            Toolkit tk = Toolkit.getDefaultToolkit();
            resizeRowCursor = tk.createCustomCursor(image, new Point(7, 10), "ResizeRowCursor");
        }
        return resizeRowCursor;
    }
    
    private static Cursor unhideRowCursor = null;
    
    public static Cursor getUnhideRowCursor() {
        if (unhideRowCursor == null) {
            final String path = "com/tf/calc/images/calc_unhide_r.gif";
            Class clazz = cachedUiClass == null ? (cachedUiClass = loadClass("com.tf.calc.ui.CalcResources")) : cachedUiClass;
            Image image = DialogUtils.loadImage(clazz, path);
            Toolkit tk = Toolkit.getDefaultToolkit();
            unhideRowCursor = tk.createCustomCursor(image, new Point(7, 10), "UnhideRowCursor");
        }
        return unhideRowCursor;
    }
	
	/**
	 * The image getters below load through the inherited loadImage, using ViewResources as the
	 * anchor class, and keep the result so that the file is read only once.
	 */
	public static Image getCalcIcon(){
        if (calcIcon == null) {
            final String path = "com/tf/calc/images/calc_CalcIcon.gif"; 
            calcIcon = loadImage(path,
                    cachedViewClass == null ? (cachedViewClass = loadClass("com.tf.calcview.ui.ViewResources")) : cachedViewClass);
        }
        return calcIcon;
    }
    
    public static Image getXlsIcon(){
        if (xlsIcon == null) {
            final String path = "com/tf/calc/images/calc_xls_icon.png"; 
            xlsIcon = loadImage(path,
                    cachedViewClass == null ? (cachedViewClass = loadClass("com.tf.calcview.ui.ViewResources")) : cachedViewClass);
        }
        return xlsIcon;
    }

    public static Image getSheetDnDCopyImage() {
		if (sheetDnDCopyImage == null) {
			final String path = "com/tf/calc/images/calc_SheetDnDCopyCursor.gif";
			sheetDnDCopyImage = loadImage(path, cachedViewClass == null ? (cachedViewClass = loadClass("com.tf.calcview.ui.ViewResources")) : cachedViewClass);
		}
		return sheetDnDCopyImage;
	}

	public static Image getSheetDnDMoveImage() {
		if (sheetDnDMoveImage == null) {
			final String path = "com/tf/calc/images/calc_SheetDnDMoveCursor.gif";
			sheetDnDMoveImage = loadImage(path, cachedViewClass == null ? (cachedViewClass = loadClass("com.tf.calcview.ui.ViewResources")) : cachedViewClass);
		}
		return sheetDnDMoveImage;
	}

	public static Image getSheetDnDInvalidImage() {
		if (sheetDnDInvalidImage == null) {
			final String path = "com/tf/calc/images/calc_SheetDnDInvalidCursor.gif";
			sheetDnDInvalidImage = loadImage(path, cachedViewClass == null ? (cachedViewClass = loadClass("com.tf.calcview.ui.ViewResources")) : cachedViewClass);
		}
		return sheetDnDInvalidImage;
	}

	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers
	 * need no try block; if this happens during the static initializer, initialization of
	 * CalcResources fails.
	 */
	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
	}
	
}
