package com.tf.calc.edit;

import com.tf.calc.doc.CalcCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The series engine of a fill. It takes the values of one line of source cells in fill order
 * with their kinds, groups neighbouring values of one kind into runs and gives the values of the
 * next block: advance repeats the block as it is, nextSeries continues each run as a series
 * (numbers, dates and times by their step, list items through their list, texts with a number by
 * the number). Blank cells, formulas (pasted relative to their source), logical values, errors and
 * plain texts are repeated.
 * <p>
 * Kinds (see {@link TypedValue}): 1 item of a built-in or custom list (value: list index, item
 * index), 2 number, 3 text with a number (value: text before and after the number), 4 text,
 * 5 logical value, 6 formula, 7 date, 8 time, 9 blank.
 */
class CellInfoFactory {

	static final int KIND_LIST = 1;
	static final int KIND_NUMBER = 2;
	static final int KIND_NUMBERED_TEXT = 3;
	static final int KIND_TEXT = 4;
	static final int KIND_LOGICAL = 5;
	static final int KIND_FORMULA = 6;
	static final int KIND_DATE = 7;
	static final int KIND_TIME = 8;
	static final int KIND_BLANK = 9;

	private final FillSeries source;

	private final Object[] values;

	private final TypedValue[] types;

	private final boolean fromCells;

	private final boolean useFormulas;

	private Entry[] entries;

	private EditBlock[] runs;

	private int[] runStarts;

	/** The values of one line; the kinds are worked out from the values. */
	CellInfoFactory(Object[] values, FillSeries source, boolean fromCells, boolean useFormulas) {
		this(values, null, source, fromCells, useFormulas);
	}

	/** The values of one line and their kinds; a missing kind is worked out from the value. */
	CellInfoFactory(Object[] values, TypedValue[] types, FillSeries source, boolean fromCells,
			boolean useFormulas) {
		this.source = source;
		this.fromCells = fromCells;
		this.useFormulas = useFormulas;
		int n = values == null ? 0 : values.length;
		this.values = new Object[n];
		this.types = new TypedValue[n];
		for (int i = 0; i < n; i++) {
			Object v = values[i];
			if (v instanceof EditEntry) {
				v = ((EditEntry) v).getValue();
			}
			this.values[i] = v;
			TypedValue t = types != null && i < types.length ? types[i] : null;
			this.types[i] = t != null ? t : create(source, v);
		}
	}

	/** The kind of a cell value. */
	static TypedValue create(FillSeries source, Object value) {
		if (value instanceof EditEntry) {
			value = ((EditEntry) value).getValue();
		}
		if (value == null) {
			return new TypedValue(KIND_BLANK, null);
		}
		if (value instanceof CalcCell || value instanceof com.tf.ccdoc.FormulaCell) {
			return new TypedValue(KIND_FORMULA, null);
		}
		if (value instanceof Number) {
			return new TypedValue(KIND_NUMBER, null);
		}
		if (value instanceof Boolean) {
			return new TypedValue(KIND_LOGICAL, null);
		}
		if (value instanceof String) {
			String s = (String) value;
			Object[] item = findListItem(source, s);
			if (item != null) {
				return new TypedValue(KIND_LIST, item);
			}
			int[] digits = findNumber(s);
			if (digits != null) {
				return new TypedValue(KIND_NUMBERED_TEXT,
						new Object[] { s.substring(0, digits[0]), s.substring(digits[1]) });
			}
			return new TypedValue(KIND_TEXT, null);
		}
		return new TypedValue(KIND_TEXT, null);
	}

