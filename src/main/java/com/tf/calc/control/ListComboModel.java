/*
 * A combo model for the name box whose items come from NameBox.listNames. The list is fetched
 * again for each size or element request, so it always matches the current view; a null list
 * counts as empty.
 */
package com.tf.calc.control;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class ListComboModel
  extends AbstractListModel
  implements ComboBoxModel
{
  Object selectedItem;
  private final NameBox nameBox;

  private ListComboModel(NameBox nameBox)
  {
    this.nameBox = nameBox;
    selectedItem = null;
  }

  /**
   * Items are compared by identity. The event with indexes -1 and -1 signals a selection change,
   * and it is fired only when the item really changes.
   */
  public void setSelectedItem(Object obj)
  {
    if (getSelectedItem() != obj) {
      selectedItem = obj;
      fireContentsChanged(nameBox, -1, -1);
    }
  }

  public Object getSelectedItem()
  {
    return selectedItem;
  }

  public int getSize()
  {
    List vector = NameBox.listNames(NameBox.getCalcView(nameBox));
    return vector == null ? 0 : vector.size();
  }

  public Object getElementAt(int i)
  {
    List vector = NameBox.listNames(NameBox.getCalcView(nameBox));
    return vector == null ? null : vector.get(i);
  }

  /**
   * The ReleaseListener argument is ignored.
   */
  ListComboModel(NameBox nameBox, ReleaseListener arg1)
  {
    this(nameBox);
  }
}
