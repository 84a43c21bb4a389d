package com.tf.calc;

import com.tf.common.control.WindowState;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

/**
 * Stores the latest bounds of the calc frame in the preferences whenever
 * the frame is moved or resized.
 */
class WindowBoundsListener extends ComponentAdapter {
    private final Calc calc;

    WindowBoundsListener(Calc calc) {
        this.calc = calc;
    }

    
    public void componentResized(ComponentEvent e) {
        updateWindowBounds(e);
    }


    public void componentMoved(ComponentEvent e) {
        updateWindowBounds(e);
    }


    private void updateWindowBounds(ComponentEvent e) {
        // Works only for events from a JFrame; any other component fails the cast.
        JFrame frame = (JFrame) e.getComponent();

        // The position is read before the check, so maximized frames and the -4 position never
        // overwrite the stored bounds.
        int newShown_y = frame.getY();
        int newShown_x = frame.getX();
        // the maximized state of the frame last moved or resized is the one stored at exit
        CalcPreferences.setMaximized(frame.getExtendedState() == WindowState.MAXIMIZED);
        // maximized frames and the -4 position are not stored
        if (frame.getExtendedState() != WindowState.MAXIMIZED
                && newShown_x != -4
                && newShown_y != -4) {

            CalcPreferences.setFrameX(newShown_x);
            CalcPreferences.setFrameY(newShown_y);
            CalcPreferences.setFrameWidth(frame.getWidth());
            CalcPreferences.setFrameHeight(frame.getHeight());
        }
    }

}
