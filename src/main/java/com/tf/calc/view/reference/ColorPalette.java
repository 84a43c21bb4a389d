package com.tf.calc.view.reference;

import java.awt.Color;

/**
 * Container for the set of colors to use for range highlighting.
 */
public interface ColorPalette {
    /**
     * RangeHighlightPainter cycles through these in order, and the array length sets where it
     * wraps.
     */
    Color[] palette = {
                new Color (-16776961),
                new Color (-16743936),
                new Color (-6618931),
                new Color (-8192000),
                new Color (-16724432),
                new Color (-39936),
                new Color (-3342181),
    };
}
