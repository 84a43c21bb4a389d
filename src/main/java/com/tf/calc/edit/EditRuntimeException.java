/*
 * Public unchecked exception that carries no message or data.
 */
package com.tf.calc.edit;

public class EditRuntimeException extends RuntimeException
{
}
