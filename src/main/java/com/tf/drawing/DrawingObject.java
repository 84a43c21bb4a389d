package com.tf.drawing;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.tf.ccdoc.CoordinateConverter;

/**
 * An object of a sheet's drawing layer: an id, a set of named properties and the container
 * (sheet) it lives in. Changes are reported to the container when it is a
 * {@link DrawingDocument}.
 */
public class DrawingObject implements Cloneable {

	private long shapeId;
	private HashMap properties = new HashMap();
	private Object container;

	public DrawingObject() {
	}

	public long getShapeId() {
		return shapeId;
	}

	public void setShapeId(long shapeId) {
		this.shapeId = shapeId;
	}

	public Object getContainer() {
		return container;
	}

	public void setContainer(Object container) {
		this.container = container;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	/** Stores a property without reporting a change. */
	public void putProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/** Stores a property and reports the change. */
	public void setProperty(String key, Object value) {
		putProperty(key, value);
		propertyChanged(key);
	}

	public Object removeProperty(String key) {
		return properties.remove(key);
	}

	/** Takes over every entry of the map (other properties stay) and reports the change. */
	public void setProperties(Map map) {
		if (map == null) {
			return;
		}
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			putProperty(String.valueOf(e.getKey()), e.getValue());
		}
		propertyChanged(null);
	}

	/** A copy of all properties. */
	public Map getProperties() {
		return new HashMap(properties);
	}

	/** Called after a property changed; key is null when several changed. */
	protected void propertyChanged(String key) {
		fireDrawingEvent(new DrawingEvent(this, DrawingEvent.PROPERTY_CHANGED, this, key));
	}

	/** Hands the event to the container when it follows drawing changes. */
	protected void fireDrawingEvent(DrawingEvent event) {
		if (container instanceof DrawingDocument) {
			((DrawingDocument) container).handleDrawingEvent(event);
		}
	}

	/**
	 * A copy with the same id and container and its own properties; texts, formats, anchors and
	 * rectangles are copied, other values shared.
	 */
	public DrawingObject copy() {
		try {
			DrawingObject c = (DrawingObject) super.clone();
			c.properties = new HashMap();
			for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				c.properties.put(e.getKey(), copyValue(e.getValue()));
			}
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** Copies the property values that are changed in place. */
	protected static Object copyValue(Object v) {
		if (v instanceof ShapeText) {
			return ((ShapeText) v).clone();
		}
		if (v instanceof ShapeFormat) {
			return ((ShapeFormat) v).copy();
		}
		if (v instanceof CoordinateConverter) {
			return ((CoordinateConverter) v).clone();
		}
		if (v instanceof Rectangle) {
			return new Rectangle((Rectangle) v);
		}
		return v;
	}
}
