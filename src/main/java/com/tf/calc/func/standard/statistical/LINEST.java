package com.tf.calc.func.standard.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaUtils;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.util.FunctionArgs;
import com.tf.ccformula.ErrorValue;

/**
 * LINEST(known_y's, known_x's, const, stats): the least squares line (or plane) through the known
 * points, as an array {m_k, ..., m_1, b}; with stats four more rows: the standard errors, r2 and
 * the standard error of y, F and the degrees of freedom, the regression and residual sums of
 * squares.
 * <p>
 * The regression itself is shared with TREND and GROWTH: parseArguments reads (known_y's,
 * known_x's, new_x's, const), prepare lays the points out as observations, evaluate solves.
 */
public class LINEST extends AbstractFunction {

	/** The arguments of a regression: matrices as given, null when omitted. */
	public static final class Arguments {
		public double[][] knownY;
		public double[][] knownX;
		public double[][] newX;
		public boolean constant = true;
		public boolean stats;
	}

	/**
	 * The points of a regression: y has one value per observation, x one row of k values per
	 * observation; newX likewise for the points to estimate, with the shape of the result.
	 */
	public static final class Fit {
		public double[] y;
		public double[][] x;
		public int k;
		public boolean constant;
		public boolean stats;
		public double[][] newX;
		public int resultRows;
		public int resultCols;
	}

	public LINEST() {
		setFunctionId((byte) 0);
		setTableIndex((byte) 0);
	}

