/*
 * View state that packs two booleans, active and pending, into bits 0 and 1 of one short; each
 * setter changes only its own bit.
 */
package com.tf.calc.view;

import com.tf.calcview.view.ViewState;

public class SheetStateFlags extends ViewState {
  private short flags;

  private static final short ACTIVE_FLAG = 1;

  /**
   * Bit 1, value 2, so it never overlaps the active bit.
   */
  private static final short PENDING_FLAG = 1 << 1;

  public final void setActive(boolean active) {
    if (active) {
      flags |= ACTIVE_FLAG;
    } else {
      flags &= ~ACTIVE_FLAG;
    }
  }

  public final boolean isActive() {
    return (flags & ACTIVE_FLAG) == ACTIVE_FLAG;
  }

  public final void setPending(boolean pending) {
    if (pending) {
      flags |= PENDING_FLAG;
    } else {
      flags &= ~PENDING_FLAG;
    }
  }

  public final boolean isPending() {
    return (flags & PENDING_FLAG) == PENDING_FLAG;
  }
}