	/** The list index and item index of a list item, or null. */
	private static Object[] findListItem(FillSeries source, String s) {
		if (source == null || s.trim().length() == 0) {
			return null;
		}
		int list = source.indexOfList(s);
		String[][] lists = source.getAllLists();
		if (list < 0 || lists == null || list >= lists.length || lists[list] == null) {
			return null;
		}
		String[] items = lists[list];
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].equalsIgnoreCase(s)) {
				return new Object[] { new Integer(list), new Integer(i) };
			}
		}
		return null;
	}

	/** Start and end of the last run of digits in the text, or null when it has none. */
	private static int[] findNumber(String s) {
		int end = s.length();
		while (end > 0 && !Character.isDigit(s.charAt(end - 1))) {
			end--;
		}
		if (end == 0) {
			return null;
		}
		int start = end;
		while (start > 0 && Character.isDigit(s.charAt(start - 1))) {
			start--;
		}
		if (end - start > 15) {
			start = end - 15;
		}
		return new int[] { start, end };
	}

	/** Groups neighbouring values of one kind into runs. */
	void analyze() {
		entries = new Entry[values.length];
		List blocks = new ArrayList();
		List starts = new ArrayList();
		EditBlock run = null;
		TypedValue runType = null;
		for (int i = 0; i < values.length; i++) {
			entries[i] = new Entry(values[i], types[i]);
			TypedValue t = types[i];
			if (run == null || !sameRun(runType, t, values[i])) {
				run = createRun(t, values[i]);
				runType = t;
				blocks.add(run);
				starts.add(new Integer(i));
			}
			run.addValue(runValue(t, values[i]));
		}
		runs = (EditBlock[]) blocks.toArray(new EditBlock[blocks.size()]);
		runStarts = new int[starts.size()];
		for (int i = 0; i < runStarts.length; i++) {
			runStarts[i] = ((Integer) starts.get(i)).intValue();
		}
	}

	private static boolean sameRun(TypedValue runType, TypedValue t, Object value) {
		if (runType == null || t == null || !runType.equals(t)) {
			return false;
		}
		if (isNumeric(t.getType())) {
			return value instanceof Number;
		}
		return true;
	}

	private static boolean isNumeric(int kind) {
		return kind == KIND_NUMBER || kind == KIND_DATE || kind == KIND_TIME;
	}

	private EditBlock createRun(TypedValue t, Object value) {
		int kind = t == null ? TypedValue.NONE : t.getType();
		if (isNumeric(kind) && value instanceof Number) {
			if (kind == KIND_TIME) {
				return new NumericFillSeries(t, false);
			}
			return new NumberSeriesBlock(t, false);
		}
		if (kind == KIND_BLANK && value == null) {
			return new BlankFillSeries(t);
		}
		if (kind == KIND_FORMULA && value instanceof CalcCell) {
			return new CloneListEdit(t);
		}
		if (kind == KIND_LIST && value instanceof String && source != null) {
			return new ListRun(t, source);
		}
		if (kind == KIND_NUMBERED_TEXT && value instanceof String) {
			return new NumberedTextRun(t);
		}
		return new ValueRun(t != null ? t : new TypedValue(TypedValue.NONE, null));
	}

	private static Object runValue(TypedValue t, Object value) {
		if (value instanceof Number && !(value instanceof Double)) {
			return new Double(((Number) value).doubleValue());
		}
		return value;
	}

	/** The next block repeats this one. */
	CellInfoFactory advance() {
		if (runs == null) {
			analyze();
		}
		return this;
	}

	/** The next block continues every run as a series. */
	CellInfoFactory nextSeries() {
		if (runs == null) {
			analyze();
		}
		for (int i = 0; i < runs.length; i++) {
			runs[i].computeSeries();
		}
		return this;
	}

	/** The values of the current block, one for each source value. */
	Object[] getValues() {
		if (runs == null) {
			analyze();
		}
		Object[] result = new Object[values.length];
		for (int r = 0; r < runs.length; r++) {
			int start = runStarts[r];
			int end = r + 1 < runs.length ? runStarts[r + 1] : values.length;
			for (int i = start; i < end; i++) {
				result[i] = runs[r].getValue(i - start);
			}
		}
		return result;
	}

	Entry getEntry(int index) {
		if (entries == null) {
			analyze();
		}
		return entries[index];
	}

	int getCount() {
		return values.length;
	}

	boolean isFromCells() {
		return fromCells;
	}

	boolean isUseFormulas() {
		return useFormulas;
	}

	/** One source value and its kind. */
	static final class Entry {

		private final Object value;

		private final TypedValue typedValue;

		Entry(Object value, TypedValue typedValue) {
			this.value = value;
			this.typedValue = typedValue;
		}

		Object getValue() {
			return value;
		}

		TypedValue getTypedValue() {
			return typedValue;
		}
	}

	/** A run that is repeated as it is. */
	private static final class ValueRun extends EditBlock {

		private final List items = new ArrayList();

		ValueRun(TypedValue t) {
			super(t);
		}

		void addValue(Object x) {
			items.add(x);
		}

		Object getValue(int i) {
			return items.get(i);
		}

		int getCount() {
			return items.size();
		}

		EditBlock computeSeries() {
			return this;
		}

		EditBlock asBlock() {
			return this;
		}
	}

	/** Items of one list; the series steps through the list and starts over at its end. */
	private static final class ListRun extends EditBlock {

		private final String[] items;

		private final List positions = new ArrayList();

		private final List patterns = new ArrayList();

		private Integer step;

		ListRun(TypedValue t, FillSeries source) {
			super(t);
			Object[] v = (Object[]) t.getValue();
			String[][] lists = source.getAllLists();
			this.items = lists[((Integer) v[0]).intValue()];
		}

		void addValue(Object x) {
			String s = (String) x;
			positions.add(new Integer(indexOf(s)));
			patterns.add(s);
		}

		private int indexOf(String s) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].equalsIgnoreCase(s)) {
					return i;
				}
			}
			return 0;
		}

		Object getValue(int i) {
			int pos = ((Integer) positions.get(i)).intValue();
			return matchCase(items[pos], (String) patterns.get(i));
		}

		private static String matchCase(String item, String pattern) {
			if (pattern.equals(pattern.toUpperCase()) && !pattern.equals(pattern.toLowerCase())) {
				return item.toUpperCase();
			}
			if (pattern.equals(pattern.toLowerCase()) && !pattern.equals(pattern.toUpperCase())) {
				return item.toLowerCase();
			}
			return item;
		}

		int getCount() {
			return positions.size();
		}

		EditBlock computeSeries() {
			if (blockInfo.isFlag() || items.length == 0) {
				return this;
			}
			if (step == null) {
				step = computeStep();
			}
			if (step == null) {
				return this;
			}
			int n = items.length;
			int last = ((Integer) positions.get(positions.size() - 1)).intValue();
			for (int i = 0; i < positions.size(); i++) {
				last = ((last + step.intValue()) % n + n) % n;
				positions.set(i, new Integer(last));
			}
			return this;
		}

		private Integer computeStep() {
			int n = items.length;
			if (positions.size() == 1) {
				return new Integer(1);
			}
			int first = -1;
			for (int i = 0; i + 1 < positions.size(); i++) {
				int a = ((Integer) positions.get(i)).intValue();
				int b = ((Integer) positions.get(i + 1)).intValue();
				int d = ((b - a) % n + n) % n;
				if (i == 0) {
					first = d;
				} else if (d != first) {
					return null;
				}
			}
			return new Integer(first);
		}

		EditBlock asBlock() {
			return this;
		}
	}

	/** Texts with a number and the same text around it; the series steps the number. */
	private static final class NumberedTextRun extends EditBlock {

		private final String prefix;

		private final String suffix;

		private final List numbers = new ArrayList();

		private int width;

		private Long step;

		NumberedTextRun(TypedValue t) {
			super(t);
			Object[] v = (Object[]) t.getValue();
			this.prefix = (String) v[0];
			this.suffix = (String) v[1];
		}

		void addValue(Object x) {
			String s = (String) x;
			String digits = s.substring(prefix.length(), s.length() - suffix.length());
			if (digits.length() > 1 && digits.charAt(0) == '0') {
				width = Math.max(width, digits.length());
			}
			numbers.add(new Long(Long.parseLong(digits)));
		}

		Object getValue(int i) {
			String digits = String.valueOf(((Long) numbers.get(i)).longValue());
			StringBuffer sb = new StringBuffer(prefix);
			for (int k = digits.length(); k < width; k++) {
				sb.append('0');
			}
			sb.append(digits).append(suffix);
			return sb.toString();
		}

		int getCount() {
			return numbers.size();
		}

		EditBlock computeSeries() {
			if (blockInfo.isFlag()) {
				return this;
			}
			if (step == null) {
				step = computeStep();
			}
			if (step == null) {
				return this;
			}
			long last = ((Long) numbers.get(numbers.size() - 1)).longValue();
			for (int i = 0; i < numbers.size(); i++) {
				last = Math.abs(last + step.longValue());
				numbers.set(i, new Long(last));
			}
			return this;
		}

		private Long computeStep() {
			if (numbers.size() == 1) {
				return new Long(1);
			}
			long first = 0;
			for (int i = 0; i + 1 < numbers.size(); i++) {
				long d = ((Long) numbers.get(i + 1)).longValue() - ((Long) numbers.get(i)).longValue();
				if (i == 0) {
					first = d;
				} else if (d != first) {
					return null;
				}
			}
			return new Long(first);
		}

		EditBlock asBlock() {
			return this;
		}
	}
}
