package com.tf.calcedit.edit;

/**
 * An edit command that changes cells of a sheet (a paste of copied cells and the like).
 */
public interface EditAction extends EditCommand {
}
