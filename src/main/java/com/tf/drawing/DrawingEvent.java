package com.tf.drawing;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A change of the drawing layer. The source is the shape that changed (or the list, for
 * {@link #SHAPE_ADDED} and {@link #SHAPE_REMOVED}, with the shape in {@link #getShape()}).
 */
public class DrawingEvent extends EventObject {

	/** The shape was moved or resized in pixels; its cell anchor follows its new bounds. */
	public static final int BOUNDS_CHANGED = 1;
	/** A property of the shape (format, text, anchor, ...) changed. */
	public static final int PROPERTY_CHANGED = 2;
	public static final int SHAPE_ADDED = 3;
	public static final int SHAPE_REMOVED = 4;
	/** The shape needs repainting (visibility or selection changed). */
	public static final int REFRESH = 5;

	/** Receives the changes of a shape list. */
	public interface Listener extends EventListener {
		void drawingChanged(DrawingEvent event);
	}

	private final int id;
	private final Object shape;
	private final String property;

	public DrawingEvent(Object source, int id) {
		this(source, id, source, null);
	}

	public DrawingEvent(Object source, int id, Object shape, String property) {
		super(source);
		this.id = id;
		this.shape = shape;
		this.property = property;
	}

	public int getId() {
		return id;
	}

	/** The shape the event is about. */
	public Object getShape() {
		return shape;
	}

	/** The property key for {@link #PROPERTY_CHANGED}, otherwise null. */
	public String getProperty() {
		return property;
	}

	public String toString() {
		return "DrawingEvent[" + id + (property != null ? "," + property : "") + "]";
	}
}
