/*
 * Holds numbers as Doubles and turns them into the next terms of their arithmetic series. addValue
 * appends one value and grows the array by copying. computeSeries finds the common step once and
 * caches it in step, then overwrites every slot with the terms following the last value,
 * subtracting the step when descending. A flagged blockInfo, or values without a common step, are
 * returned unchanged.
 */
package com.tf.calc.edit;

class NumberSeriesBlock extends EditBlock
{
    private Double[] values = null;
    private Double step;

    NumberSeriesBlock(TypedValue blockInfo, boolean descending)
    {
        super(blockInfo, descending);
    }

    private NumberSeriesBlock(TypedValue blockInfo)
    {
        super(blockInfo);

    }

    final EditBlock computeSeries()
    {
        double value;

        if (blockInfo.isFlag()) {
            return asBlock();
        }

        if (step == null) {
            step = computeStep(values);
        }

        if (step == null) {
            return asBlock();
        }

        // Example: values 1, 3, 5 with step 2 become 7, 9, 11, or 3, 1, -1 when descending.
        value = values[values.length - 1].doubleValue();

        for (int i = 0; i < values.length; i++) {
            if (descending) {
                value -= step.doubleValue();
                values[i] = new Double(value);
            } else {
                value += step.doubleValue();
                values[i] = new Double(value);
            }
        }

        return this;
    }

    private Double computeStep(Double[] values)
    {
        double step = -1;
        double prev = -1;

        // A single value has no difference to measure, so the step defaults to 1.
        if (values.length == 1) {
            return new Double(1.0);
        }

        // Every consecutive difference must equal the first exactly as a double; for example, 1,
        // 3, 5 gives 2, while 1, 3, 6 gives null.
        for (int i = 0; (i + 1) < values.length; i++) {
            step = values[i + 1].doubleValue() -
                    values[i].doubleValue();

            if (i == 0) {
                prev = step;
                continue;
            }

            if (i != 0 && step != prev) {
                return null;
            }
        }

        return new Double(step);
    }

    final EditBlock asBlock()
    {
        return this;
    }

    final void addValue(Object x)
    {
        if (values == null) {
            values = new Double[1];
            values[0] = (Double)x;
        } else {
            Double[] newVals = new Double[values.length + 1];
            System.arraycopy(values, 0, newVals, 0, values.length);
            newVals[values.length] = (Double)x;
            values = newVals;
        }
    }

    final Object getValue(int i)
    {
        if (values == null) {
            return null;
        } else {
            return values[i];
        }
    }

    final int getCount()
    {
        if (values == null) {
            return -1;
        } else {
            return values.length;
        }
    }

    public String toString()
    {
        String ret = super.toString();

        for ( int i = 0; i < values.length; i++ )
        {
            ret += values[i] + "\n";
        }

        return ret;
    }
}
