/*
 * Applies the owning define-name dialog when the workbook list gets a double click while a row is
 * selected; other clicks are ignored.
 */
package com.tf.calc.dlgs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * DoubleClick Listener for workbookList
 */
class ListDoubleClickListener extends MouseAdapter {

	private final DefineNameDialog owner;

	ListDoubleClickListener(DefineNameDialog owner) {
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt. event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2
				&& owner.workbookList.getSelectedIndex() != -1) {
			owner.apply();
		}
	}
}
