/*
 * Embeds a chart in the spreadsheet view and keeps the formula byte records of each series (Y
 * values, X values, name and bubble sizes) in step with sheet edits. The sheet callbacks
 * insertSpace, putEntry, removeSpace, replaceEntry and addEntry each walk every series and pass
 * each non-null formula array to FormulaShifter. Each then rebuilds the chart data from the
 * document and repaints. The getters parse the same byte records into marked CellRange objects, in
 * the order Y, name, X, bubble. While the chart is selected, mouse drags and releases are moved
 * into grid coordinates and passed on to the book view's mouse handler.
 */
package com.tf.calc.chart;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.doc.SheetEditor;
import com.tf.calc.formula.FormulaShifter;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.SheetStructureListener;
import com.tf.chart.control.ChartCommandRegistry;
import com.tf.chartview.view2.ChartViewPane;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.KeyStroke;

/**
 * The chart view of Calc.
 * This class represents the chart view, which has the calc formula.
 */
public class SeriesFormulaChart extends com.tf.chart.ChartPanel
        implements com.tf.chart.action.ChartActionTarget, SheetEditor, SheetStructureListener {
    
    /**
     * Keystroke for the Delete key with no modifier keys held.
     */
    public static final KeyStroke DELETE_KEY = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0);

    static {
        // Runs once, when the class is first initialized, so every command key is registered in
        // ChartCommandRegistry before the first instance is constructed.
        registerDataSeriesActions();
    }

    public SeriesFormulaChart(){
        super();
    }
    
    public SeriesFormulaChart(com.tf.chartview.model.doc.ChartDocument chartDoc, ActiveSheet sheet) {
        // The sheet given here is what getSheet() later returns, and it supplies the spreadsheet
        // document and sheet index that every formula shift and parse uses.
        super(chartDoc, sheet);
    }

    protected com.tf.chart.action.ChartActionSupport createAction() {
        // Each chart gets its own ChartToolbarActions bound to this panel.
        return new ChartToolbarActions(this);
    }

    
    /* (non-Javadoc)
     * @see java.awt.Component#addNotify()
     */
    public void addNotify() {    	
        // The superclass call comes first, as AWT requires of addNotify overrides, so the
        // component is displayable before the document listener and the main view are set up.
        super.addNotify();
        attachDocListener(this);
        initMainBean();
    }

    
    /* (non-Javadoc)
     * @see java.awt.Component#removeNotify()
     */
    public void removeNotify() {        
        // Undoes addNotify: the superclass teardown runs, then the listener is detached and the
        // main view is released.
        super.removeNotify();
        detachDocListener(this);
        releaseMainBean();
    }   
    
    private void initMainBean() {
        // The cast throws ClassCastException if the current registry's main bean is not a
        // CalcDocumentView.
        CalcDocumentView view = (CalcDocumentView)CalcViewRegistry.getCurrent().getMainBean();
    }
    
    private void releaseMainBean(){
        CalcDocumentView view = (CalcDocumentView)CalcViewRegistry.getCurrent().getMainBean();
    }
    
    
    // Intentionally empty.
     private void attachDocListener(CellRange cell) {
     }
     
     /**
      * Resets each series' value count and category count to the number of values getSeriesValues
      * reports for it, or 0 when that is null. For example, a series with 5 values gets 5 for both
      * counts. The counts are cast to short, so a length above 32767 wraps to a negative count. A
      * single rebuild and repaint follows the loop.
      */
     public void clear() {
        
        int seriesSize = getChartDocument().getSeriesCount();
        Double yValues[];
        
        for (int i = 0; i < seriesSize; i++) {
            com.tf.chartview.model.doc.ChartSeries series = getChartDocument().getSeries(i);
            yValues = getSeriesValues(i);
            
            series.getDataRecord().setValueCount((short)((yValues == null) ? 0 :  yValues.length));
            series.getDataRecord().setCategoryCount((short)((yValues == null) ? 0 :  yValues.length));
        }
        
        updateChart(getChartData());
        repaint();
    }
    
     /**
     * Shifts the formulas in the chart.
     * @param row int shift amount
     * @param col int if negative, shifts back, otherwise forward
     */
     public void insertSpace(int row, int col) {
        // The byte variables are named unlike the records they hold: lbytes holds the Y formula,
        // ybytes the X formula, xbytes the name formula and wbytes the bubble formula.
        int seriesSize = getChartDocument().getSeriesCount();
        byte[] xbytes = null;
        byte[] ybytes = null;
        byte[] zbytes = null;
        byte[] wbytes = null;
        byte[] lbytes = null;
        
        for (int i = 0; i < seriesSize; i++) {
            com.tf.chartview.model.doc.ChartSeries series = getChartDocument().getSeries(i);
            lbytes = series.getYFormulaRecord().getBytes();
            ybytes = series.getXFormulaRecord().getBytes();
            xbytes = series.getNameFormulaRecord().getBytes();
            wbytes = series.getBubbleFormulaRecord().getBytes();
            
            // A null array means the series has no formula of that kind, so it is skipped rather
            // than passed to the shifter.
            if (lbytes != null) {
                this.shiftFormulaBytes(lbytes, row, col);
            }
            if (ybytes != null) {
                this.shiftFormulaBytes(ybytes, row, col);
            }
            if (xbytes != null) {
                this.shiftFormulaBytes(xbytes, row, col);
            }
            if (wbytes != null) {
                this.shiftFormulaBytes(wbytes, row, col);
            }
        }
      
        // The chart data is rebuilt only once, after every series has been shifted, so the chart
        // is never drawn from a mix of shifted and unshifted formulas.
        updateChart(getChartData());
        repaint();
    }

    
    /**
     * colOffset only picks the direction, and rowOffset is the amount passed either way. A
     * negative colOffset calls deleteRows, and zero or a positive value calls insertRows. For
     * example, insertSpace(3, -1) calls deleteRows with 3, and insertSpace(3, 0) calls insertRows
     * with 3.
     */
    private void shiftFormulaBytes(byte[] data, int rowOffset, int colOffset) {
        if (colOffset < 0) {
            // deleteRows and insertRows receive the whole document along with the bytes.
            FormulaShifter.deleteRows(getSheet().getDocument(), data, rowOffset);
        }
        else {
            FormulaShifter.insertRows(getSheet().getDocument(), data, rowOffset);
        }
    }
 
    /**
     * The formula in the chart is modified using the information of insertion.
     * @param at int the location inserted space
     * @param range CcDocumentRowRange range of the inserted space
     * @param inc int increase
     * @param isRow boolean if it is true, a row is inserted.
     */
    public void putEntry(int at, CcDocumentRowRange range, int inc, boolean isRow) {

        // Same four-record walk as insertSpace. Here each formula goes to shiftRangeRefs together
        // with this chart's sheet index, the insertion point, the inserted range, the increment
        // and the row/column flag.
        int seriesSize = getChartDocument().getSeriesCount();
        byte[] xbytes = null;
        byte[] ybytes = null;
        byte[] zbytes = null;
        byte[] wbytes = null;
        byte[] lbytes = null;
        
        for (int i = 0; i < seriesSize; i++) {
            com.tf.chartview.model.doc.ChartSeries series = getChartDocument().getSeries(i);
            lbytes = series.getYFormulaRecord().getBytes();
            ybytes = series.getXFormulaRecord().getBytes();
            xbytes = series.getNameFormulaRecord().getBytes();
            wbytes = series.getBubbleFormulaRecord().getBytes();
            
            if (lbytes != null) {
                FormulaShifter.shiftRangeRefs(getSheet().getDocument(), lbytes, 
                            getSheet().getSheetIndex(), 
                            at, range, inc, isRow);
            }
            if (ybytes != null) {
                FormulaShifter.shiftRangeRefs(getSheet().getDocument(), ybytes, 
                        getSheet().getSheetIndex(), 
                        at, range, inc, isRow);
            }
            if (xbytes != null) {
                FormulaShifter.shiftRangeRefs(getSheet().getDocument(), xbytes, 
                        getSheet().getSheetIndex(), 
                        at, range, inc, isRow);
            }
            if (wbytes != null) {
                FormulaShifter.shiftRangeRefs(getSheet().getDocument(), wbytes, 
                        getSheet().getSheetIndex(), 
                        at, range, inc, isRow);
            }
        }
        
        updateChart(getChartData());
        repaint();
    }
  
       
    
    /**
     * The formulas in the chart are modified for the removed space.
     * @param at int location of the space to be removed.
     * @param len int length of the space to be removed.
     */
    public void removeSpace(int at, int len) {
        // Each non-null formula of each series is passed to moveRows with the start position and
        // length of the removed space, then the chart is rebuilt once.
        int seriesSize = getChartDocument().getSeriesCount();
        byte[] xbytes = null;
        byte[] ybytes = null;
        byte[] zbytes = null;
        byte[] wbytes = null;
        byte[] lbytes = null;
        
        for (int i = 0; i < seriesSize; i++) {
            com.tf.chartview.model.doc.ChartSeries series = getChartDocument().getSeries(i);
            lbytes = series.getYFormulaRecord().getBytes();
            ybytes = series.getXFormulaRecord().getBytes();
            xbytes = series.getNameFormulaRecord().getBytes();
            wbytes = series.getBubbleFormulaRecord().getBytes();
            
            if (lbytes != null) {
                FormulaShifter.moveRows(getSheet().getDocument(), lbytes, at, len);
            }
            if (ybytes != null) {
                FormulaShifter.moveRows(getSheet().getDocument(), ybytes, at, len);
            }
            if (xbytes != null) {
                FormulaShifter.moveRows(getSheet().getDocument(), xbytes, at, len);
            }
            if (wbytes != null) {
                FormulaShifter.moveRows(getSheet().getDocument(), wbytes, at, len);
            }
        }
        
        updateChart(getChartData());
        repaint();
    }
    
     /**
     * The formula in the chart is replaced using the information of old location and new location.
     * @param old int old location
     * @param oldExt CcDocumentRowRange old range
     * @param isAcross int area information
     * @param newCell CcDocumentRowRange new range
     */
    public void replaceEntry(int old, CcDocumentRowRange oldExt, int isAcross,
                                                                    CcDocumentRowRange newCell) {
        
        // This is the only handler that stores the shifter's result back into the record. For
        // every non-null formula of each series it calls setBytes and then setLength.
        int seriesSize = getChartDocument().getSeriesCount();
        byte[] xbytes = null;
        byte[] ybytes = null;
        byte[] zbytes = null;
        byte[] wbytes = null;
        byte[] lbytes = null;
        
        for (int i = 0; i < seriesSize; i++) {
            com.tf.chartview.model.doc.ChartSeries series = getChartDocument().getSeries(i);
            lbytes = series.getYFormulaRecord().getBytes();
            ybytes = series.getXFormulaRecord().getBytes();
            xbytes = series.getNameFormulaRecord().getBytes();
            wbytes = series.getBubbleFormulaRecord().getBytes();
            
            if (lbytes != null) {
                // adjustFormulaForRange returns the array that is stored. The record length is then
                // set from that new array, because it can differ in size from the old one.
                series.getYFormulaRecord().setBytes(FormulaShifter.adjustFormulaForRange(getSheet().getDocument(), lbytes, 
                                getSheet().getSheetIndex(), 
                                old, oldExt, isAcross, newCell));
                // setBytes must run before this line, because the length is read from the newly
                // stored array. The cast to short wraps for arrays longer than 32767 bytes.
                series.getYFormulaRecord().setLength((short)series.getYFormulaRecord().getBytes().length);
            }
            if (ybytes != null) {
                series.getXFormulaRecord().setBytes(FormulaShifter.adjustFormulaForRange(getSheet().getDocument(), ybytes, 
                                    getSheet().getSheetIndex(), 
                                    old, oldExt, isAcross, newCell));
                series.getXFormulaRecord().setLength((short)series.getXFormulaRecord().getBytes().length);
            }
            if (xbytes != null) {
                series.getNameFormulaRecord().setBytes(FormulaShifter.adjustFormulaForRange(getSheet().getDocument(), xbytes, 
                        getSheet().getSheetIndex(), 
                        old, oldExt, isAcross, newCell));
                series.getNameFormulaRecord().setLength((short)series.getNameFormulaRecord().getBytes().length);
            }
            if (wbytes != null) {
                series.getBubbleFormulaRecord().setBytes(FormulaShifter.adjustFormulaForRange(getSheet().getDocument(), wbytes, 
                        getSheet().getSheetIndex(), 
                        old, oldExt, isAcross, newCell));
                series.getBubbleFormulaRecord().setLength((short)series.getBubbleFormulaRecord().getBytes().length);
            }
        }
                
        updateChart(getChartData());
        repaint();
    }
   
   
    /**
     * The formulas in the chart are modified using the given location and range.
     * @param removed int location
     * @param range CcDocumentRowRange range
     */
    public void addEntry(int removed, CcDocumentRowRange range) {
        // Each non-null formula of each series is passed to restrictRefsToRange with the location
        // and range given by the caller, then the chart is rebuilt once.
        int seriesSize = getChartDocument().getSeriesCount();
        byte[] xbytes = null;
        byte[] ybytes = null;
        byte[] zbytes = null;
        byte[] wbytes = null;
        byte[] lbytes = null;
        
        for (int i = 0; i < seriesSize; i++) {
            com.tf.chartview.model.doc.ChartSeries series = getChartDocument().getSeries(i);
            lbytes = series.getYFormulaRecord().getBytes();
            ybytes = series.getXFormulaRecord().getBytes();
            xbytes = series.getNameFormulaRecord().getBytes();
            wbytes = series.getBubbleFormulaRecord().getBytes();
            
            if (lbytes != null) {
                FormulaShifter.restrictRefsToRange(getSheet().getDocument(), lbytes, removed, range);
            }
            if (ybytes != null) {
                FormulaShifter.restrictRefsToRange(getSheet().getDocument(), ybytes, removed, range);
            }
            if (xbytes != null) {
                FormulaShifter.restrictRefsToRange(getSheet().getDocument(), xbytes, removed, range);
            }
            if (wbytes != null) {
                FormulaShifter.restrictRefsToRange(getSheet().getDocument(), wbytes, removed, range);
            }
        }
        
        updateChart(getChartData());
        repaint();
    }
    
    /**
     * Collect java primitive from name formula record.
     * @return byte name formula in primitive
     */
    private byte[][] collectNameFormulaBytes() {
        
        // Always returns a two-slot array. Slot 0 holds the name formula of the first series whose
        // bytes parse to a CellRange. Slot 1 ends up holding the bytes of the last later series
        // that parses, or null if that one equals the first. For example, with names parsing to
        // A1, B1, A1, slot 0 is A1, slot 1 becomes B1 and is then cleared by the third series.
        byte[][] names = new byte[2][];
        
        int seriesSize = getChartDocument().getSeriesCount();
        
        // With no series, both slots stay null, and getNameFormulas then returns null.
        if (seriesSize == 0) {
            return names;
        }
        
        byte[] ydata = null;
        CellRange first = null;
        byte[] data;
        
        for (int i = 0; i < seriesSize; i++) {
            
            com.tf.chartview.model.doc.ChartSeries series = getChartDocument().getSeries(i);
            data = series.getNameFormulaRecord().getBytes();
            
            if (data == null) {
                continue;
            }
            
            // If the first non-null name formula fails to parse, first stays null and the next
            // series is tried as the first instead.
            if (first == null) {
                first = CellRange.parse(this.getSheet().getDocument(), data);
                
                if (first != null) {
                    first.setMarked(true);
                    names[0] = data;
                }
            }
            else {
                CellRange next = CellRange.parse(this.getSheet().getDocument(), data);
                if (next == null) {
                    continue;
                }
                next.setMarked(true);
                names[1] = data;
                
                if (first != null && first.equals(next)) {
                    next = null;
                    names[1] = null;
                }
            }
        }
        
        return names;
    }
    
    
    /**
     * Returns Name formulas.
     * @return CellRange[] name formula in array.
     */
    public CellRange[] getNameFormulas() {
        // Parses the bytes again rather than reusing the ranges built during collection. It
        // returns null when neither slot parses, and otherwise an array of one or two ranges in
        // slot order.
        CellRange cf1 = null;
        CellRange cf2 = null;
        
        byte[][] data = this.collectNameFormulaBytes();
        
        if (data[0] != null) {
            cf1 = CellRange.parse(getSheet().getDocument(), data[0]);
        }
        
        if (data[1] != null) {
            cf2 = CellRange.parse(getSheet().getDocument(), data[1]);
        }
        
        CellRange[] output = null;
        
        if ((cf1 != null) && (cf2 != null)) {
            output = new CellRange[] { cf1, cf2 };
        }
        else if (cf1 != null) {
            output = new CellRange[] { cf1 };
        }
        else if (cf2 != null) {
            output = new CellRange[] { cf2 };
        }
        
        return output;
    }
    
    
    /**
     * Collect java primitive from Y formula record.
     * @return byte Y formula in primitive
     */
    private byte[][] collectYFormulaBytes() {

        // Has one slot per series, in series order, with null where a series has no Y formula.
        // With no series it returns an empty array, whereas the X and bubble collectors return
        // null.
        int seriesSize = getChartDocument().getSeriesCount();
        byte[][] result = new byte[seriesSize][];
        
        if (seriesSize == 0) {
            return result;
        }
        
        int index = 0;
        for (int i = 0; i < seriesSize; i++) {
            result[index++] = getChartDocument().getSeries(i).getYFormulaRecord().getBytes();
        }
        
        return result;
    }   
    
    
    /**
     * Returns Y formulas.
     * @return CellRange[] Y formula in array.
     */
    public CellRange[] getYFormulas() {
        
        // Returns null when there are no series or every Y formula is null. For example, three
        // series where the middle one has no Y formula give an array of two ranges.
        byte[][] data = collectYFormulaBytes();
        
        if (data == null || data.length == 0) {
            return null;
        }
        
        CellRange[] list = new CellRange[data.length];
        ArrayList cfs = new ArrayList();
        
        for (int i = 0; i < list.length; i++) {
            if (data[i] != null) {
                // A null returned by parse is still added, so the result can hold null elements;
                // the marking loop below skips them.
                cfs.add(CellRange.parse(getSheet().getDocument(), data[i]));
            }
        }
        
        if (cfs.size() == 0) {
            return null;
        }
        
        list = new CellRange[cfs.size()];
        
        for (int i = 0; i < list.length; i++) {
            list[i] = (CellRange)cfs.get(i);
            
            if (list[i] != null) {
                list[i].setMarked(true);
            }
        }
        
        return list;
    }
    
    
    /**
     * Returns X formulas.
     * @return CellRange[] X formula in array.
     */
    public CellRange[] getXFormulas() {
        
        // Works like getYFormulas: null when there are no series or no X formulas, otherwise one
        // parsed and marked range per non-null X record, in series order.
        byte[][] data = this.collectXFormulaBytes();
        
        if (data == null || data.length == 0) {
            return null;
        }
        
        int i = data.length;
        ArrayList cfs = new ArrayList();
        
        for (int j = 0; j < i; j++) {
            if (data[j] != null) {
                cfs.add(CellRange.parse(getSheet().getDocument(), data[j]));
            }
        }
        
        if (cfs.size() == 0) {
            return null;
        }
        
        CellRange[] list = new CellRange[cfs.size()];
        
        for (int j = 0; j < list.length; j++) {
            list[j] = (CellRange)cfs.get(j);
            
            if (list[j] != null) {
                list[j].setMarked(true);
            }
        }
        
        return list;
    }    
    
    
    /**
     * Collect java primitive from X formula record.
     * @return byte X formula in primitive
     */
    private byte[][] collectXFormulaBytes() {
        
        // Returns null rather than an empty array when there are no series. Both getXFormulas and
        // addNonNullBytes accept that.
        int seriesSize = getChartDocument().getSeriesCount();
        
        if (seriesSize == 0) {
            return null;
        }
        
        int index = 0;
        byte[][] data = new byte[seriesSize][];
        
        for (int i = 0; i < seriesSize; i++) {
            data[index++] = getChartDocument().getSeries(i).getXFormulaRecord().getBytes();
        }
        
        return data;
    }  
    
    
    /**
     * Returns Bubble formulas.
     * @return CellRange[] bubble formula in array.
     */
    public CellRange[] getBubbleFormulas() {
        
        // Same pattern for bubble-size formulas: it skips series without one, and it can return
        // null elements where parsing failed.
        byte[][] data = collectBubbleFormulaBytes();
        
        if (data == null || data.length == 0) {
            return null;
        }
        
        ArrayList cfs = new ArrayList();
        int i = data.length;
        
        for (int j = 0; j < i; j++) {
            if (data[j] != null) {
                cfs.add(CellRange.parse(getSheet().getDocument(), data[j]));
            }
        }
        
        if (cfs.size() == 0) {
            return null;
        }
        
        CellRange[] list = new CellRange[cfs.size()];
        
        for (int j = 0; j < list.length; j++) {
            list[j] = (CellRange)cfs.get(j);
            
            if (list[j] != null) {
                list[j].setMarked(true);
            }
        }
        
        return list;
    }    
    
    
    /**
     * Collect java primitive from Bubble formula record.
     * @return byte Bubble formula in primitive
     */
    private byte[][] collectBubbleFormulaBytes() {
        // Returns null for zero series, otherwise one slot per series, holding null where the
        // series has no bubble formula.
        int seriesSize = getChartDocument().getSeriesCount();
        
        if (seriesSize == 0) {
            return null;
        }
        
        int index = 0;
        byte[][] data = new byte[seriesSize][];
        
        for (int i = 0; i < seriesSize; i++) {
            data[index++] = getChartDocument().getSeries(i).getBubbleFormulaRecord().getBytes();
        }
        
        return data;
    }   
    
    
    /**
     * Returns null if there is no formula.
     * @return CellRange[] all formula range in the chart. 
     */
    public CellRange[] getAllFormulaRanges() {
        
        // Concatenates the four getters in the order Y, name, X, bubble and marks every non-null
        // range again. For example, two series with Y and X formulas and two distinct names give 2
        // + 2 + 2 = 6 ranges. It returns null only when all four getters return null.
        CellRange[] ycfa = getYFormulas();
        CellRange[] ncfa = getNameFormulas();
        CellRange[] xcfa = getXFormulas();
        CellRange[] zcfa = getBubbleFormulas();
        
        ArrayList list = null;
        
        if ((ycfa != null) || (ncfa != null) || (xcfa != null) || (zcfa != null)) {
            list = new ArrayList();
        }
        else {
            return null;
        }
        
        int j;
        
        if (ycfa != null) {
            for (j = 0; j < ycfa.length; j++) {
                list.add(ycfa[j]);
            }
        }
        
        if (ncfa != null) {
            for (j = 0; j < ncfa.length; j++) {
                list.add(ncfa[j]);
            }
        }
        
        if (xcfa != null) {
            for (j = 0; j < xcfa.length; j++) {
                list.add(xcfa[j]);
            }
        }
        
        if (zcfa != null) {
            for (j = 0; j < zcfa.length; j++) {
                list.add(zcfa[j]);
            }
        }
        
        if (list.size() == 0) {
            return null;
        }
        
        CellRange[] output = new CellRange[list.size()];
        
        for (j = 0; j < output.length; j++) {
            output[j] = (CellRange)list.get(j);
            
            if (output[j] != null) {
                output[j].setMarked(true);
            }
        }
        
        return output;
    }
    
    
    /**
     * Returns all formula in primitive.
     * @return ArrayList byte formula in ArrayList.
     */
    public java.util.ArrayList getAllFormulaBytes() {
        // Gives the raw formula arrays in the same order as getAllFormulaRanges, skipping nulls.
        // It never returns null: with no formulas the list is simply empty. The name records add
        // at most two arrays, whatever the series count.
        ArrayList output = new ArrayList();
        byte[][] data;
        data = collectYFormulaBytes();
        addNonNullBytes(output, data);
        
        data = collectNameFormulaBytes();
        addNonNullBytes(output, data);
        
        data = collectXFormulaBytes();
        addNonNullBytes(output, data);
        
        data = collectBubbleFormulaBytes();
        addNonNullBytes(output, data);
        
        return output;
    }
    
    /**
     * A null data array, as the X and bubble collectors return for zero series, adds nothing.
     */
    private void addNonNullBytes(ArrayList list, byte[][] data) {
        if (data != null) {
            int seriesSize = data.length;
            
            for (int i = 0; i < seriesSize; i++) {
                if (data[i] != null) {
                    list.add(data[i]);
                }
            }
        }
    }

    
    protected com.tf.chartview.ChartComponent createView(
                                        com.tf.chartview.model.doc.ChartDocument chartDoc) { 
        // The new view is bound to the same sheet as this chart, so its formulas resolve against
        // the same document.
        return new SeriesFormulaChart(chartDoc, getSheet());
    }
    
    // Intentionally empty.
    public void onChartViewAttached(ChartViewPane chartView) {
    }
    
    /** Deletes ui of selected shape.
     * 
     */
    public void deleteSelection() {
        // After the superclass removes the selection UI, the current view's "deleteShapeAction" is
        // run with a null event. If no action is registered under that key, ActionMap.get returns
        // null and this call throws NullPointerException.
        super.deleteSelection();
        
        CalcViewRegistry.getCurrent().getActionMap().get("deleteShapeAction").actionPerformed(null);
    }
    
    /**
     * Each command string is mapped to a handler instance created once here. Callers must look up
     * the keys exactly as they are spelled in these calls.
     */
    private static final void registerDataSeriesActions() {
        ChartCommandRegistry.register("DataSeriesRowOriented", new ChartFlagSetter());
        ChartCommandRegistry.register("DataSeriesRange", new ChartBoundsSetter());
        ChartCommandRegistry.register("DataSeriesAdd", new ChartIndexSelector());
        ChartCommandRegistry.register("DataSereisRemove", new ChartIndexRemover());
        ChartCommandRegistry.register("DataSeriesNameText", new PointNameSetter());
        ChartCommandRegistry.register("DataSeriesNameRange", new PointRangeSetter());
        ChartCommandRegistry.register("DataSeriesYValues", new ChartRangeRemover());
        ChartCommandRegistry.register("DataSeriesXValues", new ChartRangeInserter());
        ChartCommandRegistry.register("DataSeriesXLabels", new ChartDataSetter());
        ChartCommandRegistry.register("DataSeriesXLabels2", new ChartDataAppender());
        ChartCommandRegistry.register("DataSeriesBubbleValues", new PointRangeUpdater());
        
        ChartCommandRegistry.register("ChartLocationNewSheet", new ControlTextHandler());
        ChartCommandRegistry.register("ChartLocationWorkSheet", new ControlLabelHandler());
    }
    
    public void focusLost(FocusEvent e) {
        // The superclass handles focus first. The book view is then repainted so the sheet behind
        // the chart redraws, which happens only when a current view registry exists.
        super.focusLost(e);
        
        if (CalcViewRegistry.getCurrent() != null) {
            CalcViewRegistry.getCurrent().getBookView().repaint();
        }
    }
    
    
    public void mouseDragged(MouseEvent e) {
        if (this.selected) { // forward the drag, if selected only.
            // getBounds gives the panel's offset, which is added to the event position. For
            // example, a drag at (5, 7) inside a panel placed at (100, 40) reaches the grid as
            // (105, 47).
            Rectangle b = this.getBounds();
            
            BaseBookView bv = CalcViewRegistry.getCurrent().getBookView();
            // The book view's drag state is switched on before the first forwarded drag, so its
            // handler sees an active drag; later drags leave it on.
            if(!bv.getDragState().isActive()) {
                bv.getDragState().setActive(true);
            }
            
            bv.getMouseHandler().mouseDragged(new MouseEvent(
                    bv.getGridComponent(), e.getID(), e.getWhen(), e.getModifiers(),
                    b.x + e.getX(), b.y + e.getY(), e.getClickCount(), e.isPopupTrigger()));
        }
        // The superclass gets the original, untranslated event whether or not it was forwarded.
        super.mouseDragged(e);
    }
    

    public void mouseReleased(MouseEvent e) {
        // Mirrors mouseDragged: the drag state is switched off and then the release is forwarded
        // in grid coordinates, offset by the panel bounds.
        if (this.selected) {
            Rectangle b = this.getBounds();
            BaseBookView bv = CalcViewRegistry.getCurrent().getBookView();
            
            if(bv.getDragState().isActive()) {
                bv.getDragState().setActive(false);
            }
            
            bv.getMouseHandler().mouseReleased(new MouseEvent(
                    bv.getGridComponent(), e.getID(), e.getWhen(), e.getModifiers(),
                    b.x + e.getX(), b.y + e.getY(), e.getClickCount(), e.isPopupTrigger()));
        }
        // The original release event still reaches the superclass after any forwarding.
        super.mouseReleased(e);
    }
}
