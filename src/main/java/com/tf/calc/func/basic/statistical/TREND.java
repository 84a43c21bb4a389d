package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.standard.statistical.LINEST;

/**
 * TREND(known_y's, known_x's, new_x's, const): the values of the least squares line (or plane)
 * through the known points at the new points; without new points at the known x values.
 */
public class TREND extends AbstractFunction {

	public TREND() {
		setFunctionId((byte) 0);
		setTableIndex((byte) 0);
	}

	public int[] getParamClasses() {
		return new int[] { 2, 2, 2, 1 };
	}

	public int getArity() {
		return 2;
	}

	public boolean isVolatile() {
		return false;
	}

	public Object getDefaultValue(int index) {
		switch (index) {
		case 1:
		case 2:
			return null;
		case 3:
			return TRUE_BOOLEAN;
		default:
			return ERROR_VALUE_SECOND;
		}
	}

	protected final Object compute(CalcDocument doc, Object[] args, int sheet, int row, int col) {
		return evaluate(prepare(readArguments(doc, sheet, args)));
	}

	/** The worksheet arguments of TREND and GROWTH. */
	public static LINEST.Arguments readArguments(CalcDocument doc, int sheet, Object[] args) throws CalcErrorValue {
		Object[] values = new Object[4];
		values[0] = args[0];
		for (int i = 1; i < 3 && i < args.length; i++) {
			values[i] = matrix(doc, sheet, args[i]);
		}
		if (args.length > 3) {
			values[3] = args[3];
		}
		return LINEST.parseArguments(values);
	}

	private static Object matrix(CalcDocument doc, int sheet, Object arg) throws CalcErrorValue {
		return LINEST.toMatrix(doc, sheet, arg);
	}

	/**
	 * Lays the known points out as LINEST does and the new points as rows of k values; the result
	 * takes the shape of the new points (one value per row, or per column, when k is above 1).
	 */
	public static LINEST.Fit prepare(LINEST.Arguments a) throws CalcErrorValue {
		LINEST.Fit fit = LINEST.prepare(a);
		int k = fit.k;
		double[][] newX = a.newX;
		if (newX == null) {
			newX = a.knownX;
		}
		if (newX == null) {
			// the known x values were 1..n: the estimates come in the shape of known_y's
			int rows = a.knownY.length;
			int cols = a.knownY[0].length;
			fit.newX = new double[rows * cols][1];
			for (int i = 0; i < rows * cols; i++) {
				fit.newX[i][0] = i + 1;
			}
			fit.resultRows = rows;
			fit.resultCols = cols;
			return fit;
		}
		int rows = newX.length;
		int cols = newX[0].length;
		if (k == 1) {
			fit.newX = new double[rows * cols][1];
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					fit.newX[r * cols + c][0] = newX[r][c];
				}
			}
			fit.resultRows = rows;
			fit.resultCols = cols;
		} else if (cols == k && (a.knownY[0].length == 1 || rows != k)) {
			fit.newX = new double[rows][];
			for (int r = 0; r < rows; r++) {
				fit.newX[r] = newX[r].clone();
			}
			fit.resultRows = rows;
			fit.resultCols = 1;
		} else if (rows == k) {
			fit.newX = new double[cols][k];
			for (int c = 0; c < cols; c++) {
				for (int r = 0; r < k; r++) {
					fit.newX[c][r] = newX[r][c];
				}
			}
			fit.resultRows = 1;
			fit.resultCols = cols;
		} else {
			throw new CalcErrorValue((byte) 3);
		}
		return fit;
	}

	/** The estimates of the line at the new points, as a double[][] in the shape of the result. */
	public static Object evaluate(LINEST.Fit fit) throws CalcErrorValue {
		return LINEST.estimate(fit, LINEST.coefficients(fit));
	}
}
