/*
 * A toggle button that deselects itself when a calc view reports a "clipboardContents" change
 * whose new value is false. At construction it removes every mouse listener its superclass
 * installed and puts one ButtonPressListener in their place. attach registers the button with a
 * CalcViewFrame so that propertyChange receives those events. The index is read publicly but can
 * only be set through the package-level static setter.
 */
package com.tf.calc.control;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.edit.CVClipboard;
import com.tf.calcview.util.CalcViewListener;
import com.tf.common.control.ToggleButtonBase;

import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ClipboardToggleButton extends ToggleButtonBase implements CalcViewListener, CVClipboard {

	private int index;
	/**
	 * Stays true after the first attach call and is never reset here, so a button is registered
	 * with at most one frame.
	 */
	boolean listenerAdded = false;

    public ClipboardToggleButton() {
        this(null, null);
    }

    public ClipboardToggleButton(Action a) {
        this();
        setAction(a);
    }

    public ClipboardToggleButton(Icon icon) {
        this(null, icon);
    }

    public ClipboardToggleButton(String text) {
        this(text, null);
    }

    public ClipboardToggleButton(String text, Icon icon) {
        super(text, icon);

        // Every listener present after super(text, icon) is removed, so mouse presses reach only
        // the ButtonPressListener added next.
        MouseListener[] mouseListeners = getMouseListeners();
        for(int i = 0; i < mouseListeners.length; i++) {
        	this.removeMouseListener(mouseListeners[i]);
        }
        addMouseListener(new ButtonPressListener(this, this));

    }

    public void attach(CalcViewFrame calcView)
    {
        // A second call does nothing, even when it passes a different frame.
        if ( ! listenerAdded )
        {
            calcView.addListener(this);
            listenerAdded = true;
        }
    }

    public int getIndex() {
		return this.index;
	}

	static void setIndex(ClipboardToggleButton button, int index) {
		button.index = index;
	}

	public void propertyChange(PropertyChangeEvent evt) {

    	// The name test is checked first, so the cast runs only for "clipboardContents". A
    	// non-Boolean new value there throws ClassCastException, and a null one throws
    	// NullPointerException on unboxing.
    	if(evt.getPropertyName() == "clipboardContents" && !(Boolean)evt.getNewValue()) {
    		setSelected(false);
    	}
    }
}
