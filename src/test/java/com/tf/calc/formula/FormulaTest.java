/*
 * Checks formula evaluation end to end on a book of three sheets with no window. Each test types
 * text into cells through put, which selects one cell and commits the text with
 * SheetDocument.setFormula, and reads results back through val. eval gives each formula its own
 * cell in column Z, counting down through the field next, so the formulas of one test never
 * overwrite each other. num adds a check that the result is a Double, for comparisons with a
 * tolerance. Results come back as Double, String, Boolean or, for an error, its text, so the
 * assertions compare plain Java values.
 */
package com.tf.calc.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.reference.ReferenceParser;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellRangeList;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumericValue;

/**
 * Formulas typed into the cells of a book without a window: the text goes in through
 * SheetDocument.setFormula, the call the cell editor makes when an edit is committed, and the
 * values are read back from the cells.
 */
public class FormulaTest {

	/**
	 * Rebuilt by setUp before each test; JUnit makes a new instance per test, so no cell contents
	 * carry over between tests.
	 */
	private CalcDocument book;
	private SheetDocument sheet;
	/**
	 * The last row eval used in column Z; it starts at 0 in each test, so the first eval writes Z1
	 * and the second writes Z2.
	 */
	private int next;

	@Before
	public void setUp() {
		// as CalcDocumentView.createDocument sets up a new book
		book = new CalcDocument();
		// Three sheets, so the second sheet exists for the Sheet2! references and the
		// Sheet1:Sheet2 span used below.
		book.createSheets(3);
		book.initialize();
		book.resetState();
		// put and val work on this first sheet unless put is given a sheet prefix.
		sheet = (SheetDocument) book.getSheet(0);
	}

	/** Types text into a cell ("B2", or "Sheet2!B2" for another sheet). */
	private void put(String ref, String text) throws Exception {
		SheetDocument s = sheet;
		// A '!' after at least one character splits off a sheet name, which getSheetIndex looks
		// up: "Sheet2!B2" picks the second sheet and leaves "B2". A leading '!' (k == 0) is not
		// taken as a prefix.
		int k = ref.indexOf('!');
		if (k > 0) {
			s = (SheetDocument) book.getSheet(book.getSheetIndex(ref.substring(0, k)));
			ref = ref.substring(k + 1);
		}
		// Only one column letter is read, and the row is turned from 1-based to 0-based: "B2"
		// gives col 1, row 1.
		int col = ref.charAt(0) - 'A', row = Integer.parseInt(ref.substring(1)) - 1;
		// The selection is collapsed to this one cell in every coordinate pair, because setFormula
		// writes into the selection it is passed.
		s.getSelection().setSelection(row, col, row, col, row, col);
		// Text starting with '=' or '@' becomes a formula, and other text is taken as typed input;
		// the tests show "-5" staying a number and "2024-03-15" becoming a date serial.
		s.setFormula(s.getSelection(), text, false, false, false);
	}

	/** The value of a cell of the first sheet: Double, String, Boolean or the error text. */
	private Object val(String ref) {
		int col = ref.charAt(0) - 'A', row = Integer.parseInt(ref.substring(1)) - 1;
		// Reads the first sheet only; a cell never written comes back as null, so val returns null
		// for it.
		NumericValue cell = sheet.getCell(row, col);
		Object v = cell == null ? null : cell.getValue();
		// Error results become their display text, for example "#DIV/0!", so tests can compare
		// them with strings.
		return v instanceof ErrorValue ? v.toString() : v;
	}

	/** Enters the formula into a fresh cell of column Z and returns its value. */
	private Object eval(String formula) throws Exception {
		// The pre-increment starts the rows at Z1. Column Z (index 25) keeps results out of the
		// columns A to F that the tests fill with data.
		String ref = "Z" + (++next);
		put(ref, formula);
		return val(ref);
	}

