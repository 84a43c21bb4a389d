package com.tf.calc.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Huffman coding of quantized blocks with the typical tables of the JPEG standard (ITU-T T.81,
 * Annex K.3): DC and AC tables for luminance (0) and chrominance (1). bitCounts and symbolValues
 * hold the tables as written in the DHT segment, in the order DC 0, AC 0, DC 1, AC 1; the first
 * entry of each bitCounts array is the table class and id byte.
 */
public class HuffmanCoder {

	private static final int[] DC_LUMINANCE_BITS = { 0x00, 0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] DC_LUMINANCE_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	private static final int[] DC_CHROMINANCE_BITS = { 0x01, 0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0 };
	private static final int[] DC_CHROMINANCE_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	private static final int[] AC_LUMINANCE_BITS = { 0x10, 0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d };
	private static final int[] AC_LUMINANCE_VALUES = {
		0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
		0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
		0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
		0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
		0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
		0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
		0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
		0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
		0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
		0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
		0xf9, 0xfa
	};
	private static final int[] AC_CHROMINANCE_BITS = { 0x11, 0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77 };
	private static final int[] AC_CHROMINANCE_VALUES = {
		0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
		0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
		0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
		0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
		0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
		0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
		0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
		0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
		0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
		0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
		0xf9, 0xfa
	};

	/** Row-order index of the n-th coefficient in zigzag order. */
	private static final int[] ZIGZAG = {
		0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
		12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
		35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
		58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
	};

	/** int[17] per table: class/id byte, then the number of codes of each length 1..16. */
	public Vector bitCounts = new Vector();
	/** int[] per table: the symbols in code order. */
	public Vector symbolValues = new Vector();

	public int imageHeight;
	public int imageWidth;

	/** [table][symbol] = {code, length}; tables DC 0, AC 0, DC 1, AC 1. */
	private final int[][][] codes = new int[4][][];

	private int bitBuffer;
	private int bitCount;

	public HuffmanCoder(int height, int width) {
		imageHeight = height;
		imageWidth = width;
		addTable(0, DC_LUMINANCE_BITS, DC_LUMINANCE_VALUES);
		addTable(1, AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES);
		addTable(2, DC_CHROMINANCE_BITS, DC_CHROMINANCE_VALUES);
		addTable(3, AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES);
	}

	private void addTable(int slot, int[] bits, int[] values) {
		bitCounts.addElement(bits.clone());
		symbolValues.addElement(values.clone());
		int[][] table = new int[256][];
		int code = 0;
		int k = 0;
		for (int length = 1; length <= 16; length++) {
			for (int i = 0; i < bits[length]; i++) {
				table[values[k++]] = new int[] { code, length };
				code++;
			}
			code <<= 1;
		}
		codes[slot] = table;
	}

	/**
	 * Writes one quantized block (row order, index 0 the DC value).
	 *
	 * @param previousDc the DC value of the previous block of the same component
	 * @param dcTable 0 luminance, 1 chrominance
	 * @param acTable 0 luminance, 1 chrominance
	 */
	public void encodeBlock(OutputStream out, int[] block, int previousDc, int dcTable, int acTable) {
		int[][] dc = codes[dcTable == 0 ? 0 : 2];
		int[][] ac = codes[acTable == 0 ? 1 : 3];

		int diff = block[0] - previousDc;
		int size = bitSize(diff);
		writeCode(out, dc[size]);
		if (size > 0) {
			writeBits(out, amplitude(diff, size), size);
		}

		int run = 0;
		for (int k = 1; k < 64; k++) {
			int value = block[ZIGZAG[k]];
			if (value == 0) {
				run++;
				continue;
			}
			while (run > 15) {
				writeCode(out, ac[0xF0]);
				run -= 16;
			}
			size = bitSize(value);
			writeCode(out, ac[(run << 4) + size]);
			writeBits(out, amplitude(value, size), size);
			run = 0;
		}
		if (run > 0) {
			writeCode(out, ac[0x00]);
		}
	}

	/** Writes the bits still buffered, padded with ones. */
	public void flushBuffer(OutputStream out) {
		if (bitCount > 0) {
			writeBits(out, (1 << (8 - bitCount)) - 1, 8 - bitCount);
		}
		bitBuffer = 0;
		bitCount = 0;
	}

	private static int bitSize(int value) {
		int v = Math.abs(value);
		int n = 0;
		while (v != 0) {
			n++;
			v >>= 1;
		}
		return n;
	}

	private static int amplitude(int value, int size) {
		return value >= 0 ? value : value + (1 << size) - 1;
	}

	private void writeCode(OutputStream out, int[] code) {
		writeBits(out, code[0], code[1]);
	}

	private void writeBits(OutputStream out, int bits, int length) {
		for (int i = length - 1; i >= 0; i--) {
			bitBuffer = (bitBuffer << 1) | ((bits >> i) & 1);
			bitCount++;
			if (bitCount == 8) {
				writeByte(out, bitBuffer);
				if (bitBuffer == 0xFF) {
					// a data 0xFF byte is followed by a stuffed zero
					writeByte(out, 0);
				}
				bitBuffer = 0;
				bitCount = 0;
			}
		}
	}

	private static void writeByte(OutputStream out, int b) {
		try {
			out.write(b & 0xFF);
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
