package com.tf.calcview.edit;

/**
 * Copied or cut shapes on the clipboard. They are pasted only inside the program.
 */
public class CVShapeTransfer extends CVEditTransfer {

	private final CVShapeCopyData shapeData;

	public CVShapeTransfer(CVShapeCopyData shapeData) {
		this.shapeData = shapeData;
	}

	public CVShapeCopyData getShapeData() {
		return shapeData;
	}

	public EditData getDelegate() {
		return shapeData;
	}
}
