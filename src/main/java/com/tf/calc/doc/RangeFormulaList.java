package com.tf.calc.doc;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;

import java.util.ArrayList;

/**
 * An ordered list of RangeFormula. Lookups by cell scan from the end, so a later entry wins over
 * an earlier one that covers the same cell.
 */
public class RangeFormulaList implements Cloneable {
    private ArrayList items;
    
    public RangeFormulaList() {
        items = new ArrayList();
    }
    
    private RangeFormulaList(ArrayList in) {
        items = in;
    }
    
    public final void add(RangeFormula r) {
        items.add(r);
    }
    
    /**
     * A null list adds nothing. The entries are shared with newItems and are not cloned.
     */
    public final void addAll(RangeFormulaList newItems) {
        if (newItems == null)
            return;
        for (int i = 0; i < newItems.size(); i++)
            items.add(newItems.get(i));
    }
    
    public final int size() {
        return items.size();
    }
    
    public void removeAt(int pos) {
        items.remove(pos);
    }
    
    /**
     * A shallow copy: the new list holds the same RangeFormula objects as this one.
     */
    public Object clone() {
        return new RangeFormulaList((ArrayList) items.clone());
    }
    
    /**
     * A deeper copy. The list is copied and each of its RangeFormulas is
     * cloned, so none are shared with this list.
     */
    public RangeFormulaList deepCopy() {
        ArrayList toCopy = new ArrayList();
        
        if (items.size() > 0)
            for (int i = 0; i < items.size(); i++)
                toCopy.add(((RangeFormula) items.get(i)).clone());
        
        return new RangeFormulaList(toCopy);
    }
    
    public final RangeFormula get(int i) {
        return (RangeFormula) items.get(i);        
    }
    
    /**
     * Return the last RangeFormula, if any, whose range contains
     * this particular cell.
     */
    public final RangeFormula getAt(int row, int col) {
        int idx = indexAt(row, col);
        
        if (idx == -1)
            return null;
        else
            return (RangeFormula) items.get(idx);
    }
    
    /**
     * Scans backwards so that the last added range containing the cell wins. Returns -1 when no
     * range contains it.
     */
    public final int indexAt(int row, int col) {
        for (int i = items.size() - 1; i > -1; i--)
            if (((RangeFormula) items.get(i)).getRange().containsCell(row, col))
                return i;
        return -1;
    }
    
    /**
     * Product is those RangeFormulas including maxRange but excluding minRange
     * 
     * @param maxRange the internal maximum (e.g. that region for which RangeFormulas are returned)
     * @param minRange the excluded minimum (e.g. that region which should be excluded from being part of the return)
     * @return a RangeFormulaList
     */
    public final RangeFormulaList findIncludingExcept(CcDocumentRowRange maxRange, 
    		CcDocumentRowRange minRange) {
        
    	ArrayList sub = new ArrayList();
        
        // Returns null rather than an empty list when maxRange is null.
        if (maxRange == null)
            return null;
        
        int n = items.size();
        
        for (int i = 0; i < n; i++) {
            RangeFormula f = (RangeFormula) items.get(i);
            CcDocumentRowRange r = f.getRange();
            
            // Keeps a range when it overlaps maxRange and does not overlap minRange. A null
            // minRange excludes nothing.
            if (r.intersects(maxRange))
                if (minRange == null || !minRange.intersects(r))
                    sub.add(f);
        }
        return new RangeFormulaList(sub);
    }

    /**
     * Product is those RangeFormulas including maxRange
     * 
     * @param maxRange the internal maximum (e.g. that region for which RangeFormulas are returned)
     * @return a RangeFormulaList
     */
    public final RangeFormulaList findIncluding(CcDocumentRowRange maxRange) {
    	ArrayList sub = new ArrayList();
        
        if (maxRange == null)
            return null;
        
        int n = items.size();
        
        for (int i = 0; i < n; i++) {
            RangeFormula f = (RangeFormula) items.get(i);
            CcDocumentRowRange r = f.getRange();
            
            if (r.intersects(maxRange))
                sub.add(f);
        }
        return new RangeFormulaList(sub);
    }

