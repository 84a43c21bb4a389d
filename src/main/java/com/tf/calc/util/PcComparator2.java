/*
 * Orders CcDocumentRowRange objects by ascending position, returning the difference of their two
 * positions.
 */
package com.tf.calc.util;

import com.tf.ccdoc.CcDocumentRowRange;

import java.util.Comparator;

public class PcComparator2 implements Comparator{
	public PcComparator2() {

	}
	public int compare( Object o1, Object o2)
	{
		return ((CcDocumentRowRange) o1).getPosition() - ((CcDocumentRowRange) o2).getPosition();

	}	
}
