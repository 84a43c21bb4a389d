/*
 * Turns the compact string tables SLOTS and SIGNATURES into row arrays on first request and caches
 * them in static fields. getFunctionTable splits each slot at its '=' into name and class.
 * getSignatureTable splits each signature at spaces into a name, two Integer counts and two byte
 * arrays, and also fills a map from name to row that getSignature reads. Both builders are
 * synchronized on the class, so concurrent first calls build a table once, and later calls return
 * the cached array itself. getLocaleTable hands out the static locale array unchanged.
 */
package com.tf.calc.func;

import java.util.HashMap;

/**
 * The built-in function table. The row position is the function number stored in formula tokens
 * (the binary workbook numbering, 368 slots): each row holds the function name and the class name
 * below "com.tf.calc.func." that implements it, or null when no class implements it. Slots that no
 * worksheet function uses have a null name.
 * <p>
 * The signature table gives, by function name, the argument counts, the conversion code of each
 * argument that the evaluator applies before a function computes (see AbstractFunction.getArgType),
 * and the argument types the Function Arguments dialog shows (see AbstractFunction.getParamTypes).
 */
public final class FunctionDefinitions {

	/**
	 * Holds only static members, so no instance is ever made.
	 */
	private FunctionDefinitions() {
	}

	/** "NAME=class" or "NAME" (no implementation) per function number; null for unused numbers. */
	private static final String[] SLOTS = {
		"COUNT=basic.statistical.COUNT", "IF=basic.logical.IF", "ISNA=standard.info.ISNA", "ISERROR",	// 0
		"SUM=basic.math.SUM", "AVERAGE=basic.statistical.AVERAGE", "MIN=basic.statistical.MIN", "MAX=basic.statistical.MAX",	// 4
		"ROW=standard.lookup.ROW", "COLUMN=standard.lookup.COLUMN", "NA=standard.info.NA", "NPV=standard.financial.NPV",	// 8
		"STDEV=basic.statistical.STDEV", "DOLLAR=standard.text.DOLLAR", "FIXED=standard.text.FIXED", "SIN=standard.math.SIN",	// 12
		"COS", "TAN=standard.math.TAN", "ATAN", "PI",	// 16
		"SQRT=basic.math.SQRT", "EXP=basic.math.EXP", "LN=basic.math.LN", "LOG10=basic.math.LOG10",	// 20
		"ABS=basic.math.ABS", "INT=standard.math.INT", "SIGN=standard.math.SIGN", "ROUND=basic.math.ROUND",	// 24
		"LOOKUP=basic.lookup.LOOKUP", "INDEX=basic.lookup.INDEX", "REPT=standard.text.REPT", "MID",	// 28
		"LEN", "VALUE=standard.text.VALUE", "TRUE=standard.logical.TRUE", "FALSE=standard.logical.FALSE",	// 32
		"AND=basic.logical.AND", "OR=basic.logical.OR", "NOT=basic.logical.NOT", "MOD=basic.math.MOD",	// 36
		"DCOUNT=standard.database.DCOUNT", "DSUM=standard.database.DSUM", "DAVERAGE=standard.database.DAVERAGE", "DMIN=standard.database.DMIN",	// 40
		"DMAX=standard.database.DMAX", "DSTDEV=standard.database.DSTDEV", "VAR=basic.statistical.VAR", "DVAR=standard.database.DVAR",	// 44
		"TEXT=standard.text.TEXT", "LINEST=standard.statistical.LINEST", "TREND=basic.statistical.TREND", "LOGEST",	// 48
		"GROWTH=standard.statistical.GROWTH", null, null, null,	// 52
		"PV=basic.financial.PV", "FV=basic.financial.FV", "NPER=basic.financial.NPER", "PMT=basic.financial.PMT",	// 56
		"RATE=basic.financial.RATE", "MIRR=standard.financial.MIRR", "IRR=standard.financial.IRR", "RAND=standard.math.RAND",	// 60
		"MATCH=basic.lookup.MATCH", "DATE=basic.date.DATE", "TIME=standard.date.TIME", "DAY=standard.date.DAY",	// 64
		"MONTH=basic.date.MONTH", "YEAR=basic.date.YEAR", "WEEKDAY=basic.date.WEEKDAY", "HOUR=standard.date.HOUR",	// 68
		"MINUTE=standard.date.MINUTE", "SECOND=standard.date.SECOND", "NOW=basic.date.NOW", "AREAS=standard.lookup.AREAS",	// 72
		"ROWS=standard.lookup.ROWS", "COLUMNS=standard.lookup.COLUMNS", "OFFSET=basic.lookup.OFFSET", null,	// 76
		null, null, "SEARCH=standard.text.SEARCH", "TRANSPOSE=standard.lookup.TRANSPOSE",	// 80
		null, null, "TYPE=standard.info.TYPE", null,	// 84
		null, null, null, null,	// 88
		null, null, null, null,	// 92
		null, "ATAN2", "ASIN", "ACOS",	// 96
		"CHOOSE=standard.lookup.CHOOSE", "HLOOKUP=basic.lookup.HLOOKUP", "VLOOKUP=basic.lookup.VLOOKUP", null,	// 100
		null, "ISREF=standard.info.ISREF", null, null,	// 104
		null, "LOG", null, "CHAR",	// 108
		"LOWER=standard.text.LOWER", "UPPER=standard.text.UPPER", "PROPER=standard.text.PROPER", "LEFT=standard.text.LEFT",	// 112
		"RIGHT=standard.text.RIGHT", "EXACT=standard.text.EXACT", "TRIM", "REPLACE=standard.text.REPLACE",	// 116
		"SUBSTITUTE=standard.text.SUBSTITUTE", "CODE=standard.text.CODE", null, null,	// 120
		"FIND=standard.text.FIND", "CELL", "ISERR", "ISTEXT=standard.info.ISTEXT",	// 124
		"ISNUMBER=standard.info.ISNUMBER", "ISBLANK", "T=standard.text.T", "N=standard.info.N",	// 128
		null, null, null, null,	// 132
		null, null, null, null,	// 136
		"DATEVALUE=standard.date.DATEVALUE", "TIMEVALUE=standard.date.TIMEVALUE", "SLN", "SYD",	// 140
		"DDB=standard.financial.DDB", null, null, null,	// 144
		"INDIRECT=standard.lookup.INDIRECT", null, null, null,	// 148
		null, null, null, null,	// 152
		null, null, null, null,	// 156
		null, null, "CLEAN=standard.text.CLEAN", "MDETERM",	// 160
		"MINVERSE", "MMULT", null, "IPMT=standard.financial.IPMT",	// 164
		"PPMT=standard.financial.PPMT", "COUNTA=basic.statistical.COUNTA", null, null,	// 168
		null, null, null, null,	// 172
		null, null, null, null,	// 176
		null, null, null, "PRODUCT=standard.math.PRODUCT",	// 180
		"FACT", null, null, null,	// 184
		null, "DPRODUCT=standard.database.DPRODUCT", "ISNONTEXT=standard.info.ISNONTEXT", null,	// 188
		null, "STDEVP=standard.statistical.STDEVP", "VARP=standard.statistical.VARP", "DSTDEVP=standard.database.DSTDEVP",	// 192
		"DVARP=standard.database.DVARP", "TRUNC=basic.math.TRUNC", "ISLOGICAL", "DCOUNTA=standard.database.DCOUNTA",	// 196
		null, null, null, null,	// 200
		"USDOLLAR=standard.text.DOLLAR", "FINDB", "SEARCHB", "REPLACEB",	// 204
		"LEFTB", "RIGHTB", "MIDB", "LENB",	// 208
		"ROUNDUP=standard.math.ROUNDUP", "ROUNDDOWN=standard.math.ROUNDDOWN", "ASC", "DBCS",	// 212
		"RANK", null, null, "ADDRESS=standard.lookup.ADDRESS",	// 216
		"DAYS360=basic.date.DAYS360", "TODAY=basic.date.TODAY", "VDB", null,	// 220
		null, null, null, "MEDIAN=basic.statistical.MEDIAN",	// 224
		"SUMPRODUCT=standard.math.SUMPRODUCT", "SINH=standard.math.SINH", "COSH", "TANH=standard.math.TANH",	// 228
		"ASINH", "ACOSH", "ATANH", "DGET=standard.database.DGET",	// 232
		null, null, null, null,	// 236
		null, null, null, null,	// 240
		"INFO", null, null, "DB=basic.financial.DB",	// 244
		null, null, null, null,	// 248
		"FREQUENCY=basic.statistical.FREQUENCY", null, null, null,	// 252
		null, null, null, null,	// 256
		null, "ERROR.TYPE", null, null,	// 260
		null, null, null, null,	// 264
		null, "AVEDEV", "BETADIST", "GAMMALN",	// 268
		"BETAINV", "BINOMDIST", "CHIDIST", "CHIINV",	// 272
		"COMBIN", "CONFIDENCE", "CRITBINOM", "EVEN",	// 276
		"EXPONDIST", "FDIST", "FINV", "FISHER",	// 280
		"FISHERINV", "FLOOR=basic.math.FLOOR", "GAMMADIST", "GAMMAINV",	// 284
		"CEILING", "HYPGEOMDIST", "LOGNORMDIST", "LOGINV",	// 288
		"NEGBINOMDIST", "NORMDIST", "NORMSDIST", "NORMINV",	// 292
		"NORMSINV", "STANDARDIZE", "ODD", "PERMUT",	// 296
		"POISSON", "TDIST", "WEIBULL", "SUMXMY2=standard.math.SUMXMY2",	// 300
		"SUMX2MY2=standard.math.SUMX2MY2", "SUMX2PY2=standard.math.SUMX2PY2", "CHITEST", "CORREL",	// 304
		"COVAR", "FORECAST", "FTEST", "INTERCEPT",	// 308
		"PEARSON", "RSQ", "STEYX", "SLOPE",	// 312
		"TTEST", "PROB", "DEVSQ", "GEOMEAN",	// 316
		"HARMEAN", "SUMSQ=standard.math.SUMSQ", "KURT", "SKEW",	// 320
		"ZTEST", "LARGE", "SMALL", "QUARTILE",	// 324
		"PERCENTILE", "PERCENTRANK", "MODE", "TRIMMEAN",	// 328
		"TINV", null, null, null,	// 332
		"CONCATENATE=standard.text.CONCATENATE", "POWER=basic.math.POWER", null, null,	// 336
		null, null, "RADIANS", "DEGREES",	// 340
		"SUBTOTAL=basic.math.SUBTOTAL", "SUMIF=basic.math.SUMIF", "COUNTIF=basic.statistical.COUNTIF", "COUNTBLANK",	// 344
		null, null, "ISPMT=standard.financial.ISPMT", "DATEDIF",	// 348
		null, null, "ROMAN=standard.math.ROMAN", null,	// 352
		null, null, "GETPIVOTDATA", "HYPERLINK",	// 356
		"PHONETIC", "AVERAGEA", "MAXA", "MINA",	// 360
		"STDEVPA", "VARPA", "STDEVA", "VARA",	// 364
	};

