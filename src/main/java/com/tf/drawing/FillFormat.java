package com.tf.drawing;

/**
 * The fill of an autoshape as stored in its {@link AutoShape#FILL_KEY} property: the fill colour
 * value (an RGB value, or a palette index with the 0x08000000 flag).
 */
public class FillFormat implements Cloneable {

	private IntProperty value = new IntProperty(0xFFFFFF);

	public FillFormat() {
	}

	public IntProperty getValue() {
		return value;
	}

	public void setValue(IntProperty value) {
		this.value = value;
	}

	public FillFormat copy() {
		FillFormat f = new FillFormat();
		f.value = value;
		return f;
	}
}
