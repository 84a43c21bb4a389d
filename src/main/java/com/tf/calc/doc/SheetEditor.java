/*
 * Extends FormulaOwner with operations to clone and clear an editor, insert or remove space at a
 * position, and put, replace or add range entries.
 */
package com.tf.calc.doc;

import com.tf.ccdoc.CcDocumentRowRange;

public interface SheetEditor extends FormulaOwner {
    public Object clone();
    public void clear();
    public void insertSpace(int position, int amount);
    public void putEntry(int position, CcDocumentRowRange r, int amount, boolean create);
    public void removeSpace(int position, int amount);
    public void replaceEntry(int position, CcDocumentRowRange src, int amount, CcDocumentRowRange dest);
    public void addEntry(int position, CcDocumentRowRange range);
}
