package com.tf.calcview.view;

/**
 * A component embedded in a sheet (a chart, a control) as the view layer sees it.
 */
public interface EmbeddedComponent extends com.tf.ccdoc.EmbeddedComponent {
}
