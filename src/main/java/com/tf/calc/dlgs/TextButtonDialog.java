package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.control.BaseDialog;
import com.tf.xcom.ccformat.dlgs.TFTextButton;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterEvent;
import com.tf.xcom.ccformat.dlgs.event.HeaderFooterListener;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Dialog with a single text button. Closing the window and changes to the button are both
 * forwarded to header and footer listeners.
 */
public class TextButtonDialog extends BaseDialog
    implements HeaderFooterListener {

    Component anchor;
    String title;
    int width;
    TFTextButton okButton = new TFTextButton(1);

    Vector listeners = new Vector();

    /**
     * Constructor, creates a new dialog box.
     * @param modal   true if dialog modal, false if dialog modless
     */
    public TextButtonDialog(CalcWindow application,
        boolean modal, String title, int width, Component anchor)
    {
        // The constructor only stores its arguments. The layout is built in showDialog, which
        // applies the title and width.
        super(ViewUtils.getFrame(application), modal);
        this.title = title;
        this.width = width;
        this.anchor = anchor;
    }

    private void initLayout(String title, int width) {
        // set default button for key binding
        getRootPane().setDefaultButton(okButton.getDefaultButton());

        getContentPane().setLayout(null);
        setTitle(title);

        // buttons
        okButton.setBounds(0, 0, width - 7, 18);
        okButton.addListener(this);
        getContentPane().add(okButton);

        // setting layout
        setResizable(false);
    }

    /**
     * The frame's width depends on the LAF fonts and metrics of
     * its buttons. Fix the height to what its childs want.
     */
    public void addNotify() {
        super.addNotify();
        // The height is set after addNotify because the insets are known only once the native peer
        // exists.
        setSize( width, okButton.getHeight()
            + getInsets().top + getInsets().bottom );
    }

    public void setTitle(String s) {
        super.setTitle(s);
    }

    /**
     * Overriden to notify listeners when this dialog closes.
     */
    protected void processWindowEvent(WindowEvent ev) {
        // A close request does not hide or dispose the dialog. It only notifies the listeners;
        // closeDialog does the hiding.
        if (ev.getID() == WindowEvent.WINDOW_CLOSING) {
            fireEvent(this);
            return;
        }
        super.processWindowEvent(ev);
    }

     /**
     * Lays out and shows the dialog.
     */
    public void showDialog() {
        initLayout(title, width);
        // The dialog opens at the anchor's location with an empty button label.
        this.setLocation(anchor.getLocation());
        setButtonText("");
        setVisible(true);
    }

    /** Sets the keyboard focus to this dialog. */
    public void requestFocus() {
        super.requestFocus();
        // Focus is passed on to the button so that key presses reach it.
        okButton.requestFocus();
    }

    /**
     * Closes the dialog.
     */
    public void closeDialog() {
        // close the window
        setVisible(false);
        dispose();
    }

    public void setButtonText(String text) {
        okButton.setLabelText(text);
    }

    public String getButtonText() {
        return okButton.getLabelText();
    }

    public void headerFooterChanged(HeaderFooterEvent ev) {
        fireEvent(this);
    }

    /**
     * Adds the specified header footer listener.
     */
    public synchronized void addListener(HeaderFooterListener listener) {
        // A listener is added only once, so it is notified only once per event.
        if (listeners.contains (listener)) {
            return;
        }

        listeners.addElement(listener);
    }

    /**
     * Removes the specified change header footer listener.
     * @param     listener    Listener we are removing.
     */
    public synchronized void removeListener(HeaderFooterListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Fires a HeaderFooterChanged event.
     * @param     ev    event source.
     */
    void fireEvent(Object ev) {
        Vector list;

        synchronized(this) {
            // The list is copied under the lock, so listeners can add or remove themselves during
            // notification without affecting the current pass.
            list = (Vector)listeners.clone();
        }

        int n = list.size();
        // No event is created when nobody listens.
        if (n == 0) {
            return;
        }

        HeaderFooterEvent fe = new HeaderFooterEvent(ev);
        for (int i = 0; i < n; ++i) {
            HeaderFooterListener listener =
                (HeaderFooterListener)list.elementAt(i);
            listener.headerFooterChanged(fe);
        }
    }

    /**
     * returns inner (Text button)
     * @return TFTextButton
     */
    public TFTextButton getButton() {
        return okButton;
    }

}
