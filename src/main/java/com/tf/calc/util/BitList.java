package com.tf.calc.util;

/**
 * A list of bits without fixed length, stored in blocks of bits.
 */
public class BitList {

    /**
     * BLOCK_SIZE is how big each "Block" of the list by default.
     */
    private final static int BLOCK_SIZE = 64;

    /**
     * GROW_STEP is how many block slots are added to the list when it runs out of them.
     */
    private final static int GROW_STEP = 8;

    /**
     * The bit blocks of the list
     */
    boolean[][] rows = null;

    /**
     * Keeps track of the what position in a block yet to be written to.
     */
    int bitIndex;

    /**
     * Keeps track of which block of the list is yet to be written to.
     */
    int rowIndex;

    /**
     * Initializes the class.
     */
    public BitList() {
        this.rows = new boolean[GROW_STEP][];
        this.rows[0] = new boolean[BLOCK_SIZE];
    }

    /**
     * Adds the given bit to the end of the bit list, auto increases the list size if necessary.
     * @param: b - the bit to add to the list
     */
    public final void addBit(boolean b) {
        this.rows[this.rowIndex][this.bitIndex] = b;

        this.bitIndex++;
        if (this.bitIndex == BLOCK_SIZE) {
            this.rowIndex++;
            this.bitIndex = 0;

            //Create a new block for the lists if needed
            if (this.rowIndex >= rows.length) {
                boolean[][] grown = new boolean[this.rows.length + GROW_STEP][];

                System.arraycopy(this.rows, 0, grown, 0, this.rows.length);
                this.rows = grown;
            }
            this.rows[this.rowIndex] = new boolean[BLOCK_SIZE];
        }
    }

    /**
     * Returns a regular java array containing the bits in the BitList.
     * @return a primitive java Array containing each bit in the BitList
     */
    public final boolean[] toArray() {
        int ints = this.rowIndex;
        int index = 0;
        int leftover = this.bitIndex;
        boolean[] b = new boolean[(ints * BLOCK_SIZE) + leftover];

        for (int rowIndex = 0; rowIndex < ints; rowIndex++) {
            System.arraycopy(this.rows[rowIndex], 0, b, index, BLOCK_SIZE);
            index += BLOCK_SIZE;
        }
        for (int bitIndex = 0; bitIndex < leftover; bitIndex++) {
            System.arraycopy(this.rows[ints], 0, b, index, leftover);
        }
        return b;
    }
}