	private double num(String formula) throws Exception {
		Object v = eval(formula);
		// The failure message carries the formula and the value it gave, so a wrong type shows
		// what was computed.
		assertTrue(formula + " gave " + v, v instanceof Double);
		return ((Double) v).doubleValue();
	}

	private void data(String ref, String... texts) throws Exception {
		// col keeps the letter's char code rather than an index, and row stays 1-based, because
		// put parses the rebuilt text itself. For example, data("A1", "1", "2", "3") writes A1, A2
		// and A3 downward.
		int col = ref.charAt(0), row = Integer.parseInt(ref.substring(1));
		for (int i = 0; i < texts.length; i++) {
			put((char) col + "" + (row + i), texts[i]);
		}
	}

	@Test
	public void operatorsAndPrecedence() throws Exception {
		data("A1", "1", "2", "3");
		assertEquals(7.0, eval("=A1+A2*A3"));
		assertEquals(9.0, eval("=(A1+A2)*A3"));
		// ^ groups from the left: (2^3)^2 = 8^2 = 64, not 2^9 = 512.
		assertEquals(64.0, eval("=2^3^2"));
		// Unary minus binds tighter than ^: (-2)^2 = 4.
		assertEquals(4.0, eval("=-2^2"));
		assertEquals(2.5, eval("=10/4-A3+A3"));
		// A trailing % divides by 100.
		assertEquals(0.5, eval("=50%"));
		assertEquals("ab1", eval("=\"a\"&\"b\"&A1"));
		assertEquals("1TRUE", eval("=A1&TRUE"));
		assertEquals(Boolean.TRUE, eval("=A1<A2"));
		assertEquals(Boolean.TRUE, eval("=A1+1=A2"));
		assertEquals(Boolean.FALSE, eval("=A1<>1"));
		// Text comparison ignores case.
		assertEquals(Boolean.TRUE, eval("=\"abc\"=\"ABC\""));
		// TRUE counts as 1 in arithmetic: 1 + 1 = 2.
		assertEquals(2.0, eval("=A1+TRUE"));
		// formula input starts with '=', '@' or two signs; "-5" stays a number
		put("B1", "@A3*2");
		put("B2", "-5");
		// A3 is 3, so the '@' formula gives 6.
		assertEquals(6.0, val("B1"));
		assertEquals(-5.0, val("B2"));
	}

	@Test
	public void referencesAndNames() throws Exception {
		data("A1", "1", "2", "3");
		put("Sheet2!A1", "7");
		// The dollar signs change only how references move, not what they read: 1 + 2 + 3 = 6.
		put("B1", "=$A$1+A$2+$A3");
		assertEquals(6.0, val("B1"));
		assertEquals(14.0, eval("=Sheet2!A1*2"));
		// The sheet span sums A1 of both sheets: 1 + 7 = 8.
		assertEquals(8.0, eval("=SUM(Sheet1:Sheet2!A1)"));
		// A space takes the overlap of two ranges: A1:A3 and A2:A3 meet in A2:A3, and 2 + 3 = 5.
		assertEquals(5.0, eval("=SUM(A1:A3 A2:A3)"));
		// The inner parentheses make the comma a union passed as one argument: A1 + A3 = 1 + 3 =
		// 4.
		assertEquals(4.0, eval("=SUM((A1,A3))"));
		assertEquals(2.0, eval("=AREAS((A1:A2,A3))"));
		// a multi-cell reference in a cell meets the cell's row (C2 -> A2)
		put("C2", "=A1:A3");
		assertEquals(2.0, val("C2"));
		// a name defined for a range (as the name box does it)
		assertEquals(0, book.addNamedRange("Data", new CellRange(0, 0, 0, 2, 0)));
		assertEquals(6.0, eval("=SUM(Data)"));
		assertEquals(3.0, eval("=ROWS(Data)"));
		assertEquals(2.0, eval("=INDEX(Data,2)"));
		// Like C2 above, C3 meets the named range in its own row, giving A3 = 3.
		put("C3", "=Data");
		assertEquals(3.0, val("C3"));
	}

