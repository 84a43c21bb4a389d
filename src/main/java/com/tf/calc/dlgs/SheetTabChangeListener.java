/*
 * Keeps the templates dialog's two lists in step with its tabs: when the shown tab changes, the
 * first entry of that tab's list is selected, and focus moves to it if the other list held focus.
 */
package com.tf.calc.dlgs;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SheetTabChangeListener implements ChangeListener 
{
	private final TemplatesDlg dialog;

	SheetTabChangeListener(TemplatesDlg wrapper)
    {
        super();
        dialog = wrapper;
    }

	public void stateChanged(ChangeEvent changeevent)
    {
        // Tabs other than the two list panels change nothing.
        Component component = TemplatesDlg.getTabbedPane(dialog).getSelectedComponent();
        if(component == TemplatesDlg.getSolutionsPanel(dialog))
        {
            TemplatesDlg.getSolutionsList(dialog).setSelectedIndex(0);
            if(TemplatesDlg.getGeneralList(dialog).hasFocus())
                TemplatesDlg.getSolutionsList(dialog).requestFocus();
        } else
        if(component == TemplatesDlg.getGeneralPanel(dialog))
        {
            TemplatesDlg.getGeneralList(dialog).setSelectedIndex(0);
            if(TemplatesDlg.getSolutionsList(dialog).hasFocus())
                TemplatesDlg.getGeneralList(dialog).requestFocus();
        }
    }
}
