/*
 * Draws the highlight for every RegionBounds in the view's metrics, giving each distinct entry the
 * next palette color and wrapping after the last one. The entry whose metrics index equals the
 * view's selected index gets thick edge rectangles, every other entry gets thin ones, and all
 * entries get their four corner marks.
 */
package com.tf.calc.view.reference;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/** 
 * Component for framing the selected range in the editor.
 */
public class RangeHighlightPainter extends ReferencePainter implements ColorPalette {
    public RangeHighlightPainter () {
    }
    
    public void paint (Graphics2D g2) {
        // Turns off any XOR mode left on the graphics so the fills overwrite with the chosen
        // color.
        g2.setPaintMode();

        int c = 0;
        RegionMetrics metrics = view.getMetrics();
        int n = metrics.size();

        List painted = new ArrayList (n);
        for (int i = 0; i < n; i++) {
            RegionBounds bounds = metrics.get (i);
            // An entry equal, by its equals method, to one already drawn is skipped and does not
            // advance the color, so colors follow distinct rectangles.
            if (painted.contains (bounds)) {
                continue;
            }

            painted.add (bounds);
            g2.setColor (colorAt (c));
            // Index i, not c, is passed on, because selection is matched against the metrics index
            // even when duplicates were skipped.
            fillHandleA (g2, i, bounds);
            fillHandleB (g2, i, bounds);
            fillHandleC (g2, i, bounds);
            fillHandleD (g2, i, bounds);
            
            fillCenter (g2, i, bounds);
            fillSide (g2, i, bounds);
            fillBody (g2, i, bounds);
            fillTail (g2, i, bounds);
            c = nextColorIndex (c);
        }
    }

    private int nextColorIndex (int current) {
        // With the seven palette colors, index 6 wraps to 0, so the eighth distinct range reuses
        // the first color.
        current++;
        if (current >= palette.length) {
            current = 0;
        }
        return current;
    }
    
    private Color colorAt (int index) {
        return palette[index];
    }

    private void fillHandleA (Graphics2D g2, int index, RegionBounds bounds) {
        if (index == view.getSelectedIndex()) {
            g2.fill (bounds.getLeftBorderThick());
        } else {
            g2.fill (bounds.getLeftBorderThin());
        }
    }

    private void fillHandleB (Graphics2D g2, int index, RegionBounds bounds) {
        if (index == view.getSelectedIndex()) {
            g2.fill (bounds.getRightBorderThick());
        } else {
            g2.fill (bounds.getRightBorderThin());
        }
    }

    private void fillHandleC (Graphics2D g2, int index, RegionBounds bounds) {
        if (index == view.getSelectedIndex()) {
            g2.fill (bounds.getTopBorderThick());
        } else {
            g2.fill (bounds.getTopBorderThin());
        }
    }

    private void fillHandleD (Graphics2D g2, int index, RegionBounds bounds) {
        if (index == view.getSelectedIndex()) {
            g2.fill (bounds.getBottomBorderThick());
        } else {
            g2.fill (bounds.getBottomBorderThin());
        }
    }

    /**
     * The four corner marks are drawn for every entry, whether or not it is selected.
     */
    private void fillCenter (Graphics2D g2, int index, RegionBounds bounds) {
        g2.fill (bounds.getLeftTopResizeMark());
    }

    private void fillSide (Graphics2D g2, int index, RegionBounds bounds) {
        g2.fill (bounds.getRightTopResizeMark());
    }

    private void fillBody (Graphics2D g2, int index, RegionBounds bounds) {
        g2.fill (bounds.getLeftBottomResizeMark());
    }

    private void fillTail (Graphics2D g2, int index, RegionBounds bounds) {
        g2.fill (bounds.getRightBottomResizeMark());
    }
}