	@Test
	public void formulaTextKeepsSpacesAroundOperators() throws Exception {
		put("B5", "=A1 * 2");
		// format rebuilds the text from the stored formula, so the spaces must survive parsing.
		// getCell(4, 1) is the zero-based address of B5.
		assertEquals("=A1 * 2", book.getFormulaServices().format((CalcCell) sheet.getCell(4, 1)));
	}

	@Test
	public void namesReferringToEachOtherAndBlankComparison() throws Exception {
		book.addName("Beta", "=1");
		book.addName("Alpha", "=Beta+1");
		// Redefining Beta after Alpha refers to it makes the two names refer to each other;
		// evaluating Alpha then ends in #NAME?.
		book.addName("Beta", "=Alpha+1");
		assertEquals("#NAME?", eval("=Alpha"));
		// two empty cells are equal, so neither is less than the other
		assertEquals(Boolean.FALSE, eval("=Y1<Y2"));
		assertEquals(Boolean.TRUE, eval("=Y1=Y2"));
	}

	@Test
	public void dependentsRecalculate() throws Exception {
		data("A1", "1", "2", "3");
		put("B1", "=A1*2");
		put("C1", "=B1+1");
		put("D1", "=SUM(A1:A3)");
		put("E1", "=Sheet2!A1+A1");
		// Changing A1 after the formulas exist must update each dependent: B1 = 5*2 = 10, C1 =
		// B1+1 = 11 through the chain, and D1 = 5+2+3 = 10.
		put("A1", "5");
		assertEquals(10.0, val("B1"));
		assertEquals(11.0, val("C1"));
		assertEquals(10.0, val("D1"));
		// A change on another sheet reaches E1 too: 100 + 5 = 105.
		put("Sheet2!A1", "100");
		assertEquals(105.0, val("E1"));
	}

	@Test
	public void insertedRowShiftsReferences() throws Exception {
		data("A1", "1", "2", "3");
		put("B1", "=SUM(A1:A3)");
		put("B2", "=A3*2");
		put("C1", "=$A$3+A2");
		book.addNamedRange("Data", new CellRange(0, 0, 0, 2, 0));
		put("C2", "=SUM(Data)");
		// Insert > Rows on row 2 runs the sheet's insert with the row span (named insertColumns)
		sheet.insertColumns(1, 1);
		// Inserting at row 2 moves old A2 to A3 and old A3 to A4, and B2 moves to B3, still
		// reading 3*2 = 6.
		assertEquals(3.0, val("A4"));
		assertEquals(6.0, val("B3"));
		// Writing the moved cell shows every reference followed the shift. B1 = SUM(A1:A4) =
		// 1+2+10 = 13, B3 = A4*2 = 20, C1 = $A$4+A3 = 10+2 = 12, and C3 = SUM(Data) = 13, so the
		// named range grew as well.
		put("A4", "10");
		assertEquals(13.0, val("B1"));
		assertEquals(20.0, val("B3"));
		assertEquals(12.0, val("C1"));
		assertEquals(13.0, val("C3"));
	}

	@Test
	public void errorValues() throws Exception {
		data("A1", "1", "2", "3");
		assertEquals("#DIV/0!", eval("=1/0"));
		assertEquals("#DIV/0!", eval("=A1+1/0"));
		assertEquals("#VALUE!", eval("=1+\"x\""));
		// Z4 lies outside rows 1 to 3, so the range meets no row of the cell and the result is
		// #VALUE!.
		assertEquals("#VALUE!", eval("=A1:A3*2"));
		assertEquals("#REF!", eval("=INDEX(A1:A3,5)"));
		// An error literal passes through arithmetic unchanged.
		assertEquals("#REF!", eval("=#REF!+1"));
		assertEquals("#NAME?", eval("=FOO(1)"));
		assertEquals("#NAME?", eval("=A1+Nothing"));
		assertEquals("#N/A", eval("=NA()"));
		// An exact match (type 0) with no hit gives #N/A.
		assertEquals("#N/A", eval("=MATCH(9,A1:A3,0)"));
		assertEquals("#NUM!", eval("=SQRT(-1)"));
		assertEquals(Boolean.TRUE, eval("=ISNA(NA())"));
		// Column 25 of row 0 is Z1, the first eval's cell, and the sheet shows the error text
		// there.
		assertEquals("#DIV/0!", sheet.getDisplayText(0, 25));
	}

