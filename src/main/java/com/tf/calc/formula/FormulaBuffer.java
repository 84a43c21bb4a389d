/*
 * Holds formula text as an array of char chunks plus a character count. chunks must be allocated
 * before setChunk is used, because the no-argument constructor leaves it null. grow opens empty
 * slots at the front, where copyFrom can place another buffer's chunks.
 */
package com.tf.calc.formula;

class FormulaBuffer {

	private char[][] chunks;
	private int length;
	
	private final TableTable owner;
	
	public FormulaBuffer(TableTable owner, char[] cb) {
		this.owner = owner;
		
		allocate(1);
		setChunk(0, cb);
	}

	public FormulaBuffer(TableTable owner, char c) {
		this.owner = owner;
		
		allocate(1);
		setChunk(0, new char[] { c });
	}

	public FormulaBuffer(TableTable owner) {
	    this.owner = owner;
	}

	/**
	 * Copies src's chunk references into this buffer starting at slot length; there must be room
	 * for all of them.
	 */
	public void copyFrom(FormulaBuffer src, int length) {
		char[][] chunks = src.getChunks();
		System.arraycopy(chunks, 0, this.chunks, length, chunks.length);
		this.length += src.getLength();
	}

	/**
	 * Replaces chunk row with its own characters followed by those of src's chunk col.
	 */
	public void appendChunkFrom(FormulaBuffer src, int row, int col) {
		char[] cb = src.getChunk(col);
		char[] cb1 = chunks[row];
		int length = cb.length + cb1.length;
		char[] newChars = new char[length];

		int idx = 0;
		for (int i = 0; i < cb1.length; i++, idx++) {
			newChars[idx] = cb1[idx];
		}

		for (int i = 0; i < cb.length; i++, idx++) {
			newChars[idx] = cb[i];
		}

		setChunk(row, newChars);
	}

	public void setChunk(int idx, char[] cb) {
		chunks[idx] = cb;
		length += cb.length;
	}

	public void setChar(int idx, char c) {
		setChunk(idx, new char[] { c });
	}

	public char[][] getChunks() {
		return chunks;
	}

	public char[] getChunk(int idx) {
		return chunks[idx];
	}

	public int getChunkCount() {
		return chunks.length;
	}

	public void allocate(int size) {
		chunks = new char[size][];
	}

	/**
	 * For example, 2 chunks and grow(3, 1) give 6 slots, with the old chunks at 3 and 4 and slots
	 * 0 to 2 and 5 empty.
	 */
	public void grow(int length, int optimize) {
		char[][] chunksDest = new char[chunks.length + length + optimize][];
		System.arraycopy(chunks, 0, chunksDest, length, chunks.length);
		this.chunks = chunksDest;
	}

	public int getLength() {
		return length;
	}
}