	/**
	 * name, minimum and maximum argument count, conversion codes, dialog types. The last code and
	 * a repeating dialog type (10 and above) apply to every later argument; "-" means none.
	 */
	private static final String[] SIGNATURES = {
		"ABS 1 1 0 0",
		"ADDRESS 2 5 0,0,0,1,3 0,0,0,4,1",
		"AND 1 30 13 14",
		"AREAS 1 1 4 5",
		"AVERAGE 1 30 12 10",
		"CHOOSE 2 30 4,12 0,13",
		"CLEAN 1 1 3 1",
		"CODE 1 1 3 1",
		"COLUMN 0 1 5 5",
		"COLUMNS 1 1 4 2",
		"CONCATENATE 1 30 18 11",
		"COUNT 1 30 12 13",
		"COUNTA 1 30 12 13",
		"COUNTIF 2 2 5,4 5,3",
		"DATE 3 3 0 0,0,0",
		"DATEVALUE 1 1 3 1",
		"DAVERAGE 3 3 5,4,5 5,3,5",
		"DAY 1 1 0 0",
		"DAYS360 2 3 0,0,1 0,0,4",
		"DB 4 5 0 0,0,0,0,0",
		"DCOUNT 3 3 5,4,5 5,3,5",
		"DCOUNTA 3 3 5,4,5 5,3,5",
		"DDB 4 5 0 0,0,0,0,0",
		"DGET 3 3 5,4,5 5,3,5",
		"DMAX 3 3 5,4,5 5,3,5",
		"DMIN 3 3 5,4,5 5,3,5",
		"DOLLAR 1 2 0,0 0,0",
		"DPRODUCT 3 3 5,4,5 5,3,5",
		"DSTDEV 3 3 5,4,5 5,3,5",
		"DSTDEVP 3 3 5,4,5 5,3,5",
		"DSUM 3 3 5,4,5 5,3,5",
		"DVAR 3 3 5,4,5 5,3,5",
		"DVARP 3 3 5,4,5 5,3,5",
		"EXACT 2 2 3,3 1,1",
		"EXP 1 1 0 0",
		"FALSE 0 0 - -1",
		"FIND 2 3 3,3,0 1,1,0",
		"FIXED 1 3 0,0,1 0,0,4",
		"FLOOR 2 2 0,0 0,0",
		"FREQUENCY 2 2 4,4 2,2",
		"FV 3 5 0 0,0,0,0,0",
		"GROWTH 1 4 15,4,4,1 2,2,2,4",
		"HLOOKUP 3 4 4,4,4,1 3,2,0,4",
		"HOUR 1 1 0 0",
		"IF 1 3 1,4,4 4,3,3",
		"INDEX 2 4 4,0,0,0 2,0,0,0",
		"INDIRECT 1 2 3,1 1,4",
		"INT 1 1 0 0",
		"IPMT 4 6 0 0,0,0,0,0,0",
		"IRR 1 2 7,0 2,0",
		"ISNA 1 1 4 3",
		"ISNONTEXT 1 1 4 3",
		"ISNUMBER 1 1 4 3",
		"ISPMT 4 4 0 0,0,0,0",
		"ISREF 1 1 4 3",
		"ISTEXT 1 1 4 3",
		"LEFT 1 2 3,0 1,0",
		"LINEST 1 4 15,4,1,1 2,2,4,4",
		"LN 1 1 0 0",
		"LOG10 1 1 0 0",
		"LOOKUP 2 3 4,4,4 3,2,2",
		"LOWER 1 1 3 1",
		"MATCH 2 3 4,4,0 3,2,0",
		"MAX 1 30 10 10",
		"MEDIAN 1 30 12 10",
		"MIN 1 30 10 10",
		"MINUTE 1 1 0 0",
		"MIRR 3 3 7,0,0 2,0,0",
		"MOD 2 2 0,0 0,0",
		"MONTH 1 1 0 0",
		"N 1 1 4 3",
		"NA 0 0 - -1",
		"NOT 1 1 1 4",
		"NOW 0 0 - -1",
		"NPER 3 5 0 0,0,0,0,0",
		"NPV 2 30 0,10 0,10",
		"OFFSET 3 5 5,0,0,0,0 5,0,0,0,0",
		"OR 1 30 13 14",
		"PMT 3 5 0 0,0,0,0,0",
		"POWER 2 2 0,0 0,0",
		"PPMT 4 6 0 0,0,0,0,0,0",
		"PRODUCT 1 30 10 10",
		"PROPER 1 1 3 1",
		"PV 3 5 0 0,0,0,0,0",
		"RAND 0 0 - -1",
		"RATE 3 6 0 0,0,0,0,0,0",
		"REPLACE 4 4 3,0,0,3 1,0,0,1",
		"REPT 2 2 3,0 1,0",
		"RIGHT 1 2 3,0 1,0",
		"ROMAN 1 2 0,4 0,0",
		"ROUND 2 2 0,0 0,0",
		"ROUNDDOWN 2 2 0,0 0,0",
		"ROUNDUP 2 2 0,0 0,0",
		"ROW 0 1 5 5",
		"ROWS 1 1 4 2",
		"SEARCH 2 3 3,3,0 1,1,0",
		"SECOND 1 1 0 0",
		"SIGN 1 1 0 0",
		"SIN 1 1 0 0",
		"SINH 1 1 0 0",
		"SQRT 1 1 0 0",
		"STDEV 1 30 10 10",
		"STDEVP 1 30 10 10",
		"SUBSTITUTE 3 4 3,3,3,0 1,1,1,0",
		"SUBTOTAL 2 30 0,6 0,15",
		"SUM 1 30 10 10",
		"SUMIF 2 3 5,4,5 5,3,5",
		"SUMPRODUCT 1 30 17 12",
		"SUMSQ 1 30 10 10",
		"SUMX2MY2 2 2 9 2,2",
		"SUMX2PY2 2 2 9 2,2",
		"SUMXMY2 2 2 9 2,2",
		"T 1 1 4 3",
		"TAN 1 1 0 0",
		"TANH 1 1 0 0",
		"TEXT 2 2 4,3 0,1",
		"TIME 3 3 0 0,0,0",
		"TIMEVALUE 1 1 3 1",
		"TODAY 0 0 - -1",
		"TRANSPOSE 1 1 4 2",
		"TREND 1 4 15,4,4,1 2,2,2,4",
		"TRUE 0 0 - -1",
		"TRUNC 1 2 0,0 0,0",
		"TYPE 1 1 4 3",
		"UPPER 1 1 3 1",
		"VALUE 1 1 3 1",
		"VAR 1 30 10 10",
		"VARP 1 30 10 10",
		"VLOOKUP 3 4 4,4,4,1 3,2,0,4",
		"WEEKDAY 1 2 0,0 0,0",
		"WORKDAY 2 3 0,0,7 0,0,2",
		"YEAR 1 1 0 0",
		// functions without an implementation that formulas store with a fixed argument count
		"COS 1 1 - -",
		"ATAN 1 1 - -",
		"PI 0 0 - -",
		"MID 3 3 - -",
		"LEN 1 1 - -",
		"ISERROR 1 1 - -",
		"ATAN2 2 2 - -",
		"ASIN 1 1 - -",
		"ACOS 1 1 - -",
		"CHAR 1 1 - -",
		"TRIM 1 1 - -",
		"ISERR 1 1 - -",
		"ISBLANK 1 1 - -",
		"SLN 3 3 - -",
		"SYD 4 4 - -",
		"MDETERM 1 1 - -",
		"MINVERSE 1 1 - -",
		"MMULT 2 2 - -",
		"FACT 1 1 - -",
		"ISLOGICAL 1 1 - -",
		"LENB 1 1 - -",
		"MIDB 3 3 - -",
		"ASC 1 1 - -",
		"DBCS 1 1 - -",
		"COSH 1 1 - -",
		"ASINH 1 1 - -",
		"ACOSH 1 1 - -",
		"ATANH 1 1 - -",
		"INFO 1 1 - -",
		"ERROR.TYPE 1 1 - -",
		"GAMMALN 1 1 - -",
		"BINOMDIST 4 4 - -",
		"CHIDIST 2 2 - -",
		"CHIINV 2 2 - -",
		"COMBIN 2 2 - -",
		"CONFIDENCE 3 3 - -",
		"CRITBINOM 3 3 - -",
		"EVEN 1 1 - -",
		"EXPONDIST 3 3 - -",
		"FDIST 3 3 - -",
		"FINV 3 3 - -",
		"FISHER 1 1 - -",
		"FISHERINV 1 1 - -",
		"GAMMADIST 4 4 - -",
		"GAMMAINV 3 3 - -",
		"CEILING 2 2 - -",
		"HYPGEOMDIST 4 4 - -",
		"NEGBINOMDIST 3 3 - -",
		"NORMDIST 4 4 - -",
		"NORMSDIST 1 1 - -",
		"NORMINV 3 3 - -",
		"NORMSINV 1 1 - -",
		"STANDARDIZE 3 3 - -",
		"ODD 1 1 - -",
		"PERMUT 2 2 - -",
		"POISSON 3 3 - -",
		"TDIST 3 3 - -",
		"WEIBULL 4 4 - -",
		"CHITEST 2 2 - -",
		"CORREL 2 2 - -",
		"COVAR 2 2 - -",
		"FORECAST 3 3 - -",
		"FTEST 2 2 - -",
		"INTERCEPT 2 2 - -",
		"PEARSON 2 2 - -",
		"RSQ 2 2 - -",
		"STEYX 2 2 - -",
		"SLOPE 2 2 - -",
		"TTEST 4 4 - -",
		"LARGE 2 2 - -",
		"SMALL 2 2 - -",
		"QUARTILE 2 2 - -",
		"TRIMMEAN 2 2 - -",
		"TINV 2 2 - -",
		"RADIANS 1 1 - -",
		"DEGREES 1 1 - -",
		"COUNTBLANK 1 1 - -",
		"DATEDIF 3 3 - -",
	};