	@Test
	public void mathFunctions() throws Exception {
		data("A1", "1", "2", "3", "4", "5");
		assertEquals(3.0, eval("=ABS(-3)"));
		// INT rounds toward minus infinity, while TRUNC cuts toward zero.
		assertEquals(-3.0, eval("=INT(-2.5)"));
		assertEquals(-2.0, eval("=TRUNC(-2.7)"));
		// The result takes the sign of the divisor: -7 = 3*(-3) + 2.
		assertEquals(2.0, eval("=MOD(-7,3)"));
		assertEquals(1024.0, eval("=POWER(2,10)"));
		assertEquals(2.35, eval("=ROUND(2.345,2)"));
		// Halves round away from zero.
		assertEquals(-3.0, eval("=ROUND(-2.5,0)"));
		// A tolerance is used because 2.9 and 2.1 have no exact binary form.
		assertEquals(2.9, num("=ROUNDDOWN(2.99,1)"), 1e-12);
		assertEquals(2.1, num("=ROUNDUP(2.01,1)"), 1e-12);
		assertEquals(6.0, eval("=FLOOR(7.5,2)"));
		assertEquals(4.0, eval("=SQRT(16)+LN(1)+EXP(0)*0+LOG10(1)"));
		assertEquals(-1.0, eval("=SIGN(-5)+SIN(0)+TAN(0)"));
		assertEquals(25.0, eval("=SUM(A1:A5,10)"));
		assertEquals(12.0, eval("=SUMIF(A1:A5,\">2\")"));
		assertEquals(15.0, eval("=SUBTOTAL(9,A1:A5)"));
		assertEquals(24.0, eval("=PRODUCT(A1:A4)"));
		// 1*3 + 2*4 + 3*5 = 26.
		assertEquals(26.0, eval("=SUMPRODUCT(A1:A3,A3:A5)"));
		assertEquals(14.0, eval("=SUMSQ(A1:A3)"));
		// (1+4) - (9+16) = -20; the next line gives (1-3)^2 + (2-4)^2 = 8.
		assertEquals(-20.0, eval("=SUMX2MY2(A1:A2,A3:A4)"));
		assertEquals(8.0, eval("=SUMXMY2(A1:A2,A3:A4)"));
		assertEquals("MCMXCIX", eval("=ROMAN(1999)"));
		assertEquals(Boolean.TRUE, eval("=RAND()<1"));
	}

	@Test
	public void subtotalOfRangeWithErrorCell() throws Exception {
		data("A1", "1", "2", "=1/0");
		data("B1", "x", "5");
		// An error cell inside the range makes the sum an error.
		assertEquals("#DIV/0!", eval("=SUBTOTAL(9,A1:A3)"));
		// The text "x" in B1 is skipped: 1 + 2 + 5 = 8.
		assertEquals(8.0, eval("=SUBTOTAL(9,A1:B2)"));
	}

	@Test
	public void roundDownKeepsExactDecimals() throws Exception {
		// 0.29 has no exact binary form, so cutting after two decimals must not turn it into 0.28.
		assertEquals(0.29, eval("=ROUNDDOWN(0.29,2)"));
		assertEquals(-0.29, eval("=ROUNDDOWN(-0.29,2)"));
	}

