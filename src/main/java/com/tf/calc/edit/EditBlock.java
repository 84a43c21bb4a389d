package com.tf.calc.edit;

/**
 * A run of values of one block type that can extend itself as a series. descending is set only by
 * the two-argument constructor; otherwise it stays false.
 */
abstract class EditBlock
{
    protected TypedValue blockInfo = null;
    protected boolean descending;

    EditBlock(TypedValue blockInfo, boolean descending)
    {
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

    /**
     * Prints only a header naming the block type. Codes without a case, including 7 and 8, are
     * labelled INVALID.
     */
    public String toString()
    {
        String ret;

        switch (blockInfo.getType()) {
            case 1:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : PREDEFINED\n";
                break;
            case 2:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : NUMBER\n";
                break;
            case 3:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : NORMAL-NUMBER\n";
                break;
            case 4:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : NORMAL\n";
                break;
            case 5:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE :  LOGICAL\n";
                break;
            case 6:
                ret = "---------------------------\n";
                ret += "BLOCK TYPE : FORMULA\n";
                break;
            case 9:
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
