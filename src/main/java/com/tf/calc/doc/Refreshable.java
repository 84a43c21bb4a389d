/*
 * Declares one operation, refresh(), for objects that can be refreshed.
 */
package com.tf.calc.doc;

public interface Refreshable
{
    public abstract void refresh();
}