	@Test
	public void statisticalFunctions() throws Exception {
		data("A1", "1", "2", "3", "4", "5");
		data("B1", "x", "TRUE", "apple", "banana", "cherry");
		assertEquals(3.0, eval("=AVERAGE(A1:A5)"));
		// COUNT counts only the five numbers; COUNTA also counts all five B cells, which gives 10.
		assertEquals(5.0, eval("=COUNT(A1:B5)"));
		assertEquals(10.0, eval("=COUNTA(A1:B5)"));
		assertEquals(3.0, eval("=COUNTIF(A1:A5,\">=3\")"));
		assertEquals(1.0, eval("=COUNTIF(B1:B5,\"apple\")"));
		// a lone comparison sign compares with empty text
		assertEquals(4.0, eval("=COUNTIF(B1:B5,\">\")"));
		// FALSE sorts below TRUE
		assertEquals(1.0, eval("=COUNTIF(B1:B5,\">FALSE\")"));
		// Only the TRUE cell passes, and no cell is FALSE or below it.
		assertEquals(1.0, eval("=COUNTIF(B1:B5,\">=FALSE\")"));
		assertEquals(0.0, eval("=COUNTIF(B1:B5,\"<=FALSE\")"));
		assertEquals(5.0, eval("=MAX(A1:A5)"));
		assertEquals(1.0, eval("=MIN(A1:A5)"));
		assertEquals(2.5, eval("=MEDIAN(A1:A4)"));
		// The mean is 3 and the squared deviations sum to 10; 10/4 = 2.5 for VAR and 10/5 = 2 for
		// VARP.
		assertEquals(2.5, eval("=VAR(A1:A5)"));
		assertEquals(2.0, eval("=VARP(A1:A5)"));
		assertEquals(Math.sqrt(2.5), num("=STDEV(A1:A5)"), 1e-9);
		assertEquals(Math.sqrt(2), num("=STDEVP(A1:A5)"), 1e-9);
		// With bins 2 and 3, the first bin counts the values up to 2, which is 2 of them.
		assertEquals(2.0, eval("=INDEX(FREQUENCY(A1:A5,A2:A3),1,1)"));
		assertEquals(5.0, num("=INDEX(TREND(A1:A5),5,1)"), 1e-9);
		assertEquals(1.0, num("=INDEX(LINEST(A1:A5),1,1)"), 1e-9);
		assertTrue(num("=INDEX(GROWTH(A1:A5),1,1)") > 1);
	}

	@Test
	public void logicalFunctions() throws Exception {
		put("A1", "1");
		assertEquals(Boolean.TRUE, eval("=AND(TRUE,A1>0)"));
		assertEquals(Boolean.FALSE, eval("=OR(FALSE,A1>5)"));
		// Any nonzero number counts as TRUE.
		assertEquals(Boolean.FALSE, eval("=NOT(A1)"));
		assertEquals("pos", eval("=IF(A1>0,\"pos\",\"neg\")"));
		// IF with no else branch gives FALSE.
		assertEquals(Boolean.FALSE, eval("=IF(A1>5,\"big\")"));
		assertEquals("#DIV/0!", eval("=IF(A1,1/0,2)"));
		assertEquals(Boolean.TRUE, eval("=TRUE()"));
		assertEquals(Boolean.FALSE, eval("=FALSE()"));
	}