	/** Locale code (LocaleCodes) and the local name of the currency text function; row 0 is the default. */
	private static final Object[][] LOCALE_TABLE = {
		{ "en", "DOLLAR" },
		{ "ko", "WON" },
		{ "ja", "YEN" },
		{ "zh_CN", "RMB" },
		{ "zh_TW", "DOLLAR" },
	};

	/**
	 * Cached function table; null until the first getFunctionTable call, which builds it once.
	 */
	private static Object[][] functionTable;
	/**
	 * Cached signature table; once non-null, signatures is built too.
	 */
	private static Object[][] signatureTable;
	/**
	 * Maps each name to the same row object stored in signatureTable, so both views share rows.
	 */
	private static HashMap signatures;

	/**
	 * One row {name, className} per function number. A new array each call is not needed: callers
	 * read it only.
	 */
	public static synchronized Object[][] getFunctionTable() {
		// The method is synchronized, so two threads asking first cannot both build the table or
		// see it half built.
		if (functionTable == null) {
			// One row per slot, so a row's index is its function number: SLOTS holds 368 entries,
			// numbers 0 to 367.
			Object[][] table = new Object[SLOTS.length][];
			for (int i = 0; i < SLOTS.length; i++) {
				String slot = SLOTS[i];
				// An unused number still gets the row {null, null}, so callers can read row[0] and
				// row[1] at every index without checking for a null row.
				if (slot == null) {
					table[i] = new Object[] { null, null };
				} else {
					// The first '=' separates name and class; a slot without one names a function
					// that has no class here.
					int eq = slot.indexOf('=');
					if (eq < 0) {
						// For example "COS" becomes {"COS", null}.
						table[i] = new Object[] { slot, null };
					} else {
						// For example "SUM=basic.math.SUM" becomes {"SUM", "basic.math.SUM"}.
						table[i] = new Object[] { slot.substring(0, eq), slot.substring(eq + 1) };
					}
				}
			}
			// Published only after every row is filled.
			functionTable = table;
		}
		// The cached array itself, not a copy, is returned on every call.
		return functionTable;
	}

