/*
 * Edits a cell fill made of a pattern chosen by panel index plus foreground and background palette
 * colors. setPattern loads the current format, normalizes the colors and records the loaded values
 * as a baseline; the is*Changed methods and isModified compare that baseline with the controls.
 * Panel index i maps to pattern code PATTERN_CODES[i] in both directions, and the preview and
 * pattern panels reach this page through the static accessors. setFormatOptions uses the choosers,
 * so initComponents must run before it.
 */
package com.tf.calc.dlgs;

import com.tf.common.control.TFColorChooser;
import com.tf.common.layout.LayoutConstraint;
import com.tf.xcom.ccformat.dlgs.FormatTabPage;
import com.tf.xcom.ccformat.format.ColorFormat;
import com.tf.xcom.ccformat.format.FormatOptions;
import com.tf.xcom.pattern.PatternFormat;
import com.tf.xcom.pattern.PatternPainter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class TabPageFormatCellsPattern extends FormatTabPage implements PatternFormat, ColorFormat, ItemListener {

  /**
   * Indexed by pattern panel position; index 0 holds code 0.
   */
  private static final byte PATTERN_CODES[] = {0, 1, 19, 3, 26, 18, 10, 45, 37, 20, 28, 25, 40, 13, 5, 4, 12, 9,
      34};

  /**
   * Baselines recorded by setPattern; isModified compares the controls against them.
   */
  private int patternIndex;

  private int foregroundIndex;

  private int backgroundIndex;

  private TFColorChooser foregroundChooser;

  private TFColorChooser backgroundChooser;

  /**
   * Created by the field initializer, so it exists when the constructor body adds it.
   */
  private PatternButtonPanel patternPanel = new PatternButtonPanel(this);

  private PatternPreviewPanel samplePanel;

  private FormatOptions formatOptions;


  public TabPageFormatCellsPattern() {

    JPanel panel = (JPanel) findComponent("IDC_FORMATCELLS_PATTERNS_PATTERN_PANEL");
    panel.add(this.patternPanel);

    this.samplePanel = new PatternPreviewPanel(this);
    panel = (JPanel) findComponent("IDC_FORMATCELLS_PATTERNS_SAMPLE");
    panel.add(this.samplePanel, new LayoutConstraint(3));

  }

  protected void initComponents() {

    this.foregroundChooser = (TFColorChooser) findComponent("IDC_FORMATCELLS_PATTERNS_COLOR_CONTROL");
    this.foregroundChooser.setItemType(2);
    this.foregroundChooser.selectColor(Color.black);
    this.foregroundChooser.setAutomaticVisible(false);

    this.backgroundChooser = (TFColorChooser) findComponent("IDC_FORMATCELLS_PATTERNS_BACKGROUND_CONTROL");
    this.backgroundChooser.setItemType(1);
    this.backgroundChooser.setDefaultColorIndex(-1);
    this.backgroundChooser.setAutomaticVisible(false);

  }

  protected void addListeners() {

    this.foregroundChooser.addItemListener(this);
    this.backgroundChooser.addItemListener(this);
  }

  public void itemStateChanged(ItemEvent e) {

    if (e.getSource() instanceof TFColorChooser) {

      TFColorChooser source = (TFColorChooser) e.getSource();
      // Foreground changes only repaint; background index 57 forces pattern index 0, and any other
      // background while pattern 0 is selected switches to pattern 1.
      if (source == this.foregroundChooser) {} else if (source == this.backgroundChooser) {
        if (source.getColorIndex() == 57) {
          this.patternPanel.setSelectedIndex(0);
        } else if (this.patternPanel.getSelectedIndex() == 0) {
          this.patternPanel.setSelectedIndex(1);
        }
      }

      this.samplePanel.repaint();
    }
  }

  protected void initLayout() {

    loadLayout("com/tf/calc/resources/TabPageFormatCellsPattern.ui",
        "com.tf.calc.resources.DlgResource", getClass().getClassLoader());
  }

  public final void setFormatOptions(FormatOptions options) {

    this.formatOptions = options;
    int[] rgb = this.formatOptions.getPalette();
    this.backgroundChooser.setPalette(rgb);
    this.foregroundChooser.setPalette(rgb);
  }

  protected final void paintPattern(Graphics2D g2, Color foreground, Color background, int patternIndex, Rectangle bounds) {

    // Pattern index 1 swaps the roles, passing background before foreground to the painter.
    if (patternIndex == 1) {
      PatternPainter.paint(g2, bounds.x, bounds.y, bounds.width, bounds.height, background, foreground,
          PATTERN_CODES[patternIndex]);
    }
    else {
      PatternPainter.paint(g2, bounds.x, bounds.y, bounds.width, bounds.height, foreground, background,
          PATTERN_CODES[patternIndex]);
    }

  }

  boolean isBackgroundChanged() {
    // Also true when the chooser reports a changed color even though its index matches.
    return this.backgroundIndex != this.backgroundChooser.getColorIndex() || this.backgroundChooser.isColorChanged();
  }

  byte getBackgroundColorIndex() {
    return (byte) this.backgroundChooser.getColorIndex();
  }

  boolean isForegroundChanged() {
    return this.foregroundIndex != this.foregroundChooser.getColorIndex();
  }

  byte getForegroundColorIndex() {
    return (byte) this.foregroundChooser.getColorIndex();
  }

  boolean isPatternChanged() {
    return this.patternIndex != this.patternPanel.getSelectedIndex();
  }

  byte getPatternCode() {
    int index = PatternButtonPanel.selectedIndexOf(patternPanel);
    return PATTERN_CODES[index];
  }

  void setPattern(byte back, byte fore, byte pattern) {
    setBackgroundColor(back);
    setForegroundColor(fore);
    setPatternIndex(pattern);
  }

  void setBackgroundColor(byte color) {
    // Background -1 or 56 becomes 57, and foreground -1 or 57 becomes 56; the normalized value is
    // stored as the baseline, e.g. a loaded background of -1 shows as 57 and counts as unchanged.
    if (color == -1 || color == 56) {
      color = 57;
    }
    this.backgroundChooser.selectColorIndex(color);
    this.backgroundIndex = color;
  }

  void setForegroundColor(byte color) {
    if (color == -1 || color == 57) {
      color = 56;
    }
    this.foregroundChooser.selectColorIndex(color);
    this.foregroundIndex = color;
  }

  void setPatternIndex(byte pattern) {
    // Codes map back to panel indexes, e.g. 26 selects index 4; -1 or an unknown code selects
    // index 0, and the baseline is then read back from the panel.
    if (pattern == -1) {
      this.patternPanel.setSelectedIndex(0);
    } else {
      for (int i = 0; i < PATTERN_CODES.length; i++) {
        if (pattern == PATTERN_CODES[i]) {
          this.patternPanel.setSelectedIndex(i);
          this.patternIndex = i;
          return;
        }
      }

      this.patternPanel.setSelectedIndex(0);
    }

    this.patternIndex = this.patternPanel.getSelectedIndex();
  }

  public final boolean isModified() {
    return isBackgroundChanged() || isForegroundChanged() || isPatternChanged();
  }

  static PatternPreviewPanel getSamplePanel(TabPageFormatCellsPattern pattern) {
    return pattern.samplePanel;
  }

  static TFColorChooser getForegroundChooser(TabPageFormatCellsPattern pattern) {
    return pattern.foregroundChooser;
  }

  static FormatOptions getFormatOptions(TabPageFormatCellsPattern pattern) {
    return pattern.formatOptions;
  }

  static TFColorChooser getBackgroundChooser(TabPageFormatCellsPattern pattern) {
    return pattern.backgroundChooser;
  }

  static PatternButtonPanel getPatternPanel(TabPageFormatCellsPattern pattern) {
    return pattern.patternPanel;
  }

}
