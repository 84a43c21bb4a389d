package com.tf.calc.util;

/**
 * The forward discrete cosine transform of 8 by 8 blocks and their quantization with the
 * luminance and chrominance tables of the JPEG standard (ITU-T T.81, Annex K), scaled for a
 * quality from 1 (smallest) to 100 (best).
 */
public class DctQuantizer {

	private static final int[] LUMINANCE = {
		16, 11, 10, 16, 24, 40, 51, 61,
		12, 12, 14, 19, 26, 58, 60, 55,
		14, 13, 16, 24, 40, 57, 69, 56,
		14, 17, 22, 29, 51, 87, 80, 62,
		18, 22, 37, 56, 68, 109, 103, 77,
		24, 35, 55, 64, 81, 104, 113, 92,
		49, 64, 78, 87, 103, 121, 120, 101,
		72, 92, 95, 98, 112, 100, 103, 99
	};

	private static final int[] CHROMINANCE = {
		17, 18, 24, 47, 99, 99, 99, 99,
		18, 21, 26, 66, 99, 99, 99, 99,
		24, 26, 56, 99, 99, 99, 99, 99,
		47, 66, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99
	};

	/** cos((2x + 1) u pi / 16) for u, x in 0..7. */
	private static final double[][] COS = new double[8][8];

	static {
		for (int u = 0; u < 8; u++) {
			for (int x = 0; x < 8; x++) {
				COS[u][x] = Math.cos((2 * x + 1) * u * Math.PI / 16.0);
			}
		}
	}

	/** The quantization tables (int[64] in row order): 0 luminance, 1 chrominance. */
	public Object[] quantumTables = new Object[2];

	public int quality;

	public DctQuantizer(int quality) {
		this.quality = Math.max(1, Math.min(100, quality));
		quantumTables[0] = scale(LUMINANCE, this.quality);
		quantumTables[1] = scale(CHROMINANCE, this.quality);
	}

	private static int[] scale(int[] base, int quality) {
		int factor = quality < 50 ? 5000 / quality : 200 - quality * 2;
		int[] table = new int[64];
		for (int i = 0; i < 64; i++) {
			int v = (base[i] * factor + 50) / 100;
			table[i] = Math.max(1, Math.min(255, v));
		}
		return table;
	}

	/** The DCT coefficients of a block of samples (0..255, shifted to be centred on 0). */
	public double[][] forwardDct(float[][] block) {
		double[][] tmp = new double[8][8];
		for (int y = 0; y < 8; y++) {
			for (int u = 0; u < 8; u++) {
				double sum = 0;
				for (int x = 0; x < 8; x++) {
					sum += (block[y][x] - 128.0) * COS[u][x];
				}
				tmp[y][u] = sum * (u == 0 ? Math.sqrt(0.125) : 0.5);
			}
		}
		double[][] out = new double[8][8];
		for (int u = 0; u < 8; u++) {
			for (int v = 0; v < 8; v++) {
				double sum = 0;
				for (int y = 0; y < 8; y++) {
					sum += tmp[y][u] * COS[v][y];
				}
				out[v][u] = sum * (v == 0 ? Math.sqrt(0.125) : 0.5);
			}
		}
		return out;
	}

	/** The coefficients divided by the table and rounded, in row order (index 0 is DC). */
	public int[] quantize(double[][] coefficients, int table) {
		int[] q = (int[]) quantumTables[table == 0 ? 0 : 1];
		int[] out = new int[64];
		for (int i = 0; i < 64; i++) {
			out[i] = (int) Math.round(coefficients[i / 8][i % 8] / q[i]);
		}
		return out;
	}
}