	/**
	 * Rows {name, minimum count, maximum count, conversion codes, dialog types}; the counts are
	 * Integers, the codes and types byte arrays.
	 */
	public static synchronized Object[][] getSignatureTable() {
		// Built once like the function table, under the same class lock, since both methods are
		// static synchronized.
		if (signatureTable == null) {
			Object[][] table = new Object[SIGNATURES.length][];
			// A capacity twice the row count keeps the map below HashMap's default 0.75 load
			// factor, so filling it never rehashes.
			HashMap map = new HashMap(SIGNATURES.length * 2);
			// Rows keep the order of SIGNATURES, which is not sorted by name throughout, so
			// lookups by name go through the map.
			for (int i = 0; i < SIGNATURES.length; i++) {
				// Each entry needs exactly five space-separated fields with no space inside a
				// field; "ADDRESS 2 5 0,0,0,1,3 0,0,0,4,1" gives the name ADDRESS, counts 2 and 5,
				// codes "0,0,0,1,3" and types "0,0,0,4,1". With fewer fields, reading parts[4]
				// throws.
				String[] parts = SIGNATURES[i].split(" ");
				// Integer.valueOf throws NumberFormatException on a malformed count, which fails
				// the whole build; the two code fields go through toBytes.
				Object[] row = new Object[] { parts[0], Integer.valueOf(parts[1]), Integer.valueOf(parts[2]),
						toBytes(parts[3]), toBytes(parts[4]) };
				table[i] = row;
				// A name listed twice would keep both rows in the table but only the later one in
				// the map.
				map.put(parts[0], row);
			}
			// signatures is assigned before signatureTable, the field the null check tests, so a
			// built table always has its map.
			signatures = map;
			signatureTable = table;
		}
		// Returns the cached array itself.
		return signatureTable;
	}

