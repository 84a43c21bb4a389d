package com.tf.calc.view;

import com.tf.calcview.view.CalcEditorView;

import javax.swing.AbstractAction;

/**
 * Base class for actions that work on an editor view.
 */
abstract class ViewActionBase
        extends AbstractAction
{
    /**
     * This is the editor view given at construction, which subclasses act on.
     */
    protected CalcEditorView view;
    
    public ViewActionBase(CalcEditorView view){
        super();
        this.view = view;
    }
}