	@Test
	public void lookupFunctions() throws Exception {
		data("A1", "1", "2", "3", "4", "5");
		data("B1", "x", "TRUE", "apple", "banana", "cherry");
		data("C1", "10", "20", "30", "40", "50");
		assertEquals(30.0, eval("=VLOOKUP(3,A1:C5,3,FALSE)"));
		// An approximate match takes the largest key not above 3.5, which is 3, and so gives C3 =
		// 30.
		assertEquals(30.0, eval("=VLOOKUP(3.5,A1:C5,3)"));
		assertEquals("#N/A", eval("=VLOOKUP(9,A1:C5,3,FALSE)"));
		assertEquals(40.0, eval("=VLOOKUP(\"banana\",B1:C5,2,FALSE)"));
		// 1 is found in the first row at column A, so row 2 of that column gives 2.
		assertEquals(2.0, eval("=HLOOKUP(1,A1:C2,2,FALSE)"));
		assertEquals(2.0, eval("=HLOOKUP(A1,A1:C2,2,FALSE)"));
		assertEquals(20.0, eval("=INDEX(A1:C5,2,3)"));
		assertEquals(40.0, eval("=LOOKUP(4,A1:A5,C1:C5)"));
		assertEquals(20.0, eval("=LOOKUP(A2,A1:A5,C1:C5)"));
		put("Sheet2!A1", "2");
		assertEquals(20.0, eval("=LOOKUP(Sheet2!A1,A1:A5,C1:C5)"));
		// The largest value not above 4.5 is 4, at position 4.
		assertEquals(4.0, eval("=MATCH(4.5,A1:A5)"));
		assertEquals(2.0, eval("=MATCH(A2,A1:A5,0)"));
		assertEquals(5.0, eval("=MATCH(\"cherry\",B1:B5,0)"));
		// The offset gives C2:C3: 20 + 30 = 50.
		assertEquals(50.0, eval("=SUM(OFFSET(A1,1,2,2,1))"));
		assertEquals("$C$2", eval("=ADDRESS(2,3)"));
		assertEquals("b", eval("=CHOOSE(2,\"a\",\"b\",\"c\")"));
		assertEquals(3.0, eval("=INDIRECT(\"A\"&A3)"));
		// Row 4 + column 3 = 7.
		assertEquals(7.0, eval("=ROW(C4)+COLUMN(C4)"));
		assertEquals(8.0, eval("=ROWS(A1:C5)+COLUMNS(A1:C5)"));
		assertEquals(3.0, eval("=INDEX(TRANSPOSE(A1:A5),1,3)"));
	}

	@Test
	public void vlookupColumnPastRowCount() throws Exception {
		data("A1", "1", "2");
		data("B1", "a", "b");
		data("C1", "10", "20");
		assertEquals(20.0, eval("=VLOOKUP(2,A1:C2,3,FALSE)"));
		// Column 3 works although the range has only 2 rows, since only its 3 columns bound the
		// index; column 4 is past them.
		assertEquals("#REF!", eval("=VLOOKUP(2,A1:C2,4,FALSE)"));
	}

	@Test
	public void dateAndTimeFunctions() throws Exception {
		put("A1", "2024-03-15");
		// Typed dates and DATE give the same serial day number.
		assertEquals(45366.0, eval("=DATE(2024,3,15)"));
		assertEquals(45366.0, val("A1"));
		assertEquals(2024.0, eval("=YEAR(A1)"));
		assertEquals(3.0, eval("=MONTH(A1)"));
		assertEquals(15.0, eval("=DAY(DATE(2024,3,15))"));
		// With the default numbering, Sunday is 1, so Friday is 6.
		assertEquals(6.0, eval("=WEEKDAY(A1)"));
		// Two 30-day months plus 14 days: 74.
		assertEquals(74.0, eval("=DAYS360(DATE(2024,1,1),A1)"));
		assertEquals(45366.0, eval("=DATEVALUE(\"2024-03-15\")"));
		assertEquals(0.5, eval("=TIME(12,0,0)"));
		assertEquals(0.5, eval("=TIMEVALUE(\"12:00\")"));
		// 0.75 of a day is 18 hours.
		assertEquals(18.0, eval("=HOUR(0.75)"));
		assertEquals(45.0, eval("=MINUTE(TIME(10,30,15))+SECOND(TIME(10,30,15))"));
		assertEquals(Boolean.TRUE, eval("=NOW()>=TODAY()"));
		// the add-in WORKDAY: Friday + 1 working day is Monday
		assertEquals(3.0, eval("=WORKDAY(A1,1)-A1"));
	}