	/** The signature row of a function name, or null. */
	public static Object[] getSignature(String name) {
		// Called only for its effect: it makes sure the map exists before the lookup below, and
		// its result is ignored.
		getSignatureTable();
		// The lookup is exact and case-sensitive: "sum" gives null. So does a function that has a
		// number but no signature entry, such as LOGEST.
		return (Object[]) signatures.get(name);
	}

	public static Object[][] getLocaleTable() {
		// Rows are {locale code, local name}; TextFunctionNames.getNameTable scans them and yields
		// a name only when the local name is not DOLLAR.
		return LOCALE_TABLE;
	}

	/**
	 * Parses one comma-separated code field into bytes, keeping their order.
	 */
	private static byte[] toBytes(String codes) {
		// "-" means no entries and gives an empty array; "-1" is not equal to it and is parsed as
		// the single value -1, as in "NA 0 0 - -1".
		if (codes.equals("-")) {
			return new byte[0];
		}
		// A single code such as "12" gives {12}; by the table rule, that last code then covers
		// every later argument.
		String[] parts = codes.split(",");
		byte[] result = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Byte.parseByte accepts a sign, so negative codes work, but a value outside -128..127
			// or a non-number throws NumberFormatException.
			result[i] = Byte.parseByte(parts[i]);
		}
		// "0,0,0,1,3" gives {0, 0, 0, 1, 3}.
		return result;
	}
}
