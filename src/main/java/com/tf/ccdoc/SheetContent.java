package com.tf.ccdoc;

/**
 * What a sheet shows instead of cells, such as the chart of a chart sheet.
 */
public interface SheetContent {

	/** Content of a sheet that shows nothing. */
	SheetContent EMPTY = new SheetContent() {
		public void attach(Object view) {
		}
	};

	/** Shows the content in the book view that now shows the sheet. */
	void attach(Object view);
}
