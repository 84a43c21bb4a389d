package com.tf.drawing;

/**
 * The geometry flags of an autoshape as stored in its {@link AutoShape#GEOMETRY_KEY} property:
 * two boolean groups (mask in the high word, values in the low word).
 */
public class GeometryFormat implements Cloneable {

	private IntProperty firstValue = new IntProperty(0);
	private IntProperty secondValue = new IntProperty(0);

	public GeometryFormat() {
	}

	public IntProperty getFirstValue() {
		return firstValue;
	}

	public void setFirstValue(IntProperty value) {
		this.firstValue = value;
	}

	public IntProperty getSecondValue() {
		return secondValue;
	}

	public void setSecondValue(IntProperty value) {
		this.secondValue = value;
	}

	public GeometryFormat copy() {
		GeometryFormat g = new GeometryFormat();
		g.firstValue = firstValue;
		g.secondValue = secondValue;
		return g;
	}
}
