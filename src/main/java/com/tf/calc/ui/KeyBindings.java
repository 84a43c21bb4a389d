/*
 * Builds the table of keyboard shortcuts as a map from KeyStroke to action command name, picking a
 * Meta-key set or a Control-key set by the current look and feel. Each call builds a new map, so a
 * caller can change its map without affecting later calls. Both sets name the same actions, except
 * that the Meta set has no InsertCellAction entry.
 */
package com.tf.calc.ui;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class KeyBindings {
    
    /**
     * Only static use; the private constructor keeps the class from being instantiated.
     */
    private KeyBindings() {}

    public static Map getKeyBindings() {
        String currentLF = UIManager.getLookAndFeel().getID();
        
        Map m = null;
        
        // Only the look and feel whose ID is exactly "Aqua" gets the Meta-key set; any other ID
        // falls to the default set.
        if (currentLF.equals("Aqua")) {
        	m = macKeyBindings();
        } else {
        	m = defaultKeyBindings();
        }
        
        return m;
    }
    
    /** 
     * Creates the mapping of key strokes to action commands. 
     */
    private static Map defaultKeyBindings() {
        // KeyStroke keys compare by key code and modifiers, so putting the same stroke twice would
        // keep only the later action.
        Map map = new HashMap();
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK), "NewAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK), "OpenAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK), "SaveAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), "PrintAction");
        // Exit is the only Alt binding in this set.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_DOWN_MASK), "ExitAction");
        
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK), "FindAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), "CopyAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK), "CutAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK), "PasteAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "UndoAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "RedoAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK), "ReplaceAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK), "GoToAction");

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_DOWN_MASK), "InsertWorkSheetAction");
        // Insert cell needs both Control and Shift on the equals key.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "InsertCellAction");

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.CTRL_DOWN_MASK), "FormatCellsAction");

        // A modifier value of 0 binds the bare function key, as for F7, F1 and F9 here.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "SpellingAction");

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "HelpAction");
        
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK), "BoldAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK), "ItalicAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK), "UnderlineAction");

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), "CalculationNowAction");
        
        return map;
    }

    private static Map macKeyBindings() {
        // Every Control binding of the default set becomes a Meta binding here, and Alt+F4 and
        // Shift+F11 also move to Meta.
        Map map = new HashMap();
        
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.META_DOWN_MASK), "NewAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.META_DOWN_MASK), "OpenAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.META_DOWN_MASK), "SaveAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.META_DOWN_MASK), "PrintAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.META_DOWN_MASK), "ExitAction");
        
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.META_DOWN_MASK), "FindAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK), "CopyAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK), "CutAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK), "PasteAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.META_DOWN_MASK), "UndoAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.META_DOWN_MASK), "RedoAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.META_DOWN_MASK), "ReplaceAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.META_DOWN_MASK), "GoToAction");

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.META_DOWN_MASK), "InsertWorkSheetAction");

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.META_DOWN_MASK), "FormatCellsAction");

        // Spelling and help keep their bare function keys in this set.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "SpellingAction");

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "HelpAction");
        
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.META_DOWN_MASK), "BoldAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.META_DOWN_MASK), "ItalicAction");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.META_DOWN_MASK), "UnderlineAction");

        // Recalculation moves from bare F9 to Meta with the equals key, the key the default set
        // uses, with Control and Shift, for insert cell.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.META_DOWN_MASK), "CalculationNowAction");
        return map;
    }
}
