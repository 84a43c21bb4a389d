/*
 * Finds a root of a LinearFunction by bisection in two stages. First, findBracket steps outward
 * from the start value until two neighbouring points give values of opposite sign. Then solve
 * halves that interval until it is narrower than the tolerance. Callers set the bounds, start
 * value, tolerance and iteration limit through the setters before calling. Both stages report
 * failure with NonComputableException.
 */
package com.tf.calc.func.standard.financial;

public class Bisect {

    int maxIterations = 100;
    double tolerance = 0.1;
    LinearFunction function;
    double value = 0;
    double lowerBound = -1.0e16;
    double upperBound = 1.0e16;

    public Bisect(LinearFunction func) {
        setFunction(func);
    }

    public void setFunction(LinearFunction func) {
        function = func;
    }

    public LinearFunction getFunction() {
        return function;
    }

    public double getValue() {
        return value;
    }

    /**
     * Clamps against the bounds set at the time of the call, so bounds set afterwards do not
     * re-clamp a value already stored.
     */
    public void setValue(double v) {
        if (v < lowerBound) {
            value = lowerBound;
            return;
        }
        if (v > upperBound) {
            value = upperBound;
            return;
        }
        value = v;
    }

    public int getMaxIterations() {
        return maxIterations;
    }

    public void setMaxIterations(int max) {
        maxIterations = max;
    }

    public double getTolerance() {
        return tolerance;
    }

    public void setTolerance(double value) {
        tolerance = value;
    }

    public void setLowerBound(double low) {
        lowerBound = low;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public void setUpperBound(double up) {
        upperBound = up;
    }

    public double getUpperBound() {
        return upperBound;
    }

    /**
     * Zero counts as non-negative, so sameSign(0, 5) is true and sameSign(0, -1) is false.
     */
    static boolean sameSign(double x, double y) {
        if (x < 0.0) {
            if (y < 0.0) {
                return true;
            }
            return false;
        }

        if (y >= 0.0) {
            return true;
        }
        return false;
    }

    /**
     * Each pass evaluates both ends and the midpoint and keeps a half whose ends differ in sign.
     * If neither half does, the interval stays the same and the method throws after maxIterations
     * passes. The width test runs before any evaluation, so an interval already narrower than the
     * tolerance returns its midpoint at once.
     */
    public double solve(double lowerX, double upperX) throws NonComputableException {
        double middleX = (lowerX + upperX) / 2.0;

        for (int i = 0; i < maxIterations; i++) {
            if (Math.abs(upperX - lowerX) < getTolerance()) {
                return middleX;
            }

            double y1 = function.evaluate(lowerX);
            double y2 = function.evaluate(middleX);
            double y3 = function.evaluate(upperX);

            if (!sameSign(y1, y2)) {
                upperX = middleX;
            } else if (!sameSign(y2, y3)) {
                lowerX = middleX;
            }
            middleX = (lowerX + upperX) / 2.0;
        }

        throw new NonComputableException("Can't solve this problem with bisection method");
    }

    public double[] findBracket() throws NonComputableException {
        double range = upperBound - lowerBound;
        double halfRange = range / 2.0;
        // With bounds -1 and 1 and 100 iterations, the step is 2 / 2 / 100 = 0.01.
        double delta = halfRange / maxIterations;
        double index = 0.0;
        int lowerResult = 0;
        int upperResult = 0;
        // Step outwards from the start value on both sides until a sign change is found
        while (upperResult == 0 || lowerResult == 0) {
            double targetX = value + index;
            double anotherX = targetX + delta;
            if (anotherX <= upperBound) {
                double yt = function.evaluate(targetX);
                double ya = function.evaluate(anotherX);
                if (!sameSign(yt, ya)) {
                    return new double[]{targetX, anotherX};
                }
            } else {
                // A side is marked done once its next step would cross its bound. The loop exits,
                // and then throws, only when both sides are done.
                upperResult = 1;
            }
            targetX = value - index;
            anotherX = targetX - delta;
            if (anotherX >= lowerBound) {
                double yt = function.evaluate(anotherX);
                double ya = function.evaluate(targetX);
                if (!sameSign(yt, ya)) {
                    return new double[]{anotherX, targetX};
                }
            } else {
                lowerResult = 1;
            }
            index += delta;
        }

        throw new NonComputableException("Can't set range");
    }

    public static class NonComputableException extends Exception {

        public NonComputableException(String s) {
            super(s);
        }
    }
}