	public int[] getParamClasses() {
		return new int[] { 2, 2, 1, 1 };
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
			return null;
		case 2:
			return TRUE_BOOLEAN;
		case 3:
			return FALSE_BOOLEAN;
		default:
			return ERROR_VALUE_SECOND;
		}
	}

	protected final Object compute(CalcDocument doc, Object[] args, int sheet, int row, int col) {
		Arguments a = new Arguments();
		a.knownY = (double[][]) args[0];
		a.knownX = args.length > 1 ? toMatrix(doc, sheet, args[1]) : null;
		if (args.length > 2) {
			a.constant = ((Boolean) args[2]).booleanValue();
		}
		if (args.length > 3) {
			a.stats = ((Boolean) args[3]).booleanValue();
		}
		return evaluate(prepare(a));
	}

	/** A matrix argument; null when it is omitted. */
	public static double[][] toMatrix(CalcDocument doc, int sheet, Object arg) throws CalcErrorValue {
		if (arg == null || arg instanceof FormulaUtils) {
			return null;
		}
		if (arg instanceof double[][]) {
			return (double[][]) arg;
		}
		if (arg instanceof ErrorValue) {
			throw new CalcErrorValue(((ErrorValue) arg).getCode());
		}
		return FunctionArgs.toMatrix(doc, sheet, arg, false, null);
	}

	/**
	 * Reads (known_y's, known_x's, new_x's, const); each entry may be missing or null. Number
	 * matrices (double[][]) and value arrays (Object[][] of numbers) are accepted.
	 */
	public static Arguments parseArguments(Object[] args) throws CalcErrorValue {
		Arguments a = new Arguments();
		if (args.length < 1 || args[0] == null) {
			throw new CalcErrorValue((byte) 2);
		}
		a.knownY = matrixOf(args[0]);
		if (args.length > 1 && args[1] != null) {
			a.knownX = matrixOf(args[1]);
		}
		if (args.length > 2 && args[2] != null) {
			a.newX = matrixOf(args[2]);
		}
		if (args.length > 3 && args[3] instanceof Boolean) {
			a.constant = ((Boolean) args[3]).booleanValue();
		}
		return a;
	}

	private static double[][] matrixOf(Object value) throws CalcErrorValue {
		if (value instanceof double[][]) {
			return (double[][]) value;
		}
		if (value instanceof Object[][]) {
			Object[][] values = (Object[][]) value;
			double[][] result = new double[values.length][];
			for (int r = 0; r < values.length; r++) {
				result[r] = new double[values[r].length];
				for (int c = 0; c < values[r].length; c++) {
					if (!(values[r][c] instanceof Number)) {
						throw new CalcErrorValue((byte) 2);
					}
					result[r][c] = ((Number) values[r][c]).doubleValue();
				}
			}
			return result;
		}
		if (value instanceof Number) {
			return new double[][] { { ((Number) value).doubleValue() } };
		}
		throw new CalcErrorValue((byte) 2);
	}

	/** The column 1, 2, ..., n. */
	public static double[][] sequence(int n) {
		double[][] result = new double[n][1];
		for (int i = 0; i < n; i++) {
			result[i][0] = i + 1;
		}
		return result;
	}

	/** Lays the known points out as observations; the new points are not used. */
	public static Fit prepare(Arguments a) throws CalcErrorValue {
		Fit fit = new Fit();
		fit.constant = a.constant;
		fit.stats = a.stats;
		double[][] y = a.knownY;
		if (y.length == 0 || y[0].length == 0) {
			throw new CalcErrorValue((byte) 2);
		}
		int rows = y.length;
		int cols = y[0].length;
		int n = rows * cols;
		fit.y = flatten(y);
		double[][] x = a.knownX;
		if (x == null) {
			fit.k = 1;
			fit.x = new double[n][1];
			for (int i = 0; i < n; i++) {
				fit.x[i][0] = i + 1;
			}
		} else if (x.length * x[0].length == n && (x.length == rows || x.length == 1 || x[0].length == 1)
				&& (cols == 1 || rows == 1 || (x.length == rows && x[0].length == cols))) {
			fit.k = 1;
			double[] flat = flatten(x);
			fit.x = new double[n][1];
			for (int i = 0; i < n; i++) {
				fit.x[i][0] = flat[i];
			}
		} else if (cols == 1 && x.length == rows) {
			fit.k = x[0].length;
			fit.x = new double[n][];
			for (int i = 0; i < n; i++) {
				fit.x[i] = x[i].clone();
			}
		} else if (rows == 1 && x[0].length == cols) {
			fit.k = x.length;
			fit.x = new double[n][fit.k];
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < fit.k; j++) {
					fit.x[i][j] = x[j][i];
				}
			}
		} else {
			throw new CalcErrorValue((byte) 3);
		}
		return fit;
	}

	private static double[] flatten(double[][] m) {
		int cols = m[0].length;
		double[] result = new double[m.length * cols];
		for (int r = 0; r < m.length; r++) {
			System.arraycopy(m[r], 0, result, r * cols, cols);
		}
		return result;
	}

	/** The LINEST result array; #N/A fills the unused cells of the statistics rows. */
	public static Object evaluate(Fit fit) throws CalcErrorValue {
		int k = fit.k;
		int n = fit.y.length;
		int p = k + (fit.constant ? 1 : 0);
		Solution solution = solve(fit);
		double[] beta = solution.beta;

		int rows = fit.stats ? 5 : 1;
		Object[][] result = new Object[rows][k + 1];
		for (int j = 0; j < k; j++) {
			result[0][k - 1 - j] = new Double(beta[j]);
		}
		result[0][k] = new Double(fit.constant ? beta[k] : 0.0);
		if (!fit.stats) {
			return result;
		}
		ErrorValue na = new ErrorValue((byte) 6);
		for (int r = 1; r < rows; r++) {
			for (int c = 0; c <= k; c++) {
				result[r][c] = na;
			}
		}
		double mean = 0;
		for (int i = 0; i < n; i++) {
			mean += fit.y[i];
		}
		mean /= n;
		double ssresid = 0;
		double ssreg = 0;
		for (int i = 0; i < n; i++) {
			double estimate = fit.constant ? beta[k] : 0.0;
			for (int j = 0; j < k; j++) {
				estimate += fit.x[i][j] * beta[j];
			}
			double e = fit.y[i] - estimate;
			ssresid += e * e;
			double d = fit.constant ? estimate - mean : estimate;
			ssreg += d * d;
		}
		int df = n - p;
		double total = ssreg + ssresid;
		ErrorValue num = new ErrorValue((byte) 5);
		result[2][0] = total == 0 ? (Object) num : new Double(ssreg / total);
		result[3][1] = new Double(df);
		result[4][0] = new Double(ssreg);
		result[4][1] = new Double(ssresid);
		if (df <= 0) {
			result[2][1] = num;
			result[3][0] = num;
			for (int c = 0; c <= k; c++) {
				result[1][c] = num;
			}
			return result;
		}
		double variance = ssresid / df;
		result[2][1] = new Double(Math.sqrt(variance));
		int v1 = n - df - (fit.constant ? 1 : 0);
		result[3][0] = (ssresid == 0 || v1 <= 0) ? (Object) num : new Double((ssreg / v1) / variance);
		double[][] inverse = solution.inverse;
		for (int j = 0; j < k; j++) {
			result[1][k - 1 - j] = new Double(Math.sqrt(variance * inverse[j][j]));
		}
		if (fit.constant) {
			// var(b) = variance * (1/n + means' * inverse * means)
			double q = 0;
			for (int r = 0; r < k; r++) {
				for (int c = 0; c < k; c++) {
					q += solution.means[r] * inverse[r][c] * solution.means[c];
				}
			}
			result[1][k] = new Double(Math.sqrt(variance * (1.0 / n + q)));
		}
		return result;
	}

	/** The coefficients m_1..m_k, then b when the line has a constant. */
	public static double[] coefficients(Fit fit) throws CalcErrorValue {
		return solve(fit).beta;
	}

	/**
	 * The coefficients with the inverse of the normal matrix. With a constant the x values are
	 * centred on their means first, which keeps the sums small and the result exact for exact
	 * data (2, 4, 6 gives the slope 2, not 1.9999999999999996).
	 */
	private static Solution solve(Fit fit) throws CalcErrorValue {
		int n = fit.y.length;
		int k = fit.k;
		Solution s = new Solution();
		s.means = new double[k];
		double ymean = 0;
		if (fit.constant) {
			for (int i = 0; i < n; i++) {
				ymean += fit.y[i];
				for (int j = 0; j < k; j++) {
					s.means[j] += fit.x[i][j];
				}
			}
			ymean /= n;
			for (int j = 0; j < k; j++) {
				s.means[j] /= n;
			}
		}
		double[][] a = new double[n][k];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < k; j++) {
				a[i][j] = fit.x[i][j] - s.means[j];
			}
			y[i] = fit.y[i] - ymean;
		}
		s.inverse = invert(normalMatrix(a));
		double[] m = multiply(s.inverse, transposeTimes(a, y));
		s.beta = new double[k + (fit.constant ? 1 : 0)];
		System.arraycopy(m, 0, s.beta, 0, k);
		if (fit.constant) {
			double b = ymean;
			for (int j = 0; j < k; j++) {
				b -= m[j] * s.means[j];
			}
			s.beta[k] = b;
		}
		return s;
	}

	private static final class Solution {
		double[] beta;
		double[][] inverse;
		double[] means;
	}

	/** The estimates at the new points of a fit, in the shape of the result. */
	public static double[][] estimate(Fit fit, double[] beta) {
		double[][] result = new double[fit.resultRows][fit.resultCols];
		int m = fit.newX.length;
		for (int i = 0; i < m; i++) {
			double v = fit.constant ? beta[fit.k] : 0.0;
			for (int j = 0; j < fit.k; j++) {
				v += beta[j] * fit.newX[i][j];
			}
			result[i / fit.resultCols][i % fit.resultCols] = v;
		}
		return result;
	}

	private static double[][] normalMatrix(double[][] a) {
		int p = a[0].length;
		double[][] m = new double[p][p];
		for (int i = 0; i < a.length; i++) {
			for (int r = 0; r < p; r++) {
				for (int c = 0; c < p; c++) {
					m[r][c] += a[i][r] * a[i][c];
				}
			}
		}
		return m;
	}

	private static double[] transposeTimes(double[][] a, double[] y) {
		int p = a[0].length;
		double[] v = new double[p];
		for (int i = 0; i < a.length; i++) {
			for (int r = 0; r < p; r++) {
				v[r] += a[i][r] * y[i];
			}
		}
		return v;
	}

	private static double[] multiply(double[][] m, double[] v) {
		double[] result = new double[m.length];
		for (int r = 0; r < m.length; r++) {
			double s = 0;
			for (int c = 0; c < v.length; c++) {
				s += m[r][c] * v[c];
			}
			result[r] = s;
		}
		return result;
	}

	/** Gauss-Jordan inversion with partial pivoting; #NUM! for a singular matrix. */
	private static double[][] invert(double[][] matrix) throws CalcErrorValue {
		int p = matrix.length;
		double[][] a = new double[p][2 * p];
		double scale = 0;
		for (int r = 0; r < p; r++) {
			for (int c = 0; c < p; c++) {
				a[r][c] = matrix[r][c];
				scale = Math.max(scale, Math.abs(matrix[r][c]));
			}
			a[r][p + r] = 1.0;
		}
		double eps = scale * 1e-13;
		for (int c = 0; c < p; c++) {
			int pivot = c;
			for (int r = c + 1; r < p; r++) {
				if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
					pivot = r;
				}
			}
			if (Math.abs(a[pivot][c]) <= eps) {
				throw new CalcErrorValue((byte) 5);
			}
			double[] t = a[c];
			a[c] = a[pivot];
			a[pivot] = t;
			double d = a[c][c];
			for (int j = 0; j < 2 * p; j++) {
				a[c][j] /= d;
			}
			for (int r = 0; r < p; r++) {
				if (r != c && a[r][c] != 0) {
					double f = a[r][c];
					for (int j = 0; j < 2 * p; j++) {
						a[r][j] -= f * a[c][j];
					}
				}
			}
		}
		double[][] inverse = new double[p][p];
		for (int r = 0; r < p; r++) {
			System.arraycopy(a[r], p, inverse[r], 0, p);
		}
		return inverse;
	}
}