    /**
     * Product is those RangeFormulas including any of the ranges in the list;
     * each RangeFormula is returned at most once. This list is not changed.
     * 
     * @param rl the ranges for which RangeFormulas are returned
     * @return a RangeFormulaList
     */
    public final RangeFormulaList takeIncluding(RangeList rl) {
    	// Matches are removed from a copy, so each formula is taken at most once even when several
    	// ranges in rl overlap it. This list itself is left unchanged.
    	ArrayList me = (ArrayList) items.clone();
    	ArrayList sub = new ArrayList();
        
        if (rl == null)
            return null;
        
        int an = rl.size();
        
        for (int j = 0; j < an; j++) {
        	CcDocumentRowRange r = rl.getRange(j);
            int n = me.size();
        
            // Walks backwards so that removing index i does not shift the entries still to be
            // visited.
            for (int i = n - 1; i >= 0; i--) {
                RangeFormula f = (RangeFormula) me.get(i);
                CcDocumentRowRange rr = f.getRange();
            
                if (rr.intersects(r)) {
                    sub.add(f);
                    me.remove(i);
                }
            }
        }
        return new RangeFormulaList(sub);
    }

    public final RangeFormulaList findWithin(CcDocumentRowRange maxRange) {
        return findWithinExcept(maxRange, null);
    }

    /**
     * Product is those RangeFormulas within maxRange and not within minRange
     * 
     * @param maxRange the external maximum (e.g. the product's maximum containment)
     * @param minRange an internal minimum (e.g. that which is the product's maximum exclusion)
     * @return a RangeFormulaList
     */
    public final RangeFormulaList findWithinExcept(CcDocumentRowRange maxRange, CcDocumentRowRange minRange) {
    	ArrayList sub = new ArrayList();
        
        if (maxRange == null)
            return null;
        
        int n = items.size();
        
        for (int i = 0; i < n; i++) {
            RangeFormula f = (RangeFormula) items.get(i);
            CcDocumentRowRange r = f.getRange();
            
            // Requires full containment, unlike the findIncluding methods, which accept any
            // overlap.
            if (maxRange.contains(r))
                if (minRange == null || !minRange.contains(r))
                    sub.add(f);
        }
        return new RangeFormulaList(sub);
    }

    /**
     * Take all RangeFormulas that are within the ranges in RangeList and return them
     * 
     * @param rl the ranges encompassing the RangeFormulas to take
     */
    public final RangeFormulaList takeWithin(RangeList rl) {
    	// As in takeIncluding, only the copy loses entries, so this list keeps all of them.
    	ArrayList clone = (ArrayList) items.clone();
    	ArrayList sub = new ArrayList();
        
        if (rl == null)
            return null;
        
        int an = rl.size();
        
        for (int j = 0; j < an; j++) {
        	CcDocumentRowRange r = rl.getRange(j);

            for (int i = clone.size() - 1; i >= 0; i--) {
                RangeFormula f = (RangeFormula) clone.get(i);
                CcDocumentRowRange r2 = f.getRange();
            
                if (r.contains(r2)) {
                    sub.add(f);
                    clone.remove(i);
                }
            }
        }
        return new RangeFormulaList(sub);
    }

    /**
     * Matches on range alone; formula bytes and flags are not compared. Each entry of other
     * removes at most one entry here. For example, two entries here with range A against one entry
     * in other with range A remove only one.
     */
    public final void removeAll(RangeFormulaList other) {
        if (other == null)
            return;
        
        try {
            // The matched entries are taken out of a copy, so the caller's list is left unchanged.
            other = (RangeFormulaList) other.clone();
        } catch (Exception e) {
            // nop
        }
        
        for (int i = this.size() - 1; i >= 0; i--) {
            RangeFormula mine = this.get(i);
            
            for (int j = 0, n = other.size(); j < n; j++) {
                RangeFormula f = other.get(j);
                
                if (mine.getRange().equals(f.getRange())) {
                    removeAt(i);
                    other.removeAt(j);
                    break;
                }
            }
        }
    }
    
    /**
     * Find the topmost RangeFormula, if any, represented by CalcCell
     * 
     * @param cell CalcCell, the CalcCell whose containing RangeFormula should be returned
     * @return RangeFormula
     */
    public final RangeFormula findAtCursor(CalcCell cell) {
        // Only a cell whose third type flag is 1 is looked up; for any other cell the result is
        // null. Note that includesCell takes the column first.
        int cursorType = cell.getTypeFlags()[2];
        
        if (cursorType == 1) {
            for (int i = items.size() - 1; i > -1; i--) {
                RangeFormula test = get(i);
                
                if (test.getRange().includesCell(
                    cell.getColumn(), cell.getRow()))
                {
                    return get(i);
                }
            }
        }
        
        return null;
    }
    
    /**
     * Uses RangeFormula.equals, so for flagged entries the flags must match too.
     */
    public final boolean contains(RangeFormula rf) {
        if (items.size() > 0)
            for (int i = 0; i < items.size(); i++)
                if (((RangeFormula) items.get(i)).equals(rf))
                    return true;
        
        return false;
    }
}
