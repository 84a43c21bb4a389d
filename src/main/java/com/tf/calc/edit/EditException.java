/*
 * Package-private checked exception that carries no message or data.
 */
package com.tf.calc.edit;

class EditException extends Exception
{
}
