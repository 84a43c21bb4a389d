/*
 * After a mouse release on the name box, schedules a select-all of its editor, but only while the
 * box's focus-granted flag is set.
 */
package com.tf.calc.control;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ReleaseListener extends MouseAdapter
{
  private final NameBox host;

  ReleaseListener(NameBox host)
  {
    this.host = host;
  }

  public void mouseReleased(MouseEvent mouseevent)
  {
    // One SelectAllTask is created on the first release and stored on the NameBox for reuse.
    if (NameBox.getDeferredAction(host) == null) {
      NameBox.setDeferredAction(host, new SelectAllTask(this));
    }
    // SelectAllTask clears the flag, so each grant produces at most one select-all.
    if (NameBox.isFocusGranted(host))
      SwingUtilities.invokeLater(NameBox.getDeferredAction(host));
  }

  static NameBox getHost(ReleaseListener releaselistener)
  {
    return releaselistener.host;
  }
}
