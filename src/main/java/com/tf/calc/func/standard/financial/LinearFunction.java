/*
 * Single-method callback through which Bisect evaluates the function whose root it seeks.
 */
package com.tf.calc.func.standard.financial;

public interface LinearFunction {

    public abstract double evaluate(double x);
}