	@Test
	public void textFunctions() throws Exception {
		put("A1", "apple");
		assertEquals("a1TRUE", eval("=CONCATENATE(\"a\",1,TRUE)"));
		assertEquals(65.0, eval("=CODE(\"A\")"));
		assertEquals(Boolean.FALSE, eval("=EXACT(\"a\",\"A\")"));
		assertEquals(2.0, eval("=FIND(\"b\",\"abcb\")"));
		assertEquals("#VALUE!", eval("=FIND(\"z\",\"abc\")"));
		assertEquals(3.0, eval("=SEARCH(\"L\",\"hello\")"));
		assertEquals("1,234.6", eval("=FIXED(1234.567,1)"));
		assertEquals("-123.0", eval("=FIXED(-123,1)"));
		// Negative decimals round to the left of the point: 1234 becomes 1,200.
		assertEquals("1,200", eval("=FIXED(1234,-2)"));
		assertEquals("$1,234.57", eval("=DOLLAR(1234.567,2)"));
		assertEquals("ap", eval("=LEFT(A1,2)"));
		assertEquals("ple", eval("=RIGHT(A1,3)"));
		assertEquals("APPLE", eval("=UPPER(A1)"));
		assertEquals("hello", eval("=LOWER(\"HeLLo\")"));
		assertEquals("Hello World", eval("=PROPER(\"hello world\")"));
		// Three characters from position 2 ("bcd") are replaced: "aXef".
		assertEquals("aXef", eval("=REPLACE(\"abcdef\",2,3,\"X\")"));
		assertEquals("ababab", eval("=REPT(\"ab\",3)"));
		assertEquals("a+b+c", eval("=SUBSTITUTE(\"a-b-c\",\"-\",\"+\")"));
		assertEquals("apple", eval("=T(A1)"));
		assertEquals("50%", eval("=TEXT(0.5,\"0%\")"));
		assertEquals(12.5, eval("=VALUE(\"12.5\")"));
		assertEquals("#VALUE!", eval("=VALUE(\"x\")"));
	}

	@Test
	public void financialFunctions() throws Exception {
		data("A1", "-100", "30", "40", "50", "20");
		assertEquals(-188.71233644, num("=PMT(0.05/12,60,10000)"), 1e-6);
		assertEquals(1257.78925355, num("=FV(0.05,10,-100)"), 1e-6);
		assertEquals(772.17349292, num("=PV(0.05,10,-100)"), 1e-6);
		assertEquals(10.58864446, num("=NPER(0.01,-100,1000)"), 1e-6);
		assertEquals(111.55658766, num("=NPV(0.1,A2:A5)"), 1e-6);
		assertEquals(-41.66666667, num("=IPMT(0.05/12,1,60,10000)"), 1e-6);
		// The interest part and the principal part of a period add up to the payment.
		assertEquals(-188.71233644, num("=IPMT(0.05/12,1,60,10000)+PPMT(0.05/12,1,60,10000)"), 1e-6);
		// The first year of double-declining balance: 10000 * 2/5 = 4000.
		assertEquals(4000.0, eval("=DDB(10000,1000,5,1)"));
		assertEquals(3690.0, eval("=DB(10000,1000,5,1)"));
		// -1000 * 0.05 * (1 - 1/10) = -45.
		assertEquals(-45.0, eval("=ISPMT(0.05,1,10,1000)"));
		// NPV at the IRR plus the first cash flow comes to about zero.
		assertEquals(0.0, num("=NPV(IRR(A1:A5),A2:A5)+A1"), 0.05);
		assertEquals(800.0, num("=PV(RATE(10,-100,800),10,-100)"), 0.05);
		assertTrue(num("=MIRR(A1:A5,0.1,0.12)") > 0.1);
	}

