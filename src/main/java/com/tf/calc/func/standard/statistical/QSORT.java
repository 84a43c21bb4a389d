package com.tf.calc.func.standard.statistical;

/**
 * Sorting of number lists for the statistical functions.
 */
public final class QSORT {

	private QSORT() {
	}

	/** Sorts the values ascending in place and returns the same array. */
	public static double[] sort(double[] values) {
		if (values != null && values.length > 1) {
			quickSort(values, 0, values.length - 1);
		}
		return values;
	}

	private static void quickSort(double[] a, int lo, int hi) {
		while (lo < hi) {
			if (hi - lo < 16) {
				insertionSort(a, lo, hi);
				return;
			}
			double pivot = medianOfThree(a[lo], a[(lo + hi) >>> 1], a[hi]);
			int i = lo;
			int j = hi;
			while (i <= j) {
				while (a[i] < pivot) {
					i++;
				}
				while (a[j] > pivot) {
					j--;
				}
				if (i <= j) {
					double t = a[i];
					a[i] = a[j];
					a[j] = t;
					i++;
					j--;
				}
			}
			// recurse into the smaller part, loop on the larger one
			if (j - lo < hi - i) {
				quickSort(a, lo, j);
				lo = i;
			} else {
				quickSort(a, i, hi);
				hi = j;
			}
		}
	}

	private static void insertionSort(double[] a, int lo, int hi) {
		for (int i = lo + 1; i <= hi; i++) {
			double v = a[i];
			int j = i - 1;
			while (j >= lo && a[j] > v) {
				a[j + 1] = a[j];
				j--;
			}
			a[j + 1] = v;
		}
	}

	private static double medianOfThree(double a, double b, double c) {
		if (a < b) {
			return b < c ? b : (a < c ? c : a);
		}
		return a < c ? a : (b < c ? c : b);
	}
}
