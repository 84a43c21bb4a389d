package com.tf.calc.doc;

/**
 * An object attached to a cell (such as a comment) that a formula dependency entry can point to
 * instead of a formula cell, a name or a chart.
 */
public interface CellObject {
}
