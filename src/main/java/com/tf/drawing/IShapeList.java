package com.tf.drawing;

/**
 * The shapes of a drawing (a sheet's drawing layer, a group, or a selection), in z-order: the
 * first shape lies at the bottom, the last one on top. The selected shapes are those whose
 * active flag is set.
 */
public interface IShapeList {

	int getShapeCount();

	/** Same as {@link #getShapeCount()}. */
	int size();

	/** Same as {@link #getShapeCount()}. */
	int getCount();

	DrawingShape getShape(int index);

	/** The object at the index, which need not be a {@link DrawingShape}. */
	DrawingObject get(int index);

	/** The list as a {@link ShapeList}. */
	ShapeList getShapes();

	/** Same as {@link #getShapes()}. */
	ShapeList getShapeList();

	/** Adds the object on top of the others. */
	void add(DrawingObject object);

	void removeShape(Shape shape);

	/** A new list of the selected shapes, in z-order. */
	ShapeList getSelectedShapes();

	int getSelectionCount();

	/** The first shape of the list, or null when it is empty. */
	DrawingShape getFirst();

	/** Same as {@link #getFirst()}. */
	DrawingShape getFirstShape();

	int getObjectCount();

	DrawingObject getObject(int index);

	void addObject(DrawingObject object);

	void removeObject(DrawingObject object);
}
