package com.tf.chartview.view2.util;

import com.tf.chartview.model.doc.ChartGroup;

/**
 * Chart type codes and tests. The codes are those of ChartGroup: column 0, bar 1, line 2, pie 3,
 * area 4, scatter 5, bubble 6, doughnut 7, radar 8.
 */
public final class ChartTypeUtil {

	public static final int COLUMN = ChartGroup.TYPE_COLUMN;
	public static final int BAR = ChartGroup.TYPE_BAR;
	public static final int LINE = ChartGroup.TYPE_LINE;
	public static final int PIE = ChartGroup.TYPE_PIE;
	public static final int AREA = ChartGroup.TYPE_AREA;
	public static final int SCATTER = ChartGroup.TYPE_SCATTER;
	public static final int BUBBLE = ChartGroup.TYPE_BUBBLE;
	public static final int DOUGHNUT = ChartGroup.TYPE_DOUGHNUT;
	public static final int RADAR = ChartGroup.TYPE_RADAR;

	private static final String[] NAMES = {"Column", "Bar", "Line", "Pie", "Area", "XY (Scatter)", "Bubble",
			"Doughnut", "Radar"};

	/** A chart type as a value. */
	public static final class ChartType {
		private static final ChartType[] TYPES = new ChartType[ChartGroup.TYPE_COUNT];
		static {
			for (int i = 0; i < TYPES.length; i++) {
				TYPES[i] = new ChartType(i);
			}
		}

		private final int code;

		private ChartType(int code) {
			this.code = code;
		}

		/** The type of the code; unknown codes give the column type. */
		public static ChartType valueOf(int code) {
			return (code < 0 || code >= TYPES.length) ? TYPES[COLUMN] : TYPES[code];
		}

		public int getCode() {
			return code;
		}

		public boolean isBubble() {
			return code == BUBBLE;
		}

		public boolean isScatter() {
			return code == SCATTER;
		}

		public boolean isPie() {
			return code == PIE || code == DOUGHNUT;
		}

		/** True when the type draws category and value axes. */
		public boolean hasAxes() {
			return !isPie();
		}

		public String getName() {
			return NAMES[code];
		}

		public String toString() {
			return getName();
		}
	}

	private ChartTypeUtil() {
	}

	public static boolean isBubbleGroup(ChartGroup group) {
		return group != null && group.getChartType() == BUBBLE;
	}

	public static boolean isBubbleType(ChartType type) {
		return type != null && type.isBubble();
	}

	public static boolean isBubbleType(int type) {
		return type == BUBBLE;
	}

	public static boolean isScatterType(ChartType type) {
		return type != null && type.isScatter();
	}

	public static boolean isScatterType(int type) {
		return type == SCATTER;
	}

	public static boolean isPieType(int type) {
		return type == PIE || type == DOUGHNUT;
	}

	/** The English name of the type. */
	public static String getTypeName(int type) {
		return ChartType.valueOf(type).getName();
	}
}
