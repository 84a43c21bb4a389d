/*
 * Declares an empty package-private class with no members.
 */
package com.tf.calc.dlgs;

class PlaceholderDialog {
}
