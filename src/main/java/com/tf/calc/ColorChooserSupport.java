package com.tf.calc;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccfilter.ColorConverter;
import com.tf.common.control.TFColorChooser;
import com.tf.drawing.ColorIndexProvider;
import com.tf.drawing.DrawingModel;

/**
 * Maps colors to the indexed palette and sets up the palette colors of a TFColorChooser.
 * This class is the implementation of the interface named ColorIndexProvider.
 * 
 * @see com.tf.drawing.ColorIndexProvider
 * @see com.tf.common.control.TFColorChooser
 * @see com.tf.drawing.DrawingModel
 */
public class ColorChooserSupport implements ColorIndexProvider {
    
    /**
     * Converts the RGB color to the indexed color, at most 56.
     */
    public int getColorIndex(int color) {
        byte colorIndex = ColorConverter.toColorIndex(color);
        // Indices above 56 are clamped to 56, so every result passes isValidColorIndex, which
        // accepts indices below 57.
        if (colorIndex > 56) colorIndex = 56;
        
        return colorIndex;
    }

    /**
     * Converts the indexed color to the RGB color.
     */
    public int getColorValue(int colorIndex) {
        return ColorConverter.toRgb(colorIndex);
    }
    
    /**
     * Checks the color index is valid or not.
     */
    public boolean isValidColorIndex(int colorIndex) {
        if (colorIndex < 57) {
            return true;
        }
        return false;
    }
    
    /**
     * Sets the palette colors of the model to the given ColorChooser.
     */
    public void setupChooser(TFColorChooser colorChooser, DrawingModel model) {
        if (colorChooser == null) return;
        if (model == null) return;
        
        // Custom colors(40)
        int[] customColors = new int[40];
        for (int i = 0; i < customColors.length; i++) {
            // The model must be an ActiveSheet. Palette entries 0 to 39 fill the custom colors and
            // entries 40 to 55 the standard colors, 56 entries in all.
            customColors[i] = ((ActiveSheet)model).getWorkbook().getPalette().getRGB((byte)i);
        }
        colorChooser.setCustomColors(customColors);
        
        // Standard colors(16)
        int[] standardColors = new int[16];
        for (int i=0; i < standardColors.length; i++) {
            // For example, i = 15 reads palette entry 55.
            standardColors[i] = ((ActiveSheet)model).getWorkbook().getPalette().getRGB((byte)(40+i));
        }
        colorChooser.setStandardColors(standardColors);
    }
}
