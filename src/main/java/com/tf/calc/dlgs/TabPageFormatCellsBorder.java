/*
 * Border tab of the format-cells dialog, holding a style code and a color for each of eight sides
 * in arrays indexed by the SIDE_ constants. setBorders computes the merge-based lock state through
 * loadBorders, fills the arrays, selects the side toggles, picks a preset and chooser color, and
 * then snapshots everything with saveOriginal; isModified compares the live arrays with that
 * snapshot. The helper panels are built with this page and reach its state through the static
 * accessors. setDocument needs the color chooser set by initComponents, and loadBorders needs the
 * document set by setDocument.
 */
package com.tf.calc.dlgs;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.calc.doc.CalcDocument;
import com.tf.common.control.TFColorChooser;
import com.tf.common.layout.LayoutConstraint;
import com.tf.xcom.ccformat.dlgs.FormatTabPage;
import com.tf.xcom.ccformat.format.BorderFormat;
import com.tf.xcom.ccformat.format.ColorFormat;
import com.tf.xcom.ccformat.format.FormatOptions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class TabPageFormatCellsBorder extends FormatTabPage implements BorderFormat, ColorFormat, ActionListener {

  private NoneBorderPanel noneControl;

  private OutlineBorderPanel outlineControl;

  private PresetBorderButton insideControl;

  /**
   * Indexed by the SIDE_ constants, as are borderStyles and borderColors.
   */
  private BorderToggleButton[] sideControls = new BorderToggleButton[8];

  private BorderPreviewPanel previewControl;

  private BorderStylePanel lineStyleControl;

  private TFColorChooser colorChooser;

  private FormatOptions formatOptions;

  private CalcDocument document;

  /**
   * Each code splits into styleBits (low three bits) and maskStyle (the rest), e.g. 58 gives 2 and
   * 56.
   */
  private byte borderStyles[] = new byte[8];

  private int borderColors[] = new int[8];

  /**
   * Snapshot taken by saveOriginal at the end of setBorders; isSideChanged compares against it.
   */
  private byte originalStyles[] = new byte[8];

  private int originalColors[] = new int[8];

  /**
   * Row of PRESET_TABLE chosen by updatePreset; 6 when no side matches.
   */
  private int presetIndex = 0;

  /**
   * Computed by readLockState or setLocked; each one disables some of the controls.
   */
  private boolean lockedOutline;

  private boolean lockedInside;

  /**
   * Value of computeFlags last seen by hasFlagChanged; starts at 0.
   */
  private byte lastFlags;

  /**
   * In every row the third entry is the first plus the second, and updatePreset compares that full
   * code with side styles, e.g. {56, 2, 58} matches a style of 58.
   */
  private static final byte[][] PRESET_TABLE = {{0, 0, 0}, {16, 1, 17}, {24, 1, 25}, {56, 1, 57}, {48, 1, 49},
      {32, 1, 33}, {0, 1, 1}, {56, 2, 58}, {64, 2, 66}, {48, 2, 50}, {40, 2, 42}, {0, 2, 2}, {0, 3, 3},
      {8, 2, 10}};

  public final static int SIDE_LEFT = 0;

  public final static int SIDE_RIGHT = 1;

  public final static int SIDE_TOP = 2;

  public final static int SIDE_BOTTOM = 3;

  public final static int SIDE_DIAG_DOWN = 4;

  public final static int SIDE_DIAG_UP = 5;

  public final static int SIDE_INSIDE_H = 6;

  public final static int SIDE_INSIDE_V = 7;


  private static final byte DEFAULT_COLOR_CODE = (byte) 83;


  public TabPageFormatCellsBorder() {

    this.noneControl = new NoneBorderPanel(this);
    this.outlineControl = new OutlineBorderPanel(this);
    this.insideControl = new PresetBorderButton(this);
    this.previewControl = new BorderPreviewPanel(this);
    this.lineStyleControl = new BorderStylePanel(this);

    JPanel noneUI = (JPanel) findComponent("IDC_FORMATCELLS_BORDER_NONE_CONTROL");
    noneUI.add(this.noneControl, new LayoutConstraint(3));

    JPanel outlineUI = (JPanel) findComponent("IDC_FORMATCELLS_BORDER_OUTLINE_CONTROL");
    outlineUI.add(this.outlineControl, new LayoutConstraint(3));

    JPanel insideUI = (JPanel) findComponent("IDC_FORMATCELLS_BORDER_INSIDE_CONTROL");
    insideUI.add(this.insideControl, new LayoutConstraint(3));

    // Placeholders IDC_FORMATCELLS_BORDER_BORDER_0 to _7 line up with SIDE_LEFT through
    // SIDE_INSIDE_V, and each toggle knows its side index.
    for (int i = 0; i < 8; i++) {
      JPanel sideUI = (JPanel) findComponent("IDC_FORMATCELLS_BORDER_BORDER_" + i);
      this.sideControls[i] = new BorderToggleButton(this, i);
      sideUI.add(this.sideControls[i]);

    }

    JPanel previewUI = (JPanel) findComponent("IDC_FORMATCELLS_BORDER_BORDER_PREVIEW");
    previewUI.add(this.previewControl, new LayoutConstraint(3));

    JPanel lineStyleUI = (JPanel) findComponent("IDC_FORMATCELLS_BORDER_LINE_STYLE");
    lineStyleUI.add(this.lineStyleControl, new LayoutConstraint(3));
  }

  protected void initComponents() {

    this.colorChooser =
        (TFColorChooser) findComponent("IDC_FORMATCELLS_BORDER_CONTROL_COLORCHOOSER") ;
    this.colorChooser.setItemType(2);
    this.colorChooser.selectColor(Color.black);
    this.colorChooser.setAutomaticVisible(false);
  }

  protected void addListeners() {

    this.colorChooser.addActionListener(this);
  }

  protected void initLayout() {

    loadLayout("com/tf/calc/resources/TabPageFormatCellsBorder.ui",
        "com.tf.calc.resources.DlgResource", getClass().getClassLoader());

  }

  public void setDocument(CalcDocument doc) {
    this.document = doc;
    formatOptions = doc.getFormatOptions();
    this.colorChooser.setPalette(formatOptions.getPalette());
  }

  public void loadBorders(RangeList bounds) {

    readLockState(bounds);


    // The inside preset stays usable unless both locks hold; the right toggle follows the outline
    // lock and the diagonal-up toggle follows the inside lock.
    this.insideControl.setEnabled(!this.lockedOutline || !this.lockedInside);
    this.sideControls[SIDE_RIGHT].setEnabled(!this.lockedOutline);
    this.sideControls[SIDE_DIAG_UP].setEnabled(!this.lockedInside);


    this.previewControl.buildBorderLines();
    this.previewControl.repaint();
  }

  /**
   * Sets both locks from one value without reading merged regions, then applies the same enabling
   * and preview rebuild as loadBorders.
   */
  public void setLocked(boolean lockedInside) {

    this.lockedInside = lockedInside;
    this.lockedOutline = lockedInside;

    this.insideControl.setEnabled(!this.lockedOutline || !this.lockedInside);
    this.sideControls[SIDE_RIGHT].setEnabled(!this.lockedOutline);
    this.sideControls[SIDE_DIAG_UP].setEnabled(!this.lockedInside);

    this.previewControl.buildBorderLines();
    this.previewControl.repaint();
  }

  private void readLockState(RangeList list) {

    ActiveSheet model = this.document.getSheet(this.document.getActiveSheetIndex());

    int size = list.size();
    // Both locks start true and each range can only clear them, so an empty list leaves both set.
    this.lockedOutline = true;
    this.lockedInside = true;
    for (int i = 0; i < size; i++) {

      CcDocumentRowRange range = list.get(i);

      // Merged regions overlapping the range on the active sheet; only the first is compared.
      CcDocumentRowRange[] work = model.getMergedRegions().findRegions(range);

      if (this.lockedOutline) {
        if (work == null) {
          // With no merge, the outline lock holds only for single-row ranges and the inside lock
          // only for single-column ranges.
          this.lockedOutline = range.isSingleRow();
        } else {
          this.lockedOutline = work[0].hasSameRows(range);
        }
      }

      if (this.lockedInside) {
        if (work == null) {
          this.lockedInside = range.isSingleColumn();
        } else {
          this.lockedInside = work[0].hasSameColumns(range);
        }
      }


    }

  }

  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == colorChooser) {

      this.lineStyleControl.repaint();
    }
  }

  public void setBorders(RangeList bounds, byte borderLineLeft, byte borderColorLeft, byte borderLineTop,
      byte borderColorTop, byte borderLineDiagDown, byte borderColorDiagDown, byte borderLineInsideH,
      byte borderColorInsideH, byte borderLineBottom, byte borderColorBottom, byte borderOption,
      byte borderLineRight, byte borderColorRight, byte borderLineDiagUp, byte borderColorDiagUp) {

    loadBorders(bounds);

    this.borderStyles[SIDE_LEFT] = borderLineLeft;
    this.borderStyles[SIDE_RIGHT] = borderLineRight;
    this.borderStyles[SIDE_TOP] = borderLineTop;
    // borderOption bit 2 gates the bottom slot and bit 1 the inside-vertical slot, e.g. 3 sets
    // both, 2 only bottom, 0 keeps both earlier values; computeFlags builds the same bits from the
    // toggles.
    if ((borderOption & 2) == 2) {
      this.borderStyles[SIDE_BOTTOM] = borderLineBottom;
    }
    this.borderStyles[SIDE_DIAG_DOWN] = borderLineDiagDown;
    this.borderStyles[SIDE_DIAG_UP] = borderLineDiagUp;
    this.borderStyles[SIDE_INSIDE_H] = borderLineInsideH;
    if ((borderOption & 1) == 1) {
      this.borderStyles[SIDE_INSIDE_V] = borderLineBottom;
    }

    this.borderColors[SIDE_LEFT] = borderColorLeft;
    this.borderColors[SIDE_RIGHT] = borderColorRight;
    this.borderColors[SIDE_TOP] = borderColorTop;
    if ((borderOption & 2) == 2) {
      this.borderColors[SIDE_BOTTOM] = borderColorBottom;
    }
    this.borderColors[SIDE_DIAG_DOWN] = borderColorDiagDown;
    this.borderColors[SIDE_DIAG_UP] = borderColorDiagUp;
    this.borderColors[SIDE_INSIDE_H] = borderColorInsideH;
    if ((borderOption & 1) == 1) {
      this.borderColors[SIDE_INSIDE_V] = borderColorBottom;
    }

    // A side's toggle is selected when its style's low three bits are non-zero.
    for (int i = 0; i < 8; i++) {
      boolean selected = styleBits(borderStyles[i]) != 0 && styleBits(borderStyles[i]) != DEFAULT_COLOR_CODE;
      sideControls[i].setSelected(selected);
    }

    updatePreset();

    // Snapshot is taken last so the freshly loaded state counts as unmodified.
    saveOriginal();
  }

  private byte maskStyle(byte code) {
    return (byte) (code & ~7);
  }

  private byte styleBits(byte code) {
    return (byte) (code & 7);
  }

  private void saveOriginal() {

    int borders = this.borderStyles.length;
    for (int i = 0; i < borders; i++) {
      this.originalStyles[i] = this.borderStyles[i];
      this.originalColors[i] = this.borderColors[i];
    }

  }

  /**
   * Scans sides in the order diagonal-down, left, top, inside-horizontal, bottom, skipping table
   * row 0; the first full match sets the preset and that side's color and ends the search. E.g.
   * diagonal-down 0 and left 25 give row 2 with the left color; with no match the preset stays 6
   * and color index 0x38 is selected.
   */
  private void updatePreset() {

    this.presetIndex = 6;

    int iDefColor = 0x38;

    int[] borderSide = new int[] {
        SIDE_DIAG_DOWN,
        SIDE_LEFT,
        SIDE_TOP,
        SIDE_INSIDE_H,
        SIDE_BOTTOM
    };

    for (int i = 0; i < borderSide.length; i++) {

      int side = borderSide[i];

      for (int j = 1; j < PRESET_TABLE.length; j++) {
        if (this.borderStyles[side] == PRESET_TABLE[j][2]) {
          this.presetIndex = j;
          byte borderColor = (byte) this.borderColors[side];
          this.colorChooser.selectColorIndex(borderColor);
          return;
        }
      }

    }

    this.colorChooser.selectColorIndex(iDefColor);
  }

  public byte computeFlags() {
    byte result = 0;

    if (this.sideControls[SIDE_BOTTOM].isSelected()) {
      result += 2;
    }

    if (this.sideControls[SIDE_INSIDE_V].isSelected()) {
      result += 1;
    }

    return result;
  }

  /**
   * Records the new value, so a repeat call without toggle changes returns false.
   */
  public boolean hasFlagChanged() {

    byte result = computeFlags();

    if (this.lastFlags != result) {
      this.lastFlags = result;
      return true;
    }

    return false;
  }

  boolean isSideChanged(int side) {
    return originalColors[side] != borderColors[side] || originalStyles[side] != borderStyles[side];
  }

  byte getOriginalColor(int side) {
    return (byte) this.borderColors[side];
  }

  byte getStyle(int side) {
    return this.borderStyles[side];
  }

  /**
   * True when any side's style or color differs from the snapshot taken by setBorders.
   */
  public final boolean isModified() {
    int length = this.borderStyles.length;
    for (int i = 0; i < length; i++) {
      if (isSideChanged(i)) {
        return true;
      }
    }
    return false;
  }

  // Static accessors used by the helper panels of this page.

  static byte[] getBorderStyles(TabPageFormatCellsBorder border) {
    // Returns the live array, so writes by helper panels show up in isModified and the preview.
    return border.borderStyles;
  }

  static BorderToggleButton[] getSideControls(TabPageFormatCellsBorder border) {
    return border.sideControls;
  }

  static BorderPreviewPanel getPreviewControl(TabPageFormatCellsBorder border) {
    return border.previewControl;
  }

  static TFColorChooser getColorChooser(TabPageFormatCellsBorder border) {
    return border.colorChooser;
  }

  static byte[][] getPresetTable() {
    return PRESET_TABLE;
  }

  static int getPresetIndex(TabPageFormatCellsBorder border) {
    return border.presetIndex;
  }

  static int[] getBorderColors(TabPageFormatCellsBorder border) {
    return border.borderColors;
  }

  static byte styleBitsOf(TabPageFormatCellsBorder border, byte code) {
    return border.styleBits(code);
  }

  static byte maskStyleOf(TabPageFormatCellsBorder border, byte code) {
    return border.maskStyle(code);
  }

  static FormatOptions getFormatOptions(TabPageFormatCellsBorder border) {
    return border.formatOptions;
  }

  static boolean isLockedOutline(TabPageFormatCellsBorder border) {
    return border.lockedOutline;
  }

  static boolean isLockedInside(TabPageFormatCellsBorder border) {
    return border.lockedInside;
  }

  static String resourceStringOf(TabPageFormatCellsBorder border, String key) {
    return border.getResourceString(key);
  }

  static String resourceTextOf(TabPageFormatCellsBorder border, String key) {
    return border.getResourceString(key);
  }

  /**
   * Returns the stored index so callers can use it inline.
   */
  static int setPresetIndex(TabPageFormatCellsBorder border, int index) {
    border.presetIndex = index;
    return index;
  }

}
