/*
 * Menu logic whose constructor ignores its status bar and whose refresh does nothing.
 */
package com.tf.calc.ui;

public class EmptyMenu {

	
	public EmptyMenu(StatusBar statusBar) {
		
	}
	
	protected void refresh() {
		
	}
}
