package com.tf.xcom.ccutil;

import com.tf.calc.edit.EditCondition;

/**
 * An operation over a block of cells that is steered by an ordered list of conditions (sort
 * keys).
 */
public interface CellOperation {

	void addKey(EditCondition key);

	void removeKey(EditCondition key);

	/** Adds a condition after those already given. */
	default void addCondition(EditCondition condition) {
		addKey(condition);
	}
}
