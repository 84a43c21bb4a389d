package com.tf.calc.edit;

/**
 * Node of a doubly linked chain holding one or more CellChanges of one level. It starts with a
 * single item and both links null.
 */
public class ChainNode {

    private int type;

    private CellChange[] items = new CellChange[1];

    private ChainNode next;

    private ChainNode prev;

    public ChainNode(int type, CellChange item) {
        this.type = type;
        items[0] = item;
        next = null;
        prev = null;
    }

    public final int getLevel() {
        return type;
    }

    public final void setLevel(int type) {
        this.type = type;
    }

    public final ChainNode getNext() {
        return next;
    }

    public final void setNext(ChainNode next) {
        this.next = next;
    }

    public final ChainNode getPrev() {
        return prev;
    }

    public final void setPrev(ChainNode prev) {
        this.prev = prev;
    }

    /**
     * Returns the live array; a later addCell replaces it with a new one.
     */
    public final CellChange[] getCells() {
        return items;
    }

    public final CellChange getCell(int idx) {
        return items[idx];
    }

    public final int getCellCount() {
        return items.length;
    }

    /**
     * Grows by exactly one slot per call and copies every earlier item each time.
     */
    public final void addCell(CellChange item) {
        int oldLen = items.length;
        CellChange[] oldItems = items;
        items = new CellChange[oldLen + 1];
        System.arraycopy(oldItems, 0, items, 0, oldLen);
        items[oldLen] = item;
    }
}
