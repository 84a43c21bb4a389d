/*
 * Read-only combo model over a fixed string array that keeps the selection as an index, -1 meaning
 * none. Listener methods do nothing, so views get no change notifications.
 */
package com.tf.calc.dlgs;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

class StringArrayComboModel implements ComboBoxModel {
private int selectedIndex = -1;
private String[] items = null;


public StringArrayComboModel(String[] Items) {
  items = Items;
}

public Object getElementAt(int index) {
  if (items == null)
    return null;
  // Out-of-range indexes, including -1 for no selection, yield null.
  if ((items.length > index) && (index >= 0))
    return items[index];
  return null;
}

public int getSize() {
  if (items == null)
    return 0;
  return items.length;
}

public void addListDataListener(ListDataListener l) {}

public void removeListDataListener(ListDataListener l) {}

public Object getSelectedItem() {
  return getElementAt(selectedIndex);
}

/**
 * Matches by equals from the first item; an unknown or null item sets the index to -1.
 */
public void setSelectedItem(Object anItem) {
  if (items == null) {
    selectedIndex = -1;
    return;
  }
  for (int i = 0; i < items.length; i++) {
    if (items[i].equals(anItem)) {
      selectedIndex = i;
      return;
    }
  }
  selectedIndex = -1;
}
}
