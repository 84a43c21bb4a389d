package com.tf.ccdoc;

import com.tf.calc.edit.CellChange;

/**
 * A defined name of a book: name, formula tokens, options and scope (a one-based sheet number,
 * 0 for the whole book), together with the formula cells that depend on the name.
 */
public class DefinedName extends NameEntry {

	private static final CellChange[] NO_CELLS = new CellChange[0];

	private CalcBook book;
	private CellChange[] items = NO_CELLS;
	private byte ptgValue;

	public DefinedName(CalcBook book, String name, byte[] formula, int sheetNumber, short options) {
		super(name, formula, options);
		this.book = book;
		setScope(sheetNumber);
	}

	public CalcBook getBook() {
		return book;
	}

	public void setBook(CalcBook book) {
		this.book = book;
	}

	/** Returns the key under which the name is kept: its name text. */
	public String getKey() {
		return getName();
	}

	/** The scope of the name: one-based sheet number, 0 for the book. */
	public int getIndex() {
		return getScope();
	}

	public void setIndex(int index) {
		setScope(index);
	}

	public int getScopeIndex() {
		return getScope();
	}

	public byte[] getData() {
		return getFormula();
	}

	public void setData(byte[] data) {
		setFormula(data);
	}

	public byte[] getTokens() {
		return getFormula();
	}

	public void setTokens(byte[] tokens) {
		setFormula(tokens);
	}

	public byte[] getFormulaBytes() {
		return getFormula();
	}

	/** Keeps the error code of a name whose formula is a single error token. */
	public void setPtgValue(byte value) {
		this.ptgValue = value;
	}

	public byte getPtgValue() {
		return ptgValue;
	}

	// the formula cells that use this name

	public CellChange[] getItems() {
		return items;
	}

	public void setItems(CellChange[] items) {
		this.items = items == null ? NO_CELLS : items;
	}

	public void addItem(CellChange item) {
		CellChange[] cur = getItems();
		for (int i = 0; i < cur.length; i++) {
			if (cur[i] == item) {
				return;
			}
		}
		CellChange[] n = new CellChange[cur.length + 1];
		System.arraycopy(cur, 0, n, 0, cur.length);
		n[cur.length] = item;
		setItems(n);
	}

	public void removeItem(CellChange item) {
		CellChange[] cur = getItems();
		for (int i = cur.length - 1; i >= 0; i--) {
			if (cur[i] == item) {
				CellChange[] n = new CellChange[cur.length - 1];
				System.arraycopy(cur, 0, n, 0, i);
				System.arraycopy(cur, i + 1, n, i, cur.length - i - 1);
				setItems(n);
				return;
			}
		}
	}

	public CellChange[] getCells() {
		return getItems();
	}

	public void setCells(CellChange[] cells) {
		setItems(cells);
	}

	public CellChange getCell(int index) {
		return getItems()[index];
	}

	public int getCellCount() {
		return getItems().length;
	}
}