	@Test
	public void infoFunctions() throws Exception {
		data("A1", "1", "apple", "TRUE");
		assertEquals(Boolean.TRUE, eval("=ISNUMBER(A1)"));
		assertEquals(Boolean.FALSE, eval("=ISNUMBER(A2)"));
		assertEquals(Boolean.TRUE, eval("=ISTEXT(A2)"));
		assertEquals(Boolean.TRUE, eval("=ISNONTEXT(A1)"));
		assertEquals(Boolean.TRUE, eval("=ISREF(A1)"));
		assertEquals(Boolean.FALSE, eval("=ISREF(1)"));
		assertEquals(Boolean.FALSE, eval("=ISNA(1)"));
		// N turns TRUE into 1 and text into 0.
		assertEquals(1.0, eval("=N(A3)"));
		assertEquals(0.0, eval("=N(A2)"));
		// TYPE codes: 1 is a number, 2 is text, 4 is a logical value and 16 is an error.
		assertEquals(1.0, eval("=TYPE(A1)"));
		assertEquals(2.0, eval("=TYPE(A2)"));
		assertEquals(4.0, eval("=TYPE(A3)"));
		assertEquals(16.0, eval("=TYPE(1/0)"));
	}

	@Test
	public void databaseFunctions() throws Exception {
		data("A1", "Name", "ann", "bob", "cid", "dan");
		data("B1", "Age", "30", "40", "30", "50");
		data("C1", "Score", "80", "90", "70", "60");
		data("E1", "Age", "30");
		data("F1", "Score", ">85");
		// The criterion Age = 30 matches ann (80) and cid (70): the sum is 150 and the mean is 75.
		assertEquals(150.0, eval("=DSUM(A1:C5,\"Score\",E1:E2)"));
		assertEquals(75.0, eval("=DAVERAGE(A1:C5,\"Score\",E1:E2)"));
		assertEquals(2.0, eval("=DCOUNT(A1:C5,\"Score\",E1:E2)"));
		assertEquals(2.0, eval("=DCOUNTA(A1:C5,\"Name\",E1:E2)"));
		// Field 3 picks the Score column by its position.
		assertEquals(80.0, eval("=DMAX(A1:C5,3,E1:E2)"));
		assertEquals(70.0, eval("=DMIN(A1:C5,\"Score\",E1:E2)"));
		// 30 * 30 = 900.
		assertEquals(900.0, eval("=DPRODUCT(A1:C5,\"Age\",E1:E2)"));
		// The deviations from 75 are ±5: 50/1 = 50 for DVAR and 50/2 = 25 for DVARP.
		assertEquals(50.0, eval("=DVAR(A1:C5,\"Score\",E1:E2)"));
		assertEquals(25.0, eval("=DVARP(A1:C5,\"Score\",E1:E2)"));
		assertEquals(Math.sqrt(50), num("=DSTDEV(A1:C5,\"Score\",E1:E2)"), 1e-9);
		assertEquals(5.0, eval("=DSTDEVP(A1:C5,\"Score\",E1:E2)"));
		// Only bob scores above 85; the next line gets two matches, which gives #NUM!.
		assertEquals("bob", eval("=DGET(A1:C5,\"Name\",F1:F2)"));
		assertEquals("#NUM!", eval("=DGET(A1:C5,\"Name\",E1:E2)"));
		// A field name that is not a header gives #VALUE!.
		assertEquals("#VALUE!", eval("=DSUM(A1:C5,\"Nope\",E1:E2)"));
		assertEquals("#VALUE!", eval("=DMIN(A1:C5,TRUE,E1:E2)"));
	}

	/** The references the cell editor colours while a formula is typed, on a fresh parser. */
	@Test
	public void referencesOfASheetSpanAreFound() {
		CellRangeList refs = new ReferenceParser().parse(sheet, "=Sheet1:Sheet2!B3+C5");
		// The reference over the sheet span and C5 are found as two ranges.
		assertEquals(2, refs.size());
	}
}
