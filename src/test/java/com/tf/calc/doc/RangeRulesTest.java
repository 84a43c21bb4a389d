/*
 * Unit tests on CcDocumentRowRange and RangeStore without any window: containment, intersection
 * and union, shifts on row and column insert and delete, moving merged ranges, and reading and
 * writing A1 and R1C1 reference text. Indexes are zero-based, the cell limit is column IV and row
 * 65536, and the shift methods return false when the range is left unchanged.
 */
package com.tf.calc.doc;

import static org.junit.Assert.*;

import org.junit.Test;

import com.tf.ccdoc.CcDocumentRowRange;

/** The range rules the sheets, selections and shift edits rest on, and A1/R1C1 reference text. */
public class RangeRulesTest {

	static CcDocumentRowRange ref(String text) {
		CcDocumentRowRange r = new CcDocumentRowRange();
		// Parses text relative to row 0, column 0; false selects A1 text, while true, as in the
		// R1C1 cases below, selects R1C1 text.
		CcDocumentRowRange.parse(r, 0, 0, text, false);
		return r;
	}

	@Test public void containsIntersectsUnionAndShift() {
		CcDocumentRowRange r = ref("B2:D5");
		// contains(row, column) is zero-based: (1, 1) is B2 and (4, 3) is D5.
		assertTrue(r.contains(1, 1) && r.contains(4, 3) && r.contains(ref("C3:D4")));
		assertFalse(r.contains(5, 3) || r.contains(ref("C3:E4")));
		assertTrue(r.intersects(ref("D5:F9")));
		assertFalse(r.intersects(ref("E1:F9")));
		assertEquals("C4:D5", r.intersection(ref("C4:F9")).toString());
		assertNull(r.intersection(ref("A7:A9")));
		CcDocumentRowRange u = ref("B2:D5");
		u.union(ref("F1:F3"));
		assertEquals("B1:F5", u.toString());

		// rows and columns inserted before, inside and after the range
		CcDocumentRowRange s = ref("B2:D5");
		// Shift arguments are a start index and a count: two rows inserted at row 1 move B2:D5
		// down to B4:D7; one row at index 5 lies inside and grows it to B4:D8; rows at index 8
		// come after it and return false.
		assertTrue(s.insertRows(0, 2));
		assertEquals("B4:D7", s.toString());
		assertTrue(s.insertRows(5, 1));
		assertEquals("B4:D8", s.toString());
		assertFalse(s.insertRows(8, 3));
		assertTrue(s.insertColumns(2, 2));
		assertEquals("B4:F8", s.toString());
		// deleted rows and columns: partly inside shrinks, all of it reports the range gone
		assertTrue(s.deleteRows(2, 3)); // rows 3 to 5
		assertEquals("B3:F5", s.toString());
		assertTrue(s.deleteRows(4, 5));
		assertEquals("B3:F4", s.toString());
		assertTrue(s.deleteColumns(0, 2));
		assertEquals("A3:D4", s.toString());
		// Columns 0 to 3 cover all of A3:D4, so false is returned and the range stays as it was.
		assertFalse(s.deleteColumns(0, 4));
		assertEquals("A3:D4", s.toString());
	}

	@Test public void movingABlockKeepsEveryMergedRangeInIt() {
		com.tf.ccdoc.RangeStore store = new com.tf.ccdoc.RangeStore(new CcDocumentRowRange[] { ref("A1:A2"), ref("B1:B2") });
		// Both ranges in A1:B2 move one column right; both remain, even though A's new place is
		// B's old one.
		store.moveAnchors(ref("A1:B2"), 0, 1); // one column to the right: A moves onto B's old place
		assertEquals(2, store.size());
		assertTrue(store.contains(ref("B1:B2")) && store.contains(ref("C1:C2")));
	}

	@Test public void a1AndR1C1Text() {
		CcDocumentRowRange r = ref("$B$3:D10");
		assertEquals(2, r.getFirstRow());
		assertEquals(1, r.getFirstColumn());
		assertEquals(9, r.getLastRow());
		assertEquals(3, r.getLastColumn());
		assertEquals("$B$3:D10", r.toRefString(false, 0, 0));
		// Relative to row 4, column 4 (E5): $B$3 is absolute, so R3C2; D10 is row 9, column 3, so
		// R[9-4]C[3-4] gives R[5]C[-1].
		assertEquals("R3C2:R[5]C[-1]", r.toRefString(true, 4, 4));

		CcDocumentRowRange c = new CcDocumentRowRange();
		// From row 4, column 4, R[1]C[-2] is row 5, column 2, that is C6; an absolute R1C1 range
		// prints with $ signs.
		CcDocumentRowRange.parse(c, 4, 4, "R[1]C[-2]", true);
		assertEquals("C6", c.toString());
		CcDocumentRowRange.parse(c, 4, 4, "R2C3:R4C5", true);
		assertEquals("$C$2:$E$4", c.toString());

		assertEquals("A:C", ref("A:C").toString());
		assertTrue(ref("A:C").isEntireColumns());
		assertEquals("3:5", ref("3:5").toString());
		// columnLetters takes a zero-based index, so 26 is the 27th column, AA.
		assertEquals("AA", CcDocumentRowRange.columnLetters(26));
		assertEquals(255, ref("IV65536").getFirstColumn());
		assertEquals(65535, ref("IV65536").getFirstRow());
		// Each text is refused: row 0, a column past IV, a row past 65536, digits before letters,
		// three parts, a plain word.
		String[] bad = { "A0", "IW1", "A65537", "1A", "A1:B2:C3", "Total", "" };
		for (int i = 0; i < bad.length; i++) {
			assertFalse(bad[i], CcDocumentRowRange.isReference(bad[i], false));
		}
	}
}
