/*
 * Holds dialog option flags; edit, select and format start allowed, mode zero.
 */
package com.tf.calc.dlgs;

public class DlgOptions {
public boolean allowEdit = true;
public boolean allowSelect = true;
public boolean allowFormat = true;
public int mode;

public boolean initialized;


public boolean dirty = false;


public DlgOptions() {
  initialized = true;
  mode = 0;
}
}
