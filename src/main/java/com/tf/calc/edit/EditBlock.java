/*
 * Base for a block of values typed by a TypedValue, built up with addValue and read back with
 * getValue and getCount. computeSeries and asBlock return an EditBlock; in NumberSeriesBlock both
 * return the block itself. The one-argument constructor leaves descending false. toString prints a
 * separator line and a label chosen from blockInfo's type.
 */
package com.tf.calc.edit;

abstract class EditBlock
{
    protected TypedValue blockInfo = null;
    protected boolean descending;

    EditBlock(TypedValue blockInfo, boolean descending)
    {
        // Chains to the one-argument constructor first, so blockInfo is set before descending.
        this(blockInfo);
        this.descending = descending;
    }

    EditBlock(TypedValue blockInfo)
    {
        this.blockInfo = blockInfo;
    }

    final TypedValue getBlockInfo()
    {
        return blockInfo;
    }

    abstract void addValue(Object x);

    abstract Object getValue(int i);

    abstract int getCount();

    abstract EditBlock computeSeries();

    abstract EditBlock asBlock();

    public String toString()
    {
        String ret;

        // Any type that matches none of the CellInfoFactory kinds is labelled INVALID.
        switch (blockInfo.getType()) {
            case CellInfoFactory.KIND_LIST:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : PREDEFINED\n";
                break;
            case CellInfoFactory.KIND_NUMBER:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : NUMBER\n";
                break;
            case CellInfoFactory.KIND_NUMBERED_TEXT:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : NORMAL-NUMBER\n";
                break;
            case CellInfoFactory.KIND_TEXT:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : NORMAL\n";
                break;
            case CellInfoFactory.KIND_LOGICAL:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE :  LOGICAL\n";
                break;
            case CellInfoFactory.KIND_FORMULA:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : FORMULA\n";
                break;
            case CellInfoFactory.KIND_BLANK:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : SPACE\n";
                break;
            default:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : INVALID\n";
        }

        return ret;
    }
}
