/*
 * Option map for paste operations that stores boolean flags under string keys. Each getter reads
 * its key and falls back to false when nothing was put.
 */
package com.tf.calc.edit;

public class PasteSpecialOptions extends com.tf.calcedit.edit.EditOptions{

    public static final String PASTE_SPECIAL = "pasteSpecial";
    public static final String LIMIT_RANGES = "limitRanges";
    public static final String EXCEPT_SHAPES = "exceptShapes";
    public static final String ONLY_PASTE_FORMULA = "onlyPasteFormula";
    public static final String MERGE_PASTE = "mergePaste";
    /**
     * 기본생성자
     */
    public PasteSpecialOptions(){
        super();
    }
    
    public PasteSpecialOptions(boolean isShowDialog){
        super(isShowDialog);
    }
    
    public void setOnlyPasteFormula(boolean only){
        put(ONLY_PASTE_FORMULA, new Boolean(only));
    }
    
    public boolean getOnlyPasteFormula(){
        // A missing key gives false; a value under this key that is not a Boolean would fail the
        // cast.
        Boolean onlyPasteFormula = (Boolean)get(ONLY_PASTE_FORMULA);
        return (onlyPasteFormula != null) ? onlyPasteFormula.booleanValue()  : false;
    }
  
    public void setMergePaste(boolean only){
        put(MERGE_PASTE, new Boolean(only));
    }

    public boolean getMergePaste(){
        Boolean mergePaste = (Boolean)get(MERGE_PASTE);
        return (mergePaste != null) ? mergePaste.booleanValue()  : false;
    }
}
